/*
 * Checks the popup windows, the loading indicator and the date button on a bare Robolectric
 * activity, anchoring each popup to the window's decor view. The main looper clock is advanced by
 * hand, so rotation angles can be read at exact times. Item listeners record indices in picked,
 * which is fresh for each test instance.
 */
package com.brabefen.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.widget.loading.LoadingIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupWidgetsTest {

	private Activity activity;
	private View root;
	private final List<Integer> picked = new ArrayList<Integer>();

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so its decor view can
		// anchor popups.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = activity.getWindow().getDecorView();
	}

	/**
	 * Advances the main looper's clock by ms and runs whatever is due in that span.
	 */
	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void contentPopupSpinsItsLoadingIndicatorWhileShown() {
		LoadingIndicator indicator = new LoadingIndicator(activity);
		indicator.setIconResource(R.drawable.ic_launcher);
		indicator.setText("Loading");
		ContentPopupWindow popup = new ContentPopupWindow(activity);
		popup.setContent(indicator);
		// The content is a RelativeLayout around a column holding the icon and then the text.
		RelativeLayout content = (RelativeLayout) popup.getContentView();
		LinearLayout column = (LinearLayout) content.getChildAt(0);
		ImageView icon = (ImageView) column.getChildAt(0);
		assertEquals("Loading", ((TextView) column.getChildAt(1)).getText().toString());

		popup.showAtLocation(root, Gravity.CENTER, 0, 0);
		assertTrue(popup.isShowing());
		idleFor(1000);
		// After 1000 ms of showing, the icon has turned a full 360 degrees.
		assertEquals(360f, icon.getRotation(), 0f);

		popup.dismiss();
		assertFalse(popup.isShowing());
		// Shows the same popup again after the dismiss.
		popup.showAtLocation(root, Gravity.CENTER, 0, 0);
		idleFor(1000);
		// A new show spins on from the angle the icon was left at.
		assertEquals(720f, icon.getRotation(), 0f);
	}

	@Test
	public void contentPopupIgnoresDismissWhileDisabled() {
		LoadingIndicator indicator = new LoadingIndicator(activity);
		ContentPopupWindow popup = new ContentPopupWindow(activity);
		popup.setContent(indicator);
		popup.showAsDropDown(root);
		// Disabled after showing, so the following dismiss leaves the popup on screen until
		// dismissing is enabled again.
		popup.setDismissEnabled(false);
		popup.dismiss();
		assertTrue(popup.isShowing());
		popup.setDismissEnabled(true);
		popup.dismiss();
		assertFalse(popup.isShowing());
	}

	@Test
	public void loadingPopupAnimatesIconUntilDismissed() {
		LoadingPopup popup = new LoadingPopup(activity);
		popup.setIcon(R.drawable.ic_launcher);
		popup.setMessage("Wait");
		ViewGroup box = (ViewGroup) popup.getContentView();
		ImageView icon = (ImageView) box.getChildAt(0);
		assertEquals("Wait", ((TextView) box.getChildAt(1)).getText().toString());

		popup.showAtLocation(root, Gravity.CENTER, 0, 0);
		assertTrue(popup.isShowing());
		// An animation is attached to the icon while shown, and cleared on dismiss.
		assertNotNull(icon.getAnimation());
		popup.dismiss();
		assertFalse(popup.isShowing());
		assertNull(icon.getAnimation());
	}

	@Test
	public void selectListPopupHighlightsTheClickedItemAndDismisses() {
		SelectListPopup popup = new SelectListPopup(activity);
		popup.setItems(new ArrayList<String>(Arrays.asList("A", "B", "C")));
		popup.setOnItemClickListener(new SelectListPopup.OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
				picked.add(index);
			}
		});
		ViewGroup items = (ViewGroup) popup.getContentView();

		popup.showAsDropDown(root);
		// selectItem reports index 1 to the listener, dismisses the popup and paints that row
		// grey.
		popup.selectItem(1);
		assertEquals(Arrays.asList(1), picked);
		assertFalse(popup.isShowing());
		assertEquals(Color.GRAY, ((ColorDrawable) items.getChildAt(1).getBackground()).getColor());

		popup.showAsDropDown(root);
		items.getChildAt(2).performClick();
		assertEquals(Arrays.asList(1, 2), picked);
		// Clicking row 2 moves the highlight: row 1 returns to transparent and row 2 turns grey.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) items.getChildAt(1).getBackground()).getColor());
		assertEquals(Color.GRAY, ((ColorDrawable) items.getChildAt(2).getBackground()).getColor());
	}

	@Test
	public void arrowListPopupReportsTheTappedItemAndDismisses() {
		ArrowListPopup popup = new ArrowListPopup(activity);
		popup.setItems(new ArrayList<String>(Arrays.asList("Copy", "Share")));
		popup.setOnItemSelectListener(new ArrowListPopup.OnItemSelectListener() {
			@Override
			public void onItemSelected(int index) {
				picked.add(index);
			}
		});
		popup.setArrowPosition(ArrowListPopup.ARROW_TOP);
		popup.showAsDropDown(root);
		ViewGroup column = (ViewGroup) popup.getContentView();
		// ARROW_TOP shows the top arrow at child 0 and hides the one at child 2; the items sit in
		// child 1.
		assertEquals(View.VISIBLE, column.getChildAt(0).getVisibility());
		assertEquals(View.GONE, column.getChildAt(2).getVisibility());
		TextView share = (TextView) ((ViewGroup) column.getChildAt(1)).getChildAt(1);
		assertEquals("Share", share.getText().toString());

		share.performClick();
		assertEquals(Arrays.asList(1), picked);
		assertFalse(popup.isShowing());
	}

	@Test
	public void dateButtonPicksADateAsCompactValue() {
		DateButton button = new DateButton(activity);
		// The value is a compact eight-digit year-month-day string, shown with dashes between the
		// parts.
		button.setValue("20240305");
		assertEquals("2024-03-05", button.getText().toString());

		button.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(2024, dialog.getDatePicker().getYear());
		// DatePicker months count from 0, so the third month reads as 2.
		assertEquals(2, dialog.getDatePicker().getMonth());
		assertEquals(5, dialog.getDatePicker().getDayOfMonth());

		// Month 0 is the first month; the button stores it one-based in the compact value.
		dialog.updateDate(2025, 0, 9);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the posted date-set callback run before the value is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20250109", button.getValue());
		assertEquals("2025-01-09", button.getText().toString());
	}
}
