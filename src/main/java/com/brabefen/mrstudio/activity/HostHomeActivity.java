/*
 * Shows one host's profile page for the host id passed in the intent under HOST_ID_EXTRA. On
 * creation it starts four independent requests: host info, follower count, follow state and
 * today's programs. Each callback writes into its own views, and the host-info and today's-program
 * callbacks also fill the host and programs fields that later click handlers read. The program
 * list is wired up only once host info arrives, because the program loader copies host fields onto
 * every program. A confirmed follow change re-reads the follower count, and finish cancels every
 * request that was started.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.adapter.HostHomeAdapter;
import com.brabefen.mrstudio.api2.FollowHost;
import com.brabefen.mrstudio.api2.FollowerCountRequest;
import com.brabefen.mrstudio.api2.HasHostFollowedRequest;
import com.brabefen.mrstudio.api2.HostZoneProgramRequest;
import com.brabefen.mrstudio.api2.QueryHostRequest;
import com.brabefen.mrstudio.api2.TodayProgramRequest;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.widget.LevelView;
import com.brabefen.mrstudio.widget.LiveImageView;
import com.brabefen.mrstudio.widget.PullListView;
import com.brabefen.mrstudio.util.ToastHelper;

import java.util.ArrayList;

/**
 * 主持人主页界面
 */

public class HostHomeActivity extends BaseActivity {
    /**
     * Intent extra key that callers must set to the host id. It is read once in loadHostData and
     * forwarded to every request and to the fans screen.
     */
    public static final String HOST_ID_EXTRA = "hostId";
    private String hostId;

    private ImageView backButton;
    private LiveImageView headerImage;
    private TextView nameText;
    private LevelView levelView;
    private TextView fansCountText;
    private LinearLayout fansListLayout;
    private RadioButton focusRadio;
    private TextView predictText;
    private ImageView programListButton;
    private PullListView programList;
    private HostHomeAdapter programAdapter;

    /**
     * Holds the follow state the server has confirmed, not what the radio button shows. Each click
     * forces the button back to this value, and it only changes after a follow request succeeds or
     * the initial state check reports followed.
     */
    private boolean focused = false; // 是否已关注

    /**
     * Each request is kept in a field so that finish can cancel it.
     */
    private HostZoneProgramRequest programsTask;
    private QueryHostRequest hostInfoTask;
    private FollowerCountRequest fansCountTask;
    private HasHostFollowedRequest focusStateTask;
    private TodayProgramRequest predictTask;
    private FollowHost focusTask;

    /**
     * Set only when today's programs come back non-empty. While it is null, the program guide
     * button shows a no-preview toast instead of opening the guide.
     */
    private ArrayList<Program> programs;

