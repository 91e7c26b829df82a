package com.brabefen.mrstudio.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabefen.backend.BackendStandIn;
import com.brabefen.backend.QqSignIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app as Android would under Robolectric: starts each activity that the shown one starts. */
public class AppDriver {

	/** The app's screens that are created and not yet destroyed. */
	private static final List<Activity> screens = new ArrayList<Activity>();

	/** Starts the backend stand-in, points the app's HTTP at it and keeps track of the app's screens. */
	public static BackendStandIn startBackend() throws Exception {
		BackendStandIn backend = new BackendStandIn().start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
		QqSignIn.routeQqSignInToBackend();
		screens.clear();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				screens.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				screens.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
		return backend;
	}

	/**
	 * Ends the app's run: destroys the screens still there, finished or not, whose timers would
	 * otherwise go on into the next test as no ended process's do; then stops the backend.
	 */
	public static void stopBackend(BackendStandIn backend) {
		for (Activity screen : new ArrayList<Activity>(screens)) {
			InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
		}
		backend.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Launches the launcher activity and follows the started activities until one of type target shows. */
	public static <T extends Activity> T launchUntil(Class<T> target) throws InterruptedException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
		return launchUntil(target, Robolectric.buildActivity(LauncherActivity.class, main).setup().get());
	}

	/** Follows the activities that the shown one starts until one of type target shows. */
	public static <T extends Activity> T launchUntil(Class<T> target, Activity shown) throws InterruptedException {
		for (int i = 0; i < 1500 && !target.isInstance(shown); i++) {
			Activity next = startNext();
			if (next != null) {
				shown = next;
			} else {
				idle();
			}
		}
		if (!target.isInstance(shown)) {
			throw new AssertionError("still on " + shown.getClass().getSimpleName());
		}
		return target.cast(shown);
	}

	/** The activity that the app started last, created and resumed; null if none was started. */
	public static Activity startNext() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the main looper and its clock run ten milliseconds; the app's requests answer from other threads. */
	public static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		Thread.sleep(10);
	}

	/** Idles until the view tree shows the text, at most about ten seconds. */
	public static boolean waitForText(Activity activity, String text) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			if (visibleTexts(activity.getWindow().getDecorView()).contains(text)) {
				return true;
			}
			idle();
		}
		return false;
	}

	/** The texts of the text views on screen, in tree order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		if (!view.isShown()) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(visibleTexts(group.getChildAt(i)));
			}
		}
		return texts;
	}
}
