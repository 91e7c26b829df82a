/*
 * Shows a bottom-anchored, focusable popup whose two image buttons report agree or reject for the
 * user ID given at construction to an OnApplyListener. show builds the window lazily through
 * initViews, which also starts an asynchronous fetch of the video chat list into entries.
 * Dismissing the window clears popupWindow, so the next show builds the views and fetches again.
 * setListener must be called before either button is tapped, because the click handlers call the
 * listener directly.
 */
package com.brabefen.mrstudio.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.ilive.VideoChatApi;
import com.brabefen.framework.util.ScreenUtil;
import com.brabefen.mrstudio.util.ResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkMicApplyPopup {
	private PopupWindow popupWindow;
	private Activity activity;
	private LayoutInflater inflater;
	private ImageView ivHeader, ivYes, ivNo;
	private TextView tvName, tvLevel;
	/**
	 * Receives one MemberEntry per element of a successful, non-empty list response.
	 */
	private ArrayList<MemberEntry> entries= new ArrayList<MemberEntry>();
	private OnApplyListener listener;
	/**
	 * Passed unchanged to onAgree or onReject by either button.
	 */
	private String userId;
	public LinkMicApplyPopup(Activity activity, String userId) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(this.activity);
		this.userId = userId;
	}

	/**
	 * Reuses the window while one exists. The window is horizontally centred at the bottom of the
	 * view's window, 40 dp above the edge.
	 */
	public void show(View view) {
		if (popupWindow == null) {
			initViews();
		}
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, ScreenUtil.dpToPx(activity, 40));
	}

	private void initViews() {
		// The fetch starts before the views exist. Its callback touches only entries and the
		// activity's toast, so it does not depend on the views built below.
		loadMemberList();
		View contentView = inflater.inflate(R.layout.linkmic_item_2, null);
		ivHeader = (ImageView) contentView.findViewById(R.id.iv_header);
		ivYes = (ImageView) contentView.findViewById(R.id.iv_yes);
		ivNo = (ImageView) contentView.findViewById(R.id.iv_no);
		tvName = (TextView) contentView.findViewById(R.id.tv_name);
		tvLevel = (TextView) contentView.findViewById(R.id.tv_level);

		// Fixed size of 320 x 240 dp, converted to pixels for this device.
		popupWindow = new PopupWindow(contentView, ScreenUtil.dpToPx(activity, 320), ScreenUtil.dpToPx(activity, 240));
		popupWindow.setFocusable(true);
		PaintDrawable bg = new PaintDrawable(Color.WHITE);
		bg.setCornerRadius(ScreenUtil.dpToPx(activity, 10));
		// Alpha 230 of 255 leaves the white rounded background slightly translucent.
		bg.setAlpha(230);
		popupWindow.setBackgroundDrawable(bg);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Dropping the reference makes the next show rebuild the window, and makes dismiss
				// do nothing until then.
				popupWindow = null;
			}
		});
		ivYes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onAgree(userId);
			}
		});
		ivNo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onReject(userId);
			}
		});
	}

	public void setListener(OnApplyListener listener) {
		this.listener = listener;
	}

	/**
	 * Does nothing when no window has been built or the last one was already dismissed.
	 */
	public void dismiss(){
		if(popupWindow!=null){
			popupWindow.dismiss();
		}
	}
	
	public static interface OnApplyListener{
		public void onAgree(String userId);
		public void onReject(String userId);
	}
	/**
	 * Adds entries only when the response's code is the string "0" and its data array has at least
	 * one element. For example, code "0" with two objects in data adds two entries, each marked
	 * checked. An empty array shows a long toast instead, and any other code is ignored.
	 */
	private void loadMemberList(){
		VideoChatApi.pullVideoChatList(new ResultCallback() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					// getJSONArray throws when data is absent or not an array, which jumps to the
					// catch and adds nothing, even when code is "0".
					JSONArray dataArray = jsonObject.getJSONArray("data");
					jsonObject.optString("message");
					jsonObject.optString("success");
					if (code != null && code.equals("0")) {
						if (dataArray != null && dataArray.length() > 0) {
							for (int i=0;i<dataArray.length();i++){
								JSONObject jsonObject1 = dataArray.getJSONObject(i);
								MemberEntry memberEntry = new MemberEntry();
								// optString yields an empty string for a missing key, so absent
								// fields keep the same empty value as MemberEntry's defaults.
								memberEntry.bigPicUrl = jsonObject1.optString("bigPic");
								memberEntry.nickName = jsonObject1.optString("nickName");
								memberEntry.realName = jsonObject1.optString("realName");
								memberEntry.userCode = jsonObject1.optString("userCode");
								memberEntry.userId = jsonObject1.optString("userId");
								memberEntry.userName = jsonObject1.optString("userName");
								memberEntry.checked = true;
								entries.add(memberEntry);
							}
						} else {
							Toast.makeText(activity, "\u5217\u8868\u4e3a\u7a7a", Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	class MemberEntry {
		public String bigPicUrl = "";
		public String nickName = "";
		public String userName = "";
		public String userCode = "";
		public String userId = "";
		public String realName = "";
		public boolean checked = false;
	}

}
