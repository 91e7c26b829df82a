package com.brabefen.mrstudio.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.api2.FollowedHosts;
import com.brabefen.mrstudio.ilive.VideoChatApi;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.ilive.room.LiveRoomController;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.framework.util.ScreenUtil;
import com.brabefen.mrstudio.util.ResultCallback;
import com.tencent.livesdk.ILVLiveManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Two-tab popup. Tab one lists pending link requests, which can be accepted or rejected. Tab two
 * lists followed hosts who are online, each of which can be linked. Views and data are rebuilt
 * each time the popup is shown after a dismiss.
 */
public class LinkListPopup {
	private Activity activity;
	private LayoutInflater inflater;
	private PopupWindow popup;

	private TextView tabOne;
	private TextView tabTwo;
	private ListView listView;

	private LiveRoomController linkListener;
	private FollowedHosts liveSettings;
	private Handler handler;

	class MemberInfo {
		public String avatarUrl = "";
		public String nickName = "";
		public String realName = "";

		public String userCode = "";
		public String userId = "";
		public String userName = "";

		public String extra ="";
	}

	class ViewHolder {
		private ImageView headerImage;
		private TextView nameView;
		private TextView levelView;
		private TextView linkView;
		private ImageView yesIcon;
		private ImageView noIcon;
	}

	/**
	 * One adapter class serves both tabs. With mode 1 it reads only `members`; with any other mode
	 * it reads only `users`. The list a mode does not use may therefore be null.
	 */
	class MemberAdapter extends BaseAdapter {
		private ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
		private ArrayList<Host> users = new ArrayList<Host>();
		private Context context;
		private int mode;

		public MemberAdapter(Context context , int mode) {
			this.context = context;
			this.mode = mode;
		}

		/**
		 * The adapter keeps the passed list objects, not copies. Later changes to those lists show
		 * up after the next notify.
		 */
		public void setData(ArrayList<MemberInfo> members ,ArrayList<Host> users) {
			this.members = members;
			this.users = users;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mode==1?members.size():users.size();
		}

		@Override
		public Object getItem(int position) {
			return mode==1?members.get(position):users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled. Every branch below therefore resets visibility, text and click
			// listeners, so a reused row never keeps the previous row's member.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.linkmic_item_1, null);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.levelView = (TextView) convertView
						.findViewById(R.id.tv_level);
				viewHolder.linkView = (TextView) convertView
						.findViewById(R.id.tv_linkmic);
				viewHolder.headerImage = (ImageView) convertView
						.findViewById(R.id.iv_header);
				viewHolder.yesIcon = (ImageView) convertView
						.findViewById(R.id.iv_yes);
				viewHolder.noIcon = (ImageView) convertView
						.findViewById(R.id.iv_no);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String headerUrl = "";
			if(mode == 1){
				final MemberInfo member = members.get(position);
				viewHolder.yesIcon.setVisibility(View.VISIBLE);
				viewHolder.noIcon.setVisibility(View.VISIBLE);
				viewHolder.linkView.setVisibility(View.GONE);
				viewHolder.nameView.setText(member.nickName);
				if(!TextUtils.isEmpty(member.avatarUrl)){
					headerUrl = member.avatarUrl;
				}
				viewHolder.yesIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Accepting posts message 11 now and message 8 after 3000 ms to the room
						// handler. The popup is dismissed only after the server replies
						// successfully.
						VideoChatApi.launchChat(member.userCode, "y" , new ResultCallback() {
							@Override
							public void onSuccess(String message) {
								super.onSuccess(message);
								Log.i("dddd", " response: " + message.toString());
								if(handler != null){
									handler.sendEmptyMessage( 11 );
									handler.sendEmptyMessageDelayed(8 , 3000 );
								}
								if(popup != null){
									popup.dismiss();
								}
							}
						});

					}
				});

