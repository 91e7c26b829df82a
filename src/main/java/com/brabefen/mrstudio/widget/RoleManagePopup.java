/*
 * Shows a bottom-anchored popup listing the host activity's live members. Each row may offer kick
 * and mute buttons, depending on the viewer's own role and that member's role. The Activity passed
 * in must be a HostLiveActivity, because both the role lookup and the adapter read its member
 * list. A kick or mute first posts to an HTTP endpoint through the shared request queue. Only a
 * response code of 0 then shows a toast, dismisses the popup and sends a custom group command to
 * the chat room. Dismissing clears popupWindow, so the next show rebuilds the list and re-reads
 * the viewer's role.
 */
package com.brabefen.mrstudio.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity.HostLiveActivity;
import com.brabefen.mrstudio.adapter.common.ItemViewHolder;
import com.brabefen.mrstudio.adapter.common.base.BaseListAdapter;
import com.brabefen.mrstudio.ilive.model.LiveMember;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.util.AppJsonRequest;
import com.brabefen.framework.util.ScreenUtil;
import com.brabefen.mrstudio.util.NetworkUtils;
import com.brabefen.mrstudio.util.ToastHelper;
import com.tencent.TIMMessage;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.livesdk.ILVCustomCmd;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class RoleManagePopup {
	private PopupWindow popupWindow;
	private Activity activity;
	private LayoutInflater inflater;

	public RoleManagePopup(Activity activity) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(this.activity);
	}

	/**
	 * Builds the popup only when none exists. It is shown horizontally centred at the bottom of
	 * the view's window, 40 dp up.
	 */
	public void show(View view) {
		if (popupWindow == null) {
			initPopup();
		}
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, ScreenUtil.dpToPx(activity, 40));
	}

	private void initPopup() {
		// The viewer's role is read once per build, and it decides which rows get action buttons.
		int role = getSelfRole();
		View contentView = inflater.inflate(R.layout.popupwindow_role, null);
		RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_role);
		// The adapter gets the activity's live member list, false for hasBottom, and the role
		// found above. The cast throws ClassCastException if the activity is not a
		// HostLiveActivity.
		RoleAdapter adapter = new RoleAdapter(activity, ((HostLiveActivity) activity).getMemberList(), false, role);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(adapter);

		// Fixed size of 320 x 480 dp, converted to pixels.
		popupWindow = new PopupWindow(contentView, ScreenUtil.dpToPx(activity, 320), ScreenUtil.dpToPx(activity, 480));
		popupWindow.setFocusable(true);
		PaintDrawable bg = new PaintDrawable(Color.WHITE);
		bg.setCornerRadius(ScreenUtil.dpToPx(activity, 10));
		bg.setAlpha(230);
		popupWindow.setBackgroundDrawable(bg);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Clearing the reference forces the next show to build a fresh adapter from the
				// current member list.
				popupWindow = null;
			}
		});
	}

	// Role of the current user in the member list, 0 if the user is not listed.
	private int getSelfRole() {
		int role = 0;
		ArrayList<LiveMember> mList = ((HostLiveActivity) activity).getMemberList();
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			LiveMember xx = mList.get(i);
			// Calls equals on the session user ID, so that ID must be non-null. If a uid appears
			// twice, the first member in list order wins.
			if (UserSession.getInstance().getUserId().equals(xx.getUid())) {
				role = xx.getRole();
				break;
			}
		}
		return role;
	}

	/**
	 * Binds each LiveMember to a kick_manage_item row. role is the viewer's role, fixed at
	 * construction.
	 */
	public class RoleAdapter extends BaseListAdapter<LiveMember> {
		private int role = 0;

		public RoleAdapter(Context context, List<LiveMember> list, boolean hasBottom, int role) {
			super(context, list, hasBottom);
			this.role = role;
		}

		@Override
		protected int getLayoutId() {
			return R.layout.kick_manage_item;
		}

		@Override
		protected void convert(ItemViewHolder holder, final LiveMember xx) {
			View itemView = holder.getRootView();
			final ImageView ivHeader = (ImageView) itemView.findViewById(R.id.iv_header);
			TextView tvLevel = (TextView) itemView.findViewById(R.id.tv_level);
			TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
			ImageView tvOperate = (ImageView) itemView.findViewById(R.id.tv_operate_role);
			ImageView tvMute = (ImageView) itemView.findViewById(R.id.tv_operate_mute);
			tvName.setText(xx.getNickName());
			tvLevel.setText("LV:" + xx.getLevel());
			// Both branches load through Glide as a centre-cropped bitmap and draw it as a circle.
			// A null URL falls back to the default header drawable.
			if (xx.getAvatarUrl() != null) {
				Glide.with(activity).load(xx.getAvatarUrl()).asBitmap().centerCrop().into(new BitmapImageViewTarget(ivHeader) {

					@Override
					protected void setResource(Bitmap resource) {
						RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
						drawable.setCircular(true);
						ivHeader.setImageDrawable(drawable);
					}

				});
			} else {
				Glide.with(activity).load(R.drawable.ic_header_default).asBitmap().centerCrop()
						.into(new BitmapImageViewTarget(ivHeader) {

							@Override
							protected void setResource(Bitmap resource) {
								RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
								drawable.setCircular(true);
								ivHeader.setImageDrawable(drawable);
							}

						});
			}
			// When the viewer's role is 3, only role-0 members get visible kick and mute buttons,
			// and members with role 1 or 3 get both hidden. For member roles not listed, this code
			// leaves the buttons' visibility and listeners as they were.
			if (this.role == 3) {
				switch (xx.getRole()) {
				case 0:
					tvOperate.setBackgroundResource(R.drawable.iv_kick);
					tvOperate.setVisibility(View.VISIBLE);
					tvMute.setVisibility(View.VISIBLE);
					tvOperate.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// xx is the final row item, so each listener acts on the member bound
							// at the time the row was bound.
							kickMember(xx.getUid(), xx.getNickName());
						}
					});
					tvMute.setBackgroundResource(R.drawable.mute_enable);
					tvMute.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							muteMember(xx.getUid(), xx.getNickName());
						}
					});
					break;
				case 1:
					tvOperate.setBackgroundResource(R.drawable.iv_kick_disable);
					tvOperate.setVisibility(View.GONE);
					tvMute.setVisibility(View.GONE);
					tvMute.setBackgroundResource(R.drawable.mute_disable);
					break;
				case 3:
					tvOperate.setBackgroundResource(R.drawable.iv_kick_disable);
					tvOperate.setVisibility(View.GONE);
					tvMute.setBackgroundResource(R.drawable.mute_disable);
					tvMute.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			} else {
				// Any other viewer role also offers both actions on role-3 members. For example,
				// viewer 0 with member 3 shows both buttons, while viewer 3 with member 3 hides
				// both.
				switch (xx.getRole()) {
				case 0:
				case 3:
					tvOperate.setBackgroundResource(R.drawable.iv_kick);
					tvOperate.setVisibility(View.VISIBLE);

					tvMute.setVisibility(View.VISIBLE);
					tvOperate.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							kickMember(xx.getUid(), xx.getNickName());
						}
					});
					tvMute.setBackgroundResource(R.drawable.mute_enable);
					tvMute.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							muteMember(xx.getUid(), xx.getNickName());
						}
					});
					break;

				case 1:
					tvOperate.setBackgroundResource(R.drawable.iv_kick_disable);
					tvOperate.setVisibility(View.GONE);

					tvMute.setVisibility(View.GONE);
					tvMute.setBackgroundResource(R.drawable.mute_disable);
					break;

				default:
					break;
				}
			}

		}

	}

	/**
	 * Sends a group custom command to the chat room whose JSON parameter holds the kicked user's
	 * ID, nickname and the group ID. Its success and error callbacks do nothing.
	 */
	private void sendRoleCmd(String userId, String nickName) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("nickName", nickName);
			object.put("groupId", LiveRoomState.getChatRoomId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String param = object.toString();
		ILVCustomCmd customCmd = new ILVCustomCmd();
		customCmd.setCmd(2303);
		customCmd.setType(ILVText.ILVTextType.eGroupMsg);
		customCmd.setDestId(LiveRoomState.getChatRoomId());
		customCmd.setParam(param);
		// The destination and the groupId in the parameter are the same chat room ID from
		// LiveRoomState.
		ILVLiveManager.getInstance().sendCustomCmd(customCmd, new ILiveCallBack<TIMMessage>() {

			@Override
			public void onSuccess(TIMMessage data) {

			}

			@Override
			public void onError(String module, int errCode, String errMsg) {

			}
		});

	}

	/**
	 * Posts roomNum and kickOutUserId, queued under the tag kicksb. Only code 0 shows a toast,
	 * sends the group command and dismisses the popup; other codes do nothing. A transport failure
	 * shows the network error string.
	 */
	private void kickMember(String uid, String uName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("roomNum", "" + LiveRoomState.getRoomNum());
		params.put("kickOutUserId", uid);
		NetworkUtils.addToQueue(new AppJsonRequest("http://live.example:8989/live/kickOut", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				int code;
				try {
					// A missing code throws JSONException, which is caught. A non-numeric code
					// throws NumberFormatException, which propagates out of onResponse.
					code = Integer.valueOf(response.getString("code"));
					switch (code) {
					case 0:
						ToastHelper.showMessage("\u8be5\u6210\u5458\u88ab\u8e22\u51fa\u623f\u95f4");
						// The kicked member's uid and name come from the clicked row, captured
						// when the click started the request.
						sendRoleCmd(uid, uName);
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastHelper.showMessage(R.string.network_error);
			}
		}, params), "kicksb");

	}

	/**
	 * Same shape as sendRoleCmd but with a different command number, and its parameter also
	 * carries fobidenIM set to 0. Both callbacks do nothing.
	 */
	private void sendChatPermissionCmd(String userId, String nickName) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("nickName", nickName);
			object.put("groupId", LiveRoomState.getChatRoomId());
			object.put("fobidenIM", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = object.toString();
		ILVCustomCmd customCmd = new ILVCustomCmd();
		customCmd.setCmd(2302);
		customCmd.setType(ILVText.ILVTextType.eGroupMsg);
		customCmd.setDestId(LiveRoomState.getChatRoomId());
		customCmd.setParam(param);
		ILVLiveManager.getInstance().sendCustomCmd(customCmd, new ILiveCallBack<TIMMessage>() {

			@Override
			public void onSuccess(TIMMessage data) {

			}

			@Override
			public void onError(String module, int errCode, String errMsg) {

			}
		});

	}

	/**
	 * Posts roomNum, the session user as currentUid, and muteUid, queued under the tag rolemanage.
	 * On code 0 it dismisses first, then shows the toast and sends the chat permission command.
	 * Other codes do nothing, and a transport failure shows the network error string.
	 */
	private void muteMember(String uid, String uName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("roomNum", "" + LiveRoomState.getRoomNum());
		params.put("currentUid", UserSession.getInstance().getUserId());
		params.put("muteUid", uid);
		NetworkUtils.addToQueue(new AppJsonRequest("http://live.example:8989/live/muteMember", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				int code;
				try {
					// Parsing follows the same rules as kickMember: a missing code is caught here,
					// while a non-numeric one propagates.
					code = Integer.valueOf(response.getString("code"));
					switch (code) {
					case 0:
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
						ToastHelper.showMessage("\u7981\u8a00\u6210\u529f");
						sendChatPermissionCmd(uid, uName);
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastHelper.showMessage(R.string.network_error);
			}
		}, params), "rolemanage");

	}

}
