/*
 * Extends ListView with pull-to-load at the top and bottom ends, each handled by an optional
 * PullModel whose view is added as a header or footer. Touch events go through a GestureDetector,
 * and scrolls at the end chosen by getPullType feed that model's pull progress. On release the
 * model gets onRelease with the shared PullTrigger, whose triggerLoad starts a load and calls
 * OnLoadListener. The pulling flag marks a running load: scrolling in a pull zone cancels it
 * through OnCancelListener, and finishPulling ends it and tells the model.
 */
package com.brabefen.tinyframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class PullListView extends ListView {
    
    /**
     * Pull directions returned by getPullType; PullModel repeats them with the same values for its
     * states.
     */
    public static final int PULL_NONE = 0;
    public static final int PULL_HEADER = 1;
    public static final int PULL_FOOTER = 2;
    
    public static interface PullModel {
        
        public static final int PULL_NONE = 0;
        public static final int PULL_HEADER = 1;
        public static final int PULL_FOOTER = 2;
        
        public void registerTrigger(PullTrigger trigger);
        
        public void onRelease(PullTrigger trigger);
        
        public void onPullProgress(int y);
        
        public void onFinish(boolean success);
        
        public View getView();
        
        public int getState();
    }
    
    public static interface OnLoadListener {
        
        public void onLoad(int pullType);
    }
    
    public static interface OnCancelListener {
        
        public void onCancel(int pullType);
    }
    
    /**
     * Handed to models through onRelease and attachTrigger. triggerLoad starts a load only when
     * the model at the current end reports the state value PullModel.PULL_FOOTER, and startPull
     * ignores it while a load is already running.
     */
    public class PullTrigger {
        
        public void triggerLoad() {
            int type = getPullType();
            if (type != PULL_NONE) {
                PullModel model = getModelByType(type);
                if (model.getState() == PullModel.PULL_FOOTER) {
                    startPull(type);
                }
            }
        }
    }
    
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        
        /**
         * onInterceptTouchEvent clears this while it feeds events, so those calls update the
         * detector without pulling.
         */
        private boolean enabled = true;
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (enabled) {
                // distanceY is the previous position minus the current one, so it is negated to
                // make downward finger movement positive: a 12-pixel drag down gives distanceY -12
                // and deltaY 12.
                int deltaY = (int) -(distanceY);
                if (deltaY != 0) {
                    int type = getPullType();
                    if (type != PULL_NONE) {
                        PullModel model = getModelByType(type);
                        int state = model.getState();
                        
                        if (type == PULL_HEADER) {
                            // The header takes progress when dragged down, or in either direction
                            // once its model has left PULL_NONE, and setSelection(0) keeps the
                            // list pinned at the top meanwhile. The footer branch mirrors this
                            // with upward drags and the last position.
                            if ((deltaY > 0) || (state != PullModel.PULL_NONE)) {
                                model.onPullProgress(deltaY);
                                setSelection(0);
                            }
                        } else {
                            if ((deltaY < 0) || (state != PullModel.PULL_NONE)) {
                                model.onPullProgress(deltaY);
                                setSelection(getCount() - 1);
                            }
                        }
                        
                        // Any scroll in a pull zone cancels a load that is already running,
                        // reporting once to OnCancelListener.
                        cancelPull(type);
                    }
                }
            }
            return false;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (enabled) {
                // Claiming the fling in a pull zone keeps onTouchEvent from passing that event to
                // the list.
                return getPullType() == PULL_NONE ? false : true;
            } else {
                return false;
            }
        }
        
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
    
    private GestureDetector gestureDetector = null;
    private GestureListener gestureListener = null;
    
    private PullModel headerModel = null;
    private PullModel footerModel = null;
    
    private OnLoadListener loadListener = null;
    private OnCancelListener cancelListener = null;
    
    private boolean pulling = false;
    private PullTrigger pullTrigger = null;
    
    public PullListView(Context context) {
        super(context);
        
        init();
    }
    
    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        init();
    }
    
    public PullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init();
    }
    
    private void init() {
        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        
        pullTrigger = new PullTrigger();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean b = super.onInterceptTouchEvent(event);
        // Down events reach the detector with the listener enabled, so it has a start point for
        // later scroll distances. Other events pass with the listener disabled, which updates the
        // detector without any pull.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            gestureDetector.onTouchEvent(event);
        } else {
            // feed the detector without letting it act on the pull
            gestureListener.setEnabled(false);
            gestureDetector.onTouchEvent(event);
            gestureListener.setEnabled(true);
        }
        return b;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = false;
        int action = event.getAction();
        
        // The down event already went to the detector in onInterceptTouchEvent, so here it goes
        // only to the list; later events reach the list only when the detector did not consume
        // them.
        if (action == MotionEvent.ACTION_DOWN) {
            b = super.onTouchEvent(event);
        } else {
            if (!gestureDetector.onTouchEvent(event)) {
                b = super.onTouchEvent(event);
            } else {
                b = true;
            }
        }
        // On release, a model that has moved out of PULL_NONE gets onRelease with the trigger,
        // unless a load is already running.
        if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
            if (!pulling) {
                PullModel model = getModel();
                if ((model != null) && (model.getState() != PullModel.PULL_NONE)) {
                    model.onRelease(pullTrigger);
                }
            }
        }
        
        return b;
    }
    
    /**
     * A null model removes the current header view. A new model replaces the old one's view with
     * its own, added as a non-selectable header, and an equal model is left as it is.
     */
    public void setHeaderModel(PullModel model) {
        if (model == null) {
            if (headerModel != null) {
                removeHeaderView(headerModel.getView());
                headerModel = null;
            }
        } else {
            if (!model.equals(headerModel)) {
                if (headerModel != null) {
                    removeHeaderView(headerModel.getView());
                }
                headerModel = model;
                addHeaderView(model.getView(), null, false);
            }
        }
    }
    
    public PullModel getHeaderModel() {
        return headerModel;
    }
    
    /**
     * Follows the same rules as setHeaderModel, for the footer view.
     */
    public void setFooterModel(PullModel model) {
        if (model == null) {
            if (footerModel != null) {
                removeFooterView(footerModel.getView());
                footerModel = null;
            }
        } else {
            if (!model.equals(footerModel)) {
                if (footerModel != null) {
                    removeFooterView(footerModel.getView());
                }
                footerModel = model;
                addFooterView(model.getView(), null, false);
            }
        }
    }
    
    public PullModel getFooterModel() {
        return footerModel;
    }
    
    /**
     * Ends a running load and tells the model at the end currently in view; with no load running,
     * it does nothing.
     */
    public void finishPulling(boolean success) {
        if (pulling) {
            pulling = false;
            
            PullModel model = getModel();
            if (model != null) {
                model.onFinish(success);
            }
        }
    }
    
    /**
     * Registers the shared trigger with the model at the end currently in view, if there is one.
     */
    public void attachTrigger() {
        PullModel model = getModel();
        if (model != null) {
            model.registerTrigger(pullTrigger);
        }
    }
    
    /**
     * startPull and cancelPull both check pulling, so each load reports onLoad once and at most
     * one onCancel.
     */
    private void startPull(int type) {
        if (!pulling) {
            pulling = true;
            if (loadListener != null) {
                loadListener.onLoad(type);
            }
        }
    }
    
    private void cancelPull(int type) {
        if (pulling) {
            pulling = false;
            if (cancelListener != null) {
                cancelListener.onCancel(type);
            }
        }
    }
    
    /**
     * Decides from the visible range which end, if any, is being pulled; getCount includes header
     * and footer views. Normally the header wins whenever the first position is visible. The
     * footer needs the last position visible, and when the whole list fits and there is no header,
     * its view must also end within the padded height. Example: three rows all visible, no header,
     * and a footer bottom of 900 in a 1000-high list with no bottom padding gives PULL_FOOTER.
     * Stacking from the bottom mirrors these rules, with the footer checked first.
     */
    private int getPullType() {
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        
        int total = getCount();
        int maxIndex = total - 1;
        
        int type = PULL_NONE;
        if (isStackFromBottom()) {
            if ((footerModel != null) && (last == maxIndex)) {
                type = PULL_FOOTER;
            } else {
                if (headerModel != null) {
                    if (first > 0) {
                        type = PULL_NONE;
                    } else if ((first == 0) && (last == maxIndex)) {
                        if (footerModel != null) {
                            type = PULL_NONE;
                        } else {
                            if (headerModel.getView().getTop() < getPaddingTop()) {
                                type = PULL_NONE;
                            } else {
                                type = PULL_HEADER;
                            }
                        }
                    } else {
                        type = PULL_HEADER;
                    }
                } else {
                    type = PULL_NONE;
                }
            }
        } else {
            if ((headerModel != null) && (first == 0)) {
                type = PULL_HEADER;
            } else if (footerModel != null) {
                if (last < maxIndex) {
                    type = PULL_NONE;
                } else if ((first == 0) && (last == maxIndex)) {
                    if (headerModel != null) {
                        type = PULL_NONE;
                    } else {
                        if (footerModel.getView().getBottom() > (getHeight() - getPaddingBottom())) {
                            type = PULL_NONE;
                        } else {
                            type = PULL_FOOTER;
                        }
                    }
                } else {
                    type = PULL_FOOTER;
                }
            } else {
                type = PULL_NONE;
            }
        }
        
        return type;
    }
    
    private PullModel getModel() {
        return getModelByType(getPullType());
    }
    
    private PullModel getModelByType(int type) {
        // Any other type maps to no model.
        return (type == PULL_HEADER) ? headerModel : ((type == PULL_FOOTER) ? footerModel : null);
    }
    
    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }
    
    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }
}
