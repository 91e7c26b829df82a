/*
 * Pages through views supplied by a ViewProvider, keeping at most three children attached: the
 * page at currentPosition and its neighbours one pane before and after it on the X or Y axis.
 * Drags reported by the GestureDetector shift all three views together. When the current view has
 * been pushed a full pane away, turnPage rotates the three references and asks the provider for
 * the newly exposed neighbour. On release or fling, animateTo runs a ValueAnimator that slides the
 * views to rest and then calls turnPage, and setCurrentPosition reuses that animation. Positions
 * wrap at both ends, though drags and flings stop at the first and last page when looped is false.
 */
package com.brabefen.framework.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class GeniusViewPager extends RelativeLayout {
	public static final int MODE_HORIZONTAL = 0;
	public static final int MODE_VERTICAL = 1;

	/**
	 * Turn directions: TURN_NEXT moves the views toward the positive axis and lowers
	 * currentPosition by one, wrapping from 0 to count - 1. TURN_PREVIOUS moves them toward the
	 * negative axis and raises it, wrapping from count - 1 to 0.
	 */
	private static final int TURN_NONE = 0;
	private static final int TURN_NEXT = 1;
	private static final int TURN_PREVIOUS = 2;

	// slots of the three attached page views
	private static final int VIEW_PREVIOUS = 0;
	private static final int VIEW_CURRENT = 1;
	private static final int VIEW_NEXT = 2;

	private static final int STATE_NONE = 0;
	private static final int STATE_NEXT = 1;
	private static final int STATE_PREVIOUS = 2;
	
	private int mode = MODE_HORIZONTAL;
	/**
	 * Turn chosen by onFling during the current gesture; onDown resets it to TURN_NONE, and
	 * onTouchEvent acts on it when the finger lifts.
	 */
	private int pendingTurn = TURN_NONE;
	private ViewProvider viewProvider = null;

	private int currentPosition = 0;
	/**
	 * Position shown before the latest turn, passed to onPageChanged; savedLastPosition holds its
	 * value during a jump so that a jump cut short by a new touch can restore it.
	 */
	private int lastPosition = 0;
	private int savedLastPosition = 0;
	private int count = 0;

	private View previousView = null;
	private View currentView = null;
	private View nextView = null;

	private boolean scrollInterceptable = true;
	private boolean looped = true;
	/**
	 * Animation length in milliseconds; animateTo also uses it as the end value of the animator's
	 * integer range, and reaching that value marks the final frame.
	 */
	private int duration = 200;
	/**
	 * Non-null only while a slide runs; the final frame sets it back to null, and a touch-down or
	 * setCurrentPosition stops it early.
	 */
	private ValueAnimator animator = null;
	private OnPageChangeListener pageChangeListener = null;
	private GestureDetector gestureDetector;
	private GestureListener gestureListener;
	private OnInterceptTouchListener interceptListener = null;
	/**
	 * True while setCurrentPosition animates the last step of a jump; turnPage then keeps
	 * lastPosition at the jump's origin instead of the intermediate page.
	 */
	private boolean jumping = false;
	
	public GeniusViewPager(Context context) {
		super(context);
		init();
	}

	public GeniusViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GeniusViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setPadding(0, 0, 0, 0);
		
		gestureListener = new GestureListener();
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}

	public void setViewProvider(ViewProvider _viewProvider) {
		// Passing the provider already set skips the reload; a null argument throws here, because
		// equals is called on it.
		if(_viewProvider.equals(this.viewProvider)) return;
		this.viewProvider = _viewProvider;
		updateViews();
	}

	public ViewProvider getViewProvider() {
		return viewProvider;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}
	
	public void setCurrentPosition(int position) {
		// A running animation is finished first, so the target is measured from its end state.
		if(animator != null) {
			animator.end();
		}
		if(position == currentPosition) return;

		// With two pages the only other page is the single neighbour, so one TURN_PREVIOUS step
		// reaches it: it raises 0 to 1, or wraps 1 back to 0.
		if(count == 2) {
			animateTo(TURN_PREVIOUS);
		} else if((position - currentPosition == 1) || (currentPosition - position == count - 1)) {
			animateTo(TURN_PREVIOUS);
		} else if((position - currentPosition == -1) || (position - currentPosition == count - 1)) {
			animateTo(TURN_NEXT);
		} else {
			// Farther targets are jumped: the pager reloads without animation one page short of
			// the target, then animates only the last step. E.g. current 1, target 5 sets
			// currentPosition to 4, reloads, and TURN_PREVIOUS then lands on 5, while lastPosition
			// still reports 1.
			jumping = true;
			savedLastPosition = lastPosition;
			lastPosition = currentPosition;
			if(currentPosition > position) {
				currentPosition = position + 1;
				updateViews();
				animateTo(TURN_NEXT);
			} else {
				currentPosition = position - 1;
				updateViews();
				animateTo(TURN_PREVIOUS);
			}
		}
	}

	public void setScrollInterceptable(boolean _scrollInterceptable) {
		this.scrollInterceptable = _scrollInterceptable;
	}
	
	public boolean getScrollInterceptable() {
		return scrollInterceptable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;

		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// onTouchEvent ignores ACTION_DOWN, so the down event is fed to the detector here; its
			// onDown clears pendingTurn and the multi-pointer guard.
			gestureDetector.onTouchEvent(ev);
			// A touch during a slide freezes the views at their current offsets and takes the
			// gesture, so the finger continues the drag from there. A cancelled jump never runs
			// its final turn, so its origin is put back into lastPosition.
			if(animator != null) {
				animator.cancel();
				animator = null;
				if(jumping) {
					jumping = false;
					lastPosition = savedLastPosition;
				}
				intercepted = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(scrollInterceptable && count > 1) {
				// Scrolling is switched off around this call, so the detector only reports whether
				// the move runs along the pager's axis and does not move the views. The flag is
				// restored right after the call.
				gestureListener.setScrollEnabled(false);
				intercepted = gestureDetector.onTouchEvent(ev);
				gestureListener.setScrollEnabled(true);
			} else {
				// The detector still sees the move so its state stays in step, but its result is
				// dropped and the child keeps the gesture.
				gestureListener.setScrollEnabled(false);
				gestureDetector.onTouchEvent(ev);
				gestureListener.setScrollEnabled(true);
			}
			break;
		}

		// The listener sees every event that reaches this method, whether or not it is
		// intercepted.
		if(interceptListener != null) {
			interceptListener.onInterceptTouch(this, ev);
		}
		
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);

		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			gestureDetector.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On lift, a turn chosen by a fling wins. Otherwise a page left part-way is settled by
			// getTurnStatus: past half a pane it turns, and short of that it slides back.
			gestureDetector.onTouchEvent(ev);
			//** 이동 후 마무리
			if(pendingTurn == TURN_NONE) {
				// count > 0 guards the currentView access, and a view already resting at offset 0
				// needs no animation.
				if(count > 0 && (mode == MODE_HORIZONTAL ? currentView.getX() : currentView.getY()) != 0) {
					animateTo(getTurnStatus());
				}
			} else if(pendingTurn == TURN_NEXT) {
				animateTo(TURN_NEXT);
			} else if(pendingTurn == TURN_PREVIOUS) {
				animateTo(TURN_PREVIOUS);
			}
			break;
		}
		// Always true, so once this view has the gesture it keeps receiving the rest of it.
		return true;
	}

	public void setLooped(boolean looped) {
		this.looped = looped;
	}

	public boolean getLooped() {
		return looped;
	}

	public int getLastPosition() {
		return lastPosition;
	}
	
	/**
	 * Only the three view references and currentPosition change here, not coordinates. Callers
	 * must already have moved the views a whole pane, either through the drag clamp or the
	 * animator's last frame, and the refilled slot is positioned by loadView.
	 */
	private void turnPage(int direction) {
		if(!jumping) {
			lastPosition = currentPosition;
		}
		jumping = false;

		if(direction == TURN_NEXT) {
			if(currentPosition > 0) {
				currentPosition--;
			} else {
				currentPosition = count - 1;
			}
			// E.g. 5 pages at position 0: TURN_NEXT wraps to 4, the old previous view becomes
			// current and the old current becomes next. The old next view fills the previous slot
			// until loadView swaps in page 3.
			View tempView = nextView;
			nextView = currentView;
			currentView = previousView;
			previousView = tempView;
			loadView(VIEW_PREVIOUS);
		} else if(direction == TURN_PREVIOUS) {
			if(currentPosition < count - 1) {
				currentPosition++;
			} else {
				currentPosition = 0;
			}
			View tempView = previousView;
			previousView = currentView;
			currentView = nextView;
			nextView = tempView;
			loadView(VIEW_NEXT);
		}

		if(pageChangeListener != null) {
			pageChangeListener.onPageChanged(currentPosition, lastPosition);
		}
	}

	/**
	 * distance is how far the current view must travel: back to 0 for TURN_NONE, to plus one pane
	 * for TURN_NEXT, or to minus one pane for TURN_PREVIOUS. E.g. width 1000 and X -300 give 300,
	 * 1300 and -700.
	 */
	private void animateTo(final int direction) {
		int distance = 0;
		if(mode == MODE_HORIZONTAL) {
			if(direction == TURN_NONE) {
				distance = (int) -currentView.getX();
			} else if(direction == TURN_NEXT) {
				distance = (int) (getWidth() - currentView.getX());
			} else if(direction == TURN_PREVIOUS) {
				distance = (int) -(getWidth() + currentView.getX());
			}
		} else if(mode == MODE_VERTICAL) {
			if(direction == TURN_NONE) {
				distance = (int) -currentView.getY();
			} else if(direction == TURN_NEXT) {
				distance = (int) (getHeight() - currentView.getY());
			} else if(direction == TURN_PREVIOUS) {
				distance = (int) -(getHeight() + currentView.getY());
			}
		}

		// 애니메이션 준비
		animator = ValueAnimator.ofInt(1, duration);
		animator.setDuration(duration);
		final int totalDistance = distance;
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			private int lastValue = 0;
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				if(value == duration) {
					if(mode == MODE_HORIZONTAL) {
						if(direction == TURN_NONE) {
							previousView.setX(-getWidth());
							currentView.setX(0);
							nextView.setX(getWidth());
						} else if(direction == TURN_NEXT) {
							previousView.setX(0);
							currentView.setX(getWidth());
							nextView.setX(getWidth() * 2);
						} else if(direction == TURN_PREVIOUS) {
							previousView.setX(-getWidth() * 2);
							currentView.setX(-getWidth());
							nextView.setX(0);
						} 
					} else if(mode == MODE_VERTICAL) {
						if(direction == TURN_NONE) {
							previousView.setY(-getHeight());
							currentView.setY(0);
							nextView.setY(getHeight());
						} else if(direction == TURN_NEXT) {
							previousView.setY(0);
							currentView.setY(getHeight());
							nextView.setY(getHeight() * 2);
						} else if(direction == TURN_PREVIOUS) {
							previousView.setY(-getHeight() * 2);
							currentView.setY(-getHeight());
							nextView.setY(0);
						}
					}
					// animator is cleared before turnPage, so a setCurrentPosition call made from
					// the page-change listener finds no running animation.
					animator = null;
					if(direction != TURN_NONE) {
						turnPage(direction);
					}
				} else {
					float changeRate = (float) (value - lastValue) / duration;
					lastValue = value;
					int position = (int) (totalDistance * changeRate);
					if(mode == MODE_HORIZONTAL) {
						previousView.setX(previousView.getX() + position);
						currentView.setX(currentView.getX() + position);
						nextView.setX(nextView.getX() + position);
						if(pageChangeListener != null) {
							// Reports the current view's offset, the pane size and this frame's
							// step.
							pageChangeListener.onPageScrolled((int) currentView.getX(), getWidth(), position);
						}
					} else if(mode == MODE_VERTICAL) {
						previousView.setY(previousView.getY() + position);
						currentView.setY(currentView.getY() + position);
						nextView.setY(nextView.getY() + position);
						if(pageChangeListener != null) {
							pageChangeListener.onPageScrolled((int) currentView.getY(), getHeight(), position);
						}
					}
				}
			}
		});

		// 애니메이션 시작
		animator.start();
	}
	
	/**
	 * Arguments are ignored and padding always stays zero; page offsets of 0 and plus or minus one
	 * width or height are measured from the view's edge.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(0, 0, 0, 0);
	}
	
	/**
	 * More than half a pane from the origin turns the page in that direction; otherwise TURN_NONE
	 * slides it back. E.g. at width 1000, X 600 gives TURN_NEXT and X -400 gives TURN_NONE.
	 */
	private int getTurnStatus() {
		int turnStatus = TURN_NONE;

		if(mode == MODE_HORIZONTAL) {
			int halfWidth = getWidth() / 2;
			int X = (int) currentView.getX();
			if(X > halfWidth) {
				turnStatus = TURN_NEXT;
			} else if(X < -halfWidth) {
				turnStatus = TURN_PREVIOUS;
			}
		} else if(mode == MODE_VERTICAL) {
			int halfHeight = getHeight() / 2;
			int Y = (int) currentView.getY();
			if(Y > halfHeight) {
				turnStatus = TURN_NEXT;
			} else if(Y < -halfHeight) {
				turnStatus = TURN_PREVIOUS;
			}
		}

		return turnStatus;
	}

	/**
	 * Attached views keep their coordinates until refresh lays them out again, while drags use the
	 * new axis at once.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}
	
	/**
	 * Re-reads the count and the views from the provider, e.g. after its data changed.
	 */
	public void refresh() {
		updateViews();
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}

	public int getCount() {
		return count;
	}
	
	/**
	 * Before the first layout the pane size is 0, so the reload waits for the next pre-draw pass,
	 * when the size is known. That listener removes itself, so it runs once.
	 */
	private void updateViews() {
		if(mode == MODE_HORIZONTAL && getWidth() == 0) {
			getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					getViewTreeObserver().removeOnPreDrawListener(this);
					updateViews();
					return true;
				}
			});
		} else if(mode == MODE_VERTICAL && getHeight() == 0) {			
			getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					getViewTreeObserver().removeOnPreDrawListener(this);
					updateViews();
					return true;
				}
			});
		} else {
			// An empty provider removes every child. Otherwise currentPosition is clamped to the
			// new last index, e.g. 7 becomes 4 when count drops to 5.
			count = viewProvider.getCount();
			if(count == 0) {
				currentPosition = 0;
				clearViews();
			} else {
				if(currentPosition > count - 1) {
					currentPosition = count - 1;
				}
				// A single page has no neighbours, so both neighbour slots are emptied; the drag
				// and fling code requires count > 1 and never touches them.
				if(count == 1) {
					loadView(VIEW_CURRENT);
					detachView(VIEW_PREVIOUS);
					detachView(VIEW_NEXT);
				} else {
					// The current slot is loaded first, so the neighbour loads can compare their
					// views against it.
					loadView(VIEW_CURRENT);
					loadView(VIEW_PREVIOUS);
					loadView(VIEW_NEXT);
				}
			}
		}
	}
	
	/**
	 * Fetches the page for one slot and attaches it only if no slot already holds it. If another
	 * slot holds the returned view, the view moves into this slot and the other slot's reference
	 * is cleared, without removing the child.
	 */
	private void loadView(int which) {
		if(which == VIEW_PREVIOUS) {
			int index = 0;
			if(currentPosition > 0) {
				index = currentPosition - 1;
			} else {
				index = count - 1;
			}
			View view = viewProvider.getView(index);
			// With two pages both neighbours are the same position (at position 0 both are 1), so
			// the provider's alternate view keeps one view from filling both slots.
			if(count == 2) {
				if(view.equals(nextView)) {
					view = viewProvider.getAlternateView(index);
				}
			}
			if(!view.equals(previousView)) {
				detachView(which);
				if(view.equals(currentView)) {
					currentView = null;
				} else if(view.equals(nextView)) {
					nextView = null;
				} else {
					addView(view);
				}
				previousView = view;
			}
			layoutView(which);
		} else if(which == VIEW_CURRENT) {
			View view = viewProvider.getView(currentPosition);
			if(!view.equals(currentView)) {
				detachView(which);
				if(view.equals(previousView)) {
					previousView = null;
				} else if(view.equals(nextView)) {
					nextView = null;
				} else {
					addView(view);
				}
				currentView = view;
			}
			layoutView(which);
		} else if(which == VIEW_NEXT) {
			int index = 0;
			if(currentPosition == count - 1) {
				index = 0;
			} else {
				index = currentPosition + 1;
			}
			View view = viewProvider.getView(index);
			if(count == 2) {
				if(view.equals(previousView)) {
					view = viewProvider.getAlternateView(index);
				}
			}
			if(!view.equals(nextView)) {
				detachView(which);
				if(view.equals(currentView)) {
					currentView = null;
				} else if(view.equals(previousView)) {
					previousView = null;
				} else {
					addView(view);
				}
				nextView = view;
			}
			layoutView(which);
		}
	}

	/**
	 * Resets one slot to its resting offset along the mode's axis: previous at minus one pane,
	 * current at 0, next at plus one pane. The other coordinate is zeroed.
	 */
	private void layoutView(int which) {
		if(which == VIEW_PREVIOUS) {
			if(mode == MODE_HORIZONTAL) {
				previousView.setX(-getWidth());
				previousView.setY(0);
			} else if(mode == MODE_VERTICAL) {
				previousView.setY(-getHeight());
				previousView.setX(0);
			}
		} else if(which == VIEW_CURRENT) {
			if(mode == MODE_HORIZONTAL || mode == MODE_VERTICAL) {
				currentView.setX(0);
				currentView.setY(0);
			}
		} else if(which == VIEW_NEXT) {
			if(mode == MODE_HORIZONTAL) {
				nextView.setX(getWidth());
				nextView.setY(0);
			} else if(mode == MODE_VERTICAL) {
				nextView.setY(getHeight());
				nextView.setX(0);
			}
		}
	}

	private void clearViews() {
		removeAllViews();
		previousView = null;
		currentView = null;
		nextView = null;
	}

	private void detachView(int which) {
		if(which == VIEW_PREVIOUS) {
			if(previousView != null) {
				removeView(previousView);
				previousView = null;
			}
		} else if(which == VIEW_CURRENT) {
			if(currentView != null) {
				removeView(currentView);
				currentView = null;
			}
		} else if(which == VIEW_NEXT) {
			if(nextView != null) {
				removeView(nextView);
				nextView = null;
			}
		}
	}

	/**
	 * Moves all three views by the same step and reports it; both neighbours must exist, which the
	 * callers ensure by checking count > 1.
	 */
	private void translateViews(int position) {
		if(mode == MODE_HORIZONTAL) {
			previousView.setX(previousView.getX() + position);
			currentView.setX(currentView.getX() + position);
			nextView.setX(nextView.getX() + position);
			if(pageChangeListener != null) {
				pageChangeListener.onPageScrolled((int) currentView.getX(), getWidth(), position);
			}
		} else if(mode == MODE_VERTICAL) {
			previousView.setY(previousView.getY() + position);
			currentView.setY(currentView.getY() + position);
			nextView.setY(nextView.getY() + position);
			if(pageChangeListener != null) {
				pageChangeListener.onPageScrolled((int) currentView.getY(), getHeight(), position);
			}
		}
	}
	
	public void setOnPageChangeListener(OnPageChangeListener _pageChangeListener) {
		this.pageChangeListener = _pageChangeListener;
	}
	
	/**
	 * onPageChanged gets the new and previous positions after each turn. onPageScrolled gets the
	 * current view's offset, the pane size and the step just applied, during both drags and
	 * animations.
	 */
	public interface OnPageChangeListener {
		public void onPageChanged(int currentPosition, int lastPosition);
		public void onPageScrolled(int position, int size, int increment);
	}

	public void setOnInterceptTouchListener(OnInterceptTouchListener _touchListener) {
		this.interceptListener = _touchListener;
	}
	
	public interface OnInterceptTouchListener {
		public void onInterceptTouch(GeniusViewPager viewPager, MotionEvent event);
	}
	
	/**
	 * getView returns the view for a position. getAlternateView is requested only with two pages,
	 * when the neighbour's view already sits in the opposite slot.
	 */
	public interface ViewProvider {
		public int getCount();
		public View getView(int position);
		public View getAlternateView(int position);
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private boolean scrollEnabled = true;
		/**
		 * Set when a second finger appears and cleared when it lifts; the first scroll event after
		 * either change is skipped.
		 */
		private boolean pointerGuard = false;

		@Override
		public boolean onDown(MotionEvent e) {
			pointerGuard = false;
			// Each new gesture starts with no pending turn.
			pendingTurn = TURN_NONE;
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if(count > 1) {
				int pointerCount = e2.getPointerCount();
				if(pointerCount > 1) {
					if(!pointerGuard) {
						pointerGuard = true;
						return false;
					}
				} else {
					if(pointerGuard) {
						pointerGuard = false;
						return false;
					}
				}

				if(mode == MODE_HORIZONTAL) {
					if(scrollEnabled) {
						// The detector's distance is the old coordinate minus the new one, so
						// negating it gives the finger's movement. Without looping, the step stops
						// the first page at 0 going positive and the last page at 0 going
						// negative. Otherwise the current view stops at exactly one pane: e.g.
						// width 1000, X 900 and step 250 becomes 100.
						int position = (int) -distanceX;
						if(!looped && ((currentPosition == 0 && position > 0 && currentView.getX() + position > 0) || (currentPosition == count - 1 && position < 0 && currentView.getX() + position < 0))) {
							position = (int) -currentView.getX();
						} else if(currentView.getX() + position > getWidth()) {
							position = (int) (getWidth() - currentView.getX());
						} else if(currentView.getX() + position < -getWidth()) {
							position = (int) (-getWidth() - currentView.getX());
						}

						translateViews(position);

						// A full pane turns the page mid-drag, and the rotated views continue from
						// their offsets, so one long drag can pass through several pages.
						if(currentView.getX() >= getWidth()) {
							turnPage(TURN_NEXT);
						} else if(currentView.getX() <= -getWidth()) {
							turnPage(TURN_PREVIOUS);
						}
					}
				} else if(mode == MODE_VERTICAL) {
					if(scrollEnabled) {
						int position = (int) -distanceY;
						if(!looped && ((currentPosition == 0 && position > 0 && currentView.getY() + position > 0) || (currentPosition == count - 1 && position < 0 && currentView.getY() + position < 0))) {
							position = (int) -currentView.getY();
						} else if(currentView.getY() + position > getHeight()) {
							position = (int) (getHeight() - currentView.getY());
						} else if(currentView.getY() + position < -getHeight()) {
							position = (int) (-getHeight() - currentView.getY());
						}

						translateViews(position);

						if(currentView.getY() >= getHeight()) {
							turnPage(TURN_NEXT);
						} else if(currentView.getY() <= -getHeight()) {
							turnPage(TURN_PREVIOUS);
						}
					}
				}
				// Returning true here is what makes onInterceptTouchEvent take a scroll, so only a
				// scroll along the pager's axis returns true and a child keeps the other one.
				return mode == MODE_HORIZONTAL ? Math.abs(distanceX) > Math.abs(distanceY) : Math.abs(distanceY) > Math.abs(distanceX);
			} else {
				return false;
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling mostly along the axis sets pendingTurn for onTouchEvent to run at lift:
			// positive velocity means TURN_NEXT and negative means TURN_PREVIOUS. Without looping,
			// the ends yield TURN_NONE, so the page settles back. A mostly cross-axis fling leaves
			// pendingTurn unchanged.
			if(count > 1) {
				if(mode == MODE_HORIZONTAL) {
					if(Math.abs(velocityX) > Math.abs(velocityY)) {
						if(velocityX > 0) {
							if(!looped && currentPosition == 0) {
								pendingTurn = TURN_NONE;
							} else {
								pendingTurn = TURN_NEXT;
							}
						} else {
							if(!looped && currentPosition == count - 1) {
								pendingTurn = TURN_NONE;
							} else {
								pendingTurn = TURN_PREVIOUS;
							}
						}
					}
				} else if(mode == MODE_VERTICAL) {
					if(Math.abs(velocityY) > Math.abs(velocityX)) {
						if(velocityY > 0) {
							if(!looped && currentPosition == 0) {
								pendingTurn = TURN_NONE;
							} else {
								pendingTurn = TURN_NEXT;
							}
						} else {
							if(!looped && currentPosition == count - 1) {
								pendingTurn = TURN_NONE;
							} else {
								pendingTurn = TURN_PREVIOUS;
							}
						}
					}
				}
				return true;
			} else {
				pendingTurn = TURN_NONE;
				return false;
			}
		}

		private void setScrollEnabled(boolean enabled) {
			this.scrollEnabled = enabled;
		}
	}
}
