/*
 * Wraps content in a RelativeLayout that can be pulled from any of four sides, each handled by an
 * optional PullModel that owns its view and reports rest, current and trigger positions. Drag
 * offsets from a GestureDetector go to whichever model is already out. With none out, they go to
 * the model on the side the drag points to, and getModelType picks the pulled model by a fixed
 * priority. On release the model gets load with a PullLoadTrigger and a value from
 * resolveDirection. Calling fire while the model is at or past its trigger sets loading and
 * notifies the load listener. finishPull, a cancelled gesture or a new drag step ends a load, and
 * attachModel and startLoadAt act only while idle.
 */
package com.brabefen.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class GeniusPullLayout extends RelativeLayout {

	/**
	 * Compared with PullModel.getSide. attachModel and resolveDirection test sides against
	 * SIDE_TOP, SIDE_BOTTOM, PULL_LEFT and PULL_RIGHT, and SIDE_NONE shares the value 2 with
	 * PULL_LEFT.
	 */
	public static final int SIDE_TOP = 0;
	public static final int SIDE_BOTTOM = 1;
	public static final int SIDE_NONE = 2;

	/**
	 * Returned by getModelType and passed to the listeners; PULL_NONE means every attached model
	 * is at rest.
	 */
	public static final int PULL_TOP = 0;
	public static final int PULL_BOTTOM = 1;
	public static final int PULL_LEFT = 2;
	public static final int PULL_RIGHT = 3;
	public static final int PULL_NONE = 4;

	private GestureDetector gestureDetector;
	private GeniusPullLayout.PullGestureListener gestureListener;
	private GeniusPullLayout.PullLoadTrigger loadTrigger;

	/**
	 * Set by PullLoadTrigger.fire; cleared by finishPull or by the next scroll step that moves a
	 * view.
	 */
	private boolean loading = false;
	/**
	 * True from the first non-release event in onTouchEvent until ACTION_UP or ACTION_CANCEL;
	 * while set, attachModel and startLoadAt do nothing.
	 */
	private boolean touched = false;
	/**
	 * Once true it stays true until a release or cancel in onTouchEvent, or setInterceptable,
	 * resets it, so onInterceptTouchEvent keeps returning true.
	 */
	private boolean interceptable = false;
	private boolean touchable = true;

	private PullModel topModel = null;
	private PullModel bottomModel = null;
	private PullModel leftModel = null;
	private PullModel rightModel = null;

	private PullLoadListener loadListener = null;
	private PullCancelListener cancelListener = null;

	private View contentView = null;

	public GeniusPullLayout(Context context) {
		super(context);
		this.initialize();
	}

	public GeniusPullLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize();
	}

	public GeniusPullLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initialize();
	}

	private void initialize() {
		this.loadTrigger = new PullLoadTrigger();
		this.gestureListener = new PullGestureListener();
		this.gestureDetector = new GestureDetector(this.getContext(), this.gestureListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Any model out of rest makes the layout take the gesture from its children.
		if (this.getModelType() != PULL_NONE) {
			this.interceptable = true;
		}

		// Without intercepting, the detector still sees the event with scrolling off, so it tracks
		// the gesture's start without moving any model.
		if (!this.interceptable) {
			this.gestureListener.setScrollEnabled(false);
			this.gestureDetector.onTouchEvent(ev);
			this.gestureListener.setScrollEnabled(true);
		}

		return this.interceptable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean returnValue = false;

		// When not touchable, the detector is fed with scrolling off, so onDown returns false and
		// the event is not consumed.
		if (!this.touchable) {
			this.touched = false;

			this.gestureListener.setScrollEnabled(false);
			this.gestureDetector.onTouchEvent(ev);
			this.gestureListener.setScrollEnabled(true);
		} else {
			// onDown returns true while scrolling is enabled, so a touchable layout consumes
			// ACTION_DOWN and keeps receiving the gesture.
			returnValue = this.gestureDetector.onTouchEvent(ev);

			int eventAction = ev.getAction();
			if ((eventAction == MotionEvent.ACTION_UP)) {
				this.touched = false;
				this.interceptable = false;

				int type = this.getModelType();
				// Only the pulled model chosen by getModelType gets load, with 0, 1 or 2 from
				// resolveDirection.
				if (type == PULL_TOP) {
					this.topModel.load(this.loadTrigger, this.resolveDirection(this.topModel));
				} else if (type == PULL_BOTTOM) {
					this.bottomModel.load(this.loadTrigger, this.resolveDirection(this.bottomModel));
				} else if (type == PULL_LEFT) {
					this.leftModel.load(this.loadTrigger, this.resolveDirection(this.leftModel));
				} else if (type == PULL_RIGHT) {
					this.rightModel.load(this.loadTrigger, this.resolveDirection(this.rightModel));
				}
			} else if (eventAction == MotionEvent.ACTION_CANCEL) {
				this.touched = false;
				this.interceptable = false;

				int type = this.getModelType();
				// A cancelled gesture makes the pulled model finish unsuccessfully and leaves the
				// loading flag as it is.
				if (type == PULL_TOP) {
					this.topModel.finish(false);
				} else if (type == PULL_BOTTOM) {
					this.bottomModel.finish(false);
				} else if (type == PULL_LEFT) {
					this.leftModel.finish(false);
				} else if (type == PULL_RIGHT) {
					this.rightModel.finish(false);
				}
			} else {
				// Every other action, including moves and secondary pointers, marks a touch in
				// progress.
				this.touched = true;
			}
		}

		return returnValue;
	}

	/**
	 * Priority is top, bottom, left, right. Top and left count as pulled when the current
	 * position is above rest, bottom and right when it is below. Only the first pulled model is
	 * used.
	 */
	private int getModelType() {
		// With top at rest and bottom at 80 below its rest of 100, PULL_BOTTOM is returned even if
		// the left model is also out.
		return this.topModel != null && (this.topModel.getCurrentPosition() > this.topModel.getRestPosition()) ? PULL_TOP
				: this.bottomModel != null && (this.bottomModel.getCurrentPosition() < this.bottomModel
						.getRestPosition()) ? PULL_BOTTOM : this.leftModel != null
						&& (this.leftModel.getCurrentPosition() > this.leftModel.getRestPosition()) ? PULL_LEFT
						: this.rightModel != null
								&& (this.rightModel.getCurrentPosition() < this.rightModel.getRestPosition()) ? PULL_RIGHT
								: PULL_NONE;
	}

	private int getDirectionAt(int type) {
		// Gives 0 for PULL_NONE or an unknown type.
		return type == PULL_TOP ? this.resolveDirection(this.topModel) : type == PULL_BOTTOM ? this
				.resolveDirection(this.bottomModel) : type == PULL_LEFT ? this.resolveDirection(this.leftModel)
				: type == PULL_RIGHT ? this.resolveDirection(this.rightModel) : 0;
	}

	// Returns 0 when the model is at rest or missing, 2 when releasing it
	// should start loading, and 1 otherwise.
	private int resolveDirection(PullModel model) {
		int direction = 0;

		if (model != null) {
			int side = model.getSide();
			int cPos = model.getCurrentPosition();
			int tPos = model.getTriggerPosition();

			// With a top model's trigger at 100: position 60 gives 1, while 100 and 140 give 2.
			// For bottom and right models the comparison is reversed.
			if (cPos != model.getRestPosition()) {
				// For top and left, a position below the trigger gives 1 and above it gives 2; for
				// any other side value this is reversed, and equality gives 2 on every side.
				if (cPos < tPos) {
					direction = (side == SIDE_TOP) || (side == PULL_LEFT) ? 1 : 2;
				} else if (cPos == tPos) {
					direction = 2;
				} else {
					direction = (side == SIDE_TOP) || (side == PULL_LEFT) ? 2 : 1;
				}
			} else {
				direction = 0;
			}
		}

		return direction;
	}

	private boolean startLoad(PullModel model) {
		// Hands the model direction 2 as if it were released past its trigger; fire still checks
		// the real position, so loading starts only once the model has moved at or past it.
		if (model == null) {
			return false;
		} else {
			model.load(this.loadTrigger, 2);
			return true;
		}
	}

	public boolean attachModel(PullModel model) {
		boolean returnValue = false;

		// Acts only while idle: not loading, no touch in progress and every model at rest. The
		// previous model's view on that side is removed before the new model is stored.
		if (!this.loading && !this.touched && this.getModelType() == PULL_NONE) {
			int side = model.getSide();
			if (side == SIDE_TOP) {
				if (this.topModel != null) {
					this.removeView(this.topModel.getView());
				}

				this.topModel = model;
			} else if (side == SIDE_BOTTOM) {
				if (this.bottomModel != null) {
					this.removeView(this.bottomModel.getView());
				}

				this.bottomModel = model;
			} else if (side == PULL_LEFT) {
				if (leftModel != null) {
					this.removeView(this.leftModel.getView());
				}

				this.leftModel = model;
			} else if (side == PULL_RIGHT) {
				if (this.rightModel != null) {
					this.removeView(this.rightModel.getView());
				}

				this.rightModel = model;
			} else {
				// A side value other than the four handled changes nothing and returns false.
				return returnValue;
			}

			if (model != null) {
				// The model gets the current content view, which is still null if setContentView
				// has not yet run; setContentView passes it on later.
				model.setContent(this.contentView);
				this.addView(model.getView());
			}

			returnValue = true;
		}

		return returnValue;
	}

	public void setInterceptable(boolean enable) {
		// Setting true makes onInterceptTouchEvent take the next gesture even with every model at
		// rest.
		this.interceptable = enable;
	}

	public void setTouchable(boolean enable) {
		this.touchable = enable;
	}

	public boolean startLoadAt(int type) {
		boolean finished = false;

		// Uses the same idle check as attachModel; an unknown type or a side with no model returns
		// false.
		if (!this.loading && !this.touched && this.getModelType() == PULL_NONE) {
			if (type == PULL_TOP) {
				finished = this.startLoad(this.topModel);
			} else if (type == PULL_BOTTOM) {
				finished = this.startLoad(this.bottomModel);
			} else if (type == PULL_LEFT) {
				finished = this.startLoad(this.leftModel);
			} else if (type == PULL_RIGHT) {
				finished = this.startLoad(this.rightModel);
			}
		}

		return finished;
	}

	public boolean finishPull(boolean success) {
		boolean returnValue = false;

		if (this.loading) {
			// The flag is cleared before the lookup, so when no model is out the load still ends,
			// but finish is not called and false is returned.
			this.loading = false;
			
			int type = this.getModelType();
			if (type == PULL_TOP) {
				this.topModel.finish(success);
			} else if (type == PULL_BOTTOM) {
				this.bottomModel.finish(success);
			} else if (type == PULL_LEFT) {
				this.leftModel.finish(success);
			} else if (type == PULL_RIGHT) {
				this.rightModel.finish(success);
			} else {
				return returnValue;
			}

			returnValue = true;
		}

		return returnValue;
	}

	public void setOnLoadListener(PullLoadListener listener) {
		this.loadListener = listener;
	}

	public void setOnCancelListener(PullCancelListener listener) {
		this.cancelListener = listener;
	}

	public void setContentView(View view) {
		// Passed to every attached model now; models attached later get it in attachModel.
		this.contentView = view;

		if (this.topModel != null) {
			this.topModel.setContent(this.contentView);
		}

		if (this.bottomModel != null) {
			this.bottomModel.setContent(this.contentView);
		}

		if (this.leftModel != null) {
			this.leftModel.setContent(this.contentView);
		}

		if (this.rightModel != null) {
			this.rightModel.setContent(this.contentView);
		}
	}

	private class PullGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Switched off around detector calls that should only track the gesture, so onDown returns
		 * false and onScroll moves nothing.
		 */
		private boolean enabled = true;

		@Override
		public boolean onDown(MotionEvent e) {
			return this.enabled;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
			boolean returnValue = false;

			if (this.enabled) {
				// Negating gives positive offsets for drags to the right and downward; steps under
				// one pixel truncate to 0 and are consumed without moving anything.
				int offsetX = (int) -distX;
				int offsetY = (int) -distY;

				if ((offsetX == 0) && (offsetY == 0)) {
					returnValue = true;
				} else {
					int type = GeniusPullLayout.this.getModelType();
					// A pulled model takes all further offsets. Top and bottom get the vertical
					// offset, left and right the horizontal one.
					if (type == PULL_TOP) {
						GeniusPullLayout.this.topModel.setOffset(offsetY);
					} else if (type == PULL_BOTTOM) {
						GeniusPullLayout.this.bottomModel.setOffset(offsetY);
					} else if (type == PULL_LEFT) {
						GeniusPullLayout.this.leftModel.setOffset(offsetX);
					} else if (type == PULL_RIGHT) {
						GeniusPullLayout.this.rightModel.setOffset(offsetX);
					} else {
						// With nothing pulled, the dominant axis and its sign pick the model, and
						// ties go to the vertical axis: right moves the left model, left the right
						// model, down the top and up the bottom. Offsets (3, -8) go to the bottom
						// model, and a missing model makes the step move nothing.
						if (Math.abs(offsetX) > Math.abs(offsetY)) {
							if (offsetX > 0) {
								if (GeniusPullLayout.this.leftModel != null) {
									GeniusPullLayout.this.leftModel.setOffset(offsetX);
								}
							} else {
								if (GeniusPullLayout.this.rightModel != null) {
									GeniusPullLayout.this.rightModel.setOffset(offsetX);
								}
							}
						} else {
							if (offsetY > 0) {
								if (GeniusPullLayout.this.topModel != null) {
									GeniusPullLayout.this.topModel.setOffset(offsetY);
								}
							} else {
								if (GeniusPullLayout.this.bottomModel != null) {
									GeniusPullLayout.this.bottomModel.setOffset(offsetY);
								}
							}
						}
					}

					// Any drag step that reaches here ends a running load, even if no model moved;
					// the cancel listener gets the type read after the offset was applied.
					if (GeniusPullLayout.this.loading) {
						GeniusPullLayout.this.loading = false;
						if (GeniusPullLayout.this.cancelListener != null) {
							GeniusPullLayout.this.cancelListener.onCancel(GeniusPullLayout.this.getModelType());
						}
					}

					returnValue = true;
				}
			}

			return returnValue;
		}

		public void setScrollEnabled(boolean enable) {
			this.enabled = enable;
		}
	}

	public class PullLoadTrigger {

		public void fire() {
			int type = GeniusPullLayout.this.getModelType();
			// Loads only when some model is out and at or past its trigger; loading is not checked
			// first, so a second fire notifies the listener again.
			if ((type != PULL_NONE) && (GeniusPullLayout.this.getDirectionAt(type) == 2)) {
				GeniusPullLayout.this.loading = true;

				if (GeniusPullLayout.this.loadListener != null) {
					GeniusPullLayout.this.loadListener.onLoad(type);
				}
			}
		}

	}

	public interface PullModel {

		public int getSide();

		public int getRestPosition();

		public int getCurrentPosition();

		public int getTriggerPosition();

		public View getView();

		public void setContent(View content);

		/**
		 * Receives per-step pixel deltas: vertical ones for top and bottom, horizontal ones for
		 * left and right.
		 */
		public void setOffset(int offset);

		/**
		 * direction is 0, 1 or 2 from resolveDirection, or 2 from startLoadAt; loading begins only
		 * when loadTrigger.fire is called.
		 */
		public void load(PullLoadTrigger loadTrigger, int direction);

		/**
		 * Called by finishPull with its result, and with false when a gesture is cancelled.
		 */
		public void finish(boolean success);

	}

	public interface PullLoadListener {

		/**
		 * type is PULL_TOP, PULL_BOTTOM, PULL_LEFT or PULL_RIGHT, never PULL_NONE.
		 */
		public void onLoad(int type);

	}

	public interface PullCancelListener {

		/**
		 * type can be PULL_NONE when the drag step brought the model back to rest.
		 */
		public void onCancel(int type);

	}

}
