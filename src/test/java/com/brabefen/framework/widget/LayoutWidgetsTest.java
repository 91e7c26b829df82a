/*
 * Drives the layout and menu widgets with synthetic touch events, then checks scroll offsets,
 * child positions, scales and the order of callbacks. Each test hosts its view in an activity at a
 * fixed size through Gestures.host. It then uses the Gestures helpers to drag or tap, and to run
 * the main looper so animations can finish. Listeners append to the events list, which JUnit
 * creates anew for each test method, so assertions can check both content and order.
 */
package com.brabefen.framework.widget;

import static com.brabefen.framework.widget.Gestures.drag;
import static com.brabefen.framework.widget.Gestures.host;
import static com.brabefen.framework.widget.Gestures.idle;
import static com.brabefen.framework.widget.Gestures.idleFor;
import static com.brabefen.framework.widget.Gestures.send;
import static com.brabefen.framework.widget.Gestures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.framework.widget.vscrollmenu.MenuData;
import com.brabefen.framework.widget.vscrollmenu.MenuItemView;
import com.brabefen.framework.widget.vscrollmenu.VerticalScrollMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutWidgetsTest {

	private Activity activity;
	private final List<Object> events = new ArrayList<Object>();

	@Before
	public void setUp() {
		activity = Gestures.activity();
	}

	/**
	 * Returns a mutable ArrayList copy of the given names.
	 */
	private static ArrayList<String> titles(String... names) {
		return new ArrayList<String>(Arrays.asList(names));
	}

	@Test
	public void scrollLayoutScrollsItsLargerChildWithinBounds() {
		ScrollLayout layout = new ScrollLayout(activity);
		// A 600x800 child hosted in 300x400 leaves 300 and 400 pixels of scroll range, as the next
		// asserts show.
		layout.addView(new View(activity), new FrameLayout.LayoutParams(600, 800));
		final int[] moved = new int[2];
		layout.setOnScrollListener(new ScrollLayout.OnScrollListener() {
			@Override
			public void onScrolled(int dx, int dy) {
				moved[0] += dx;
				moved[1] += dy;
			}
		});
		host(activity, layout, 300, 400);
		assertEquals(300, layout.getMaxScrollX());
		assertEquals(400, layout.getMaxScrollY());

		// Moving the finger 100 up and 100 left scrolls the content by 100 on each axis, and the
		// listener sums the same totals.
		drag(layout, 250, 350, 150, 250);
		assertEquals(100, layout.getScrollX());
		assertEquals(100, layout.getScrollY());
		assertEquals(100, moved[0]);
		assertEquals(100, moved[1]);

		// This drag asks for 280 and 380 more on top of 100, which is past the range, so scrolling
		// stops at the 300 and 400 maximums.
		drag(layout, 290, 390, 10, 10);
		assertEquals(300, layout.getScrollX());
		assertEquals(400, layout.getScrollY());

		// A quick swipe flings on: the layout asks for the redraw whose computeScroll runs the fling.
		shadowOf(layout).clearWasInvalidated();
		// All three events share down time t; 200 pixels covered in 20 ms gives a high velocity.
		long t = SystemClock.uptimeMillis();
		send(layout, t, t, MotionEvent.ACTION_DOWN, 50, 200);
		send(layout, t, t + 10, MotionEvent.ACTION_MOVE, 150, 200);
		send(layout, t, t + 20, MotionEvent.ACTION_UP, 250, 200);
		assertTrue(shadowOf(layout).wasInvalidated());
	}

	@Test
	public void scaleLayoutZoomsOnDoubleTapAndPansToItsEdge() {
		ScaleLayout layout = new ScaleLayout(activity);
		View child = new View(activity);
		// A 200x200 child centred in a 300-wide layout has its left edge at 50, which the final
		// unzoom check relies on.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(200, 200);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(child, lp);
		// Called directly, because this layout is built in code rather than inflated from XML.
		layout.onFinishInflate();
		host(activity, layout, 300, 400);

		doubleTap(layout, 150, 200);
		// A double tap at the centre zooms the child to scale 2.
		assertEquals(2f, child.getScaleX(), 0.001f);
		assertEquals(2f, layout.getCurrentMultiple(), 0.001f);

		drag(layout, 100, 200, 160, 200);
		// getX is the layout left plus the translation; a 60-pixel drag at scale 2 moves it from
		// 50 to 110.
		assertEquals(110f, child.getX(), 1f);
		assertFalse(layout.isAtLeftEdge());
		drag(layout, 100, 200, 250, 200);
		// A further 150-pixel drag would overshoot, so x stops at 150 and the layout reports that
		// its left edge has been reached.
		assertEquals(150f, child.getX(), 0f);
		assertTrue(layout.isAtLeftEdge());

		doubleTap(layout, 150, 200);
		assertEquals(1f, child.getScaleX(), 0.001f);
		// The second double tap returns to scale 1 and puts the child back at its centred left of
		// 50.
		assertEquals(50f, child.getX(), 0.001f);
	}

	@Test
	public void scaleLayoutPinchZoomsWithinItsLimits() {
		ScaleLayout layout = new ScaleLayout(activity);
		View child = new View(activity);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(200, 200);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(child, lp);
		layout.onFinishInflate();
		layout.setMaxMultiple(2f);
		host(activity, layout, 300, 400);

		Gestures.pinch(layout, 150, 200, 100, 150);
		// The first pinch leaves scale 1.5. The wider one stops exactly at the maximum of 2, and
		// the closing one stops exactly at 0.5.
		assertEquals(1.5f, child.getScaleX(), 0.01f);
		Gestures.pinch(layout, 150, 200, 100, 280);
		assertEquals(2f, child.getScaleX(), 0f);
		Gestures.pinch(layout, 150, 200, 280, 20);
		assertEquals(0.5f, child.getScaleX(), 0f);
	}

	/**
	 * Taps once, then presses again 150 ms later, within the platform's double-tap timeout.
	 * idleFor(1000) lets the zoom animation run to its end.
	 */
	private static void doubleTap(View v, float x, float y) {
		tap(v, x, y);
		long t = android.os.SystemClock.uptimeMillis() + 150;
		Gestures.send(v, t, t, android.view.MotionEvent.ACTION_DOWN, x, y);
		Gestures.send(v, t, t + 50, android.view.MotionEvent.ACTION_UP, x, y);
		idleFor(1000);
	}

	@Test
	public void sideLayoutSlidesOpenAndClosesOnATouchBesideIt() {
		SideLayout layout = new SideLayout(activity);
		View main = new View(activity);
		layout.addView(main, new RelativeLayout.LayoutParams(-1, -1));
		layout.onFinishInflate();
		host(activity, layout, 300, 400);

		layout.open(SideLayout.DIRECTION_LEFT);
		idle();
		assertEquals(SideLayout.MODE_OPENED, layout.getModeStatus());
		// When open to the left, the main view is shrunk to 0.6 and shifted to x 120, and the left
		// panel is fully opaque.
		assertEquals(0.6f, main.getScaleX(), 0.001f);
		assertEquals(120f, main.getX(), 0.01f);
		assertEquals(1f, layout.getLeftLayout().getAlpha(), 0.001f);

		// A tap at x 250 lands beside the side panel and closes the layout, restoring the main
		// view.
		tap(layout, 250, 200);
		idle();
		assertEquals(SideLayout.MODE_CLOSED, layout.getModeStatus());
		assertEquals(1f, main.getScaleX(), 0.001f);
		assertEquals(0f, main.getX(), 0.01f);
	}

	@Test
	public void geniusViewPagerTurnsPagesByDragAndJumps() {
		final TextView[] pages = new TextView[3];
		for (int i = 0; i < 3; i++) {
			pages[i] = new TextView(activity);
			pages[i].setText("page " + i);
		}
		GeniusViewPager pager = new GeniusViewPager(activity);
		// With looping off, page 0 has no page before it.
		pager.setLooped(false);
		pager.setViewProvider(new GeniusViewPager.ViewProvider() {
			public int getCount() {
				return 3;
			}

			public View getView(int position) {
				return pages[position];
			}

			public View getAlternateView(int position) {
				return null;
			}
		});
		pager.setOnPageChangeListener(new GeniusViewPager.OnPageChangeListener() {
			public void onPageChanged(int current, int last) {
				events.add(current + "<" + last);
			}

			public void onPageScrolled(int position, int size, int increment) {
			}
		});
		host(activity, pager, 300, 400);
		assertEquals(0f, pages[0].getX(), 0f);
		// Pages sit side by side, one view width (300) apart.
		assertEquals(300f, pages[1].getX(), 0f);

		// A 100-pixel drag does not turn the page and snaps back; the 200-pixel drag below does.
		drag(pager, 250, 200, 150, 200);
		assertEquals(0, pager.getCurrentPosition());
		assertEquals(0f, pages[0].getX(), 0f);

		drag(pager, 250, 200, 50, 200);
		assertEquals(1, pager.getCurrentPosition());
		assertEquals(0f, pages[1].getX(), 0f);
		// Each change is logged as current<last, so only the single turn from page 0 to page 1
		// appears.
		assertEquals(Arrays.asList((Object) "1<0"), events);

		pager.setCurrentPosition(0);
		idle();
		// Not looped: the first page cannot be dragged further back.
		drag(pager, 50, 200, 250, 200);
		assertEquals(0, pager.getCurrentPosition());
		assertEquals(0f, pages[0].getX(), 0f);

		pager.setCurrentPosition(2);
		idle();
		assertEquals(2, pager.getCurrentPosition());
		assertEquals(0f, pages[2].getX(), 0f);

		// A vertical scroll is left to the page's own content.
		long t = SystemClock.uptimeMillis();
		// The down event is routed through the intercept first, so the pager has a start point for
		// the 200-pixel vertical move.
		pager.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 100, 0));
		assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 300, 0)));
	}

	@Test
	public void adaptiveRadioMenuWrapsItemsAndTogglesOneSelection() {
		AdaptiveRadioMenu menu = new AdaptiveRadioMenu(activity);
		ArrayList<String> names = new ArrayList<String>();
		// Twelve titles are too wide for one 300-pixel row, so the items wrap onto further rows.
		for (int i = 0; i < 12; i++) {
			names.add("Category " + i);
		}
		menu.setTitles(names);
		menu.setOnItemClickListener(new AdaptiveRadioMenu.OnItemClickListener() {
			public void onItemClick(int position) {
				events.add("pick " + position);
			}
		});
		menu.setOnCanceledListener(new AdaptiveRadioMenu.OnCanceledListener() {
			public void onCanceled(int position) {
				events.add("cancel " + position);
			}
		});
		host(activity, menu, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
		View first = menu.getChildAt(0);
		View last = menu.getChildAt(11);
		// The first row starts 5 pixels from the top; later items lie lower but stay within the
		// 300 width.
		assertEquals(5f, first.getY(), 0f);
		assertTrue(last.getY() > first.getY());
		assertTrue(last.getX() + last.getWidth() <= 300);
		assertTrue(menu.getHeight() > last.getY());

		menu.getChildAt(1).performClick();
		menu.getChildAt(3).performClick();
		menu.getChildAt(3).performClick();
		// Clicking item 1 picks it, clicking 3 moves the pick, and clicking 3 again cancels it.
		// This leaves no selection (-1) and item 1 back on light grey.
		assertEquals(Arrays.asList((Object) "pick 1", "pick 3", "cancel 3"), events);
		assertEquals(-1, menu.getSelectedPosition());
		assertEquals(Color.LTGRAY, ((ColorDrawable) menu.getChildAt(1).getBackground()).getColor());

		// Selecting in code applies the selected background without firing either listener.
		menu.setSelectedPosition(2);
		assertEquals(2, menu.getSelectedPosition());
		assertEquals(Color.parseColor("#2980B9"), ((ColorDrawable) menu.getChildAt(2).getBackground()).getColor());
	}

	@Test
	public void horizontalNavigateMenuSelectsTabsAndScrollsToThem() {
		HorizontalNavigateMenu menu = new HorizontalNavigateMenu(activity);
		menu.setOnItemClickListener(new HorizontalNavigateMenu.ItemClickListener() {
			public void onItemSelected(int position) {
				events.add(position);
			}
		});
		menu.setTitles(titles("News", "Music", "Games", "Sport", "Film", "Art"));
		// Selecting before hosting still reports 2 to the listener without any click.
		menu.setSelectedPosition(2);
		host(activity, menu, 300, 48);
		ViewGroup tabs = (ViewGroup) menu.getChildAt(0);
		assertEquals(6, tabs.getChildCount());
		assertEquals(Arrays.asList((Object) 2), events);
		assertEquals(Color.parseColor("#7541aa"), title(tabs, 2).getCurrentTextColor());

		tabs.getChildAt(4).performClick();
		// Lets the scroll toward tab 4 finish before the scroll offset is read.
		idleFor(1000);
		assertEquals(Arrays.asList((Object) 2, 4), events);
		assertEquals(Color.parseColor("#78777a"), title(tabs, 2).getCurrentTextColor());
		assertEquals(Color.parseColor("#7541aa"), title(tabs, 4).getCurrentTextColor());
		assertEquals(240, menu.getScrollX());
	}

	/**
	 * Each tab is a group whose first child is its title text.
	 */
	private static TextView title(ViewGroup tabs, int i) {
		return (TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0);
	}

	private static MenuData item(String id, String title) {
		MenuData data = new MenuData();
		data.setId(id);
		data.setTitle(title);
		data.setActive(true);
		return data;
	}

	/**
	 * Looks for a cell whose title, at child index 2, matches; returns null when there is no
	 * visible match.
	 */
	private static MenuItemView cell(VerticalScrollMenu menu, String title) {
		ViewGroup container = (ViewGroup) menu.getChildAt(0);
		for (int i = 0; i < container.getChildCount(); i++) {
			View v = container.getChildAt(i);
			// Recycled cells are parked left of the grid.
			if (v instanceof MenuItemView && v.getX() >= 0 && ((TextView) ((ViewGroup) v).getChildAt(2)).getText().toString().equals(title)) {
				return (MenuItemView) v;
			}
		}
		return null;
	}

	@Test
	public void verticalScrollMenuOpensItemsFoldersAndDeletes() {
		VerticalScrollMenu menu = new VerticalScrollMenu(activity);
		// Three columns across 300 pixels make cells 100 wide, so App 1 sits at x 100.
		menu.setColumnNumber(3);
		ArrayList<MenuData> items = new ArrayList<MenuData>();
		for (int i = 0; i < 4; i++) {
			items.add(item("id" + i, "App " + i));
		}
		MenuData folder = item("f", "Folder");
		folder.setDatas(new ArrayList<MenuData>(Arrays.asList(item("a", "Inner A"), item("b", "Inner B"))));
		items.add(folder);
		menu.setDatas(items);
		menu.setOnItemClickListener(new VerticalScrollMenu.OnItemClickListener() {
			public void onItemClick(MenuItemView v, MenuData data) {
				events.add(data.getId());
			}
		});
		menu.setOnDeleteListener(new VerticalScrollMenu.OnDeleteListener() {
			public void onDelete(MenuData data) {
				events.add("deleted " + data.getId());
			}
		});
		menu.setOnEditableListener(new VerticalScrollMenu.OnEditableListener() {
			public void onEditRequested() {
				events.add("edit");
			}
		});
		host(activity, menu, 300, 400);
		MenuItemView app1 = cell(menu, "App 1");
		assertNotNull(app1);
		assertEquals(100f, app1.getX(), 0f);

		app1.performClick();
		assertEquals(Arrays.asList((Object) "id1"), events);

		// Opening the folder adds a panel as the container's last child, holding a nested
		// VerticalScrollMenu.
		cell(menu, "Folder").performClick();
		idle();
		assertNotNull(cell(menu, "App 0"));
		ViewGroup container = (ViewGroup) menu.getChildAt(0);
		ViewGroup panel = (ViewGroup) container.getChildAt(container.getChildCount() - 1);
		VerticalScrollMenu inner = (VerticalScrollMenu) panel.getChildAt(0);
		// A second idle lets the nested menu lay out its cells before one is clicked.
		idle();
		cell(inner, "Inner B").performClick();
		assertEquals(Arrays.asList((Object) "id1", "b"), events);
		menu.closeFolder();

		// A long click calls onEditRequested, and each cell's delete control at child index 3
		// becomes visible.
		app1.performLongClick();
		assertEquals("edit", events.get(2));
		View delete = ((ViewGroup) cell(menu, "App 2")).getChildAt(3);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		idle();
		assertEquals("deleted id2", events.get(3));
		assertEquals(4, menu.getDatas().size());
		assertNull(cell(menu, "App 2"));
		// Deleting App 2 removes its data and cell; App 3 moves into the freed slot at x 200.
		assertEquals(200f, cell(menu, "App 3").getX(), 0f);
	}

	@Test
	public void geniusWebViewRoutesLinksAlertsAndDownloads() throws Exception {
		GeniusWebView web = host(activity, new GeniusWebView(activity), 300, 400);
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		// The client handles tel: links itself (true) and leaves http pages for the WebView to
		// load (false).
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
		assertFalse(client.shouldOverrideUrlLoading(web, "http://localhost/page"));

		// JsResult has no public constructor, so one is built by reflection with a null receiver.
		// The alert is then shown as a toast and reported as handled.
		android.webkit.JsResult result = org.robolectric.util.ReflectionHelpers.callConstructor(android.webkit.JsResult.class,
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(Class.forName("android.webkit.JsResult$ResultReceiver"), null));
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "http://localhost/", "hello", result));
		assertEquals("hello", ShadowToast.getTextOfLatestToast());

		// A download is handed on as an ACTION_VIEW intent for the same address.
		shadowOf(web).getDownloadListener().onDownloadStart("http://localhost/a.apk", "ua", "", "application/octet-stream", 10);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("http://localhost/a.apk", viewer.getDataString());
	}
}
