package com.brabefen.mrstudio.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.ilive.VideoChatApi;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.framework.util.ScreenUtil;
import com.brabefen.mrstudio.util.ResultCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Popup for a viewer. It first offers a paid link request for the current room, and can then show
 * the queue of waiting viewers with up to three avatars.
 */
public class LinkMicPopup {
	private Activity activity;
	private LayoutInflater inflater;
	private PopupWindow popup;

	private TextView titleView;
	private TextView infoView;
	private TextView linkMicButton;
	private TextView listInfoView;
	private ImageView videoView;
	private ImageView item1View;
	private ImageView item2View;
	private ImageView item3View;
	private LinearLayout listLayout;

	private MembersCallback callback;
	private Program roomInfo;

	/**
	 * The toString labels "bigPic" and "isTrue" differ from the field names. They are the JSON
	 * keys that avatarUrl and linkable are read from.
	 */
	public class ListMember {
		public String avatarUrl = "";
		public String nickName = "";
		public String realName = "";

		public String userCode = "";
		public String userId = "";
		public String userName = "";

		/**
		 * Defaults to false. showQueue draws a queue avatar only when this is true.
		 */
		public boolean linkable = false;

		@Override
		public String toString() {
			return "ListMember{" +
					"bigPic='" + avatarUrl + '\'' +
					", nickName='" + nickName + '\'' +
					", realName='" + realName + '\'' +
					", userCode='" + userCode + '\'' +
					", userId='" + userId + '\'' +
					", userName='" + userName + '\'' +
					", isTrue=" + linkable +
					'}';
		}
	}

	private ArrayList<ListMember> members = new ArrayList<ListMember>();
	private Handler handler;

