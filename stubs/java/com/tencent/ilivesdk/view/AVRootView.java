// Stand-in for the Tencent iLive SDK (not served by any registry): the view that holds a room's
// video slots (ten of them). It keeps the slots and their layout settings and draws only its
// background; no video is rendered. Touch gestures on it go to the main slot's (index 0) gesture
// listener.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class AVRootView extends View {
    private static final int SLOT_COUNT = 10;

    public interface onSubViewCreatedListener {
        void onSubViewCreated();
    }

    private final AVVideoView[] slots = new AVVideoView[SLOT_COUNT];
    private boolean localFullScreen;
    private boolean gridLayout;
    private int gravity;
    private int subMarginX;
    private int subMarginY;
    private int subPadding;
    private int subWidth;
    private int subHeight;
    private final GestureDetector gestures;

    public AVRootView(Context context) {
        this(context, null);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots[i] = new AVVideoView();
        }
        // In this stub only a fling and a confirmed single tap are passed on, both to slot 0's
        // listener wherever the touch lands. onDown answers true because a GestureDetector sees
        // the rest of a gesture only when it takes the down event.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                GestureDetector.SimpleOnGestureListener listener = slots[0].getGestureListener();
                return listener != null && listener.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                GestureDetector.SimpleOnGestureListener listener = slots[0].getGestureListener();
                return listener != null && listener.onSingleTapConfirmed(e);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    public void setLocalFullScreen(boolean fullScreen) {
        this.localFullScreen = fullScreen;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setSubMarginX(int margin) {
        this.subMarginX = margin;
    }

    public void setSubMarginY(int margin) {
        this.subMarginY = margin;
    }

    public void setSubPadding(int padding) {
        this.subPadding = padding;
    }

    public void setSubWidth(int width) {
        this.subWidth = width;
    }

    public void setSubHeight(int height) {
        this.subHeight = height;
    }

    /** The slots exist from the start, so the listener hears of them right after it is set. */
    public void setSubCreatedListener(final onSubViewCreatedListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSubViewCreated();
            }
        });
    }

    public AVVideoView getViewByIndex(int index) {
        return slots[index];
    }

    public void layoutVideo(boolean grid) {
        this.gridLayout = grid;
    }

    public void clearUserView() {
        for (AVVideoView slot : slots) {
            slot.setIdentifier(null);
        }
    }

    /**
     * This stub ignores type and remove and empties every slot that shows the id.
     */
    public void closeUserView(String id, int type, boolean remove) {
        for (AVVideoView slot : slots) {
            if (id != null && id.equals(slot.getIdentifier())) {
                slot.setIdentifier(null);
            }
        }
    }

    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    public void onResume() {
        invalidate();
    }
}
