package com.brabefen.mrstudio.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brabefen.mrstudio.crash.CrashHandler;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.model.Login;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.ToastHelper;

/**
 * The app: holds the Volley request queue, knows the activity in front, and signs the user out
 * when the server says the login has expired.
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	private RequestQueue requestQueue;
	private Activity currentActivity;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ToastHelper.init(this);
		CrashHandler.install();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
				CrashHandler.setActivity(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
				if (currentActivity == activity) {
					currentActivity = null;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/** The resumed activity, or null while none is in front. */
	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	public void addRequestWithTag(Request<?> request, String tag) {
		request.setTag(tag);
		getRequestQueue().add(request);
	}

	/**
	 * The login has expired: the saved password, the current user and host, and the live session
	 * are dropped. Several requests can expire together, so running it again changes nothing.
	 */
	public void logout() {
		Login.clear(this);
		User.clearCurrent();
		Host.clearInstance();
		UserSession.getInstance().logout(this);
	}
}
