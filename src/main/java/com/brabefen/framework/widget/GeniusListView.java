/*
 * Turns a ListView into a pull-to-load list whose header and footer views come from a
 * ListPullModel. How far each view is pulled out is read back from the header's top padding and
 * the footer's bottom padding, measured against the model's thresholds. Drags at the top or bottom
 * edge pass through a GestureDetector to the model's onScrollPull. Releasing a pulled view hands
 * the model a ListLoadTrigger, whose fire starts loading through the ListLoadListener. The loading
 * flag is shared by the trigger, finishPull and cancelPull. setModel must run before anything
 * reads the pull state, because headerView and footerView are only set there.
 */
package com.brabefen.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

public class GeniusListView extends ListView {

	/**
	 * Values returned by getPullState: rest when both views are in at or beyond their thresholds,
	 * STATE_HEADER when one is partly out, and STATE_FOOTER when either padding has reached zero
	 * or more, for the header as well as the footer.
	 */
	public static final int STATE_REST = 0;
	public static final int STATE_HEADER = 1;
	public static final int STATE_FOOTER = 2;

	/**
	 * Returned by getPullDirection, which uses -1 when neither view is out past its threshold.
	 */
	public static final int DIRECTION_HEADER = 0;
	public static final int DIRECTION_FOOTER = 1;

	private GestureDetector gestureDetector;

	private View headerView;
	private View footerView;
	/**
	 * Copied from the model in setupHeaderAndFooter; a padding of minus the threshold or lower
	 * counts as fully hidden.
	 */
	private int headerThreshold;
	private int footerThreshold;

	private ListPullModel model;
	private ListLoadTrigger loadTrigger;

	/**
	 * Set only by ListLoadTrigger.fire and cleared by finishPull or cancelPull; while true,
	 * releasing the touch does not ask the model to load again.
	 */
	private boolean loading = false;
	private boolean touchEnabled = true;
	/**
	 * Read when setModel runs, to decide whether the footer spacer is created, and on every
	 * pre-draw pass.
	 */
	private boolean pullUpEnabled = true;
	private boolean pullDownEnabled = true;

	private GeniusListView.ListLoadListener loadListener = null;
	private GeniusListView.ListCancelListener cancelListener = null;

	/**
	 * Zero-height footer added before the model's footer, so it sits between the rows and that
	 * footer; adjustFooterSpacer grows it so the last child reaches the bottom edge.
	 */
	private View footerSpacer = null;

	public GeniusListView(Context context) {
		super(context);
		this.initialize();
	}

