/*
 * Shows one program. It reads the program id from the launching intent, may first warn about a
 * non-Wi-Fi network, and then fetches the program. A live program (type 2) goes to
 * HostLiveActivity. Any other program needs a logged-in user, that user's packages, the program's
 * price and a server privilege check. A check code of 0 plays the video, binds the info view,
 * loads recommendations and saves watch history. Code 14009 opens the reward dialog, which leads
 * to the package or purchase dialog. pendingProgram lets a cancelled purchase return to the
 * previous program.
 */
package com.brabefen.mrstudio.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.adapter.ProgramPosterAdapter;
import com.brabefen.mrstudio.api.HostProgramPageRequest;
import com.brabefen.mrstudio.api.ProgramDetailRequest;
import com.brabefen.mrstudio.api.ProgramPackageRequest;
import com.brabefen.mrstudio.api.ProgramPriceLoader;
import com.brabefen.mrstudio.api2.ProgramRecommendRequest;
import com.brabefen.mrstudio.api2.RecordVisit;
import com.brabefen.mrstudio.api2.ReportVideoEnd;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.livehost.LiveTopBar;
import com.brabefen.mrstudio.model.GiftPackage;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.Promotion;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.AppJsonRequest;
import com.brabefen.mrstudio.util.NetworkUtils;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.widget.FeeDialog;
import com.brabefen.mrstudio.widget.LiveOperateView;
import com.brabefen.mrstudio.widget.MessageDialog;
import com.brabefen.mrstudio.widget.PackageDialog;
import com.brabefen.mrstudio.widget.ProgramInfoView;
import com.brabefen.mrstudio.widget.PullListView;
import com.brabefen.mrstudio.widget.PurchaseDialog;
import com.brabefen.mrstudio.widget.WifiDialog;
import com.brabefen.mrstudio.widget.txcloud.VideoLayout;
import com.brabefen.tinyframework.handler.DelayedTaskQueue;
import com.brabefen.framework.util.ScreenUtil;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramDetailActivity extends LoginCheckActivity {
    /**
     * Request codes used with startActivityForResult and with the payment dialogs;
     * onActivityResult branches on them.
     */
    public static final int REQUEST_SHARE = 1;
    public static final int REQUEST_PAY = 2;
    public static final int REQUEST_LOGIN = 3;

    /**
     * Values stored in pendingResumeAction and compared in onSessionChecked to pick what to redo
     * after a login.
     */
    public static final int RESUME_SHOW_PROGRAM = 1;      // 登录后刷新节目信息
    public static final int RESUME_VERIFY_ACCESS = 2;     // 权限校验

    /**
     * Starts at 0, which matches neither RESUME_ constant, so onSessionChecked does nothing until
     * one of the two login paths assigns it.
     */
    private int pendingResumeAction;         // 登录返回后需要执行的继续操作

    /**
     * Static, so every instance of this activity shares it. It is set from the intent, from
     * onNewIntent and from recommendation clicks, and onDestroy sets it to null. The privilege
     * check sends this value, not the loaded program's id.
     */
    public static String currentProgramId;  // 当前展示的节目ID
    public static final String EXTRA_PROGRAM_ID = "programId";

    /* 播放器 */
    private VideoLayout videoLayout;
    private LiveTopBar playerController = null;

    /* 节目预览画面 */
    private ProgramInfoView programInfoView;

    /* 推荐节目列表 */
    private PullListView programList;
    private ProgramPosterAdapter programAdapter;
    private ProgramRecommendRequest programListLoader;

    /* 直播间操作按钮 */
    private LiveOperateView operateView;

    /* 节目信息 */
    private Program program;
    private ProgramDetailRequest programLoader;
    private User currentUser;

    /* 消息Dialog */
    private MessageDialog tipDialog;

    /* 选择套餐Dialog */
    private PackageDialog paymentDialog;

    /* 确认购买Dialog */
    private PurchaseDialog confirmDialog;

    /* 打赏Dialog */
    private FeeDialog rewardDialog;

    /* 主播套餐 */
    private ProgramPackageRequest packageLoader;
    /**
     * Null until packageLoader succeeds; the reward dialog's set-meal button passes this field to
     * paymentDialog as it stands at click time.
     */
    private List<GiftPackage> packages;

    /* 节目价格 */
    private ProgramPriceLoader priceLoader;
    /**
     * Null until priceLoader succeeds; the reward dialog's buy button hands it to confirmDialog.
     */
    private Promotion priceInfo;

    private DelayedTaskQueue subscriptions = new DelayedTaskQueue();
    private boolean isSharing = false;

    /**
     * Set only when a recommended program is clicked. It holds the program that was showing, and
     * every cancel handler either restores it or, when it is null, closes the screen.
     */
    private Program pendingProgram;             // 切换前的节目，取消购买时恢复

    private HostProgramPageRequest profileLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_detail);

        videoLayout = (VideoLayout) findViewById(R.id.vl_video);
        programInfoView = (ProgramInfoView) findViewById(R.id.piv_program_info);
        programList = (PullListView) findViewById(R.id.lv_programs);
        operateView = (LiveOperateView) findViewById(R.id.lov_operate);

        // Must run before initVideoLayout, whose size listener calls playerController.hide().
        playerController = new LiveTopBar(this);
        readProgramIdFromIntent();
        initVideoLayout();
        initInfoListeners();
        initProgramList();
        initTipDialog();
        initPaymentDialog();
        initConfirmDialog();
        initPackageLoader();
        initPriceLoader();
        initRewardDialog();
        // The loaders and dialogs are all created before checkWifiAndLoad, because the program
        // fetch can answer into any of them.
        initProgramLoader();
        checkWifiAndLoad();
    }

    private void initPackageLoader() {
        // packageLoader and priceLoader both pass the two fields together to updateButtons.
        // Whichever answers second therefore gives the reward dialog the full pair, and the first
        // call sees null for the missing one.
        packageLoader = new ProgramPackageRequest(this) {
            @Override
            protected void onSuccess(List<GiftPackage> data, String message) {
                packages = data;
                rewardDialog.updateButtons(priceInfo, packages);
            }

            @Override
            protected void onError(int code, String message) {
                tipDialog.setTitle(R.string.kindly_reminder);
                tipDialog.setMessageText("获取套餐信息失败");
                tipDialog.show();
            }
        };
    }

    private void initPriceLoader() {
        priceLoader = new ProgramPriceLoader(this) {
            @Override
            protected void onSuccess(Promotion data, String message) {
                priceInfo = data;
                rewardDialog.updateButtons(priceInfo, packages);
            }

            @Override
            protected void onError(int code, String message) {
                tipDialog.setTitle(R.string.kindly_reminder);
                tipDialog.setMessageText("获取折扣信息失败");
                tipDialog.show();
            }
        };
    }

    private void initTipDialog() {
        tipDialog = new MessageDialog(this) {
            @Override
            protected void onConfirm() {

            }

            @Override
            protected void onDismissed() {

            }
        };
    }


    // 初始化选择套餐界面
    private void initPaymentDialog() {
        // setCancelable(false) keeps the dialog open until one of its own handlers runs.
        paymentDialog = new PackageDialog(this) {
            @Override
            protected void onCancel() {
                if (pendingProgram == null) {
                    ProgramDetailActivity.this.finish();
                } else {
                    // The video view was never handed the new program, because setProgram runs
                    // only in showProgramContent. play() therefore resumes the previous video that
                    // the item click paused.
                    program = pendingProgram;
                    pendingProgram = null;
                    videoLayout.play();
                }
            }

            @Override
            protected void onPaid() {
                // 套餐购买支付成功
                ToastHelper.showMessage("付费成功");
                // Shows the content straight after payment without asking the server to verify
                // access again.
                showProgramContent();
            }
        };
        paymentDialog.setCancelable(false);
        paymentDialog.setRequestCode(REQUEST_PAY);
    }

    // 初始化确认支付界面
    private void initConfirmDialog() {
        // Same cancel rule as paymentDialog: with no previous program the screen closes, otherwise
        // the previous program is restored and resumes playing.
        confirmDialog = new PurchaseDialog(this) {
            @Override
            protected void onCancel() {
                if (pendingProgram == null) {
                    ProgramDetailActivity.this.finish();
                } else {
                    program = pendingProgram;
                    pendingProgram = null;
                    videoLayout.play();
                }
            }

            @Override
            protected void onPurchased() {
                // 支持程序支付成功
                showProgramContent();
            }
        };
        confirmDialog.setCancelable(false);
        confirmDialog.setRequestCode(REQUEST_PAY);
    }

    // 初始化打赏界面
    private void initRewardDialog() {
        // The set-meal and buy buttons only forward whatever packages or price have loaded so far.
        // Cancelling follows the same restore-or-finish rule as the other two dialogs.
        rewardDialog = new FeeDialog(this) {
            @Override
            protected void onSetmealClick() {
                paymentDialog.setPackages(packages);
            }

            @Override
            protected void onBuyClick() {
                confirmDialog.showProduct(priceInfo);
            }

            @Override
            protected void onCancelClick() {
                // 取消购买
                if (pendingProgram == null) {
                    ProgramDetailActivity.this.finish();
                } else {
                    program = pendingProgram;
                    pendingProgram = null;
                    videoLayout.play();
                }
            }
        };
        rewardDialog.setCancelable(false);
        rewardDialog.setTitle(R.string.kindly_reminder);
        rewardDialog.setMessage("打个赏吧，我要买个好点的话筒！");
    }

    private void initProgramLoader() {
        programLoader = new ProgramDetailRequest(this) {
            @Override
            protected void onSuccess(Program data, String message) {
                // A successful response with no data shows the not-found tip and leaves the
                // current program unchanged.
                if (data == null) {
                    tipDialog.setMessageRes(R.string.program_not_exist);
                    tipDialog.show();
                } else {
                    program = data;
                    // Type 2 is routed to HostLiveActivity. The session flags and LiveRoomState
                    // (host id, room number, program id) are filled in before the activity starts,
                    // and this screen is not finished here.
                    if (program.getType() == 2) {
                        Intent intent = new Intent(ProgramDetailActivity.this, HostLiveActivity.class);
                        UserSession.getInstance().setCreateRoom(false);
                        UserSession.getInstance().setIdStatus(0);
                        LiveRoomState.setHostId(data.getHostId());
                        LiveRoomState.setRoomNum(data.getLiveRoomId());
                        LiveRoomState.setProgramId(data.getProgramId());
                        intent.putExtra("program", data);
                        ProgramDetailActivity.this.startActivity(intent);
                    } else {
                        // Every other type goes through the login, price and privilege path before
                        // anything plays.
                        checkLoginBeforeEnter();
                    }
                }
            }

            @Override
            protected void onError(int code, String message) {
                tipDialog.setMessageText("节目获取失败，怎么办，我也很绝望啊");
                tipDialog.show();
            }
        };
    }

    // 节目预览信息监听器
    @SuppressLint("ClickableViewAccessibility")
    private void initInfoListeners() {
        programInfoView.setOnShareListener(new ProgramInfoView.OnShareListener() {
            @Override
            public void onShared(Program program) {
            }
        });

        // Opened with startActivity rather than for a result, so returning from this login is
        // handled through onSessionChecked with RESUME_SHOW_PROGRAM and not through
        // onActivityResult.
        programInfoView.setOnLoginListener(new ProgramInfoView.OnLoginListener() {
            @Override
            public void onLoginRequired() {
                // 登录返回后刷新节目信息
                pendingResumeAction = RESUME_SHOW_PROGRAM;
                Intent intent = new Intent(ProgramDetailActivity.this, LoginActivity.class);
                ProgramDetailActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * With no current user, it opens login for a result and records RESUME_VERIFY_ACCESS, so a
     * later onSessionChecked re-enters this method. A cancelled login closes the screen via
     * onActivityResult. With a user, the package, price and privilege requests start together, so
     * the reward dialog can appear before its buttons have data.
     */
    private void checkLoginBeforeEnter() {
        User user = User.getCurrent();
        if (user == null) {
            pendingResumeAction = RESUME_VERIFY_ACCESS;
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
            return;
        }
        paymentDialog.setUser(user);
        packageLoader.fetch(user.getUserId(), program.getProgramId());
        priceLoader.fetchProgramPrice(program.getProgramId());
        requestAccessVerification();
    }

    private void readProgramIdFromIntent() {
        currentProgramId = getIntent().getStringExtra(EXTRA_PROGRAM_ID);
    }

    /**
     * The watch time is reported first, while program still refers to the old program. Only then
     * are the new id and its fetch set up, and all open dialogs are dismissed. pendingProgram is
     * not set on this path.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        reportWatchTime();
        currentProgramId = intent.getStringExtra(EXTRA_PROGRAM_ID);
        programLoader.fetch(currentProgramId);
        tipDialog.dismissIfShowing();
        paymentDialog.dismissIfShowing();
        confirmDialog.dismissIfShowing();
        rewardDialog.dismissIfShowing();
    }

    // 保存播放历史记录
    private void saveWatchHistory() {
        // Without a loaded program there is nothing to record.
        if (program == null) {
            return;
        }
        // This sets the status on the live program object itself, not only on the stored copy.
        program.setHostOnlineStatus("-1");
        try {
            String key;
            // Anonymous viewers share the "programs" key; logged-in users get a list under their
            // own user id.
            if (currentUser == null) {
                key = "programs";           // 匿名就保存到默认列表
            } else {
                key = currentUser.getUserId();
            }

            // 读出现有历史记录
            SharedPreferences preferences = getSharedPreferences("history", MODE_PRIVATE);
            JSONArray history;
            String text = preferences.getString(key, null);
            if (text != null) {
                history = new JSONArray(text);
            } else {
                history = new JSONArray();
            }

            // 将制定项添加到首位并删除重复项
            SharedPreferences.Editor editor = preferences.edit();
            // The local JSON copy shadows the program field for the rest of the block.
            JSONObject program = this.program.toJson();
            if (program != null) {
                // Rebuilds the list with the current program first and drops any older entry with
                // the same "id". For example, saving B over [A,B,C] gives [B,A,C].
                JSONArray newHistory = new JSONArray();
                newHistory.put(program);
                String programId = program.getString("id");
                for (int i = 0; i < history.length(); i++) {
                    JSONObject item = history.getJSONObject(i);
                    if (!programId.equals(item.getString("id"))) {
                        newHistory.put(item);
                    }
                }

                // Keeps only the first 10 entries, so with 10 stored and a new program added, the
                // oldest entry falls off.
                if (newHistory.length() > 10) {
                    JSONArray newArray = new JSONArray();
                    for (int i = 0; i < 10; i++) {
                        newArray.put(newHistory.getJSONObject(i));
                    }
                    newHistory = newArray;
                }
                editor.putString(key, newHistory.toString());
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void placeholderAction() {

    }

    // 设置视频尺寸监听
    private void initVideoLayout() {
        videoLayout.resetRenderMode();
        videoLayout.setOnSizeListener(new VideoLayout.OnSizeListener() {
            @Override
            public void onSmallSize() {
                // 隐藏直播顶部Bar
                playerController.hide();
            }

            @Override
            public void onFullSize(boolean shouldVertical) {
                videoLayout.resetRenderMode();
                Display display = getWindowManager().getDefaultDisplay();
                boolean vertical = display.getWidth() < display.getHeight();
                if (vertical) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (!shouldVertical) {
                        // 切换到横屏播放
                        setFullScreen(true);
                    }
                } else {
                    // 手机已横屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the operate buttons are always hidden. Back in portrait they reappear only
        // for type 2 programs, so other types keep them hidden.
        if (program != null) {
            if (ScreenUtil.isLandscape(this)) {
                operateView.setVisibility(View.GONE);
            } else if (program.getType() == 2) {
                operateView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void checkWifiAndLoad() {
        // 开启WIFI提示,并且当前没有使用WIFI
        SharedPreferences preferences = getSharedPreferences("wifi", MODE_PRIVATE);
        // The warning is on unless the "enabled" flag in the "wifi" preferences has been set to
        // false.
        boolean needCheck = preferences.getBoolean("enabled", true);
        if (needCheck && !NetworkUtils.isWifiConnected(this)) {
            final WifiDialog wifiDialog = new WifiDialog(this);
            wifiDialog.setListener(new WifiDialog.OnChoiceListener() {
                @Override
                public void onChoice(int choice) {
                    // Choice 1 dismisses the dialog, and that dismissal starts the fetch. Any
                    // other choice finishes the screen instead.
                    if (choice == 1) {
                        wifiDialog.dismiss();
                    } else {
                        // 全部都直接返回
                        ProgramDetailActivity.this.finish();
                    }
                }
            });
            // The program is fetched only from this dismiss listener, so any dismissal of the
            // dialog loads the program.
            wifiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 对话框关闭后加载节目
                    programLoader.fetch(currentProgramId);
                }
            });
            wifiDialog.show();
        } else {
            programLoader.fetch(currentProgramId);
        }
    }

    // 显示节目内容
    private void showProgramContent() {
        if (program != null) {
            bindProgramInfo();
            // 隐藏直播控制
            operateView.setVisibility(View.GONE);
            programList.setVisibility(View.VISIBLE);
            // Empties the recommendation list before reloading it, so the previous program's
            // recommendations do not stay on screen.
            programAdapter.setPrograms(null);
            programAdapter.notifyDataSetChanged();
            loadPrograms();
            playerController.hide();
            videoLayout.setProgram(program, true);
            saveWatchHistory();
        }
    }

    // 显示节目信息
    private void bindProgramInfo() {
        if (program != null) {
            // Refreshes currentUser from the session each time. reportWatchTime and
            // saveWatchHistory later use it to choose the user id or history key.
            currentUser = User.getCurrent();
            programInfoView.setUser(currentUser);
            programInfoView.bindProgram(program);
            reportViewRecord();
        }
    }


    // 设置推荐节目列表事件
    private void initProgramList() {
        programList.setOnLoadListener(new com.brabefen.tinyframework.widget.PullListView.OnLoadListener() {
            @Override
            public void onLoad(int page) {
                loadPrograms();
            }
        });
        programList.setOnCancelListener(new com.brabefen.tinyframework.widget.PullListView.OnCancelListener() {
            @Override
            public void onCancel(int page) {
                if (programListLoader != null) {
                    programListLoader.cancel();
                }
            }
        });
        programList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 暂停播放并上报观看时间
                videoLayout.pause();
                // List positions are offset by one from adapter items, so position 1 maps to
                // adapter item 0.
                Program poster = (Program) programAdapter.getItem(position - 1);
                // The old program's watch time is reported and the old program is kept in
                // pendingProgram before the id changes. A cancelled purchase for the clicked
                // program can then go back to it.
                reportWatchTime();
                pendingProgram = program;               // 取消购买时恢复为当前节目
                currentProgramId = poster.getProgramId();
                programLoader.fetch(currentProgramId);
            }
        });
        programAdapter = new ProgramPosterAdapter(this);
        programList.setAdapter(programAdapter);
    }

    private void loadPrograms() {
        // With no program loaded there is nothing to recommend from, so the pull is ended as
        // failed.
        if (program == null) {
            programList.finishPulling(false);
        } else {
            // Cancels any recommendation request still running before starting a new one for the
            // current program.
            if (programListLoader != null) {
                programListLoader.cancel();
            }
            programListLoader = new ProgramRecommendRequest(program.getProgramId()) {
                @Override
                protected void onRecommendedPrograms(ArrayList<Program> programs) {
                    programList.finishPulling(true);
                    programAdapter.setPrograms(programs);
                    programAdapter.notifyDataSetChanged();
                }

                @Override
                protected void onError(String message) {
                    programList.finishPulling(false);
                    Toast.makeText(ProgramDetailActivity.this, ProgramDetailActivity.this.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            };
            programListLoader.execute();
        }
    }


    // 上报观看时间
    private void reportWatchTime() {
        if (program != null) {
            String userId;
            // Anonymous viewers are reported with a null user id; the end time is the player's
            // current position.
            if (currentUser == null) {
                userId = null;
            } else {
                userId = currentUser.getUserId();
            }
            int endTIme = videoLayout.getCurrentTime();
            new ReportVideoEnd(userId, program.getProgramId(), endTIme).execute();
        }
    }

    // 记录观看视频
    private void reportViewRecord() {
        if (program != null) {
            String userId;
            if (currentUser == null) {
                userId = null;
            } else {
                userId = currentUser.getUserId();
            }
            new RecordVisit(userId, program.getProgramId()).execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoLayout.release();
        playerController.release();
        subscriptions.cancelAll();
        // Clears the shared static id as this instance goes away.
        currentProgramId = null;
    }

    @Override
    public void finish() {
        // In landscape, finish only leaves full screen, and the screen stays open with no cleanup.
        // This also applies when the privilege check calls finish() for codes 2 or 12001.
        if (ScreenUtil.isLandscape(this)) {
            videoLayout.exitFullScreen();
        } else {
            super.finish();
            reportWatchTime();
            programInfoView.release();
            programAdapter.recycleImages();
            paymentDialog.reset();
            programLoader.cancel();
            if (packageLoader != null) {
                packageLoader.cancel();
            }
            if (priceLoader != null) {
                priceLoader.cancel();
            }
            if (programListLoader != null) {
                programListLoader.cancel();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful payment result goes to paymentDialog. Other successful results, including
        // REQUEST_LOGIN, go to UMShareAPI.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SHARE) {
                // 不处理
            } else if (requestCode == REQUEST_PAY) {
                paymentDialog.onResult(requestCode, resultCode, data);
            } else {
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (requestCode == REQUEST_SHARE) {
                // 不处理
            } else if (requestCode == REQUEST_PAY) {
                // 不处理
            } else if (requestCode == REQUEST_LOGIN) {
                finish();
            } else {
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause pair the player's resume and stop with the activity lifecycle.
        videoLayout.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoLayout.stop();
    }

    /**
     * The orientation request comes first and the render mode is reset after it for the new
     * orientation.
     */
    public void setFullScreen(boolean shouldFull) {
        if (shouldFull) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        videoLayout.resetRenderMode();
    }

    @Override
    protected void onSessionChecked() {
        // After the info view's login, the watch time is reported and the info is rebound, which
        // reloads currentUser. After the access login, the whole login-and-verify path runs again.
        if (pendingResumeAction == RESUME_SHOW_PROGRAM) {
            reportWatchTime();
            bindProgramInfo();
        } else if (pendingResumeAction == RESUME_VERIFY_ACCESS) {
            checkLoginBeforeEnter();
        }
    }

    @Override
    protected boolean needsLoginCheck() {
        return false;
    }

    private void requestAccessVerification() {
        // Sends currentProgramId as the "programId" form parameter and queues the request under
        // the tag "verifyAccess".
        Map<String, String> params = new HashMap<>();
        params.put("programId", currentProgramId);
        NetworkUtils.addToQueue(new AppJsonRequest("http://live-api.example:8989/live/verifyUserPrivilege", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The "code" field is read as a string and parsed to an int.
                    int result = Integer.valueOf(jsonObject.getString("code"));
                    // Codes 2 and 12001 show a message and finish, and 14009 shows the reward
                    // dialog. Any other code leaves the screen as it is.
                    switch (result) {
                        case 0:
                            showProgramContent();
                            break;

                        case 2:
                            ToastHelper.showMessage("进入房间失败");
                            finish();
                            break;

                        case 12001:
                            ToastHelper.showMessage("节目不存在");
                            finish();
                            break;

                        case 14009:
                            rewardDialog.show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, params), "verifyAccess");
    }
}
