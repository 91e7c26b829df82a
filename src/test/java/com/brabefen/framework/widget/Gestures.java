package com.brabefen.framework.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

/** Test helper: hosts a widget in a real Activity and feeds it touch gestures. */
public final class Gestures {

	private Gestures() {
	}

	/** Puts the view into a started Activity at the given size and lets layout run. */
	public static <V extends View> V host(Activity activity, V view, int width, int height) {
		FrameLayout root = new FrameLayout(activity);
		root.addView(view, new FrameLayout.LayoutParams(width, height));
		activity.setContentView(root);
		// A finger on the screen puts a device window in touch mode; lists then keep no selection.
		Object viewRoot = ReflectionHelpers.callInstanceMethod(root, "getViewRootImpl");
		ReflectionHelpers.callInstanceMethod(viewRoot, "ensureTouchModeLocally", ClassParameter.from(boolean.class, true));
		idle();
		return view;
	}

	public static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static boolean send(View v, long down, long time, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		boolean handled = v.dispatchTouchEvent(e);
		e.recycle();
		return handled;
	}

	/** Slow drag in ten steps, then a pause before lifting, so no fling is seen. */
	public static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		send(v, t, t, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 10; i++) {
			send(v, t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		send(v, t, t + 600, MotionEvent.ACTION_MOVE, x1, y1);
		send(v, t, t + 700, MotionEvent.ACTION_UP, x1, y1);
		// Past the double-tap timeout, so the next gesture starts afresh.
		idleFor(1200);
	}

	/** Quick swipe lifted straight after the last move, so it ends as a fling. */
	public static void fling(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		send(v, t, t, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 5; i++) {
			send(v, t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
		}
		send(v, t, t + 55, MotionEvent.ACTION_UP, x1, y1);
		idleFor(1200);
	}

	public static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		send(v, t, t, MotionEvent.ACTION_DOWN, x, y);
		send(v, t, t + 50, MotionEvent.ACTION_UP, x, y);
	}

	private static MotionEvent fingers(long down, long time, int action, float y, float... xs) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(down, time, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0,
				android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** Two fingers on a row through (cx, y), moving from span0 apart to span1 apart. */
	public static void pinch(View v, float cx, float y, float span0, float span1) {
		long t = SystemClock.uptimeMillis();
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		v.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, y, cx - span0 / 2));
		v.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, y, cx - span0 / 2, cx + span0 / 2));
		for (int i = 1; i <= 10; i++) {
			float half = (span0 + (span1 - span0) * i / 10) / 2;
			v.dispatchTouchEvent(fingers(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, y, cx - half, cx + half));
		}
		v.dispatchTouchEvent(fingers(t, t + 600, MotionEvent.ACTION_POINTER_UP | second, y, cx - span1 / 2, cx + span1 / 2));
		v.dispatchTouchEvent(fingers(t, t + 610, MotionEvent.ACTION_UP, y, cx - span1 / 2));
		idleFor(1200);
	}
}
