/*
 * Starts the app by restoring any saved login and showing either landing pages or the main screen.
 * Requests form one chain: login gives user data, then profile, then wallet, then host settings
 * for role 2. The same login result also leads to a signature request and a login to the Tencent
 * iLive SDK. The init methods must run before checkSession, because the login callbacks call the
 * other request objects. Results go into UserSession, LiveRoomState and the current User, and the
 * instance fields carry values from one callback to the next.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.api.HostQueryRequest;
import com.brabefen.mrstudio.api.LoginRequest;
import com.brabefen.mrstudio.api.UserMoneyLoader;
import com.brabefen.mrstudio.api.UserQueryRequest;
import com.brabefen.mrstudio.api2.LandingPagesRequest;
import com.brabefen.mrstudio.model.Guide;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.model.HostConfig;
import com.brabefen.mrstudio.model.Login;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.AppJsonRequest;
import com.brabefen.mrstudio.util.NetworkUtils;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.framework.util.JsonUtils;
import com.brabefen.framework.util.Logger;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends BaseActivity {

	/**
	 * One-shot flag read in onCreate: when set, the launcher skips its layout and landing pages
	 * and goes straight to MainActivity, then clears the flag so the next launch behaves normally.
	 */
	public static boolean pushToProgram = false;

	public static void setPushToProgram(boolean set) {
		pushToProgram = set;
	}

	private LandingPagesRequest guideLoadTask;
	private Handler handler;
	private Runnable guideRunnable;
	private Login loginSession;
	private LoginRequest liveInfoTask;
	private UserQueryRequest userInfoTask;
	private UserMoneyLoader statusTask;
	private User userProfile;
	private HostConfig liveRoom;
	/**
	 * Stay empty unless the login reports role 2; initHostInfoTask's callback later copies them
	 * onto the Host.
	 */
	private String liveProgramId = "";
	private String roomId = "";
	
	private Host hostInfo;

	private HostQueryRequest hostInfoTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i("isPushToProgram: " + pushToProgram);
		// The four request objects must exist before checkSession, whose login can reach any of
		// them through callbacks.
		initLiveInfoTask();
		initUserInfoTask();
		initStatusTask();
		initHostInfoTask();
		checkSession();
		if (pushToProgram) {
			pushToProgram = false;
			// MainActivity is only started when not already running, so a push does not stack a
			// second copy; the launcher finishes either way.
			if (!MainActivity.isRunning) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
			finish();
		} else {
			setContentView(R.layout.activity_launcher);
			loadGuides();
		}
	}

	/**
	 * Makes the launcher show for at least one second when landing pages arrive quickly. A null
	 * list or an error goes straight to MainActivity.
	 */
	private void loadGuides() {
		final long startTime = System.currentTimeMillis();
		guideLoadTask = new LandingPagesRequest() {
			@Override
			protected void onLandingPages(ArrayList<Guide> guides) {
				if (guides != null) {
					long endTime = System.currentTimeMillis();
					long timeSpent = endTime - startTime;
					// 如果后台请求的广告页加载时间小于1秒显示；显示1秒后 剩下的时间再播放广告页
					if (timeSpent < 1000) {
						showGuidesDelayed((int) (1000 - timeSpent), guides);
					} else {
						Intent intent = new Intent(LauncherActivity.this,
								GuideActivity.class);
						intent.putExtra("guides", guides);
						startActivity(intent);
						finish();
					}
				} else {
					Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}

			}

			@Override
			protected void onError(String string) {
				Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		};

		// The request is bounded by setTimeout(5000); on error the app still moves on to
		// MainActivity.
		guideLoadTask.setTimeout(5000);
		guideLoadTask.execute();
	}

	/**
	 * A new Handler each call; the handler and runnable are kept in fields so finish can cancel
	 * the pending start.
	 */
	private void showGuidesDelayed(int delayMillis, final ArrayList<Guide> guides) {
		handler = new Handler();
		guideRunnable = new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(LauncherActivity.this,
						GuideActivity.class);
				intent.putExtra("guides", guides);
				startActivity(intent);
				finish();
			}
		};

		handler.postDelayed(guideRunnable, delayMillis);
	}

	/**
	 * Cancels a running landing-page request and any queued GuideActivity start, so neither can
	 * open a screen after this activity closes.
	 */
	@Override
	public void finish() {
		if (guideLoadTask != null && !guideLoadTask.isFinished()) {
			guideLoadTask.cancel();
		}
		if (handler != null) {
			handler.removeCallbacks(this.guideRunnable);
		}
		super.finish();
	}

	/**
	 * Only runs when no user is current. A valid saved login goes through the full login chain;
	 * otherwise a signature is requested with no userId, so the server supplies one.
	 */
	private void checkSession() {
		User user = User.getCurrent();
		if (user == null) {

			loginSession = Login.load(getApplicationContext());
			if (loginSession.isValid()) {
				liveInfoTask.login(loginSession);

			} else {
				requestSig("");

			}
		}
	}

	private void initLiveInfoTask() {
		liveInfoTask = new LoginRequest(getApplicationContext()) {
			// Builds userProfile from the login JSON; later callbacks (onUserInfo, onSuccess)
			// depend on it and on loginSession being set here first.
			@Override
			protected void onLoginSuccess(JSONObject user, String token) {
				userProfile = new User();
				userProfile.loadLogin(user);
				userProfile.setNickName(loginSession.getAccount());

				// 存储用户token和用户ID
				UserSession.getInstance().setUserToken(userProfile.getUserToken());
				UserSession.getInstance().setUserId(userProfile.getUserId());

				//主播身份
				if (userProfile.getRole() == 2) {
					String liveid =  JsonUtils.getString(user, "liveProgramId");
					int roomid = JsonUtils.getInt(user, "roomId");
					roomId = roomid + "";
					liveProgramId = liveid;
					LiveRoomState.setProgramId(liveProgramId);

					UserSession.getInstance().setRoomNum(roomid);

					LiveRoomState.setRoomNum(roomid);

					UserSession.getInstance().setContext(LauncherActivity.this);

					userInfoTask.queryUser(userProfile.getUserId());
				}
				//观众身份
				else {
					userInfoTask.queryUser(userProfile.getUserId());
				}

				// The signature request runs alongside the profile query; neither waits for the
				// other.
				requestSig(userProfile.getUserId());

				Log.i("dddd", " userrole:" + userProfile.getRole());

				Log.i("ddddd", " CurLiveInfo:  roomid: " + LiveRoomState.getRoomId()
						+ " chatid: " + LiveRoomState.getChatRoomId() + " hostid: " + LiveRoomState.getHostId());
			}

			@Override
			protected void onError(int code, String msg) {
				requestSig("");
			}
		};

	}

	/**
	 * Any non-empty userId adds userProfile's id to the request, so it must only be called with
	 * one after onLoginSuccess has set userProfile.
	 */
	private void requestSig(String userId) {

		Map<String, String> sigMap = new HashMap<String, String>();
		// request sig
		if (!TextUtils.isEmpty(userId)) {
			sigMap.put("userId", userProfile.getUserId());
		}
		AppJsonRequest request = new AppJsonRequest("http://app-server.example:8989/user/generateSig",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jObject) {

						try {
							// Only code "0" is handled. The returned userId and sig replace the
							// stored ones, and an SDK session that is already logged in is logged
							// out before logging in again.
							switch (Integer.valueOf(jObject.getString("code"))) {
								case 0:
									JSONObject obj = jObject.getJSONObject("data");
									String sig = obj.getString("sig");
									String userid = obj.getString("userId");
									UserSession.getInstance().setUserId(userid);
									UserSession.getInstance().setSig(sig);
									if (UserSession.getInstance().isLoggedIn()) {
										logoutThenLogin(userid, sig);
									} else {
										loginLive(userid, sig);
									}

									break;
								default:
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (UserSession.getInstance().isLoggedIn()) {
								logoutThenLogin(UserSession.getInstance().getUserId(),
										UserSession.getInstance().getSig());
							} else {
								loginLive(UserSession.getInstance().getUserId(),
										UserSession.getInstance().getSig());
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 网络请求错误返回
			}
		}, sigMap);
		NetworkUtils.addToQueue(request, "getsig");

	}

	private void initHostInfoTask() {

		hostInfoTask = new HostQueryRequest(this) {
			@Override
			protected void onLoaded(Host host, String message) {
				hostInfo = host;
				hostInfo.setConfig(liveRoom);
				hostInfo.setSignature(liveProgramId);
				hostInfo.setRoomId(roomId);

				hostInfo.register();

				Log.i("ddddd", " initHostInfoTask: " + hostInfo.getRoomId());
			}

			@Override
			protected void onFailed(int errorCode, String strError) {

			}

		};

	}

	private void initUserInfoTask() {
		userInfoTask = new UserQueryRequest(getApplicationContext()) {
			@Override
			protected void onUserInfo(JSONObject userProfileObj,
									  String headImgUrl) {

				userProfile.loadProfile(userProfileObj);
				UserSession.getInstance().setNickName(userProfile.getNickName());
				// Login type 0 keeps the name from the profile; any other type uses the saved
				// account as the user name.
				if (loginSession.getType() != 0) {
					userProfile.setUserName(loginSession.getAccount());
				}

				// The wallet is fetched only after the profile has loaded, which keeps the chain
				// in order.
				statusTask.fetchUserMoney(userProfile.getUserToken());
			}
		};
	}

	private void initStatusTask() {
		statusTask = new UserMoneyLoader(getApplicationContext()) {
			@Override
			protected void onSuccess(JSONObject userWalletObj, String message) {

				userProfile.loadWallet(userWalletObj);

				// save user profile locally
				userProfile.makeCurrent();

				// 存储主播配置信息
				if (userProfile.getRole() == 2) {
					// liveRoom is set before queryHost, so the host callback receives the config.
					liveRoom = new HostConfig(userProfile.getUserId(),
							userProfile.getUserToken());

					//查询主播配置信息
					hostInfoTask.queryHost(userProfile.getUserId());
				}

				LoginCheckActivity.checkAllSessions();
			}

			@Override
			protected void onError(int errCode, String errMsg) {
				ToastHelper.showMessage(errMsg);
				super.onError(errCode, errMsg);
			}
		};
	}

	/**
	 * Both outcomes of the logout clear the logged-in flag and then log in again, so a failed
	 * logout does not stop the new login.
	 */
	public void logoutThenLogin(final String account, final String sig) {
		ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
			@Override
			public void onSuccess(Object data) {
				UserSession.getInstance().setLoggedIn(false);
				loginLive(account, sig);
			}

			@Override
			public void onError(String module, int errCode, String errMsg) {
				UserSession.getInstance().setLoggedIn(false);
				loginLive(account, sig);
			}
		});
	}

	private void loginLive(String account, String sig) {
		ILiveLoginManager.getInstance().iLiveLogin(account, sig,
				new ILiveCallBack() {
					@Override
					public void onSuccess(Object data) {
						// Only success changes state; after an error the session stays marked as
						// logged out.
						UserSession.getInstance().setLoggedIn(true);
					}

					@Override
					public void onError(String module, int errCode, String errMsg) {
					}
				});
	}

}