	/**
	 * This constructor leaves handler and callback null. loadMembers then skips the callback.
	 */
	public LinkMicPopup(Activity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	public LinkMicPopup(Activity activity, Handler handler , MembersCallback callback){
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.callback = callback;
		this.handler = handler;
	}

	/**
	 * createPopup must run before showInvite, because showInvite writes into views that only exist
	 * after inflation.
	 */
	public void show(View view) {
		if (popup == null) {
			createPopup();
		}
		popup.showAtLocation(view, Gravity.BOTTOM, 0, ScreenUtil.dpToPx(activity, 40f) );
		if (roomInfo !=  null  && roomInfo.getProgramName() !=  null  ) {
			this.showInvite( roomInfo.getProgramName() , roomInfo.getVideoChatPrice());
		}else{
			// Without room info, or without a program name, the title shows the literal text
			// "null" and the price is left empty.
			this.showInvite("null","");
		}
	}

	public interface MembersCallback{
		public void onMembersLoaded(ArrayList<ListMember> members);
	}

	public void setRoomInfo(Program roomInfo) {
		this.roomInfo = roomInfo;
	}

	private void createPopup() {
		View rootView = inflater.inflate(R.layout.popupwindow_linkmic, null);
		titleView = (TextView) rootView.findViewById(R.id.title);
		infoView = (TextView) rootView.findViewById(R.id.tv_info);
		linkMicButton = (TextView) rootView.findViewById(R.id.tv_linkmic);
		listInfoView = (TextView) rootView.findViewById(R.id.list_info);
		listLayout = (LinearLayout) rootView.findViewById(R.id.list);
		videoView = (ImageView)rootView.findViewById(R.id.iv_video);

		item1View = (ImageView)rootView.findViewById(R.id.item_1);
		item2View = (ImageView)rootView.findViewById(R.id.item_2);
		item3View = (ImageView)rootView.findViewById(R.id.item_3);

		linkMicButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before the request is sent. Both result toasts therefore appear
				// with no popup on screen.
				LinkMicPopup.this.dismiss();
				VideoChatApi.startPlay( new ResultCallback() {

					@Override
					public void onSuccess(String message) {
						super.onSuccess(message);
						Log.i("ddddd", " startToPlay: "+ message.toString() );
						try {
							JSONObject response = new JSONObject(message);
							String code = response.optString("code");
							String data = response.optString("data");
							String message1 = response.optString("message");
							String success = response.optString("success");
							// Only code "0" reloads the queue. Any other code shows the server's
							// message instead.
							if(code!=null && code.equals("0")) {
									loadMembers();
								Toast.makeText( activity,"申请连麦发送成功",Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText( activity, message1,Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		popup = new PopupWindow(rootView, ScreenUtil.dpToPx(activity, 320f), ScreenUtil.dpToPx(activity, 240f) );
		popup.setFocusable(true);

		PaintDrawable paintDrawable = new PaintDrawable(Color.WHITE);
		paintDrawable.setCornerRadius(ScreenUtil.dpToPx(activity, 10f));
		paintDrawable.setAlpha(230);
		popup.setBackgroundDrawable(paintDrawable);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.AnimBottom);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popup = null;
			}
		});
	}

	/**
	 * The same `members` list is cleared and refilled with parsed entries on every successful call,
	 * and that list is what the callback receives.
	 */
	private void loadMembers() {
		VideoChatApi.pullVideoChatList(new ResultCallback() {
			@Override
			public void onSuccess(String message) {
				super.onSuccess(message);
				try {
					JSONObject response = new JSONObject(message);
					String code = response.optString("code");
					// A missing "data" array is treated as an empty list.
					JSONArray array = response.optJSONArray("data");
					String message1 = response.optString("message");
					String success = response.optString("success");
					if(code!=null && code.equals("0")) {
						members.clear();
						if(array != null && array.length()>0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								ListMember member = new ListMember();

								member.avatarUrl = item.optString("bigPic");
								member.nickName = item.optString("nickName");
								member.realName = item.optString("realName");

								member.userCode = item.optString("userCode");
								member.userId = item.optString("userId");
								member.userName = item.optString("userName");
								member.linkable = item.optBoolean("isTrue");
								members.add(member);
							}
							if(callback != null){
								callback.onMembersLoaded(members);
							}
						}else{
							// The empty-list toast appears only when code is "0". A non-zero code
							// shows the server's message instead.
							Toast.makeText( activity,"列表为空",Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText( activity, message1,Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void dismiss() {
		if (popup != null) {
			popup.dismiss();
		}
	}

	/**
	 * Requires createPopup to have run; otherwise the view fields are still null. Shows the invite
	 * layout and hides the queue layout.
	 */
	public void showInvite(String userName , String priceInfo) {
		titleView.setText("与" + userName +"视频连线互动");
		infoView.setText( Html.fromHtml("连接后会消耗<font color='#f85c2c' size='12'>"+priceInfo+"</font>M豆"));
		titleView.setVisibility(View.VISIBLE);
		infoView.setVisibility(View.VISIBLE);
		linkMicButton.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.GONE);
		listInfoView.setVisibility(View.GONE);
	}

	/**
	 * Requires createPopup to have run. The count text uses the full list size, but at most three
	 * avatar slots are filled, from positions 0, 1 and 2.
	 */
	public void showQueue( ArrayList<ListMember> members ) {
		titleView.setText("连线等待中，请稍后");
		infoView.setVisibility(View.GONE);
		listInfoView.setText("前面还有"+members.size()+"名观众排队等待中");
		titleView.setVisibility(View.VISIBLE);
		infoView.setVisibility(View.GONE);
		linkMicButton.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
		listInfoView.setVisibility(View.VISIBLE);
		String headerUrl = "";
		// Each slot is hidden first. It becomes visible only when the list reaches that position
		// and that member is linkable, so a shorter list never leaves an old avatar showing.
		item1View.setVisibility(View.GONE);
		if(members.size()>=1) {
			ListMember listMember = members.get( 0 );
			if(listMember!=null && !TextUtils.isEmpty( listMember.avatarUrl )){
				headerUrl = listMember.avatarUrl;
			}else{
				headerUrl = "";
			}
			// `listMember` is read here even when it is null, so a null entry at this position
			// throws.
			if(listMember.linkable) {
				item1View.setVisibility( View.VISIBLE );
				Glide.with( activity )
						.load( headerUrl )
						.asBitmap()
						.centerCrop()
						.into( new BitmapImageViewTarget( item1View ) {
							@Override
							protected void setResource(Bitmap bitmap) {
								RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory
										.create( activity.getResources() , bitmap );
								roundedBitmapDrawable.setCircular( true );
								item1View
										.setImageDrawable( roundedBitmapDrawable );
							}
						} );
			}else{
				item1View.setVisibility(View.GONE);
			}
		}

		headerUrl = "";
		item2View.setVisibility(View.GONE);
		if(members.size()>=2) {
			ListMember listMember = members.get( 1 );
			if(listMember!=null && !TextUtils.isEmpty( listMember.avatarUrl )){
				headerUrl = listMember.avatarUrl;
			}else{
				headerUrl = "";
			}
			if(listMember.linkable) {
				item2View.setVisibility( View.VISIBLE );
				Glide.with( activity )
						.load( headerUrl )
						.asBitmap()
						.centerCrop()
						.into( new BitmapImageViewTarget( item2View ) {
							@Override
							protected void setResource(Bitmap bigPicBitmap) {
								RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory
										.create( activity.getResources() , bigPicBitmap );
								roundedBitmapDrawable.setCircular( true );
								item2View.setImageDrawable( roundedBitmapDrawable );
							}
						} );
			}else{
				item2View.setVisibility(View.GONE);
			}
		}

		headerUrl = "";
		item3View.setVisibility(View.GONE);
		if(members.size()>=3) {
			ListMember listMember = members.get( 2 );
			if(listMember!=null && !TextUtils.isEmpty( listMember.avatarUrl )){
				headerUrl = listMember.avatarUrl;
			}else{
				headerUrl = "";
			}
			if(listMember.linkable) {
				item3View.setVisibility( View.VISIBLE );
				Glide.with( activity )
						.load( headerUrl )
						.asBitmap()
						.centerCrop()
						.into( new BitmapImageViewTarget( item3View ) {
							@Override
							protected void setResource(Bitmap bitmap) {
								RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory
										.create( activity.getResources() , bitmap );
								roundedBitmapDrawable.setCircular( true );
								item3View
										.setImageDrawable( roundedBitmapDrawable );
							}
						} );
			}else{
				item3View.setVisibility(View.GONE);
			}
		}
	}

}
