// Stand-in for the Tencent iLive SDK (not served by any registry): one video slot of the room view
// (not an Android View). It records which member it shows and where; it draws nothing. The
// stand-in sends no video, so no slot is ever given a member and getIdentifier() stays null.
package com.tencent.ilivesdk.view;

import android.view.GestureDetector;
import android.view.View;

public class AVVideoView extends BaseVideoView {
    private String identifier;
    private boolean rotate;
    private int posWidth;
    private int posHeight;
    private int posTop;
    private int posLeft;
    private int visibility = View.VISIBLE;
    private GestureDetector.SimpleOnGestureListener gestureListener;

    public String getIdentifier() {
        return identifier;
    }

    void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        this.gestureListener = listener;
    }

    GestureDetector.SimpleOnGestureListener getGestureListener() {
        return gestureListener;
    }

    public void setPosWidth(int width) {
        this.posWidth = width;
    }

    public void setPosHeight(int height) {
        this.posHeight = height;
    }

    public void setPosTop(int top) {
        this.posTop = top;
    }

    public void setPosLeft(int left) {
        this.posLeft = left;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
