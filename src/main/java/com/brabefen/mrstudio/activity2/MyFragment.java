/*
 * Shows the signed-in account's profile, balances and menu rows, and sends taps to other screens,
 * most of them only when there is a current User. View references are bound once per view in
 * initViews, called from onCreateView. refreshUserInfo repaints them from the shared User, Host,
 * Login and upgrade state, and every change path ends with it. loadUserInfo fetches fresh balances
 * into the current User and repaints when they arrive. A settings result of RESULT_OK runs the
 * logout chain: revoke third-party authorization, clear local login, tell the server, then fetch a
 * new signature and log the live SDK back in.
 */
package com.brabefen.mrstudio.activity2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity.FavoriteActivity;
import com.brabefen.mrstudio.activity.HostLiveActivity;
import com.brabefen.mrstudio.activity.LoginActivity;
import com.brabefen.mrstudio.activity.LoginCheckActivity;
import com.brabefen.mrstudio.activity.MessageListActivity;
import com.brabefen.mrstudio.activity.ModifyPasswordActivity;
import com.brabefen.mrstudio.activity.PackageListActivity;
import com.brabefen.mrstudio.activity.PersonalInfoActivity;
import com.brabefen.mrstudio.activity.PointActivity;
import com.brabefen.mrstudio.activity.RankActivity;
import com.brabefen.mrstudio.activity.RechargeActivity;
import com.brabefen.mrstudio.activity.SettingActivity;
import com.brabefen.mrstudio.activity.ShopMallActivity;
import com.brabefen.mrstudio.activity.WebViewActivity;
import com.brabefen.mrstudio.api2.Logout;
import com.brabefen.mrstudio.api2.UserBalance;
import com.brabefen.mrstudio.ilive.FileLogger;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.model.Login;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.model.Version;
import com.brabefen.mrstudio.util.AppJsonRequest;
import com.brabefen.mrstudio.util.NetworkUtils;
import com.brabefen.mrstudio.widget.LevelView;
import com.brabefen.mrstudio.widget.LiveImageView;
import com.brabefen.mrstudio.util.AmountFormatter;
import com.brabefen.framework.util.StringUtils;
import com.brabefen.mrstudio.util.ToastHelper;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment {

    /**
     * Request codes sent with startActivityForResult and matched in onActivityResult. The gold row
     * and the recharge row both use REQUEST_RECHARGE, so either one leads to a balance reload.
     */
    private static final int REQUEST_PERSONAL_INFO = 2;

    private static final int REQUEST_RECHARGE = 3;

    private static final int REQUEST_SETTING = 4;

    private static final int REQUEST_LOGIN = 98;
    /**
     * Set from outside through setUpgradeInfo. While it is non-null, refreshUserInfo shows the
     * settings warning dot, and the next tap on settings hands it to SettingActivity once and then
     * clears it.
     */
    private Version upgradeInfo;

    /**
     * Holds the balance request in flight, so loadUserInfo can skip starting a second one until it
     * finishes. onDestroy cancels it.
     */
    private UserBalance userInfoTask;
    private UMShareAPI shareAPI;

    private LiveImageView headerImage;
    private TextView accountText;
    private TextView nicknameText;
    private LevelView levelView;
    private LinearLayout goldLayout;
    private LinearLayout pointLayout;
    private TextView goldText;
    private TextView yinText;
    private TextView pointText;
    private RelativeLayout rechargeLayout;
    private RelativeLayout favoriteLayout;
    private RelativeLayout packageLayout;
    private RelativeLayout rankLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout shopMallLayout;
    private RelativeLayout modifyPasswordLayout;
    private RelativeLayout myLiveLayout;
    private View settingWarnView;
    private RelativeLayout businessLayout;
    private RelativeLayout contactUsLayout;
    private RelativeLayout messageLayout;


    private View rootView = null;//缓存Fragment view

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh view is inflated on each call, and initViews then rebinds every view field to
        // this new tree, so no field points into an older layout.
        rootView = inflater.inflate(R.layout.fragment_my, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        headerImage = (LiveImageView) rootView.findViewById(R.id.iv_header);
        accountText = (TextView) rootView.findViewById(R.id.tv_account);
        nicknameText = (TextView) rootView.findViewById(R.id.tv_nickname);
        levelView = (LevelView) rootView.findViewById(R.id.lv_level);
        goldLayout = (LinearLayout) rootView.findViewById(R.id.ll_gold);
        pointLayout = (LinearLayout) rootView.findViewById(R.id.ll_point);
        goldText = (TextView) rootView.findViewById(R.id.tv_gold);
        yinText = (TextView) rootView.findViewById(R.id.tv_yin);
        pointText = (TextView) rootView.findViewById(R.id.tv_point);
        messageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_message);
        rechargeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_recharge);
        favoriteLayout = (RelativeLayout) rootView.findViewById(R.id.rl_favorite);
        packageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_package);
        rankLayout = (RelativeLayout) rootView.findViewById(R.id.rl_rank);
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_setting);
        shopMallLayout = (RelativeLayout) rootView.findViewById(R.id.rl_shopmall);
        shopMallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShopMallActivity.class);
                startActivity(intent);
            }
        });
        modifyPasswordLayout = (RelativeLayout) rootView.findViewById(R.id.rl_modify_password);
        myLiveLayout = (RelativeLayout) rootView.findViewById(R.id.rl_my_live);
        settingWarnView = rootView.findViewById(R.id.v_setting_warn);
        businessLayout = (RelativeLayout) rootView.findViewById(R.id.rl_business);
        contactUsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_contactus);

        // Uses the application context so the share API is not tied to the hosting activity. It is
        // used only by logoutThirdParty, to revoke third-party authorization.
        shareAPI = UMShareAPI.get(getActivity().getApplicationContext());

        setupHeader();
        bindGold();
        bindPoint();
        bindMessage();
        bindRecharge();
        bindFavorite();
        bindPackage();
        bindRank();
        bindSetting();
        bindModifyPassword();
        bindMyLive();
        // Paints the cached state as soon as the views exist. onResume repaints again and also
        // starts a balance fetch, so the first display refreshes twice.
        refreshUserInfo();
        bindContactUs();
        bindBusiness();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the cached User values right away. The balance fetch started on the next line
        // calls refreshUserInfo again once the server values arrive.
        refreshUserInfo();
        loadUserInfo();
    }

    private void bindContactUs() {
        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra(WebViewActivity.EXTRA_TITLE, "联系我们");
                i.putExtra(WebViewActivity.EXTRA_URL, "http://app.example/help/contactus.html");
                startActivity(i);
            }
        });
    }

    private void bindBusiness() {
        businessLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra(WebViewActivity.EXTRA_TITLE, "商务合作");
                i.putExtra(WebViewActivity.EXTRA_URL, "http://app.example/help/business.html");
                startActivity(i);
            }
        });
    }


    private void bindPackage() {
        packageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    Intent intent = new Intent(getActivity(), PackageListActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void bindMyLive() {
        myLiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no Host instance the tap does nothing. This row is only made visible in the
                // role 2 and host branches of refreshUserInfo.
                Host host = Host.getInstance();
                if (host == null) {
                    return;
                }
                // The session role and the room values (chat id from the host signature, numeric
                // room number, host id) are all written into the shared LiveRoomState and
                // UserSession before HostLiveActivity is started.
                UserSession.getInstance().setIdStatus(1);
                LiveRoomState.setChatRoomId(host.getSignature());
                LiveRoomState.setRoomNum(Integer.valueOf(host.getRoomId()).intValue());
                LiveRoomState.setHostId(host.getId());
                UserSession.getInstance().setCreateRoom(true);
                Log.i("ddddd", " CurLiveInfo:  roomid: " + LiveRoomState.getRoomId() + " chatid: " + LiveRoomState.getChatRoomId() + " hostid: " + LiveRoomState.getHostId());
                Intent intent = new Intent(getActivity(), HostLiveActivity.class);
                startActivity(intent);
            }
        });
    }

    private void bindRecharge() {
        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    Intent intent = new Intent(getActivity(), RechargeActivity.class);
                    // Uses a request code, unlike most rows, so that a RESULT_OK return reloads
                    // the balances through onActivityResult.
                    startActivityForResult(intent, REQUEST_RECHARGE);
                }
            }
        });
    }

    private void bindMessage() {
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    Intent intent = new Intent(getActivity(), MessageListActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Chooses one of four layouts in order. A User with role 1 gets the full profile and the live
     * row is hidden. A User with role 2 gets the profile with the live row shown, and accountText
     * is left as it was. With no matching User, a Host fills in the nickname and header. Otherwise
     * every field is reset to empty or "0".
     */
    private void refreshUserInfo() {
        User user = User.getCurrent();
        Host host = Host.getInstance();
        if (user != null && user.getRole() == 1) {
            //用户登录
            int type = Login.load(getActivity()).getType();
            // Maps the stored login type to a label. For example, type 2 shows "(QQ)" and type 0
            // shows the user name in parentheses. Any other type leaves the previous text in
            // place.
            if (type == 0) {
                //账号登录
                accountText.setText("(" + user.getUserName() + ")");
            } else if (type == 1) {
                accountText.setText("(微信)");
            } else if (type == 2) {
                accountText.setText("(QQ)");
            } else if (type == 3) {
                accountText.setText("(微博)");
            }
            nicknameText.setText(user.getNickName());
            headerImage.setImageUrl(user.getHeaderUrl());
            headerImage.setVip(user.getVip() == 1 ? true : false);
            pointText.setText(user.getPoint() + "");
            // An empty bean string shows as "0". Otherwise AmountFormatter formats the amount.
            goldText.setText(!StringUtils.isEmpty(user.getBean()) ? AmountFormatter.format(user.getBean()) : "0");
            yinText.setText(!StringUtils.isEmpty("" + user.getSilverAmount()) ? AmountFormatter.formatSilver(user.getSilverAmount()) : "0");
            levelView.setLevel(user.getLevel());
            myLiveLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.img_live_line).setVisibility(View.GONE);
        } else if (user != null && user.getRole() == 2) {
            //主播账号
            nicknameText.setText(user.getNickName());
            headerImage.setImageUrl(user.getHeaderUrl());
            headerImage.setVip(user.getVip() == 1 ? true : false);
            levelView.setLevel(user.getLevel());
            pointText.setText(user.getPoint() + "");
            goldText.setText(!StringUtils.isEmpty(user.getBean()) ? AmountFormatter.format(user.getBean()) : "0");
            yinText.setText(!StringUtils.isEmpty("" + user.getSilverAmount()) ? AmountFormatter.formatSilver(user.getSilverAmount()) : "0");
            myLiveLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.img_live_line).setVisibility(View.VISIBLE);
        } else if (host != null) {
            //主播登录
            nicknameText.setText(host.getNickname());
            headerImage.setImageUrl(host.getHeaderUrl());
            // In this branch a User may still exist with a role other than 1 or 2, so the VIP flag
            // is taken from it when present.
            headerImage.setVip(user != null && user.getVip() == 1 ? true : false);
            myLiveLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.img_live_line).setVisibility(View.VISIBLE);
        } else {//没有登录
            headerImage.setImageUrl(null);
            accountText.setText(null);
            nicknameText.setText(null);
            headerImage.setVip(false);
            pointText.setText("0");
            goldText.setText("0");
            yinText.setText("0");
            levelView.setLevel(0);
            myLiveLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.img_live_line).setVisibility(View.GONE);
        }
        // The warning dot is only ever turned on here. It is hidden again only when the settings
        // row is tapped.
        if (upgradeInfo != null) {
            //需要更新
            settingWarnView.setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.scrollView).requestFocus();
    }

    /**
     * Returns false and opens LoginActivity under REQUEST_LOGIN when there is no current User. The
     * screen the tap asked for is not opened after login. Only a profile repaint follows, on
     * RESULT_OK.
     */
    private boolean checkLogin() {
        boolean loggedIn = true;
        if (User.getCurrent() == null) {
            loggedIn = false;
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, REQUEST_LOGIN);
        }
        return loggedIn;
    }

    private void logoutThirdParty() {
        // The login type must be read here, before logout() calls Login.clear, or the third-party
        // platform could no longer be chosen. Types 1, 2 and 3 revoke WeChat, QQ and Sina
        // authorization in turn. Type 0 skips straight to logout.
        int type = Login.load(getActivity()).getType();
        if (type == 1) {
            shareAPI.deleteOauth(getActivity(),
                    SHARE_MEDIA.WEIXIN, null);
        } else if (type == 2) {
            shareAPI.deleteOauth(getActivity(),
                    SHARE_MEDIA.QQ, null);
        } else if (type == 3) {
            shareAPI.deleteOauth(getActivity(),
                    SHARE_MEDIA.SINA, null);
        }
        logout();
    }

    private void logout() {
        //删除本地用户登录信息
        Login.clear(getActivity());
        // User and Host are read after the local login is cleared. If both exist, the Host id
        // replaces the User id as the one sent to the server, and both singletons are cleared.
        User user = User.getCurrent();
        Host host = Host.getInstance();
        String userId = "";
        if (user != null) {
            userId = user.getUserId();
            User.clearCurrent();
        }
        if (host != null) {
            userId = host.getId();
            Host.clearInstance();
        }
        // Only a successful server logout resets the session fields and clears the session, and
        // then requests a fresh signature so the live SDK can log in again under the new identity.
        new Logout(userId) {
            @Override
            protected void onLogoutResult(boolean status) {
                if (status) {
                    UserSession.getInstance().setRoomNum(0);
                    UserSession.getInstance().setUserId(" ");
                    UserSession.getInstance().setSig(" ");
                    UserSession.getInstance().clearSession(getActivity());
                    fetchSig();
                }
            }
        }.execute();
        // Runs right after the request is started, without waiting for it. User and Host are
        // already cleared, so the logged-out layout is shown at once.
        refreshUserInfo();
    }

    /**
     * Posts with empty params and reads "code" as a string parsed to int. Only code 0 acts: it
     * stores the returned userId and sig in UserSession and then logs the SDK in. Other codes,
     * JSON errors and network errors leave the session as the logout set it.
     */
    private void fetchSig() {
        HashMap<String, String> params = new HashMap<>();
        AppJsonRequest jsonRequest = new AppJsonRequest("http://api.example:8989/user/generateSig", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject object = response;
                try {
                    int code = Integer.valueOf(object.getString("code"));
                    switch (code) {
                        case 0:
                            JSONObject dataObj = object.getJSONObject("data");
                            String sig = dataObj.getString("sig");
                            String userId = dataObj.getString("userId");
                            UserSession.getInstance().setUserId(userId);
                            UserSession.getInstance().setSig(sig);
                            // If the SDK session is still flagged as logged in, it is first logged
                            // out through relogin. Otherwise the login goes straight ahead.
                            if (UserSession.getInstance().isLoggedIn()) {
                                relogin(userId, sig);
                            } else {
                                loginLive(userId, sig);
                            }

                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, params);
        NetworkUtils.addToQueue(jsonRequest, "getsig");
    }

    /**
     * loginLive runs after the SDK logout, whether it succeeds or not.
     */
    public void relogin(final String userId, final String sig) {
        ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                // The flag is cleared before the new login starts, so it stays false if that login
                // fails.
                UserSession.getInstance().setLoggedIn(false);
                loginLive(userId, sig);

            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                UserSession.getInstance().setLoggedIn(false);
                loginLive(userId, sig);
            }
        });
    }

    private void loginLive(String identifier, String userSig) {
        ILiveLoginManager.getInstance().iLiveLogin(identifier, userSig, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                FileLogger.debug("成功登录ILIVE");
                // Only a successful login sets the flag. A failure is logged and leaves the flag
                // false.
                UserSession.getInstance().setLoggedIn(true);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                FileLogger.debug("登录ILIVE失败");
            }
        });
    }


    private void setupHeader() {
        headerImage.setDefaultImageResId(R.drawable.ic_header_default);
        // Asks for a 50 by 50 image for the header avatar.
        headerImage.setRequestSize(50, 50);
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                    // RESULT_OK from the profile screen repaints the header and fields through
                    // onActivityResult.
                    startActivityForResult(intent, REQUEST_PERSONAL_INFO);
                }
            }
        });
    }

    private void bindFavorite() {
        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void bindRank() {
        rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RankActivity.class);
                startActivity(intent);
            }
        });
    }

    private void bindSetting() {
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the warning dot and hands any pending upgrade to SettingActivity under the
                // "version" extra. upgradeInfo is then cleared, so the dot does not come back on
                // later repaints.
                settingWarnView.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                if (upgradeInfo != null) {
                    intent.putExtra("version", upgradeInfo);
                    upgradeInfo = null;
                }
                // A RESULT_OK from settings is treated as a logout request in onActivityResult.
                startActivityForResult(intent, REQUEST_SETTING);
            }
        });
    }

    private void bindModifyPassword() {
        modifyPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    // Types 1 to 3 are the third-party logins mapped in refreshUserInfo. Those
                    // accounts get a toast instead of the password screen.
                    Login login = Login.load(getActivity());
                    //仅账号登录可修改密码
                    if (login.getType() == 0) {
                        Intent intent = new Intent(getActivity(), ModifyPasswordActivity.class);
                        startActivity(intent);
                    } else {
                        ToastHelper.showMessage("三方账号无法修改密码");
                    }
                }
            }
        });
    }

    private void bindGold() {
        goldLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    Intent intent = new Intent(getActivity(), RechargeActivity.class);
                    startActivityForResult(intent, REQUEST_RECHARGE);
                }
            }
        });
    }

    private void bindPoint() {
        pointLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLogin()) {
                    Intent intent = new Intent(getActivity(), PointActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    public void setUpgradeInfo(Version upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    /**
     * Fetches balances only when a User is current. Otherwise it does nothing and leaves the view
     * as it is.
     */
    public void refreshIfLoggedIn() {
        User user = User.getCurrent();
        if (user != null) {
            loadUserInfo();
        }
    }

    private void loadUserInfo() {
        // Starts a new task only when none exists or the last one has finished. This keeps
        // repeated resumes and results from stacking up parallel balance requests.
        if (userInfoTask == null || userInfoTask.isFinished()) {
            final User user = User.getCurrent();
            if (user != null) {
                // The balances are written into the User captured when the task started, and then
                // the view is repainted from User.getCurrent().
                userInfoTask = new UserBalance(user.getUserId()) {
                    @Override
                    protected void onBalanceLoaded(int point, String amount, int level, int silverAmount) {
                        user.setPoint(point);
                        user.setBean(amount);
                        user.setLevel(level);
                        user.setSilverAmount(silverAmount);
                        refreshUserInfo();
                    }

                    @Override
                    protected void onError(String message) {
                        // A failed load calls loadUserInfo again. The finished-task guard above
                        // decides whether a new request actually starts.
                        loadUserInfo();
                    }
                };
                userInfoTask.execute();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (userInfoTask != null) {
            // Cancels any balance request still running before the fragment is torn down.
            userInfoTask.cancel();
        }
        headerImage.sizeChanged();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. Login and profile results repaint from cached
        // state, recharge reloads balances from the server, and settings logs out and then runs
        // LoginCheckActivity.checkAllSessions.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PERSONAL_INFO || requestCode == REQUEST_LOGIN) {
                refreshUserInfo();
            } else if (requestCode == REQUEST_RECHARGE) {
                loadUserInfo();
            } else if (requestCode == REQUEST_SETTING) {
                logoutThirdParty();
                LoginCheckActivity.checkAllSessions();
            }
        }
    }

    @Override
    public void refresh() {
        // Satisfies BaseFragment by repainting from cached state only. Fresh balances come from
        // refreshIfLoggedIn or onResume.
        refreshUserInfo();
    }

}