    /**
     * Stays null until QueryHostRequest delivers a non-null host. bindHostInfo, loadPrograms and
     * the guide and header click handlers all read it.
     */
    private Host host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_home);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        headerImage = (LiveImageView) findViewById(R.id.iv_header);
        headerImage.setRequestSize(60, 60);
        headerImage.setDefaultImageResId(R.drawable.ic_header_default);
        headerImage.setRadius(30.0F, 30.0F);

        nameText = (TextView) findViewById(R.id.tv_name);
        levelView = (LevelView) findViewById(R.id.lv_level);
        fansCountText = (TextView) findViewById(R.id.tv_count);
        fansListLayout = (LinearLayout) findViewById(R.id.ll_fans_list);
        focusRadio = (RadioButton) findViewById(R.id.rb_focus);
        predictText = (TextView) findViewById(R.id.tv_predict);
        programListButton = (ImageView) findViewById(R.id.iv_program_list);
        programList = (PullListView) findViewById(R.id.lv_programs);

        // Views are looked up before loading starts because every loader callback writes straight
        // into them.
        loadHostData();
        setBackListener();
        setFocusListener();
        setProgramListListener();
        setFansListListener();
        setHeaderListener();
    }

    private void loadHostData() {
        // The id is passed unchanged to every request, including when the extra is absent and it
        // is null.
        this.hostId = getIntent().getStringExtra(HOST_ID_EXTRA);
        loadHostInfo();
        loadFansCount();
        loadFocusState();
        loadPredict();
    }

    /**
     * Only the first program of today's list is shown as the preview, as its name followed by its
     * start time. A null or empty list shows the no-preview text and leaves the programs field
     * untouched.
     */
    private void loadPredict() {
        predictTask = new TodayProgramRequest(hostId) {
            @Override
            protected void onTodayPrograms(ArrayList<Program> programs) {
                if (programs!=null && !programs.isEmpty()) {
                    // Stores the list so the guide button knows a preview exists. The outer field
                    // is qualified explicitly because the callback parameter has the same name.
                    HostHomeActivity.this.programs=programs;
                    Program program = HostHomeActivity.this.programs.get(0);
                    predictText.setText("预告："+program.getProgramName()+" "+program.getStartTime());
                }else{
                    predictText.setText("暂无预告");
                }
            }

            @Override
            protected void onError(String result) {
                ToastHelper.showMessage(R.string.network_error);
            }
        };
        predictTask.execute();
    }

    private void loadFansCount() {
        fansCountTask = new FollowerCountRequest(hostId) {
            @Override
            protected void onFollowerCountLoaded(int followerCount) {
                // The count is shown as plain decimal text. This loader is also re-run after each
                // successful follow change so the number updates.
                fansCountText.setText(followerCount + "");
            }

            @Override
            protected void onError(String result) {
                ToastHelper.showMessage(R.string.network_error);
            }
        };
        fansCountTask.execute();

    }

    private void loadHostInfo() {
        hostInfoTask = new QueryHostRequest(hostId) {
            @Override
            protected void onHost(Host host) {
                // A null host is ignored without a message, which leaves the page unbound and the
                // program list never set up.
                if (host != null) {
                    HostHomeActivity.this.host = host;
                    bindHostInfo();
                }
            }

            @Override
            protected void onError(String result) {
                ToastHelper.showMessage(R.string.network_error);
            }

            @Override
            protected void onLoginExpired() {
                // An expired login here logs the whole application out, not just this screen.
                BaseApplication.getInstance().logout();
            }
        };
        hostInfoTask.execute();
    }

    private void setBackListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Users who are not logged in are sent to the login screen instead. Otherwise a follow or
     * unfollow request is sent unless the previous one is still running, so taps made while a
     * request is pending are dropped.
     */
    private void setFocusListener() {
        focusRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the checked state the click just applied, so the button keeps showing the
                // confirmed state until the server answers.
                focusRadio.setChecked(focused);
                final User user = User.getCurrent();
                if (user == null) {
                    Intent intent = new Intent(HostHomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (focusTask == null || focusTask.isFinished()) {
                        // The request code follows the current state: already followed sends 2,
                        // not followed sends 1.
                        String cancelCare = focused ? "2" : "1";
                        focusTask = new FollowHost(user.getUserId(), hostId, cancelCare) {
                            @Override
                            protected void onFollowResult(boolean ok,String message) {
                                // On success both the field and the button flip and the follower
                                // count is reloaded. On failure the server's message is shown and
                                // the state stays as it was.
                                if (ok) {
                                    if(focused){
                                        focused = false;
                                        focusRadio.setChecked(false);
                                    }else{
                                        focused = true;
                                        focusRadio.setChecked(true);
                                    }
                                    loadFansCount();

                                }else{
                                    ToastHelper.showMessage(message);
                                }
                            }

                            @Override
                            protected void onError(String result) {
                                ToastHelper.showMessage("网络大概在神秘旅途中迷失了方向…");
                            }

                            @Override
                            protected void onLoginExpired() {
                                BaseApplication.getInstance().logout();
                            }
                        };
                        focusTask.execute();
                    }
                }
            }
        });
    }

    /**
     * Called only from the host-info callback, so host is non-null here. The program list is set
     * up at this point because loadPrograms dereferences host for every program.
     */
    private void bindHostInfo() {
        nameText.setText(host.getNickname());
        headerImage.setImageUrl(host.getHeaderUrl());
        levelView.setLevel(host.getLevel());

        initProgramList();
        programList.attachTrigger();
    }

    private void setProgramListListener() {
        programListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This checks today's preview list, not the program list adapter, so the guide
                // only opens after a non-empty preview list has arrived. It hands over the whole
                // host object.
                if(programs == null){
                    ToastHelper.showMessage("暂无预告");
                }else {
                    Intent intent = new Intent(HostHomeActivity.this, ProgramGuidesActivity.class);
                    intent.putExtra("host",host);
                    startActivity(intent);
                }
            }
        });
    }

    private void setFansListListener() {
        fansListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HostHomeActivity.this,HostFansActivity.class);
                // The fans screen receives only the id, under the literal key hostId.
                intent.putExtra("hostId",hostId);
                startActivity(intent);
            }
        });
    }

    private void setHeaderListener() {
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HostHomeActivity.this,HostInfoActivity.class);
                // HostInfoActivity binds all its views directly from the host object passed here.
                intent.putExtra(HostInfoActivity.HOST_EXTRA,host);
                startActivity(intent);
            }
        });
    }

    /**
     * Skipped for anonymous users, which leaves focused false. Only a positive answer changes
     * state; a negative answer keeps the default.
     */
    private void loadFocusState() {
        User user = User.getCurrent();
        if (user != null) {
            focusStateTask = new HasHostFollowedRequest(user.getUserId(), hostId) {
                @Override
                protected void onFollowedResult(boolean followed) {
                    if (followed) {
                        focused = true;
                        focusRadio.setChecked(true);
                    }
                }

                @Override
                protected void onError(String result) {
                    ToastHelper.showMessage(R.string.network_error);
                }
            };
            focusStateTask.execute();
        }
    }

    // **************************节目列表***************************//
    private void initProgramList() {
        // Creates a fresh adapter and fresh listeners on every call. bindHostInfo is the only
        // caller.
        programAdapter = new HostHomeAdapter(this);
        programList.setAdapter(programAdapter);

        // 开始加载-注册回调
        programList.setOnLoadListener(new com.brabefen.tinyframework.widget.PullListView.OnLoadListener() {

            @Override
            public void onLoad(int page) {
                // The page number is ignored, so every load fetches the host's whole program list
                // again.
                loadPrograms();
            }
        });


        // 取消回调
        programList.setOnCancelListener(new com.brabefen.tinyframework.widget.PullListView.OnCancelListener() {
            @Override
            public void onCancel(int page) {
                // A cancelled pull stops only the most recently started program request.
                if (programsTask != null) {
                    programsTask.cancel();
                }
            }
        });


        // 节目点击事件
        programList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter index is the list position minus one, so the first program (adapter
                // item 0) is at list position 1.
                Program program = (Program) programAdapter.getItem(position - 1);
                Intent intent;
                // Type 1 opens the program detail screen by id. Any other type first writes the
                // host, room number and program into LiveRoomState and sets createRoom false and
                // idStatus 0 on the session, then opens the live screen with the program.
                if (program.getType() == 1) {
                    intent = new Intent(HostHomeActivity.this, ProgramDetailActivity.class);
                    intent.putExtra("programId", program.getProgramId());
                } else {
                    intent = new Intent(HostHomeActivity.this, HostLiveActivity.class);
                    UserSession.getInstance().setCreateRoom(false);
                    UserSession.getInstance().setIdStatus(0);
                    LiveRoomState.setHostId(program.getHostId());
                    LiveRoomState.setRoomNum(program.getLiveRoomId());
                    LiveRoomState.setProgramId(program.getProgramId());
                    intent.putExtra("program", program);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * 加载节目
     */
    private void loadPrograms() {
        programsTask = new HostZoneProgramRequest(hostId) {

            @Override
            protected void onHostZonePrograms(ArrayList<Program> programs) {
                // The pull is finished as a success even when no programs came back.
                programList.finishPulling(true);
                if (programs == null || programs.size() == 0) {
                    ToastHelper.showMessage("暂无节目");
                }else{
                    // Copies the host id, nickname and header URL onto each program, which depends
                    // on host already being bound when the list loads.
                    for (Program p : programs) {
                        p.setHostId(host.getId());
                        p.setHostName(host.getNickname());
                        p.setHostPic(host.getHeaderUrl());
                    }
                }
                // The adapter is given the list even when it is null or empty, which replaces the
                // previous rows.
                programAdapter.setPrograms(programs);
                programAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onError(String result) {
                programList.finishPulling(false);
                ToastHelper.showMessage(R.string.network_error);
            }
        };
        programsTask.execute();
    }


    @Override
    public void finish() {
        // Cancels every request that could still call back into this screen, then releases the
        // adapter's images before finishing. Requests that were never started are still null and
        // are skipped.
        if (hostInfoTask != null) hostInfoTask.cancel();
        if (fansCountTask != null) fansCountTask.cancel();
        if (programsTask != null) programsTask.cancel();
        if (predictTask != null) predictTask.cancel();
        if (focusTask != null) focusTask.cancel();
        if (focusStateTask != null) focusStateTask.cancel();
        if (programAdapter != null) programAdapter.recycleImages();
        super.finish();
    }
}
