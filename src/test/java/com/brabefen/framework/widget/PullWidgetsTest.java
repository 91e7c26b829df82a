/*
 * Tests the pull-to-refresh and load-more widgets by dragging them in a hosted activity. Each test
 * checks when the load callbacks fire and where the header or content settles. A short pull
 * springs back with no callback; a long one fires once and holds the indicator until the test ends
 * the refresh. The last test checks gesture handlers that decide whether a vertical drag belongs
 * to an edge pull. loads gets one entry per callback: 0 for a refresh, 1 for a load-more, or the
 * direction constant a widget reports.
 */
package com.brabefen.framework.widget;

import static com.brabefen.framework.widget.Gestures.drag;
import static com.brabefen.framework.widget.Gestures.host;
import static com.brabefen.framework.widget.Gestures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.widget.gesture.ListGestureHandler;
import com.brabefen.framework.widget.gesture.WebGestureHandler;
import com.brabefen.framework.widget.refresh.ListPullRefresher;
import com.brabefen.mrstudio.widget.LivePullLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullWidgetsTest {

	private Activity activity;
	private final List<Integer> loads = new ArrayList<Integer>();

	@Before
	public void setUp() {
		activity = Gestures.activity();
	}

	/**
	 * Builds a plain adapter of n text rows.
	 */
	private ArrayAdapter<String> rows(int n) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			items.add("row " + i);
		}
		return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items);
	}

	@Test
	public void pullLayoutRefreshesOnlyWhenPulledPastItsIcon() {
		PullLayout layout = new PullLayout(activity);
		View content = new View(activity);
		layout.addView(content, new RelativeLayout.LayoutParams(-1, -1));
		layout.setIconResource(R.drawable.ic_launcher);
		layout.setOnRefreshListener(new PullLayout.PullRefreshListener() {
			@Override
			public void onRefresh() {
				loads.add(0);
			}
		});
		host(activity, layout, 300, 400);
		View icon = layout.getChildAt(0);
		// The icon is laid out 48 pixels above the top, out of sight.
		assertEquals(-48f, icon.getY(), 0f);

		// A 60-pixel pull falls short, so no refresh fires and nothing moves.
		drag(layout, 150, 50, 150, 110);
		assertTrue(loads.isEmpty());
		assertEquals(-48f, icon.getY(), 0f);
		assertEquals(0f, content.getY(), 0f);

		// A 200-pixel pull fires one refresh, holds the content 48 down and brings the icon to 0.
		drag(layout, 150, 50, 150, 250);
		assertEquals(Arrays.asList(0), loads);
		assertEquals(0f, icon.getY(), 0f);
		assertEquals(48f, content.getY(), 0.01f);

		// Returns true here, while a refresh is running; idle lets the spring-back finish.
		assertTrue(layout.stopRefresh());
		idle();
		assertEquals(-48f, icon.getY(), 0f);
		assertEquals(0f, content.getY(), 0.01f);
	}

	@Test
	public void pullLayoutRunsARefreshAskedForBeforeLayout() {
		PullLayout layout = new PullLayout(activity);
		layout.addView(new View(activity), new RelativeLayout.LayoutParams(-1, -1));
		layout.setOnRefreshListener(new PullLayout.PullRefreshListener() {
			@Override
			public void onRefresh() {
				loads.add(0);
			}
		});
		// Asked for before layout, the refresh only reaches the listener once the view is hosted.
		layout.startRefresh();
		assertTrue(loads.isEmpty());
		host(activity, layout, 300, 400);
		assertEquals(Arrays.asList(0), loads);
	}

	@Test
	public void pullListViewRefreshesOnPullDownAndLoadsOnPullUp() {
		PullListView list = new PullListView(activity, null);
		list.setAdapter(rows(3));
		list.setRefreshIcon(R.drawable.ic_launcher);
		list.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loads.add(0);
			}
		});
		host(activity, list, 300, 400);
		ViewGroup header = (ViewGroup) list.getChildAt(0);
		// The header is the first child; a top padding of -48 hides it.
		assertEquals(-48, header.getPaddingTop());

		drag(list, 150, 20, 150, 220);
		assertEquals(Arrays.asList(0), loads);
		assertEquals(0, header.getPaddingTop());
		list.endRefresh();
		idle();
		assertEquals(-48, header.getPaddingTop());

		PullListView more = new PullListView(activity, null);
		more.setAdapter(rows(3));
		more.setOnLoadListener(new PullListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loads.add(1);
			}
		});
		host(activity, more, 300, 400);
		// Three rows fit within 400 pixels, so an upward drag from near the bottom reaches the end
		// and calls onLoad.
		drag(more, 150, 380, 150, 180);
		assertEquals(Arrays.asList(0, 1), loads);
	}

	@Test
	public void geniusListViewLoadsWhenItsRefresherIsFullyPulled() {
		GeniusListView list = new GeniusListView(activity);
		ListPullRefresher refresher = new ListPullRefresher(activity);
		refresher.setHeaderImageRes(R.drawable.ic_launcher);
		refresher.setFooterImageRes(R.drawable.ic_launcher);
		list.setModel(refresher);
		list.setAdapter(rows(3));
		list.setOnLoadListener(new GeniusListView.ListLoadListener() {
			@Override
			public void onLoad(int direction) {
				loads.add(direction);
			}
		});
		host(activity, list, 300, 400);
		View header = list.getChildAt(0);
		assertEquals(-48, header.getPaddingTop());

		// A 40-pixel pull is too short: no load is reported and the header stays hidden.
		drag(list, 150, 20, 150, 60);
		assertTrue(loads.isEmpty());
		assertEquals(-48, header.getPaddingTop());

		drag(list, 150, 20, 150, 220);
		assertEquals(Arrays.asList(GeniusListView.DIRECTION_HEADER), loads);
		assertEquals(0, header.getPaddingTop());
		// Ending the pull hides the header again once the looper is idle.
		list.finishPull(true);
		idle();
		assertEquals(-48, header.getPaddingTop());
	}

	@Test
	public void geniusPullLayoutReportsTheSidePulledAsLivePullLayoutJoinsIt() {
		LivePullLayout layout = new LivePullLayout(activity);
		// Initialized before content is added and set as the view that moves.
		layout.initialize();
		View content = new View(activity);
		layout.addView(content, new RelativeLayout.LayoutParams(-1, -1));
		layout.setContentView(content);
		layout.setOnLoadListener(new GeniusPullLayout.PullLoadListener() {
			@Override
			public void onLoad(int type) {
				loads.add(type);
			}
		});
		host(activity, layout, 300, 400);

		drag(layout, 150, 100, 150, 140);
		assertTrue(loads.isEmpty());
		assertEquals(0f, content.getY(), 0f);

		drag(layout, 150, 100, 150, 300);
		assertEquals(Arrays.asList(GeniusPullLayout.PULL_TOP), loads);
		// After a top pull, the content is held 50 pixels down until finishPull returns it to 0.
		assertEquals(50f, content.getY(), 0f);
		assertTrue(layout.finishPull(true));
		idle();
		assertEquals(0f, content.getY(), 0f);

		// An upward drag reports PULL_BOTTOM and holds the content 50 pixels up.
		drag(layout, 150, 300, 150, 100);
		assertEquals(Arrays.asList(GeniusPullLayout.PULL_TOP, GeniusPullLayout.PULL_BOTTOM), loads);
		assertEquals(-50f, content.getY(), 0f);
	}

	@Test
	public void gestureHandlersClaimOnlyEdgePulls() {
		// Three rows do not fill the list, so it is at both its top and bottom.
		ListView list = host(activity, new ListView(activity), 300, 400);
		list.setAdapter(rows(3));
		idle();
		ListGestureHandler handler = new ListGestureHandler(activity);
		handler.setListView(list);
		// In the default mode, a downward move at the top is claimed and an upward one is not.
		assertTrue(scroll(handler, 100, 200));
		assertFalse(scroll(handler, 200, 100));

		list.setAdapter(rows(30));
		// Scrolled to the last of 30 rows, the list is only at its bottom. An upward drag is then
		// claimed only after MODE_BOTH_EDGES is set, and a downward one no longer is.
		list.setSelection(29);
		idle();
		assertFalse(scroll(handler, 200, 100));
		handler.setMode(ListGestureHandler.MODE_BOTH_EDGES);
		assertTrue(scroll(handler, 200, 100));
		assertFalse(scroll(handler, 100, 200));

		list.setAdapter(rows(0));
		// With no rows at all, an upward drag is claimed in both-edges mode.
		assertTrue(scroll(handler, 200, 100));

		WebView web = host(activity, new WebView(activity), 300, 400);
		WebGestureHandler webHandler = new WebGestureHandler(activity);
		webHandler.setWebView(web);
		// A WebView at scroll 0 has its downward pull claimed; once scrolled to 50 it does not.
		assertTrue(scroll(webHandler, 100, 200));
		assertFalse(scroll(webHandler, 200, 100));
		web.scrollTo(0, 50);
		assertFalse(scroll(webHandler, 100, 200));
	}

	/**
	 * Feeds a down event, a move 50 ms later and an up 600 ms later, then returns only the move's
	 * result, which is the claim being tested.
	 */
	private static boolean scroll(com.brabefen.framework.widget.gesture.GestureHandler handler, float y0, float y1) {
		long t = android.os.SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, y0, 0);
		MotionEvent move = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y1, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 150, y1, 0);
		handler.handleTouchEvent(down);
		boolean claimed = handler.handleTouchEvent(move);
		handler.handleTouchEvent(up);
		return claimed;
	}
}
