package com.brabefen.mrstudio.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity.HostLiveActivity;
import com.brabefen.mrstudio.activity.LoginActivity;
import com.brabefen.mrstudio.adapter.GiftAdapter;
import com.brabefen.mrstudio.api.UserMoneyLoader;
import com.brabefen.mrstudio.api2.GiftListRequest;
import com.brabefen.mrstudio.api2.SendGift;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Gift;
import com.brabefen.mrstudio.model.Option;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.util.AmountFormatter;
import com.brabefen.framework.util.JsonUtils;
import com.brabefen.framework.util.Logger;
import com.tencent.TIMMessage;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.livesdk.ILVCustomCmd;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVText;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 礼物对话框
 * 
 */
public class GiftDialog extends Dialog {
	private static final String TAG = GiftDialog.class.getSimpleName();

	private Context context = null;
	private HostLiveActivity hostActivity;
	private GridView giftGrid = null;
	private TextView goldText = null;
	private Spinner countSpinner = null;
	private TextView sendButton = null;

	private GiftAdapter giftAdapter = null;

	private GiftListRequest giftListTask = null;
	private UserMoneyLoader balanceTask = null;
	private Program liveInfo;

	public GiftDialog(Context context,HostLiveActivity hostActivity,Program liveInfo) {
		super(context);
		this.context = context;
		this.hostActivity = hostActivity;
		this.liveInfo = liveInfo;
		initViews();
	}

	/**
	 * The adapter and balance task must be created before loadGifts and refreshBalance use them.
	 */
	private void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_live_gift);
		Window win = getWindow();
		win.setWindowAnimations(R.style.style_anim_translate_duration200);
		win.setBackgroundDrawableResource(android.R.color.transparent);

		WindowManager.LayoutParams params = win.getAttributes();
		params.gravity = Gravity.BOTTOM;
		// Zero dim leaves the content behind the dialog at full brightness.
		params.dimAmount = 0;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;

		giftGrid = (GridView) findViewById(R.id.gv_gift);
		goldText = (TextView) findViewById(R.id.tv_gold);
		countSpinner = (Spinner) findViewById(R.id.sp_count);
		sendButton = (TextView) findViewById(R.id.tv_send);

		initAdapter();
		bindSend();
		initBalanceTask();

		loadGifts();
		refreshBalance();
	}

	private void initAdapter() {
		giftAdapter = new GiftAdapter(context);
		giftGrid.setAdapter(giftAdapter);
	}

	private void bindSend() {
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-out users get the hook and then the login screen. The dialog stays open.
				if (User.getCurrent() == null) {
					onLoginRequired();
					Intent intent = new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				} else {
					Gift gift = giftAdapter.getSelected();
					if (gift == null) {
						ToastHelper.showMessage("请选择一个礼物");
					} else {
						// Spinner entries must be numeric strings; otherwise parseInt throws
						// NumberFormatException.
						int count = Integer.parseInt((String) countSpinner
								.getSelectedItem());
						sendGift(gift, count);
						// The dialog closes at once. The send result arrives later in onGiftSent.
						dismiss();
					}
				}
			}
		});
	}

	private void initBalanceTask() {
		balanceTask = new UserMoneyLoader(context) {
			@Override
			protected void onSuccess(JSONObject result, String info) {
				// A missing "money" field shows as "0".
				String money = JsonUtils.getString(result, "money", "0");
				goldText.setText(AmountFormatter.format(money));
			}
		};
	}

	private void sendGift(final Gift gift, final int count) {
		SendGift sendTask = new SendGift(gift, count, User.getCurrent()
				.getUserId(), LiveRoomState.getHostId(),liveInfo.getProgramId()) {
			@Override
			protected void onGiftSent(boolean result, String error) {
				try {
					// The result may arrive after the screen closed. A finishing activity gets no
					// toast or chat message. A failed cast is caught and only logged below.
					Activity activity = (Activity) context;
					if(activity==null || activity.isFinishing()){ 
						return;
					}
					if (!result) {
						ToastHelper.showMessage(error);
					} else {
						refreshBalance();
						User user = User.getCurrent();
						String userlv = ""+user.getLevel();
						
						// Payload with type "5". Level and count are stored as strings.
						JSONObject temp = new JSONObject();
						temp.put("type", "5");
						temp.put("nickName", UserSession.getInstance().getNickName());
						temp.put("userLevel", userlv);
						temp.put("userId", user.getUserId());
						temp.put("count", ""+count);
						temp.put("imageUrl", gift.getImageUrl());
						temp.put("giftName", gift.getName());
						temp.put("headerUrl", user.getHeaderUrl());
						temp.put("animationUrl", gift.getAnimationUrl());
						temp.put("giftId", gift.getId());
						final String data = temp.toString();

						ILVCustomCmd cmd = new ILVCustomCmd();
						// 礼物消息的自定义命令号
						cmd.setCmd(2301);
						// Sent as a group message to the room's group, so the whole room receives
						// it.
						cmd.setType(ILVText.ILVTextType.eGroupMsg); 
						cmd.setDestId(LiveRoomState.getChatRoomId());
						cmd.setParam(data);

						ILVLiveManager.getInstance().sendCustomCmd(cmd,new ILiveCallBack() {
									@Override
									public void onSuccess(Object result) {
										onMessageSent((TIMMessage) result);
									}

									// The local chat line is added only after the command is sent,
									// using the same payload. On error nothing is shown.
									public void onMessageSent(TIMMessage msg) {
										Option selected = new Option();
										selected.setKey(UserSession.getInstance().getNickName());
										selected.setLabel("赠送了" + count + "个" + gift.getName());
										selected.setValue(data);
										hostActivity.showGiftMessage(selected);
									}

									@Override
									public void onError(String module,int errCode, String errMsg) {
									}
								});

					}
						

				}catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}

			@Override
			protected void onError(String message) {
				ToastHelper.showMessage("发送礼物失败");
			}

			@Override
			protected void onLoginExpired() {
				BaseApplication.getInstance().logout();
			}
		};

		sendTask.execute();
	}

	private void loadGifts() {
		// Keeps at most one list request in flight. Both callbacks clear the field so a later call
		// can retry.
		if (giftListTask == null) {
			giftListTask = new GiftListRequest() {
				@Override
				protected void onGiftsLoaded(ArrayList<Gift> gifts) {
					giftListTask = null;
					giftAdapter.setGifts(gifts);
					giftAdapter.notifyDataSetChanged();
				}

				@Override
				protected void onStringResult(String error) {
					giftListTask = null;
				}
			};

			giftListTask.execute();
		}
	}

	private void refreshBalance() {
		User user = User.getCurrent();
		if (user != null) {
			balanceTask.fetchUserMoney(user.getUserId());
		}
	}

	/**
	 * 刷新账户余额
	 */
	public void refresh() {
		refreshBalance();
	}

	protected void onLoginRequired() {
	}

	@Override
	public void show() {
		super.show();
		// Reloads only when no gifts are held, for example after an earlier load failed.
		if (giftAdapter.getCount() == 0) {
			loadGifts();
		}
	}

	public void release() {
		if (giftListTask != null) {
			giftListTask.cancel();
			giftListTask = null;
		}
		balanceTask.cancel();
		giftAdapter.recycle();
	}
}