				viewHolder.noIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						VideoChatApi.launchChat(member.userCode, "n" , new ResultCallback() {
							@Override
							public void onSuccess(String message) {
								super.onSuccess(message);
								Log.i("dddd", " response: " + message.toString());
								if(handler != null){
									// Rejecting posts only message 10; no delayed follow-up is
									// posted.
									handler.sendEmptyMessage( 10 );
								}
								if(popup != null){
									popup.dismiss();
								}
							}
						});
					}
				});
			}else
			{
				final Host host = users.get(position);
				viewHolder.yesIcon.setVisibility(View.GONE);
				viewHolder.noIcon.setVisibility(View.GONE);
				viewHolder.linkView.setVisibility(View.VISIBLE);
				viewHolder.nameView.setText(host.getNickname());
				viewHolder.levelView.setText("LV:" + host.getLevel());
				if (!TextUtils.isEmpty( host.getHeaderUrl())) {
					headerUrl = host.getHeaderUrl();
				}

				// Follows the flag set by setClickable(). It is read each time a row is bound, so
				// rows already on screen keep their old state until they are bound again.
				if (clickable){
					viewHolder.linkView.setClickable(true);
				}else{
					viewHolder.linkView.setClickable(false);
				}

				viewHolder.linkView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						List<String> currentLinkedUserArray = ILVLiveManager.getInstance().getCurrentLinkedUserArray();
						// At most three users may be linked at once. A fourth attempt only shows a
						// toast and leaves the popup open.
						if (currentLinkedUserArray != null && currentLinkedUserArray.size()>= 3){
							Toast.makeText( context, context.getString( R.string.str_tips_link_limit) ,Toast.LENGTH_SHORT).show();
						}else {
							// The link target is recorded on the controller before playback
							// starts, and the popup closes at once without waiting for the result.
							linkListener.setLinkUserId(host.getId());
							Log.i("dddd", " >>: " + host.getId()+"  "+host.getRoomId());
							VideoChatApi.startPlayWithIds(host.getId(), host.getRoomId(), new ResultCallback() {
								@Override
								public void onError(String message) {
									Log.i("dddd", "startToPlay  >>: " + message);
									super.onError(message);
								}

								@Override
								public void onCancel(String message) {
									Log.i("dddd", "startToPlay  >>: " + message);
									super.onCancel(message);
								}
							});
							dismiss();
						}
					}
				});
				viewHolder.linkView.setClickable(clickable);
			}

			final ViewHolder viewHolder2 = viewHolder;
			Glide.with(context).load(headerUrl).asBitmap().centerCrop().into(new BitmapImageViewTarget(viewHolder.headerImage) {
				@Override
				protected void setResource(Bitmap bitmap) {

							RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory
									.create(context.getResources(), bitmap);
							roundedBitmapDrawable.setCircular(true);
							viewHolder2.headerImage
									.setImageDrawable(roundedBitmapDrawable);

				}
			});
			return convertView;
		}
	}

	private ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
	private ArrayList<Host> users = new ArrayList<Host>();
	private MemberAdapter memberAdapter;
	private MemberAdapter userAdapter;

	public LinkListPopup(Activity activity ,  LiveRoomController linkListener , Handler handler) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.linkListener = linkListener;
		this.handler =  handler ;
	}

	public void dismiss() {
		if (popup != null) {
			popup.dismiss();
		}
	}

	/**
	 * Creates the popup lazily. Since onDismiss clears `popup`, every show after a dismiss
	 * inflates a new view and fetches both lists again.
	 */
	public void show(View view) {
		if (popup == null) {
			createPopup();
		}
		// Anchored to the bottom of the window and raised 40dp above it.
		popup.showAtLocation(view, Gravity.BOTTOM, 0, ScreenUtil.dpToPx(activity, 40f) );
	}

	private void createPopup() {
		View rootView = inflater.inflate(R.layout.popupwindow_linklist, null);
		tabOne = (TextView) rootView.findViewById(R.id.tab_1);
		tabTwo = (TextView) rootView.findViewById(R.id.tab_2);
		listView = (ListView) rootView.findViewById(R.id.list);

		tabOne.setTextColor(activity.getResources().getColor(R.color.orange_1));
		memberAdapter = new MemberAdapter(activity,1);
		userAdapter = new MemberAdapter(activity,2);

		listView.setAdapter(memberAdapter);
		tabOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tabOne.setTextColor(activity.getResources().getColor(R.color.orange_1));
				tabTwo.setTextColor(activity.getResources().getColor(R.color.title_3c3c3c));
				listView.setAdapter(memberAdapter);
			}
		});

		tabTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tabOne.setTextColor(activity.getResources().getColor(R.color.title_3c3c3c));
				tabTwo.setTextColor(activity.getResources().getColor(R.color.orange_1));
				listView.setAdapter(userAdapter);
			}
		});
		tabTwo.setClickable(clickable);

		// Fixed size of 320dp x 360dp. On a 2.0 density screen that is 640 x 720 px.
		popup = new PopupWindow(rootView, ScreenUtil.dpToPx(activity, 320f), ScreenUtil.dpToPx(activity, 360f));
		popup.setFocusable(true);

		// Older Android versions only dismiss a PopupWindow on an outside touch when it has a
		// background. Alpha 230 of 255 makes it about 90% opaque.
		PaintDrawable paintDrawable = new PaintDrawable(Color.WHITE);
		paintDrawable.setCornerRadius(ScreenUtil.dpToPx(activity, 10f));
		paintDrawable.setAlpha(230);
		popup.setBackgroundDrawable(paintDrawable);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.AnimBottom);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dropping the reference makes the next show rebuild everything, including the
				// adapters.
				popup = null;
			}
		});
		loadLists();
	}

	/**
	 * The two requests run independently and may finish in either order. Each one updates only its
	 * own adapter.
	 */
	private void loadLists() {
		VideoChatApi.pullVideoChatList(new ResultCallback() {
			@Override
			public void onSuccess(String message) {
				super.onSuccess(message);
				Log.i("ddddd", " pullVideoChatList: "+ message.toString() );
				try {
					JSONObject response = new JSONObject(message);
					String code = response.optString("code");
					// A missing "data" array is treated as an empty list.
					JSONArray array = response.optJSONArray("data");
					String message2 = response.optString("message");
					String success = response.optString("success");
					// The same list object is handed to the adapter, so it is cleared in place
					// rather than replaced.
					members.clear();
					if(code!=null && code.equals("0") && array != null && array.length()>0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							MemberInfo member = new MemberInfo();

							member.avatarUrl = item.optString("bigPic");
							member.nickName = item.optString("nickName");
							member.realName = item.optString("realName");

							member.userCode = item.optString("userCode");
							member.userId = item.optString("userId");
							member.userName = item.optString("userName");
							members.add(member);
						}
					}

					memberAdapter.setData(members , null);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		VideoChatApi.getFollowedList(new ResultCallback() {
			@Override
			public void onSuccess(String message) {
				super.onSuccess(message);
				Log.i("ddddd", " getVideoChatFollowedList: "+ message.toString() );
				try {
					JSONObject response = new JSONObject(message);
					String code = response.optString("code");
					String message2 = response.optString("message");
					JSONArray array = response.optJSONArray("data");
					ArrayList<Host> list = new ArrayList<Host>();
					// A non-zero code or an empty array still replaces `users` with an empty list,
					// which empties the tab.
					if(code!=null && code.equals("0") && array != null && array.length()>0) {
						int total = array.length();
						for( int i=0;i<total;i++ ){
							Host itemInfo =new Host(array.getJSONObject( i ));
							// Only hosts with online status 1 are kept, and the signed-in user is
							// left out of their own list.
							if ( itemInfo.getOnlineStatus() == 1
									&& ! UserSession.getInstance().getUserId().equals( itemInfo.getId())) {
								list.add( itemInfo );
							}
						}
					}
					users.clear();
					users = list;
					Log.i("ddddd", " list: >>>  "+ users.toString() );
					if(users.size()==0){
					}
					userAdapter.setData( null , users);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Can be called before the popup exists. Only the stored flag is kept then, and it is applied
	 * when rows are bound.
	 */
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
		if(tabTwo!=null) {
			tabTwo.setClickable(clickable);
		}
	}

	private boolean clickable =true;
}
