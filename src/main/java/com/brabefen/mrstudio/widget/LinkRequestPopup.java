/*
 * A bottom popup that asks the user to accept or refuse a cross-room link invitation from a host.
 * Each button first calls the LiveRoomController with the stored user id, then the caller's
 * callback, then closes the popup. The PopupWindow is built lazily and set to null when it is
 * dismissed, so a show after a dismiss inflates fresh views.
 */
package com.brabefen.mrstudio.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.ilive.room.LiveRoomController;
import com.brabefen.framework.util.ScreenUtil;

public class LinkRequestPopup {
    private LayoutInflater inflater = null;
    private PopupWindow popup;
    private TextView titleView;
    private TextView noView;
    private TextView yesView;
    private ImageView headerView;

    private Activity activity;
    private LiveRoomController linkController;
    private String roomId;
    private String userId;
    private LinkRequestCallback callback;

    /**
     * The argument order is user id, room id, controller, activity, callback. The controller calls
     * below use only the user id.
     */
    public LinkRequestPopup(String uId, String rId, LiveRoomController liveRoomController,
                            Activity acti, LinkRequestCallback callback) {
        activity = acti;
        linkController = liveRoomController;
        roomId = rId;
        userId = uId;
        inflater = LayoutInflater.from(activity);
        this.callback = callback;
    }

    /**
     * Listeners are rebound on every show. This is needed because a rebuilt popup has new view
     * objects.
     */
    public void show(View parent) {
        if (popup == null) {
            createPopup();
        }
        // The popup is centred horizontally and raised 40dp above the parent window's bottom edge.
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, ScreenUtil.dpToPx(activity, 40.0F));
        bindActions();
    }

    private void createPopup() {
        View popupView = inflater.inflate(R.layout.popupwindow_requselink, null);
        titleView = (TextView) popupView.findViewById(R.id.title);
        noView = (TextView) popupView.findViewById(R.id.tv_no);
        yesView = (TextView) popupView.findViewById(R.id.tv_yes);
        headerView = (ImageView) popupView.findViewById(R.id.iv_header);
        // 创建PopupWindow对象，指定宽度和高度
        popup = new PopupWindow(popupView, ScreenUtil.dpToPx(activity, 320.0F), ScreenUtil.dpToPx(activity, 240.0F));
        // 设置可以获取焦点
        popup.setFocusable(true);
        PaintDrawable bgDrawable = new PaintDrawable(Color.WHITE);
        bgDrawable.setCornerRadius(ScreenUtil.dpToPx(activity, 10.0F));
        // An alpha of 230 out of 255 makes the white rounded background about 90% opaque.
        bgDrawable.setAlpha(230);
        popup.setBackgroundDrawable(bgDrawable);
        // 设置弹窗外可点击
        popup.setOutsideTouchable(true);
        // 设置弹窗动画
        popup.setAnimationStyle(R.style.AnimBottom);
        // 设置弹窗消失监听
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dropping the reference means the next show inflates a new layout, and the view
                // fields are then reassigned to the new views.
                popup = null;
            }
        });
    }

    /**
     * Safe to call repeatedly: after the first dismiss the listener has set popup to null, so
     * later calls do nothing.
     */
    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    private void bindActions() {
        // The title is a fixed invitation text, and the header image is not set here.
        titleView.setText("主播邀请你跨房连麦");
        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller is notified before the callback, and the popup closes last.
                linkController.refuseLink(userId);
                callback.onReject();
                dismissPopup();
            }
        });
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkController.acceptLink(userId);
                callback.onAccept();
                dismissPopup();
            }
        });
    }

    public static interface LinkRequestCallback {
        void onAccept();

        void onReject();
    }
}
