/*
 * Exercises the framework's custom widgets inside a test activity, driving touches and time
 * through the Gestures helpers: a pull-to-load list with header and footer, a rotating layout, a
 * dragging and flinging scroll layout, a zooming and panning scale view, rounded image and label
 * drawing, and a camera view. Listeners record what they report into the shared events list, and
 * each test asserts that list in order alongside the widgets' own state.
 */
package com.brabefen.tinyframework.widget;

import static com.brabefen.framework.widget.Gestures.drag;
import static com.brabefen.framework.widget.Gestures.host;
import static com.brabefen.framework.widget.Gestures.idle;
import static com.brabefen.framework.widget.Gestures.idleFor;
import static com.brabefen.framework.widget.Gestures.send;
import static com.brabefen.framework.widget.Gestures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.brabefen.framework.widget.Gestures;
import com.brabefen.tinyframework.R;
import com.brabefen.tinyframework.widget.pull.BottomPullView;
import com.brabefen.tinyframework.widget.pull.TopPullView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TinyWidgetsTest {

	private Activity activity;
	/**
	 * What listeners reported, in order: pull types as Integers from list loads, strings from taps
	 * and camera events.
	 */
	private final List<Object> events = new ArrayList<Object>();

	@Before
	public void setUp() {
		activity = Gestures.activity();
	}

	/**
	 * Builds a three-row list hosted at 300x400 whose loads add their pull type to events; a null
	 * model leaves that end without a pull view.
	 */
	private PullListView list(PullListView.PullModel header, PullListView.PullModel footer) {
		PullListView list = new PullListView(activity);
		list.setHeaderModel(header);
		list.setFooterModel(footer);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		list.setOnLoadListener(new PullListView.OnLoadListener() {
			public void onLoad(int pullType) {
				events.add(pullType);
			}
		});
		return host(activity, list, 300, 400);
	}

	@Test
	public void pullListViewLoadsFromItsHeaderOnlyWhenFullyShown() {
		TopPullView top = new TopPullView(activity);
		top.setArrowSize(48, 48);
		top.setArrowResource(R.drawable.ic_launcher);
		PullListView list = list(top, null);
		View header = top.getView();
		// Before any pull the header sits hidden above the list, its top padding the negative of
		// the 48 px arrow height.
		assertEquals(-48, header.getPaddingTop());

		// A 60 px drag does not fully show the header, so nothing loads and the header springs
		// back to -48.
		drag(list, 150, 20, 150, 80);
		assertTrue(events.isEmpty());
		assertEquals(-48, header.getPaddingTop());

		// A 200 px drag shows the header fully: one PULL_HEADER load, and the header stays open at
		// padding 0 while loading.
		drag(list, 150, 20, 150, 220);
		assertEquals(Arrays.asList((Object) PullListView.PULL_HEADER), events);
		assertEquals(0, header.getPaddingTop());
		// finishPulling hides the header again once the looper has run.
		list.finishPulling(true);
		idle();
		assertEquals(-48, header.getPaddingTop());

		// attachTrigger starts a header load with no drag, adding a second PULL_HEADER.
		list.attachTrigger();
		idle();
		assertEquals(Arrays.asList((Object) PullListView.PULL_HEADER, PullListView.PULL_HEADER), events);
	}

	@Test
	public void pullListViewLoadsMoreFromItsFooter() {
		BottomPullView bottom = new BottomPullView(activity);
		bottom.setArrowSize(48, 48);
		PullListView list = list(null, bottom);
		// Dragging 200 px up from near the bottom loads from the footer, which opens to bottom
		// padding 0.
		drag(list, 150, 300, 150, 100);
		assertEquals(Arrays.asList((Object) PullListView.PULL_FOOTER), events);
		assertEquals(0, bottom.getView().getPaddingBottom());
	}

	@Test
	public void rotationLayoutTurnsFromItsCurrentAngle() {
		RotationLayout layout = host(activity, new RotationLayout(activity), 100, 100);
		// Each run turns a full 360 degrees over 800 ms; idling 1000 ms lets it end, and the
		// second run goes on from 360 to 720 rather than starting again at 0.
		layout.startRotation(new LinearInterpolator(), 800, 0);
		idleFor(1000);
		assertEquals(360f, layout.getRotation(), 0f);
		assertTrue(layout.isStopped());
		layout.startRotation(new LinearInterpolator(), 800, 0);
		idleFor(1000);
		assertEquals(720f, layout.getRotation(), 0f);
	}

	@Test
	public void scrollLayoutDragsItsLargerContentWithinBounds() {
		ScrollLayout layout = new ScrollLayout(activity);
		layout.addView(new View(activity), new FrameLayout.LayoutParams(600, 800));
		host(activity, layout, 300, 400);
		// Scroll range is content size minus view size: 600 - 300 = 300 across, 800 - 400 = 400
		// down.
		assertEquals(300, layout.getMaxScrollX());
		assertEquals(400, layout.getMaxScrollY());

		// The finger moves 100 px up and left, so the content scrolls 100 each way; the next drag
		// of 280 by 380 would reach 380 and 480 but stops at the 300 and 400 limits.
		drag(layout, 250, 350, 150, 250);
		assertEquals(100, layout.getScrollX());
		assertEquals(100, layout.getScrollY());
		drag(layout, 290, 390, 10, 10);
		assertEquals(300, layout.getScrollX());
		assertEquals(400, layout.getScrollY());

		// A quick swipe flings on: the layout asks for the redraw whose computeScroll runs the fling.
		shadowOf(layout).clearWasInvalidated();
		// All three events share down time t and come 10 ms apart, a 200 px swipe in 20 ms, fast
		// enough to fling.
		long t = SystemClock.uptimeMillis();
		send(layout, t, t, MotionEvent.ACTION_DOWN, 50, 200);
		send(layout, t, t + 10, MotionEvent.ACTION_MOVE, 150, 200);
		send(layout, t, t + 20, MotionEvent.ACTION_UP, 250, 200);
		assertTrue(shadowOf(layout).wasInvalidated());
	}

	@Test
	public void scaleViewZoomsAboutAPointAndPansWithinTheZoom() {
		ScaleView view = new ScaleView(activity);
		View child = new View(activity);
		view.addView(child, new FrameLayout.LayoutParams(300, 400));
		view.setOnGestureListener(new ScaleView.OnGestureListener() {
			public void onUp(float scale, android.view.MotionEvent e) {
			}

			public void onSingleTap(float scale, android.view.MotionEvent e) {
				events.add("tap " + scale);
			}

			public void onDoubleTapUp(float scale, android.view.MotionEvent e) {
			}
		});
		host(activity, view, 300, 400);

		// At 2x the 300x400 child spans 600x800, so it can pan (600 - 300) / 2 = 150 either side
		// across and (800 - 400) / 2 = 200 down.
		view.setScaleTo(2f);
		assertEquals(2f, child.getScaleX(), 0f);
		assertEquals(-150, view.getMinScrollX());
		assertEquals(150, view.getMaxScrollX());
		assertEquals(200, view.getMaxScrollY());

		// A 100 px leftward drag at 2x scrolls the view by 100.
		drag(view, 200, 200, 100, 200);
		assertEquals(100, view.getScrollX());
		tap(view, 150, 200);
		// The tap is reported with the scale current at the time, 2.0, once the looper has run
		// past it.
		idleFor(1000);
		assertEquals(Arrays.asList((Object) "tap 2.0"), events);

		// Zooming back to 1 re-centres the child: scroll returns to 0 and no pan range is left.
		view.animateScaleTo(1f);
		idle();
		assertEquals(1f, child.getScaleX(), 0f);
		assertEquals(0, view.getScrollX());
		assertEquals(0, view.getMaxScrollX());

		// Spreading two fingers zooms in, and the pan range follows the new scale.
		Gestures.pinch(view, 150, 200, 200, 300);
		float pinched = child.getScaleX();
		assertTrue(pinched > 1.1f);
		// For a scale s, the range either side is (int)(150 * s) - 150; for example s = 1.5 gives
		// 225 - 150 = 75.
		assertEquals((int) (150 * pinched) - 150, view.getMaxScrollX());
		assertEquals(150 - (int) (150 * pinched), view.getMinScrollX());
	}

	/**
	 * Measures and lays out the view at exactly w by h without a window, then draws it into a new
	 * ARGB bitmap whose pixels can be read.
	 */
	private static Bitmap render(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(out));
		return out;
	}

	/**
	 * Native graphics mode is needed so drawing writes real pixels into the bitmap.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void radiusImageAndLabelViewsDrawRoundedShapes() {
		Bitmap blue = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		RadiusImageView image = new RadiusImageView(activity);
		image.setImageBitmap(blue);
		image.setRadius(20, 20);
		image.setBadge(true, 1);
		Bitmap drawn = render(image, 100, 100);
		// Pixel (1,1) lies outside the 20 px rounded corner, so it stays transparent, while the
		// centre keeps the image's blue.
		assertEquals(0, drawn.getPixel(1, 1));
		assertEquals(Color.BLUE, drawn.getPixel(50, 50));
		// The expected badge pixel pairs the output's (82,82) with the vip drawable's (2,2), an
		// offset of 80 px on both axes.
		int vip = BitmapFactory.decodeResource(activity.getResources(), R.drawable.vip).getPixel(2, 2);
		assertEquals(vip, drawn.getPixel(82, 82));

		LabelView label = new LabelView(activity);
		label.setDrawableSolid(Color.RED);
		label.setDrawableRadius(10);
		Bitmap tag = render(label, 80, 40);
		// The corner lies outside the 10 px radius and stays transparent; the centre is filled
		// with the solid red.
		assertEquals(0, tag.getPixel(0, 0));
		assertEquals(Color.RED, tag.getPixel(40, 20));
	}

	@Test
	public void cameraViewOpensTheCameraWithItsSurfaceAndSwitchesFacing() {
		CameraView camera = new CameraView(activity);
		camera.setOnCameraListener(new CameraView.CameraListener() {
			public void onCameraStarted() {
				events.add("started " + ShadowCamera.getLastOpenedCameraId());
			}

			public void onCameraStopped() {
				events.add("stopped");
			}

			public void onSurfaceChanged(int width, int height) {
			}

			public void onAutoFocus2(boolean success) {
			}

			public void onFaceDetected(Camera.Face[] faces) {
			}

			public void onBitmapReady(Bitmap bitmap) {
			}
		});
		host(activity, camera, 300, 400);
		// The camera view's first child is its SurfaceView; the callbacks are copied into a new
		// list before surfaceCreated is called, so a callback that changes the holder's list
		// cannot disturb the loop.
		SurfaceHolder holder = ((SurfaceView) ((ViewGroup) camera).getChildAt(0)).getHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
				((org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// Creating the surface opens camera 0 and reports the start once.
		assertEquals(Arrays.asList((Object) "started 0"), events);
		assertEquals(640, camera.getParameters().getPreviewSize().width);

		// Switching facing stops the open camera before opening camera 1, in that order.
		camera.toggleFacing();
		assertEquals(Arrays.asList((Object) "started 0", "stopped", "started 1"), events);
	}
}