	public GeniusListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize();
	}

	private void initialize() {
		this.gestureDetector = new GestureDetector(this.getContext(), new ListScrollListener());
		this.loadTrigger = new ListLoadTrigger();

		// Keep the footer spacer sized so that the list always fills its
		// height while pulling up is enabled.
		this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (pullUpEnabled) {
					GeniusListView.this.adjustFooterSpacer();
				}
				return true;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With touch disabled the list never intercepts, so child rows get every event.
		return !this.touchEnabled ? false : super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean returnValue;

		// Without a load listener the list acts as a plain ListView and touches never reach the
		// model.
		if (this.loadListener == null) {
			returnValue = super.onTouchEvent(ev);
		} else {
			// The detector sees each event before ListView does, and its result is ignored, so
			// ListView still scrolls normally during a pull.
			this.gestureDetector.onTouchEvent(ev);

			// When the touch is released while the header or footer is
			// pulled out, the model decides whether loading should start.
			if (ev.getAction() == MotionEvent.ACTION_UP && !this.loading) {
				int state = this.getPullState();
				// Both a partial pull (STATE_HEADER) and a full one (STATE_FOOTER) reach the
				// model, but fire only loads on a full one.
				if (state != 0) {
					this.model.requestLoad(this.loadTrigger, this.getPullDirection(), state);
				}
			}

			returnValue = super.onTouchEvent(ev);
		}

		return returnValue;
	}

	private boolean isAtTop() {
		return this.getFirstVisiblePosition() == 0;
	}

	private boolean isAtBottom() {
		// True only when the adapter's last position is on screen; getAdapter() must return an
		// adapter here.
		return (this.getAdapter().getCount() - 1) == this.getLastVisiblePosition();
	}

	public void setModel(ListPullModel model) {
		this.model = model;

		if (this.pullUpEnabled) {
			// Calling setModel again adds another spacer, header and footer each time.
			this.footerSpacer = new View(this.getContext());
			this.footerSpacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
			this.addFooterView(this.footerSpacer, null, false);
		}
		this.setupHeaderAndFooter();
	}

	/**
	 * The influence of "touchEnabled" is over the operation of listening for
	 * the touch event.
	 */
	public void setTouch(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	/**
	 * Starts a load from code rather than a drag, only while nothing is pulled out. STATE_FOOTER
	 * is passed for both directions, and a disabled or unknown direction does nothing.
	 */
	public void onEdgeReached(int direction) {
		if (this.getPullState() == STATE_REST) {
			if ((direction == DIRECTION_HEADER) && this.pullDownEnabled) {
				this.model.requestLoad(this.loadTrigger, DIRECTION_HEADER, STATE_FOOTER);
			} else if ((direction == DIRECTION_FOOTER) && this.pullUpEnabled) {
				this.model.requestLoad(this.loadTrigger, DIRECTION_FOOTER, STATE_FOOTER);
			}
		}
	}

	public void finishPull(boolean success) {
		// Acts only while loading, so a second call does not reach the model; the direction is
		// read from the current paddings.
		if (this.loading) {
			this.loading = false;
			this.model.onPullFinished(success, this.getPullDirection());
		}
	}

	private int getPullDirection() {
		// The header wins: with header padding -20 and threshold 50, -20 > -50 gives
		// DIRECTION_HEADER whatever the footer shows; with both at their thresholds the result is
		// -1.
		return this.headerView.getPaddingTop() > -this.headerThreshold ? DIRECTION_HEADER
				: this.footerView.getPaddingBottom() > -this.footerThreshold ? DIRECTION_FOOTER : -1;
	}

	private int getPullState() {
		int headerPosition = this.headerView.getPaddingTop();
		int footerPosition = this.footerView.getPaddingBottom();

		// With both thresholds 50: paddings -50 and -50 give rest, -20 and -50 give STATE_HEADER,
		// and 0 and -50 give STATE_FOOTER.
		return headerPosition < 0 && footerPosition < 0 ? (headerPosition <= -this.headerThreshold
				&& footerPosition <= -this.footerThreshold ? STATE_REST : STATE_HEADER) : STATE_FOOTER;
	}

	private void adjustFooterSpacer() {
		// Resized only while nothing is pulled, so moving the header or footer padding leaves the
		// spacer alone.
		if (this.getPullState() == STATE_REST) {
			View lastChild = this.getChildAt(this.getChildCount() - 1);
			if (lastChild != null) {
				// Gap between the last child's bottom and the inner bottom edge; with height 800,
				// padding 0 and last bottom 700 it is 100, so a spacer of 0 grows to 100.
				int shiftLength = this.getHeight() - lastChild.getBottom() - this.getPaddingBottom();
				if (shiftLength != 0) {
					AbsListView.LayoutParams spacerParams = (AbsListView.LayoutParams) this.footerSpacer
							.getLayoutParams();
					if (shiftLength > 0) {
						shiftLength += spacerParams.height;
						spacerParams.height = shiftLength;
						this.footerSpacer.requestLayout();
					} else if (shiftLength < 0) {
						// Overflow shrinks the spacer but never below zero: a spacer of 100 with
						// shift -100 becomes 0, and a spacer of 40 with shift -100 is clamped to
						// 0.
						shiftLength += spacerParams.height;
						shiftLength = shiftLength < 0 ? 0 : shiftLength;
						// Skipping an unchanged height avoids a needless requestLayout when the
						// spacer is already 0.
						if (spacerParams.height != shiftLength) {
							spacerParams.height = shiftLength;
							this.footerSpacer.requestLayout();
						}
					}
				}
			}
		}
	}

	private void setupHeaderAndFooter() {
		this.headerView = this.model.getHeaderView();
		this.addHeaderView(this.headerView, null, false);
		this.headerThreshold = this.model.getHeaderThreshold();

		this.footerView = this.model.getFooterView();
		this.addFooterView(this.footerView, null, false);
		this.footerThreshold = this.model.getFooterThreshold();

		this.setAdapter(null);
	}

	public void setPullUp(boolean enabled) {
		// Ignored while a view is pulled out. Before setModel, headerView is null, so the flag can
		// always be set then, and it decides whether the spacer is created.
		if (this.headerView == null || this.getPullState() == STATE_REST) {
			this.pullUpEnabled = enabled;
		}
	}

	public void setPullDown(boolean enabled) {
		if (this.headerView == null || this.getPullState() == STATE_REST) {
			this.pullDownEnabled = enabled;
		}
	}

	private void cancelPull() {
		// Runs on every scroll step that moves a pulled view, so a drag during a load ends it and
		// reports the direction to the cancel listener, if one is set.
		if (this.loading) {
			this.loading = false;
			if (this.cancelListener != null) {
				this.cancelListener.onCancel(this.getPullDirection());
			}
		}
	}

	public void setOnLoadListener(GeniusListView.ListLoadListener loadListener) {
		// A non-null listener turns on pull handling in onTouchEvent.
		this.loadListener = loadListener;
	}

	public void setOnCancelListener(GeniusListView.ListCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	/**
	 * Handed to the model; starts loading once the header or footer is fully
	 * pulled out.
	 */
	public class ListLoadTrigger {

		public void fire() {
			// Loads only when a view is fully out and no load is running, so repeated fire calls
			// start one load.
			if ((GeniusListView.this.getPullState() == STATE_FOOTER) && !GeniusListView.this.loading) {
				GeniusListView.this.loading = true;
				GeniusListView.this.loadListener.onLoad(GeniusListView.this.getPullDirection());
			}
		}

	}

	private class ListScrollListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the last position minus the new one, so negating it makes a downward
			// drag positive; steps under one pixel truncate to 0 and are ignored.
			int motion = (int) -distanceY;
			if (motion == 0) {
				return false;
			}

			boolean isAtTop = GeniusListView.this.isAtTop();
			boolean isAtBottom = GeniusListView.this.isAtBottom();

			// Ignore the scroll when the list is not at an edge, or when it is
			// mostly horizontal while nothing is pulled out.
			if (!(isAtTop || isAtBottom)
					|| ((GeniusListView.this.getPullState() == STATE_REST) && (Math.abs(distanceX) >= Math
							.abs(distanceY)))) {
				return false;
			}

			// A view that is already out keeps the drag whichever way it moves. Only with nothing
			// out do the motion and the edge choose a side.
			int pullDirection = GeniusListView.this.getPullDirection();
			if (motion > 0) { // moving down
				if ((pullDirection == -1) && isAtTop) {
					pullDirection = DIRECTION_HEADER;
				}
			} else if (motion < 0) { // moving up
				if ((pullDirection == -1) && isAtBottom) {
					pullDirection = DIRECTION_FOOTER;
				}
			}
			if (pullDirection == -1) {
				return false;
			}

			if (pullDirection == DIRECTION_HEADER) {
				if (GeniusListView.this.pullDownEnabled) {
					// Pins the list to its first position while the header is dragged, or to its
					// last while the footer is.
					GeniusListView.this.setSelection(0);
				} else {
					return false;
				}
			} else if (pullDirection == DIRECTION_FOOTER) {
				if (GeniusListView.this.pullUpEnabled) {
					GeniusListView.this.setSelection(GeniusListView.this.getCount() - 1);
				} else {
					return false;
				}
			}

			GeniusListView.this.model.onScrollPull(motion, pullDirection);
			GeniusListView.this.cancelPull(); // cancel the loading progress

			// onTouchEvent ignores the detector's result, so returning false has no effect on
			// ListView's own handling.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

	}

	public interface ListLoadListener {

		public void onLoad(int direction);

	}

	public interface ListCancelListener {

		public void onCancel(int direction);

	}

	public interface ListPullModel {

		public View getHeaderView();

		public View getFooterView();

		public int getHeaderThreshold();

		public int getFooterThreshold();

		/**
		 * Called on release with a partial or full state, and from onEdgeReached; loading begins
		 * only when loadTrigger.fire is called.
		 */
		public void requestLoad(ListLoadTrigger loadTrigger, int direction, int state);

		/**
		 * motion is a per-step pixel delta, positive when dragging down.
		 */
		public void onScrollPull(int motion, int direction);

		public void onPullFinished(boolean success, int direction);

	}

}
