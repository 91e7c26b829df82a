/*
 * Drives sign-in for a live-streaming app, either by account and password or through WeChat, QQ or
 * Weibo authorization, and then chains several server requests before it finishes. Every route
 * ends in loginRequest, whose success handler stores the session. It may ask for a phone binding
 * and then queries the profile. The wallet query comes next, and hosts also need a host lookup.
 * After that requestSig fetches a signature that logs into the live SDK. Each step is started from
 * the previous request's callback, and all of them share the userInfo and loginInfo fields built
 * when the login begins. Closing the screen goes through the overridden finish, which cancels
 * every pending request and clears the static third-party profile cache.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.api.HostQueryRequest;
import com.brabefen.mrstudio.api.LoginRequest;
import com.brabefen.mrstudio.api.QqUnionIdLoader;
import com.brabefen.mrstudio.api.UserEditRequest;
import com.brabefen.mrstudio.api.UserMoneyLoader;
import com.brabefen.mrstudio.api.UserQueryRequest;
import com.brabefen.mrstudio.activity2.BindPhoneDialogFragment;
import com.brabefen.mrstudio.ilive.FileLogger;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.model.HostConfig;
import com.brabefen.mrstudio.model.Login;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.AppJsonRequest;
import com.brabefen.mrstudio.util.NetworkUtils;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.widget.ProgressWaitDialog;
import com.brabefen.framework.util.JsonUtils;
import com.brabefen.framework.util.Logger;
import com.brabefen.framework.util.StringUtils;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
    private ImageView backButton;
    private ImageView weixinButton;
    private ImageView qqButton;
    private ImageView weiboButton;
    private EditText accountInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView forgetPasswordText;
    private TextView registerText;

    private ProgressWaitDialog loadingDialog;

    /**
     * One SDK handle and two listeners carry out third-party sign-in. oauthVerifyListener runs
     * when the platform is not yet authorized, and on completion it requests the profile, so both
     * routes end in platformInfoListener.
     */
    private UMShareAPI shareApi;
    private UMAuthListener oauthVerifyListener;
    private UMAuthListener platformInfoListener;
    //缓存第三方平台的用户昵称和头像Url
    private static String cachedNickname;
    private static String cachedAvatarUrl;

    /**
     * Both are replaced at the start of each login attempt, by the button handler or by
     * platformInfoListener. Every later callback in the chain reads and updates these same
     * instances.
     */
    private User userInfo;
    private Login loginInfo;
    private LoginRequest loginRequest;
    private UserQueryRequest userInfoRequest;
    private UserEditRequest userSyncRequest;
    private UserMoneyLoader userUpdateRequest;
    private QqUnionIdLoader qqUnionIdLoader;
    private HostQueryRequest hostInfoRequest;
    private LinearLayout weiboLayout;
    /**
     * Copied from the login response so that the host-lookup callback can stamp them onto the
     * Host, which arrives several requests later. roomId is kept as text, so a numeric room 1024
     * is stored as "1024".
     */
    private String liveProgramId;
    private String roomId;
    private HostConfig roomParams;
    private Host hostInfo;
    private TextView protocolText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        backButton = (ImageView) findViewById(R.id.iv_back);
        weixinButton = (ImageView) findViewById(R.id.iv_weixin);
        qqButton = (ImageView) findViewById(R.id.iv_qq);
        weiboButton = (ImageView) findViewById(R.id.iv_weibo);
        accountInput = (EditText) findViewById(R.id.et_account);
        passwordInput = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerText = (TextView) findViewById(R.id.tv_register);
        forgetPasswordText = (TextView) findViewById(R.id.tv_forget_password);
        // Sets the paint flag on the text view itself, so the "forgot password" link is underlined
        // without needing spannable text.
        forgetPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPasswordText.getPaint().setAntiAlias(true);
        protocolText = (TextView) findViewById(R.id.tv_use_protocol);
        weiboLayout = (LinearLayout) findViewById(R.id.ll_weibo);
        loadingDialog = new ProgressWaitDialog(this);

        bindBackButton();
        initAuthListeners();
        bindWeixinClick();
        bindQqClick();
        bindWeiboClick();
        bindLoginButton();
        bindRegisterClick();
        bindForgetPasswordClick();
        bindProtocolClick();

        initLoginRequest();
        initUserInfoRequest();
        initSyncRequest();
        initUpdateRequest();
        initThirdLoginRequest();
        initHostInfoRequest();

        fillSavedAccount();
    }

    private void bindProtocolClick() {
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTRA_TITLE, "使用协议");
                intent.putExtra(WebViewActivity.EXTRA_URL, "http://app.example/jgl/help/AppUseProtocol.html");
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化第三方登录监听器
     */
    private void initAuthListeners() {
        shareApi = UMShareAPI.get(getApplicationContext());
        oauthVerifyListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                // Do nothing
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // The SDK can call back after the user has left the screen. The isFinishing check
                // stops the profile fetch from starting on a closing activity.
                if (!isFinishing()) {
                    if (data != null) {
                        Logger.log(data.toString());
                    } else {
                        Logger.log(null);
                    }
                    // Authorization alone does not supply the user's fields. The second call
                    // fetches the profile, which then passes through platformInfoListener like the
                    // already-authorized route.
                    shareApi.getPlatformInfo(LoginActivity.this, platform, platformInfoListener);
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                // Do nothing
            }
        };

        platformInfoListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                // Do nothing
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> values) {
                // Maps the platform profile onto a Login and a User and then starts the server
                // login. For QQ it first fetches a unionid.
                if (!isFinishing()) {
                    if (values != null) {
                        Logger.log(values.toString());
                        FileLogger.debug(values.toString());
                    } else {
                        Logger.log(null);
                    }
                    String account = null;
                    String nickName = null;
                    String headerUrl = null;
                    // These defaults are replaced in each branch below whenever values is
                    // non-null. They only remain when the map is missing, and in that case the
                    // method stops at the error toast.
                    int gender = 2; /*性别：1-男，其余为2*/
                    int type = 3; /*账号类型：0-手机号，1-微信，2-QQ，3微博*/
                    if (values == null) {
                        ToastHelper.showMessage("读取数据失败");
                    } else {
                        // WeChat keys the account on unionid and accepts gender as either "1" or
                        // the Chinese "male". A gender of "0" or "2" therefore maps to 2.
                        if (platform == SHARE_MEDIA.WEIXIN) {
                            account = values.get("unionid");
                            gender = "1".equals(values.get("gender")) || "男".equals(values.get("gender")) ? 1 : 2;
                            nickName = values.get("screen_name");
                            headerUrl = values.get("profile_image_url");
                            type = 1;
                        } else if (platform == SHARE_MEDIA.QQ) {
                            // QQ starts with openid as the account, which the unionid loader later
                            // replaces. Gender is matched only against the Chinese "male", so a
                            // value of "1" maps to 2 here.
                            account = values.get("openid");
                            gender = "男".equals(values.get("gender")) ? 1 : 2;
                            nickName = values.get("screen_name");
                            headerUrl = values.get("profile_image_url");
                            type = 2;
                        } else {
                            // Every other platform, which means Weibo given the three buttons,
                            // uses the "id" key and the same gender rule as WeChat.
                            account = values.get("id");
                            gender = "1".equals(values.get("gender")) || "男".equals(values.get("gender")) ? 1 : 2;
                            nickName = values.get("screen_name");
                            headerUrl = values.get("profile_image_url");
                            type = 3;
                        }

                        // Without an account key the server login cannot be built, so the flow
                        // stops after the toast.
                        if (account == null) {
                            ToastHelper.showMessage("读取数据失败");
                        } else {
                            loginInfo = new Login();
                            userInfo = new User();
                            loginInfo.setAccount(account);
                            loginInfo.setType(type);
                            userInfo.setUserName(account);
                            userInfo.setGender(gender);
                            userInfo.setNickName(nickName);
                            userInfo.setHeaderUrl(headerUrl);
                            // Cached so that onUserInfo can fill in a nickname or avatar when the
                            // server profile has none, as on a first third-party login.
                            cachedNickname = nickName;
                            cachedAvatarUrl = headerUrl;
                            Log.i("mUser", userInfo.toString());

                            // Makes this partly filled user the current one before the server has
                            // confirmed the login. It is replaced when the wallet step calls
                            // makeCurrent again.
                            userInfo.makeCurrent();
                            Log.i("mUserfromMemory", User.getCurrent().toString());

                            // QQ must swap its openid for the unionid before logging in, so
                            // startLogin runs from onUnionIdLoaded instead of from here. If the
                            // access token is empty, no request is sent.
                            if (platform == SHARE_MEDIA.QQ) {
                                Log.i("mUser——SHARE_MEDIA.QQ", userInfo.toString());
                                String qqToken = values.get("access_token");
                                if (!StringUtils.isEmpty(qqToken)) {
                                    qqUnionIdLoader.load(values.get("access_token"));
                                }

                            } else {
                                Log.i("SHARE_MEDIA.QQ", userInfo.toString());
                                startLogin();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                // Do nothing
            }
        };
    }

    /**
     * Shared by the third-party routes. It expects loginInfo to be set already and leaves the
     * login button enabled, unlike the password route.
     */
    private void startLogin() {
        loadingDialog.setMessage("正在登录中...");
        loadingDialog.show();
        loginRequest.login(loginInfo);
    }

    private void fillSavedAccount() {
        Login savedLogin = Login.load(getApplicationContext());
        // Only a saved phone-number login (type 0) fills the account box. A third-party account id
        // would mean nothing to the user.
        if (savedLogin.getType() == 0) {
            accountInput.setText(savedLogin.getAccount());
        }
    }

    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void bindWeixinClick() {
        weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If an earlier session already authorized the platform, the OAuth step is skipped
                // and the profile is read directly.
                if (shareApi.isAuthorize(LoginActivity.this, SHARE_MEDIA.WEIXIN)) {
                    shareApi.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, platformInfoListener);
                } else {
                    shareApi.doOauthVerify(LoginActivity.this, SHARE_MEDIA.WEIXIN, oauthVerifyListener);
                }
            }
        });
    }

    private void bindQqClick() {
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareApi.isAuthorize(LoginActivity.this, SHARE_MEDIA.QQ)) {
                    shareApi.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, platformInfoListener);
                } else {
                    shareApi.doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ, oauthVerifyListener);
                }
            }
        });
    }

    private void bindWeiboClick() {
        weiboButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareApi.isAuthorize(LoginActivity.this, SHARE_MEDIA.SINA)) {
                    shareApi.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.SINA, platformInfoListener);
                } else {
                    shareApi.doOauthVerify(LoginActivity.this, SHARE_MEDIA.SINA, oauthVerifyListener);
                }
            }
        });
    }

    private void bindRegisterClick() {
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    private void bindForgetPasswordClick() {
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    private void bindLoginButton() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = accountInput.getText().toString();
                String password = passwordInput.getText().toString();
                if (StringUtils.isEmpty(account)) {
                    ToastHelper.showMessage(R.string.please_input_account);
                } else if (StringUtils.isEmpty(password)) {
                    ToastHelper.showMessage(R.string.please_input_password);
                } else {
                    loadingDialog.setMessage("正在登录中...");
                    loadingDialog.show();
                    // The button stays disabled until a later callback re-enables it on error or
                    // completion, which blocks a second tap while requests are in flight.
                    loginButton.setEnabled(false);
                    loginInfo = new Login();
                    loginInfo.setType(0);
                    loginInfo.setAccount(account);
                    loginInfo.setPassword(password);
                    userInfo = new User();
                    // userInfo starts empty for password login. onLoginSuccess fills it from the
                    // response before any later step reads it.
                    loginRequest.login(loginInfo);
                }
            }
        });
    }

    private void initLoginRequest() {
        loginRequest = new LoginRequest(getApplicationContext()) {
            @Override
            protected void onLoginSuccess(JSONObject data, String message) {

                // loadLogin has to run first, because getUserToken, getUserId and the role-based
                // steps below all read from it. The credentials are saved here so that
                // fillSavedAccount can restore the phone number next time.
                userInfo.loadLogin(data);
                loginInfo.save(getApplicationContext());

                String mobile = JsonUtils.getString(data, "mobile");
                String liveProgramId = JsonUtils.getString(data, "liveProgramId");
                int roomId = JsonUtils.getInt(data, "roomId");
                int role = JsonUtils.getInt(data, "userRole");
                // Cast to text for the host-lookup step. The local int stays in use for
                // UserSession and LiveRoomState.
                LoginActivity.this.roomId = roomId + "";
                LoginActivity.this.liveProgramId = liveProgramId;

                UserSession.getInstance().setRoomNum(roomId);
                UserSession.getInstance().setUserToken(userInfo.getUserToken());
                UserSession.getInstance().setUserRole("" + role);
                // Role 1 is a viewer and role 2 is a host, as the case comments say. Both continue
                // into the profile query. The host branch first records the program and room in
                // LiveRoomState and saves the session.
                switch (role) {
                    case 1: // 观众
                        // Phone logins already have a number, so they go straight to the profile
                        // query. Third-party accounts with no mobile in the response must bind one
                        // first, through the dialog.
                        if (loginInfo.getType() == 0) {
                            userInfoRequest.queryUser(userInfo.getUserId());
                        } else {
                            if (TextUtils.isEmpty(mobile)) {
                                BindPhoneDialogFragment fragment = new BindPhoneDialogFragment();
                                fragment.show(getSupportFragmentManager(), "bindphone");
                                fragment.setListener(new BindPhoneDialogFragment.BindPhoneListener() {
                                    @Override
                                    public void onBindSuccess() {
                                        userInfoRequest.queryUser(userInfo.getUserId());
                                    }

                                    @Override
                                    public void onBindFailure() {
                                        // When binding fails, the chain is undone. The dialog
                                        // closes, the button comes back, the saved login and
                                        // current user are cleared, and the session fields are
                                        // reset before the session is cleared from storage.
                                        loadingDialog.cancel();
                                        loginButton.setEnabled(true);
                                        loginInfo.clear(getApplicationContext());
                                        if (userInfo != null) {
                                            User.clearCurrent();
                                        }
                                        UserSession.getInstance().setUserToken("");
                                        UserSession.getInstance().setUserId(" ");
                                        UserSession.getInstance().setSig(" ");
                                        UserSession.getInstance().clearSession(getApplicationContext());
                                    }
                                });
                            } else {
                                userInfoRequest.queryUser(userInfo.getUserId());
                            }
                        }
                        break;
                    case 2://    主播
                        LiveRoomState.setProgramId(liveProgramId);
                        LiveRoomState.setRoomNum(roomId);
                        // Saves the session now, with the room number and token set above, before
                        // the profile request fills in the user id and nickname.
                        UserSession.getInstance().saveSession(LoginActivity.this);

                        if (loginInfo.getType() == 0) {
                            userInfoRequest.queryUser(userInfo.getUserId());
                        } else {
                            if (TextUtils.isEmpty(mobile)) {
                                BindPhoneDialogFragment fragment = new BindPhoneDialogFragment();
                                fragment.show(getSupportFragmentManager(), "bindphone");
                                fragment.setListener(new BindPhoneDialogFragment.BindPhoneListener() {
                                    @Override
                                    public void onBindSuccess() {
                                        userInfoRequest.queryUser(userInfo.getUserId());
                                    }

                                    @Override
                                    public void onBindFailure() {
                                        loadingDialog.cancel();
                                        loginButton.setEnabled(true);
                                        loginInfo.clear(getApplicationContext());
                                        if (userInfo != null) {
                                            User.clearCurrent();
                                        }
                                        UserSession.getInstance().setUserToken("");
                                        UserSession.getInstance().setUserId(" ");
                                        UserSession.getInstance().setSig(" ");
                                        UserSession.getInstance().clearSession(getApplicationContext());
                                    }
                                });
                            } else {
                                userInfoRequest.queryUser(userInfo.getUserId());
                            }
                        }
                        break;
                }
            }

            @Override
            protected void onError(int code, String message) {
                loadingDialog.cancel();
                ToastHelper.showMessage(message);
                loginButton.setEnabled(true);
            }
        };
    }

    private void initUserInfoRequest() {
        userInfoRequest = new UserQueryRequest(getApplicationContext()) {
            @Override
            protected void onUserInfo(JSONObject data, String imgUrl) {
                // Server profile data wins. The cached platform values are only used for fields
                // the server left empty.
                userInfo.loadProfile(data);
                if (StringUtils.isEmpty(userInfo.getNickName())) {
                    userInfo.setNickName(cachedNickname);
                }
                // When the avatar is filled from the cache, it is also written back to the server.
                // The cache is cleared before the edit so that the profile query started by
                // onEditSuccess does not send a second edit.
                if (StringUtils.isEmpty(userInfo.getHeaderUrl()) && !StringUtils.isEmpty(cachedAvatarUrl)) {
                    userInfo.setHeaderUrl(cachedAvatarUrl);
                    cachedAvatarUrl = null;
                    userSyncRequest.editUser(userInfo);
                }
                // The session gets its token, nickname and id only at this point, so the sig
                // request that follows later can rely on a complete session. An empty nickname is
                // stored as "" instead of null.
                UserSession.getInstance().setUserToken(userInfo.getUserToken());
                UserSession.getInstance().setNickName(StringUtils.isEmpty(userInfo.getNickName()) ? "" : userInfo.getNickName());
                Log.i("MySelfInfobeforeto", StringUtils.isEmpty(userInfo.getNickName()) ? "" : userInfo.getNickName());
                UserSession.getInstance().setUserId(userInfo.getUserId());
                UserSession.getInstance().saveSession(LoginActivity.this);

                // Each profile callback starts the wallet query, including the second callback
                // that follows an avatar edit.
                userUpdateRequest.fetchUserMoney(userInfo.getUserToken());

            }

            @Override
            protected void onError(int code, String message) {
                loadingDialog.cancel();
                loginButton.setEnabled(true);
                ToastHelper.showMessage(message);
            }
        };
    }

    private void initSyncRequest() {
        userSyncRequest = new UserEditRequest(getApplicationContext()) {
            @Override
            protected void onEditSuccess(String message) {
                // Re-reads the profile once the edit is saved, so userInfo matches what the server
                // now holds.
                userInfoRequest.queryUser(userInfo.getUserId());
            }

            @Override
            protected void onError(int code, String message) {
                ToastHelper.showMessage(message);
            }
        };
    }

    private void initUpdateRequest() {
        userUpdateRequest = new UserMoneyLoader(getApplicationContext()) {
            @Override
            protected void onSuccess(JSONObject resp, String msg) {
                // The wallet data completes the user, who is then made current again so that the
                // stored copy includes the balance.
                userInfo.loadWallet(resp);
                userInfo.makeCurrent();
                LoginCheckActivity.checkAllSessions();
                // Viewers (role 1) move straight on to the signature. Hosts first fetch their host
                // record, and onLoaded in initHostInfoRequest then calls requestSig.
                if (userInfo.getRole() == 1) {

                    requestSig();
                } else {

                    // Saved so that onLoaded can attach it to the Host. The lookup callback reads
                    // this field after the request returns.
                    roomParams = new HostConfig(userInfo.getUserId(), userInfo.getUserToken());
                    hostInfoRequest.queryHost(userInfo.getUserId());
                    loadingDialog.cancel();
                    loginButton.setEnabled(true);

                }
            }

            @Override
            protected void onError(int code, String message) {
                ToastHelper.showMessage(message);

                loadingDialog.cancel();
                loginButton.setEnabled(true);
            }
        };
    }

    private void initThirdLoginRequest() {
        qqUnionIdLoader = new QqUnionIdLoader() {
            @Override
            protected void onUnionIdLoaded(String unionId) {
                // Replaces the openid set in platformInfoListener on both objects, so the server
                // sees the QQ unionid as the account.
                loginInfo.setAccount(unionId);
                userInfo.setUserName(unionId);
                startLogin();
            }

            @Override
            protected void onUnionIdFailed(String message) {
                ToastHelper.showMessage(message);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // -1 is Activity.RESULT_OK. Results from cancelled or failed authorization screens are not
        // passed on to the share SDK.
        if (-1 == responseCode) {
            shareApi.onActivityResult(requestCode, responseCode, data);
        }
    }

    @Override
    public void finish() {
        // finish also closes the screen from the success paths in requestSig and loginIlive, so
        // every route out of the screen cancels the requests that are still pending.
        loginRequest.cancel();
        userInfoRequest.cancel();
        userSyncRequest.cancel();
        userUpdateRequest.cancel();
        qqUnionIdLoader.cancel();
        hostInfoRequest.cancel();
        // The static cache would otherwise carry one account's platform nickname and avatar into
        // the next login on a new screen.
        cachedNickname = null;
        cachedAvatarUrl = null;
        super.finish();
    }

    /**
     * 获取账号签名
     */
    private void requestSig() {
        // Sends the user id from the profile step and expects a code field. Only code 0 returns a
        // data object holding the live SDK signature and user id.
        Map<String, String> params = new HashMap<>();
        params.put("userId", userInfo.getUserId());
        AppJsonRequest request = new AppJsonRequest("http://live.example:8989/user/generateSig", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // On code 0 the method returns, because loginIlive finishes the screen. Any
                    // other code falls through, closes the dialog and ends the screen without
                    // logging into the SDK.
                    switch (Integer.valueOf(response.getString("code"))) {
                        case 0:
                            JSONObject data = response.getJSONObject("data");
                            String sig = data.getString("sig");
                            String userId = data.getString("userId");

                            UserSession.getInstance().setUserId(userId);
                            UserSession.getInstance().setSig(sig);
                            // A live SDK session that is still logged in is logged out first, so
                            // the new identity's login does not collide with the old one.
                            if (UserSession.getInstance().isLoggedIn()) {
                                logoutThenLogin(userId, sig);
                            } else {
                                loginIlive(userId, sig);
                            }
                            return;
                        default:
                            break;
                    }
                    loadingDialog.cancel();
                    loginButton.setEnabled(true);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.cancel();
                loginButton.setEnabled(true);
                ToastHelper.showMessage("登录失败");
            }
        }, params);
        NetworkUtils.addToQueue(request, "getsig");
    }

    public void logoutThenLogin(final String userId, final String userSig) {
        // Whether the logout succeeds or fails, the flag is cleared and the login goes ahead, so a
        // stale session cannot block the new sign-in.
        ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                UserSession.getInstance().setLoggedIn(false);
                loginIlive(userId, userSig);

            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                UserSession.getInstance().setLoggedIn(false);
                loginIlive(userId, userSig);
            }
        });

    }

    private void loginIlive(final String userId, String userToken) {
        ILiveLoginManager.getInstance().iLiveLogin(userId, userToken, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                FileLogger.debug("成功登录ILIVE");
                // Marks the session so that a later requestSig knows to log out first. RESULT_OK
                // tells the calling screen that login completed.
                UserSession.getInstance().setLoggedIn(true);

                setResult(RESULT_OK);
                loadingDialog.cancel();
                loginButton.setEnabled(true);
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                FileLogger.debug("登录ILIVE失败");
                loadingDialog.cancel();
                loginButton.setEnabled(true);
                ToastHelper.showMessage("登录失败");
                // An SDK login failure undoes everything stored earlier in the chain: the saved
                // credentials, the current user and the session.
                loginInfo.clear(getApplicationContext());
                User.clearCurrent();
                UserSession.getInstance().setLoggedIn(false);
                UserSession.getInstance().clearSession(getApplicationContext());
            }
        });
    }

    private void initHostInfoRequest() {
        hostInfoRequest = new HostQueryRequest(this) {
            @Override
            protected void onLoaded(Host host, String imgUrl) {
                // Fills the returned host with the room config, program id and room id collected
                // by earlier steps and registers it. Only then does the signature step run.
                hostInfo = host;
                hostInfo.setConfig(roomParams);
                hostInfo.setSignature(liveProgramId);
                hostInfo.setRoomId(roomId);
                hostInfo.register();
                Log.i("ddddd", " initHostInfoTask: " + hostInfo.getRoomId());
                requestSig();

            }

            @Override
            protected void onFailed(int code, String message) {
                ToastHelper.showMessage("登录载入中，滴，对不起，主持人名牌失效，再来一次");

            }
        };
    }
}
