/*
 * Logs a host in through a chain of asynchronous steps started by the login button. loginHost
 * posts the lowercased account and the MD5 hash of the password. On success it saves the
 * credentials, fills LiveRoomState and UserSession, and queries the host profile through
 * hostLoginTask. That callback attaches the login config and calls onLoginSuccess, which makes the
 * host the current user and ends any existing ILive login before fetchSig requests a signature.
 * login2Ilive then logs in to ILive and replaces this screen with the live screen. The request
 * tasks are created once in initViews and cancelled before each new attempt and on finish.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.StringUtils;
import com.brabefen.mrstudio.api.HostChannelInfoRequest;
import com.brabefen.mrstudio.api.HostQueryRequest;
import com.brabefen.mrstudio.api.PushAddressRequest;
import com.brabefen.mrstudio.ilive.FileLogger;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.model.HostConfig;
import com.brabefen.mrstudio.model.HostLive;
import com.brabefen.mrstudio.model.HostLogin;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.AppJsonRequest;
import com.brabefen.mrstudio.util.NetworkUtils;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.widget.ProgressWaitDialog;
import com.brabefen.framework.util.HashUtil;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HostLoginActivity extends BaseActivity {

    private ImageView backButton;
    private EditText accountInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView protocolText;
    private ProgressWaitDialog loginDialog;

    /**
     * Built from the login response before the host query starts, so it is always set by the time
     * hostLoginTask's callback attaches it to the host.
     */
    private HostConfig loginResult;
    /**
     * Null until hostLoginTask delivers a host. onLoginSuccess and fetchSig dereference it.
     */
    private Host hostInfo;


    /**
     * All three tasks are created in initViews, and cancelTasks calls them without null checks, so
     * initialization must happen before any login click or finish.
     */
    private HostQueryRequest hostLoginTask;
    private PushAddressRequest userLoginTask;
    private HostChannelInfoRequest sigLoginTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_login);
        backButton = (ImageView) findViewById(R.id.iv_back);
        accountInput = (EditText) findViewById(R.id.et_account);
        passwordInput = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        protocolText = (TextView) findViewById(R.id.tv_use_protocol);
        loginDialog = new ProgressWaitDialog(this);
        MainActivity.loadForbiddenWords(this);
        initViews();
    }

    private void initViews() {
        setBackListener();
        setLoginListener();
        setProtocolListener();
        initHostLoginTask();
        initSigLoginTask();
        initUserLoginTask();
        fillSavedAccount();
    }

    /**
     * Only a response code of 0 counts as success. Any other code closes the dialog and shows the
     * invalid-badge retry message.
     */
    private void loginHost(final HostLogin hostLogin) {
        Map<String, String> params = new HashMap<>();
        params.put("hostName",hostLogin.getAccount());
        params.put("password",HashUtil.md5(hostLogin.getPassword()));
        AppJsonRequest jsonObjRequest = new AppJsonRequest("http://api.studio.example:8989/host/login",new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The code arrives as a string and is parsed to an int, so "0" selects the
                    // success branch.
                    switch (Integer.valueOf(response.getString("code"))){
                        case 0 :
                            // Credentials are saved only on success, so fillSavedAccount restores
                            // the last account that actually logged in.
                            hostLogin.save(HostLoginActivity.this);
                            JSONObject result = response.getJSONObject("data");
                            String epgToken = result.optString("epgToken");
                            String hostId = result.optString("hostId");
                            String hostToken = result.optString("hostToken");
                            String programId = result.optString("liveProgramId");
                            // The live program id and host id go into the shared LiveRoomState for
                            // the live screen to use.
                            LiveRoomState.setProgramId(programId);
                            LiveRoomState.setHostId(hostId);
                            loginResult = (new HostConfig(result));

                            // The session is initialized before its fields are set. The host token
                            // is stored as both the host token and the user token.
                            UserSession.getInstance().init(HostLoginActivity.this);
                            UserSession.getInstance().setHostToken(hostToken);
                            UserSession.getInstance().setUserToken(hostToken);
                            UserSession.getInstance().setHostName(hostLogin.getAccount());
                            // Continues the chain with the host profile query. The dialog is
                            // closed immediately afterwards, not when that query finishes.
                            hostLoginTask.queryHost(hostId);
                            loginDialog.cancel();
                            break;
                        default :
                            loginDialog.cancel();
                            ToastHelper.showMessage("登录载入中，滴，对不起，主持人名牌失效，再来一次");
                            break;
                    }
                }catch (JSONException e){
                    // A malformed body only closes the dialog and shows no message.
                    e.printStackTrace();
                    loginDialog.cancel();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loginDialog.cancel();
                ToastHelper.showMessage("登录失败");
            }
        }, params);
        NetworkUtils.addToQueue(jsonObjRequest,"HostLogin");
    }

    private void initHostLoginTask() {
        hostLoginTask = new HostQueryRequest(this) {
            @Override
            protected void onLoaded(Host hostInfo,String hostId) {
                // Attaches the config from the login response to the returned host, then continues
                // with onLoginSuccess.
                HostLoginActivity.this.hostInfo = hostInfo;
                HostLoginActivity.this.hostInfo.setConfig(loginResult);
                onLoginSuccess();
            }


            @Override
            protected void onFailed(int code, String hostId) {
                ToastHelper.showMessage("登录载入中，滴，对不起，主持人名牌失效，再来一次");
            }
        };
    }

    private void initUserLoginTask() {
        userLoginTask = new PushAddressRequest(this) {
            @Override
            protected void onLoaded(HostLive hostLive, String hostId) {
                // hostInfo must already be set when this callback runs, because setLive
                // dereferences it.
                hostInfo.setLive(hostLive);
                onLoginSuccess();
            }

            @Override
            protected void onFailed(int code, String hostId) {

            }
        };
    }

    /**
     * 先退出当前IM账号
     */
    public void logoutIlive() {
        // Both success and failure mark the session as logged out and continue with fetchSig, so a
        // failed logout never blocks the new login.
        ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack(){
            @Override
            public void onSuccess(Object data) {
                //退出成功
                UserSession.getInstance().setLoggedIn(false);
                fetchSig();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                UserSession.getInstance().setLoggedIn(false);
                fetchSig();
            }
        });
    }

    /**
     * Makes the host the current app user, copying its id, nickname and level. If the session is
     * already logged in to ILive, that login is ended before a new signature is requested.
     */
    private void onLoginSuccess() {
        hostInfo.register();
        User user = new User();
        user.setUserId(hostInfo.getId());
        user.setNickName(hostInfo.getNickname());
        user.setLevel(hostInfo.getLevel());
        user.makeCurrent();
        UserSession.getInstance().setNickName(hostInfo.getNickname());
        TrackedActivity.refreshAllTracked();
        ToastHelper.dismiss();
        if(UserSession.getInstance().isLoggedIn()){
            logoutIlive();
        }else {
            fetchSig();
        }
    }

    private void fetchSig(){
        Map<String, String> params = new HashMap<>();
        // The signature is requested for the host id, but the userId returned by the server is
        // what gets stored and used for the ILive login.
        params.put("userId",hostInfo.getId());
        AppJsonRequest jsonObjRequest = new AppJsonRequest("http://api.studio.example:8989/user/generateSig",new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    switch (Integer.valueOf(response.getString("code"))){
                        case 0:
                            JSONObject result = response.getJSONObject("data");
                            String sig = result.getString("sig");
                            String userId = result.getString("userId");
                            UserSession.getInstance().setUserId(userId);
                            // The signature is stored in the session before the login call uses
                            // it.
                            UserSession.getInstance().setSig(sig);
                            login2Ilive(userId,sig);
                            break;
                        default:
                            ToastHelper.showMessage("获取sig失败");
                            break;
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                    ToastHelper.showMessage("获取sig失败");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.showMessage("获取sig失败");
            }
        }, params);
        NetworkUtils.addToQueue(jsonObjRequest,"getsig");

    }

    private void login2Ilive (String userId, String userSign) {
        // Success marks the session logged in with idStatus 1, opens the live screen and closes
        // this one. Failure only shows a toast and leaves the user here to try again.
        ILiveLoginManager.getInstance().iLiveLogin(userId, userSign, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                //登录成功
                FileLogger.debug("成功登录ILIVE");
                ToastHelper.showMessage("成功登录ILIVE");
                UserSession.getInstance().setIdStatus(1);
                UserSession.getInstance().setLoggedIn(true);
                Intent intent = new Intent(HostLoginActivity.this, HostLiveActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                FileLogger.debug("登录ILIVE失败");
                ToastHelper.showMessage("登录ILIVE失败");
            }
        });
    }

    private void initSigLoginTask() {
        sigLoginTask = new HostChannelInfoRequest(this) {
            @Override
            protected void onLoaded(HostLive hostLive, String hostId) {
                // Like the push-address task, this dereferences hostInfo, so a host must already
                // be loaded when it delivers.
                hostInfo.setLive(hostLive);
                onLoginSuccess();
            }

            @Override
            protected void onFailed(int code, String hostId) {
                ToastHelper.showMessage("登录载入中，滴，对不起，主持人名牌失效，再来一次");
            }
        };
    }

    private void setProtocolListener() {
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HostLoginActivity.this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTRA_TITLE, "使用协议");
                intent.putExtra(WebViewActivity.EXTRA_URL, "http://app.studio.example/help/AppUseProtocol.html");
                startActivity(intent);
            }
        });

    }

    /**
     * 填充上一次登录的帐号和密码
     */
    private void fillSavedAccount() {
        HostLogin hostLogin = HostLogin.load(this);
        // Fills both inputs from the stored login; the password is restored exactly as it was
        // entered.
        accountInput.setText(hostLogin.getAccount());
        passwordInput.setText(hostLogin.getPassword());
    }

    private void setBackListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setLoginListener() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any task left from a previous attempt is cancelled before the new attempt
                // begins.
                cancelTasks();

                String account = accountInput.getText().toString();
                String password = passwordInput.getText().toString();

                // The account is checked before the password, so only the first empty field is
                // reported.
                if (StringUtils.isEmpty(account)) {
                    ToastHelper.showMessage(R.string.please_input_account);
                } else if (StringUtils.isEmpty(password)) {
                    ToastHelper.showMessage(R.string.please_input_password);
                } else {
                            loginDialog.setMessage("正在登录中...");
                            loginDialog.show();

                            final HostLogin hostLogin = new HostLogin();
                            // The account is lowercased with the device locale before it is sent
                            // and saved, so Host01 logs in as host01.
                            hostLogin.setAccount(account.toLowerCase(Locale.getDefault()));
                            hostLogin.setPassword(password);
                            loginHost(hostLogin);
                        }



            }
        });
    }

    private void cancelTasks() {
        hostLoginTask.cancel();
        userLoginTask.cancel();
        sigLoginTask.cancel();
    }

    @Override
    public void finish() {
        // Pending tasks are cancelled on every way this screen closes, including after a
        // successful ILive login.
        cancelTasks();
        super.finish();
    }
}
