/*
 * Runs one live-room screen for host and viewers: onCreate wires the video root view, beauty
 * sliders, four invite slots and dialogs; a host then joins the IM chat group, a viewer only after
 * a server privilege check and a paid-package check. Joining starts a 5-second heartbeat and
 * fetches the program, whose state decides whether to push the camera, play a virtual stream, join
 * the room or show the host-away screen. uiHandler messages switch the root view between one
 * full-screen picture and a 2x2 grid. Shared room and user state sits in static LiveRoomState and
 * UserSession, which onDestroy partly resets.
 */
package com.brabefen.mrstudio.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity2.ChatInputDialogFragment;
import com.brabefen.mrstudio.activity2.QuestWebFragment;
import com.brabefen.mrstudio.adapter.ChatMessageAdapter;
import com.brabefen.mrstudio.api.HttpRequest;
import com.brabefen.mrstudio.api.ProgramDetailRequest;
import com.brabefen.mrstudio.api.ProgramPackageRequest;
import com.brabefen.mrstudio.api.ProgramStoredCheckRequest;
import com.brabefen.mrstudio.api.StoreSendRequest;
import com.brabefen.mrstudio.api2.HostPrograms;
import com.brabefen.mrstudio.api2.MuteAll;
import com.brabefen.mrstudio.api2.RecordSharing;
import com.brabefen.mrstudio.api2.UnmuteAll;
import com.brabefen.mrstudio.ilive.VideoChatApi;
import com.brabefen.mrstudio.ilive.log.LiveLogger;
import com.brabefen.mrstudio.ilive.model.LiveMember;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.model.RoomEntry;
import com.brabefen.mrstudio.ilive.model.StateCallback;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.ilive.room.LiveHeartbeat;
import com.brabefen.mrstudio.ilive.room.LivePresenter;
import com.brabefen.mrstudio.ilive.room.LiveRoomCallback;
import com.brabefen.mrstudio.ilive.room.LiveRoomController;
import com.brabefen.mrstudio.ilive.room2.RoomListener;
import com.brabefen.mrstudio.livehost.LiveTopBar;
import com.brabefen.mrstudio.model.BossResult;
import com.brabefen.mrstudio.model.GiftPackage;
import com.brabefen.mrstudio.model.Option;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.AppJsonRequest;
import com.brabefen.framework.util.ScreenUtil;
import com.brabefen.mrstudio.util.NetworkUtils;
import com.brabefen.mrstudio.util.ResultCallback;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.widget.GiftDialog;
import com.brabefen.mrstudio.widget.GiftShowView;
import com.brabefen.mrstudio.widget.LinkListPopup;
import com.brabefen.mrstudio.widget.LinkMicPopup;
import com.brabefen.mrstudio.widget.LinkRequestPopup;
import com.brabefen.mrstudio.widget.MessageDialog;
import com.brabefen.mrstudio.widget.PackageDialog;
import com.brabefen.mrstudio.widget.RoleManagePopup;
import com.brabefen.mrstudio.widget.SingleChoiceDialog;
import com.brabefen.framework.util.DateParser;
import com.brabefen.framework.util.JsonUtils;
import com.brabefen.framework.util.ScreenUtil;
import com.brabefen.framework.util.StringUtils;
import com.brabefen.umeng.social.sdk.ShareHelper;
import com.kyleduo.switchbutton.SwitchButton;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILivePushOption;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.data.ILivePushRes;
import com.tencent.ilivesdk.data.ILivePushUrl;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;
import com.tencent.ilivesdk.view.BaseVideoView;
import com.tencent.liteav.beauty.TXCVideoPreprocessor;
import com.tencent.livesdk.ILVCustomCmd;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVText;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostLiveActivity extends TrackedActivity implements
		View.OnClickListener, LiveTopBar.HostListener, LiveRoomCallback, RoomListener {
	/**
	 * Returns the static instance that onCreate sets; nothing in this class clears it, so after
	 * onDestroy it still refers to the last activity created. onSubViewCreated uses it as the
	 * Context for dp conversions.
	 */
	public static HostLiveActivity getInstance() {
		return instance;
	}

	private static final String TAG = HostLiveActivity.class.getSimpleName();
	/**
	 * Request code for UploadProgramPosterActivity; onActivityResult reads the poster URL back
	 * under it. It shares the value 1 with EXIT_FORCE, but one is a request code and the other an
	 * exitMode value, and they are compared in different places, never against each other.
	 */
	private static final int REQUEST_POSTER = 0x001;
	/**
	 * Values for exitMode, which errorDialog's confirm button checks: EXIT_FORCE and
	 * EXIT_MEMBER_CHANGED finish the activity, EXIT_SUCCESS leaves it open.
	 */
	private static final int EXIT_FORCE = 0x001;
	private static final int EXIT_SUCCESS = 0x002;
	private static final int EXIT_MEMBER_CHANGED = 0x003;
	public static HostLiveActivity instance;
	/**
	 * Being static, it outlives a single activity instance: onPushResult sets it, onPushStopped
	 * clears it, and leaveRoom asks liveManager to stop pushing only while it is true.
	 */
	private static boolean isPushing = false;
	private QuestWebFragment fragment;

	private RelativeLayout fragmentContainer;
	private LinearLayout startLayout;
	private RelativeLayout contentLayout;
	private EditText titleEdit, summaryEdit;
	private TextView startButton;
	private TextView leaveText;
	/**
	 * LiveTopBar instance kept under this name; besides the top bar it hands out the share bitmap,
	 * receives the program and share notices, and is released in onDestroy.
	 */
	private LiveTopBar shareHelper = null;
	private ImageView askButton, shareButton, inputButton, giftButton,
			roleButton, favoriteButton, focusButton, cameraSwitchButton, audioBgView;
	private RelativeLayout linkMicButton;
	private TextView linkNumText;
	private ImageView banButton;
	private LinearLayout operateLayout;
	private RelativeLayout buttonBar;
	private ImageView rightButton;
	private LinearLayout operateBar;
	private ListView chatListView;
	private GiftShowView giftShowView;
	/**
	 * Codes that uiHandler understands; liveManager and the link popups are given uiHandler, so
	 * they can post these too. Each layout code first sets layoutFull and then calls
	 * rootView.layoutVideo(false).
	 */
	public static final int MSG_CHAT = 0x002;
	public static final int MSG_HIDE_CHAT = 0x003;
	public static final int MSG_ACCEPT_LINK = 0x004;
	public static final int MSG_UNLINK_LINK = 0x005;
	public static final int MSG_MEMBER_TO_HOST = 0x006;
	public static final int MSG_UP_MEMBER_VIDEO = 0x007;
	public static final int MSG_REFRESH_CLOSE_VIEW = 0x008;
	public static final int MSG_DOWN_MEMBER_VIDEO = 0x009;
	public static final int MSG_LAYOUT_RESET = 0x00A;
	public static final int MSG_LAYOUT_GRID = 0x00B;
	public static final int MSG_LAYOUT_EXTRA = 0x00C;
	public static final int MSG_REFRESH_VIEW = 0x00D;
	private SingleChoiceDialog filterDialog;
	private SingleChoiceDialog choiceDialog;
	/**
	 * Daemon timer carrying HeartbeatTask, started in onGroupJoined and cancelled in onDestroy.
	 */
	private Timer liveTimer;
	private Timer secondaryTimer;
	private HeartbeatTask heartbeatTask;
	private Program program;
	private LiveRoomController liveManager;
	/**
	 * True from the room-entry callback setUserState until setUserStateWithCallback or a
	 * successful host disconnect; leaveRoom uses it to choose between the full teardown and only
	 * clearing the video views.
	 */
	private boolean isSessionActive = false;
	private boolean isPrevSwipe = false;
	private LinkMicPopup linkInviteDialog;
	private LinkListPopup linkMicDialog;
	private boolean isLeaving = false;
	private boolean isGroupJoined = false;
	/**
	 * Guard that makes startLiveSession run its body once per activity; the landscape
	 * configuration change, the program fetch, the start button and onHostBack all call it, and
	 * every call after the first returns at once. onDestroy clears it.
	 */
	private boolean isSubViewReady = false;
	/**
	 * Set once a room has been entered; until then a fling on the main video does not fetch the
	 * room list for switching programs.
	 */
	private boolean canSwitchProgram = false;
	private TXCloudVideoView playerView = null;
	private TXLivePlayer player = null;
	private String streamUrl = null;
	/**
	 * True while a cross-room link is up. The slot close buttons and leaveRoom test it first: when
	 * set, they only unlink and reset the layout instead of removing a member or leaving.
	 */
	private boolean isLinked = false;
	private boolean isMemberToHost = false;
	private boolean isBanned = false;
	private boolean unusedFlag2 = false;
	private boolean unusedFlag = false;
	private int exitMode = 0;
	private TextView uploadText = null;
	/**
	 * Decides the grid cell sizes and whether portrait or landscape cover placeholders are used.
	 * Written by the text-state switch, the start button and, on every sub-view creation, by the
	 * real screen orientation, so the last writer wins.
	 */
	private boolean isPortrait = false;
	private ChatMessageAdapter messageAdapter = new ChatMessageAdapter();
	private StoreSendRequest storeSendTask;
	private ProgramStoredCheckRequest giftAdapterHolder;
	private PackageDialog verifyDialog;
	private MessageDialog tipDialog, errorDialog;
	private GiftDialog giftDialog;
	private ChatInputDialogFragment chatInputPresenter;
	private LinkRequestPopup linkRequestDialog;
	private MessageDialog replayDialog;
	private HostPrograms hostPrograms;
	private LivePresenter presenter;
	private ProgramDetailRequest programStatusTask = null;
	private SwitchButton textStateSwitch;
	private ImageView audioBgView0;
	private ImageView audioBgView1;
	private ImageView audioBgView2;
	private ImageView audioBgView3;
	private TextView inviteNameView0;
	private TextView inviteNameView1;
	private TextView inviteNameView2;
	private TextView inviteNameView3;
	private ImageView inviteCloseView0;
	private ImageView inviteCloseView1;
	private ImageView inviteCloseView2;
	private ImageView inviteCloseView3;
	private ImageView inviteBackView0;
	private ImageView inviteBackView1;
	private ImageView inviteBackView2;
	private ImageView inviteBackView3;
	private View inviteBgView0;
	private View inviteBgView1;
	private View inviteBgView2;
	private View inviteBgView3;
	private LinearLayout inviteViews;
	private ImageView inviteAvatarView0;
	private ImageView inviteAvatarView1;
	private ImageView inviteAvatarView2;
	private ImageView inviteAvatarView3;
	private LinearLayout layoutPanel1;
	private LinearLayout layoutPanel2;
	private LinearLayout layoutPanel3;
	private LinearLayout layoutPanel4;
	private TXCVideoPreprocessor videoPreprocessor;
	private LinearLayout beautySettingLayout;
	private SeekBar beautySeekBar;   //美颜
	private SeekBar whiteSeekBar;    //美白度
	private int beautyLevel;
	private int whiteLevel;
	private TextView beautyFinishText;
	private ImageView beautyButton;
	private HttpRequest userInfoTask;
	private int smallViewHeight;
	private int smallViewWidth;
	private String posterUrl;
	private String hostId;
	/**
	 * 1 blocks chat input for this user, so the input button shows a toast instead of opening; set
	 * by server code 12010 in verifyAccess and by the program's all-mute flag.
	 */
	private int muteState = 0;
	/**
	 * Set when the program's forbid type is nonzero; while true the ban button does not toggle
	 * muting.
	 */
	private boolean isChatMuted = false;
	/**
	 * Toggled by rightButton; onResume reapplies it so the operate bar and chat list come back as
	 * the user left them.
	 */
	private boolean isOperateVisible = true;
	private int unusedCount = 0;
	private int unusedIndex = 1;

	/**
	 * Packages returned by verifyHostPrivilege; handed to verifyDialog when the reminder dialog is
	 * confirmed.
	 */
	private List<GiftPackage> giftRecipients = new ArrayList<GiftPackage>();

	private boolean isFragmentShown = false;

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread constructing
	 * the activity, the main thread. It is passed to liveManager and the link popups, so their
	 * messages are handled here on the main thread.
	 */
	public Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_CHAT:
					// String concatenation turns a null obj into the text "null" instead of
					// throwing; the uid then clears its invite slot locally and goes out to the
					// group with command 2057.
					String uid = msg.obj + "";
					removeUser(uid);
					liveManager.sendGroupCmd(2057, uid);
					break;
				case MSG_HIDE_CHAT:
					hideChatFragment();
					break;
				// Link accepted: tag false marks the link button busy, which blocks new link
				// requests from the button and makes refreshLiveBackground keep the grid;
				// layoutFull false then lays out the 2x2 grid.
				case MSG_ACCEPT_LINK:
					Log.i("ddddd", "  handler >>> ACCEPT_LINK");
					isLinked = true;
					showLinkSuccess();
					linkMicButton.setTag(false);
					layoutFull = false;
					rootView.layoutVideo(false);
					break;
				// Reverse of the accept case: tag true frees the link button and layoutFull true
				// returns to the single full-screen view.
				case MSG_UNLINK_LINK:
					Log.i("ddddd", "  handler >>> UNLINK_LINK");
					isLinked = false;
					linkMicButton.setTag(true);
					hideInviteViews();
					layoutFull = true;
					rootView.layoutVideo(false);
					break;
				case MSG_MEMBER_TO_HOST:
					Log.i("ddddd", "  handler >>> MEMBER_TO_HOST");
					isMemberToHost = true;
					break;
				// Up and down member-video changes only redraw the slot overlays; the up case also
				// marks the link button busy.
				case MSG_UP_MEMBER_VIDEO:
					Log.i("ddddd", "  handler >>> UP_MEMBER_VIDEO");
					refreshLayoutAfterChange();
					linkMicButton.setTag(false);
					break;
				case MSG_REFRESH_CLOSE_VIEW:
					Log.i("ddddd", "  handler >>> REFLESH_CLOSE_VIEW");
					refreshLayoutOnClose();
					break;
				case MSG_DOWN_MEMBER_VIDEO:
					Log.i("ddddd", "  handler >>> DOWN_MEMBER_VIDEO");
					refreshLayoutAfterChange();
					break;
				case MSG_LAYOUT_RESET:
					layoutFull = true;
					rootView.layoutVideo(false);
					break;
				// Grid layout plus an overlay refresh, posted after room info arrives and after a
				// successful room link.
				case MSG_LAYOUT_GRID:
					Log.i("ddddd", " layout_grid  >>>>> ");
					layoutFull = false;
					rootView.layoutVideo(false);
					refreshLiveBackground();
					break;
				case MSG_REFRESH_VIEW:
					Log.i("ddddd", " REFLESH_VIEW  >>>>> ");
					refreshLiveBackground();
					break;
				default:
					break;
			}
			return false;
		}
	});
	private AVRootView rootView;

	/**
	 * Runs on the timer's own background thread, not the main thread, every 5 seconds after a 100
	 * ms delay. The host, found by comparing the session user id with LiveRoomState's host id,
	 * always reports status 1; everyone else reports their session id status. Each tick then
	 * reports member operation 1 through liveManager.
	 */
	private class HeartbeatTask extends TimerTask {

		@Override
		public void run() {
			if (!TextUtils.isEmpty(UserSession.getInstance().getUserId())
					&& UserSession.getInstance().getUserId().equals(LiveRoomState.getHostId())) {
				LiveHeartbeat.getInstance().sendHeartbeat(1);
			} else {
				LiveHeartbeat.getInstance().sendHeartbeat(UserSession.getInstance().getIdStatus());
			}
			liveManager.reportMemberOperation(1);
		}

	}

	/**
	 * Display size read once in onCreate; the landscape branches swap the two because they are not
	 * re-read when the orientation changes.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * True: view 0 fills the screen; false: views 0 to 3 form a 2x2 grid. The sub-view listener
	 * reads it, so every layout path sets it before calling rootView.layoutVideo.
	 */
	private boolean layoutFull = true;
	private HashMap<String, String> inviteStates = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		//设置使动不息屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_host_live);
		instance = this;
		uiHandler.removeMessages(MSG_UP_MEMBER_VIDEO);
		uiHandler.removeMessages(MSG_DOWN_MEMBER_VIDEO);
		uiHandler.removeMessages(MSG_REFRESH_CLOSE_VIEW);


		// Width and height in pixels of the default display at creation time; used for full-screen
		// positions and grid sizes.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();


		beautyButton = (ImageView) this.findViewById(R.id.vmember_beauty_btn);
		beautyButton.setOnClickListener(this);

		beautySettingLayout = (LinearLayout) this.findViewById(R.id.qav_beauty_setting);
		beautyFinishText = (TextView) this.findViewById(R.id.qav_beauty_setting_finish);
		beautyFinishText.setOnClickListener(this);


		beautySeekBar = (SeekBar) (SeekBar) this.findViewById(R.id.qav_beauty_progress);
		beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				LiveLogger.info("SeekBar", "onStopTrackingTouch");
				Toast.makeText(HostLiveActivity.this, "beauty " + beautyLevel + "%", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				LiveLogger.info("SeekBar", "onStartTrackingTouch");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.i(TAG, "onProgressChanged " + progress);
				beautyLevel = progress;
				// With filter beauty type 1 the preprocessor scale is 0 to 7 and integer division
				// rounds down: progress 50 gives 7*50/100 = 3. Otherwise the SDK beauty takes
				// beautyValue's float, so 50 gives 4.5. initBeautyFilter runs first so
				// videoPreprocessor exists before it is used.
				if (UserSession.getInstance().getBeautyType() == 1) { //开启滤镜之后，再设置美颜
					initBeautyFilter();
					videoPreprocessor.setBeautyLevel((int) (7 * progress / 100));
				} else {
					ILiveRoomManager.getInstance().enableBeauty(beautyValue(progress));
				}
			}
		});
		whiteSeekBar = (SeekBar) (SeekBar) this.findViewById(R.id.qav_white_progress);
		whiteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				LiveLogger.info("SeekBar", "onStopTrackingTouch");
				Toast.makeText(HostLiveActivity.this, "white " + whiteLevel + "%", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				LiveLogger.info("SeekBar", "onStartTrackingTouch");
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.i(TAG, "onProgressChanged " + progress);
				whiteLevel = progress;
				// Same split for whiteness on a 0 to 9 scale: progress 30 gives 9*30/100 = 270/100
				// = 2 for the preprocessor, or 2.7 for the SDK.
				if (UserSession.getInstance().getBeautyType() == 1) { //开启滤镜之后，再设置美白
					initBeautyFilter();
					videoPreprocessor.setWhitenessLevel((int) (9 * progress / 100));
				} else {
					ILiveRoomManager.getInstance().enableWhite(beautyValue(progress));
				}
			}
		});
		// The dialogs exist before any network reply can show them; tipDialog's confirm reaches
		// verifyDialog only when clicked, so their creation order here does not matter.
		this.initReminderDialog();
		this.initMemberDialog();
		this.initReplayDialog();
		this.initFilterDialog();

		Intent intent = getIntent();
		// The caller must pass the program under the key program; verifyAccess, startLiveSession
		// and many handlers dereference it, and initProgramSelect later replaces it with the
		// fetched copy.
		program = (Program) intent.getSerializableExtra("program");
		Log.i("ddddd", " mProgram >>> " + program);
		fragmentContainer = (RelativeLayout) this.findViewById(R.id.fragment_content);
		// The controller gets this activity as both context and callback target and then
		// uiHandler, so its room events arrive through the @Override callbacks below and its
		// layout requests as MSG_ codes.
		liveManager = new LiveRoomController(this, this);
		presenter = new LivePresenter(this);
		liveManager.setUiHandler(uiHandler);
		rootView = (AVRootView) findViewById(R.id.rpv_pusher);
		// The root view is registered with both managers before any room is entered so local and
		// remote pictures render into it; the local picture starts in the large area.
		ILVLiveManager.getInstance().setAvVideoView(rootView);
		ILiveRoomManager.getInstance().initAvRootView(rootView);
		rootView.setLocalFullScreen(true);//打开摄像头开始直播后，把本地的画面set到大画面区域，否则显示小画面区域
		rootView.setGravity(Gravity.LEFT);
		rootView.setSubMarginY(getResources().getDimensionPixelSize(R.dimen.small_area_margin_top));
		rootView.setSubMarginX(getResources().getDimensionPixelSize(R.dimen.small_area_marginright));
		rootView.setSubPadding(getResources().getDimensionPixelSize(R.dimen.small_area_marginbetween));
		rootView.setSubWidth(getResources().getDimensionPixelSize(R.dimen.small_area_width));
		rootView.setSubHeight(getResources().getDimensionPixelSize(R.dimen.small_area_height));

		// Called each time the root view creates its sub-views. Views 1 to 9 get rotation and a
		// tap listener that copies view 0's identifier into hostId, whichever view was tapped.
		// View 0 gets a fling listener for switching rooms.
		rootView.setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {
			@Override
			public void onSubViewCreated() {

				for (int i = 1; i < 10; i++) {
					final AVVideoView videoView = rootView.getViewByIndex(i);
					videoView.setRotate(true);
					videoView.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) {
							hostId = rootView.getViewByIndex(0).getIdentifier();
							return super.onSingleTapConfirmed(e);
						}
					});
				}


				rootView.getViewByIndex(0).setRotate(true);
				rootView.getViewByIndex(0).setGestureListener(new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
						if (UserSession.getInstance().getIdStatus() != 1) {
							// Only users whose status is not 1 switch rooms. A fling counts when
							// the finger travels more than 20 px vertically at over 10 px/s: from
							// y 500 up to 420 is 80 px upward, so isPrevSwipe becomes true; the
							// reverse direction sets it false. checkQuestionPending then fetches
							// the room list if a room has been entered.
							if (e1.getY() - e2.getY() > 20 && Math.abs(vY) > 10) {
								isPrevSwipe = true;
								checkQuestionPending();
							} else if (e2.getY() - e1.getY() > 20 && Math.abs(vY) > 10) {
								isPrevSwipe = false;
								checkQuestionPending();
							}
						}
						return false;
					}
				});

				// Grid cells fill the area below a 124 dp band. Portrait on a 1080x1920 screen at
				// density 3: 124 dp = 372 px, so each cell is 540 wide and (1920 - 372) / 2 = 774
				// high. Landscape uses the swapped stored size and halves the chat list width.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					//竖屏
					isPortrait = true;
					smallViewHeight = (screenHeight - ScreenUtil.dpToPx(HostLiveActivity.instance, 124)) / 2;
					smallViewWidth = screenWidth / 2;

				} else {
					//横屏
					isPortrait = false;
					chatListView.getLayoutParams().width = getWindowManager().getDefaultDisplay().getWidth() / 2;
					smallViewHeight = (screenWidth - ScreenUtil.dpToPx(HostLiveActivity.instance, 124)) / 2;
					smallViewWidth = (screenHeight - ScreenUtil.dpToPx(HostLiveActivity.instance, 12)) / 2;

				}
				// Full screen places view 0 over the whole display, swapping width and height in
				// landscape. The grid places four cells 88 dp from the top, each one pixel smaller
				// than its slot to leave a seam: with the numbers above, view 1 starts 540 px from
				// the left and views 2 and 3 start 774 px lower.
				if (layoutFull) {
					if (isPortrait) {
						Log.i("dddd", " onSubViewCreated >>>  " + isPortrait + "width " + screenWidth + " Height  " + screenHeight);
						rootView.getViewByIndex(0).setPosWidth(screenWidth);
						rootView.getViewByIndex(0).setPosHeight(screenHeight);
						rootView.getViewByIndex(0).setPosTop(0);
						rootView.getViewByIndex(0).setPosLeft(0);
					} else {
						Log.i("dddd", " onSubViewCreated >>>  " + isPortrait + "width " + screenWidth + " Height " + screenHeight);
						rootView.getViewByIndex(0).setPosWidth(screenHeight);
						rootView.getViewByIndex(0).setPosHeight(screenWidth);
						rootView.getViewByIndex(0).setPosTop(0);
						rootView.getViewByIndex(0).setPosLeft(0);
					}
				} else {

					Log.i("dddd", " onSubViewCreated >>>  " + isPortrait + "width " + smallViewWidth + " Height " + smallViewHeight);
					rootView.getViewByIndex(0).setPosWidth(smallViewWidth - 1);
					rootView.getViewByIndex(0).setPosHeight(smallViewHeight - 1);
					rootView.getViewByIndex(0).setPosTop(ScreenUtil.dpToPx(HostLiveActivity.instance, 88));
					rootView.getViewByIndex(0).setPosLeft(0);

					rootView.getViewByIndex(1).setPosWidth(smallViewWidth - 1);
					rootView.getViewByIndex(1).setPosHeight(smallViewHeight - 1);
					rootView.getViewByIndex(1).setPosTop(ScreenUtil.dpToPx(HostLiveActivity.instance, 88));
					rootView.getViewByIndex(1).setPosLeft(smallViewWidth);

					rootView.getViewByIndex(2).setPosWidth(smallViewWidth - 1);
					rootView.getViewByIndex(2).setPosHeight(smallViewHeight - 1);
					rootView.getViewByIndex(2).setPosTop(ScreenUtil.dpToPx(HostLiveActivity.instance, 88) + smallViewHeight);
					rootView.getViewByIndex(2).setPosLeft(0);

					rootView.getViewByIndex(3).setPosWidth(smallViewWidth - 1);
					rootView.getViewByIndex(3).setPosHeight(smallViewHeight - 1);
					rootView.getViewByIndex(3).setPosTop(ScreenUtil.dpToPx(HostLiveActivity.instance, 88) + smallViewHeight);
					rootView.getViewByIndex(3).setPosLeft(smallViewWidth);


				}
			}
		});

		// The dialog receives the program object the intent carried; assigning a new object to the
		// program field later does not change the reference it already holds.
		giftDialog = new GiftDialog(this, this,
				this.program);
		chatInputPresenter = new ChatInputDialogFragment();
		// initPlayer only prepares the RTMP player and stops any playback; nothing plays until
		// startPlayback runs for a virtual program.
		initPlayer();
		cameraSwitchButton = (ImageView) findViewById(R.id.iv_camera_switch);
		textStateSwitch = (SwitchButton) findViewById(R.id.sb_text_state);
		// The switch records the chosen orientation, checked meaning portrait. It starts
		// unchecked, so a host who never touches it goes live in landscape.
		textStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					textStateSwitch.setBackColorRes(R.color.green);
					isPortrait = true;
				} else {
					textStateSwitch.setBackColorRes(R.color.gray);
					isPortrait = false;
				}
			}
		});
		textStateSwitch.setChecked(false);
		leaveText = (TextView) findViewById(R.id.tv_host_leave);
		shareButton = (ImageView) findViewById(R.id.iv_share);
		inputButton = (ImageView) findViewById(R.id.iv_input_text);
		giftButton = (ImageView) findViewById(R.id.iv_gift);
		roleButton = (ImageView) findViewById(R.id.iv_role);
		askButton = (ImageView) findViewById(R.id.iv_ask);
		favoriteButton = (ImageView) findViewById(R.id.iv_favorite);
		focusButton = (ImageView) findViewById(R.id.iv_focus);
		linkMicButton = (RelativeLayout) findViewById(R.id.iv_linkmic);
		buttonBar = (RelativeLayout) findViewById(R.id.button_bar);
		rightButton = (ImageView) this.findViewById(R.id.iv_rightButton);
		operateBar = (LinearLayout) this.findViewById(R.id.ly_operate);
		linkNumText = (TextView) this.findViewById(R.id.link_num);
		banButton = (ImageView) this.findViewById(R.id.iv_ban);

		// Logged-out users go to login. Muted users (muteState 1) get a toast and nothing opens.
		// An already-added dialog is dismissed before showing again so it reopens. The operate bar
		// hides while typing; onHostChanged restores it.
		inputButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (User.getCurrent() == null) {
					Intent intent = new Intent(HostLiveActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					if (muteState == 1) {
						ToastHelper.showMessage("您没有发言权限！");
						return;
					}
					if (!chatInputPresenter.isAdded()) {
						chatInputPresenter.show(getSupportFragmentManager(), "chat");
					} else {
						chatInputPresenter.dismiss();
						chatInputPresenter.show(getSupportFragmentManager(), "chat");
					}
					operateLayout.setVisibility(View.GONE);
				}
			}
		});

		giftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				giftDialog.show();

			}
		});
		roleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RoleManagePopup popup = new RoleManagePopup(HostLiveActivity.this);
				popup.show(cameraSwitchButton);
			}
		});

		// Toggles the whole-room mute through the server, unless the program's forbid type already
		// blocks chat.
		banButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!isChatMuted) {
					isBanned = !isBanned;
					setMuteMode(isBanned);
				} else {
					ToastHelper.showMessage("");
				}
			}
		});
		// Tag false means a link is already up, so the click only shows a toast. A user who is not
		// the room host gets the member invite popup, built once and refreshed with the room each
		// time; its member list feeds showInviteList. The host gets the link request list, which
		// also clears the pending-count badge and closes any open single request popup.
		linkMicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (User.getCurrent() != null) {

					Log.i("ddddd", " iv_linkmic: " + linkMicButton.getTag());
					if (linkMicButton.getTag() != null && linkMicButton.getTag().equals(false)) {
						Toast.makeText(HostLiveActivity.this, "", Toast.LENGTH_SHORT).show();
					} else if (UserSession.getInstance().getUserId() == null
							|| !UserSession.getInstance().getUserId().equals(LiveRoomState.getHostId())) {
						if (linkInviteDialog == null) {
							linkInviteDialog = new LinkMicPopup(HostLiveActivity.this, uiHandler, new LinkMicPopup.MembersCallback() {
								@Override
								public void onMembersLoaded(ArrayList<LinkMicPopup.ListMember> waitingMembers) {
									showInviteList(waitingMembers);
								}
							});

						}
						linkInviteDialog.setRoomInfo(program);
						linkInviteDialog.show(buttonBar);
					} else {
						if (linkMicDialog == null) {
							linkMicDialog = new LinkListPopup(HostLiveActivity.this, liveManager, uiHandler);
						}
						linkMicDialog.show(buttonBar);
						linkNumText.setVisibility(View.GONE);
						linkNumText.setText("");
						if (linkRequestDialog != null) {
							linkRequestDialog.dismissPopup();
						}
					}
				} else {
					Intent intent = new Intent(HostLiveActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		// Hides or shows the operate bar and chat list together and swaps the background and arrow
		// icon to match; onResume reapplies the same state.
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOperateVisible) {
					isOperateVisible = false;
					operateBar.setVisibility(View.INVISIBLE);
					chatListView.setVisibility(View.GONE);
					buttonBar.setBackgroundColor(getResources().getColor(R.color.translucent));
					rightButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_up));
				} else {
					isOperateVisible = true;
					operateBar.setVisibility(View.VISIBLE);
					chatListView.setVisibility(View.VISIBLE);
					buttonBar.setBackgroundColor(getResources().getColor(R.color.translucent_));
					rightButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_hide));
				}
			}
		});

		// The question page opens as an overlay fragment only for logged-in users.
		askButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (User.getCurrent() != null) {
					showChatFragment();
				} else {

					Intent intent = new Intent(HostLiveActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		inviteViews = (LinearLayout) findViewById(R.id.invite_views);
		inviteNameView0 = (TextView) findViewById(R.id.invite_view0);
		inviteNameView1 = (TextView) findViewById(R.id.invite_view1);
		inviteNameView2 = (TextView) findViewById(R.id.invite_view2);
		inviteNameView3 = (TextView) findViewById(R.id.invite_view3);
		audioBgView0 = (ImageView) findViewById(R.id.layout_audio_bg_view0);
		audioBgView1 = (ImageView) findViewById(R.id.layout_audio_bg_view1);
		audioBgView2 = (ImageView) findViewById(R.id.layout_audio_bg_view2);
		audioBgView3 = (ImageView) findViewById(R.id.layout_audio_bg_view3);
		inviteCloseView0 = (ImageView) findViewById(R.id.invite_view0_close);
		inviteCloseView1 = (ImageView) findViewById(R.id.invite_view1_close);
		inviteCloseView2 = (ImageView) findViewById(R.id.invite_view2_close);
		inviteCloseView3 = (ImageView) findViewById(R.id.invite_view3_close);
		inviteAvatarView0 = (ImageView) findViewById(R.id.invite_view0_img);
		inviteAvatarView1 = (ImageView) findViewById(R.id.invite_view1_img);
		inviteAvatarView2 = (ImageView) findViewById(R.id.invite_view2_img);
		inviteAvatarView3 = (ImageView) findViewById(R.id.invite_view3_img);
		inviteBackView0 = (ImageView) findViewById(R.id.invite_view0_back);
		inviteBackView1 = (ImageView) findViewById(R.id.invite_view1_back);
		inviteBackView2 = (ImageView) findViewById(R.id.invite_view2_back);
		inviteBackView3 = (ImageView) findViewById(R.id.invite_view3_back);
		inviteBgView0 = findViewById(R.id.invite_view0_bg);
		inviteBgView1 = findViewById(R.id.invite_view1_bg);
		inviteBgView2 = findViewById(R.id.invite_view2_bg);
		inviteBgView3 = findViewById(R.id.invite_view3_bg);

		// All four invite slots start hidden; showInviteItem and refreshLiveBackground reveal
		// them.
		hideInviteViews();

		// Close on slot 0. During a cross-room link it tears the whole link down and returns to
		// full screen. Otherwise, when view 0 holds a user, it clears that user's invite slot,
		// then onUserLeft either drops the user (host) or tells the host and stops the own video
		// (member), and the link button is freed.
		inviteCloseView0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("dddd", " >>>> invite_view0_close: " + isLinked + " " + rootView.getViewByIndex(0).getIdentifier());
				if (isLinked) {
					isLinked = false;
					linkMicButton.setTag(true);
					liveManager.unlink();
					hideInviteViews();
					if (uiHandler != null) {
						uiHandler.sendEmptyMessage(MSG_LAYOUT_RESET);
					}
				} else {
					String uid = rootView.getViewByIndex(0).getIdentifier();
					if (uid != null && !TextUtils.isEmpty(uid)) {
						removeUser(uid);
						onUserLeft(uid);
						linkMicButton.setTag(true);
					}
				}
			}
		});
		// Same handling as slot 0, for view 1.
		inviteCloseView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("dddd", " >>>> invite_view1_close: " + rootView.getViewByIndex(1).getIdentifier());
				if (isLinked) {
					isLinked = false;
					linkMicButton.setTag(true);
					liveManager.unlink();
					hideInviteViews();
					if (uiHandler != null) {
						uiHandler.sendEmptyMessage(MSG_LAYOUT_RESET);
					}
				} else {
					String uid = rootView.getViewByIndex(1).getIdentifier();
					if (uid != null && !TextUtils.isEmpty(uid)) {
						removeUser(uid);
						onUserLeft(uid);
						linkMicButton.setTag(true);
					} else {
						removeUser(uid);
					}
				}
			}
		});

		// Same handling as slot 0, for view 2.
		inviteCloseView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("dddd", " >>>> invite_view2_close: " + rootView.getViewByIndex(2).getIdentifier());
				if (isLinked) {
					isLinked = false;
					linkMicButton.setTag(true);
					liveManager.unlink();
					hideInviteViews();
					if (uiHandler != null) {
						uiHandler.sendEmptyMessage(MSG_LAYOUT_RESET);
					}
				} else {
					String uid = rootView.getViewByIndex(2).getIdentifier();
					if (uid != null && !TextUtils.isEmpty(uid)) {
						removeUser(uid);
						onUserLeft(uid);
						linkMicButton.setTag(true);
					}
				}
			}
		});
		// Same handling as slot 0, for view 3.
		inviteCloseView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.i("dddd", " >>>> invite_view3_close: " + rootView.getViewByIndex(3).getIdentifier());
				if (isLinked) {
					isLinked = false;
					linkMicButton.setTag(true);
					liveManager.unlink();
					hideInviteViews();
					if (uiHandler != null) {
						uiHandler.sendEmptyMessage(MSG_LAYOUT_RESET);
					}
				} else {
					String uid = rootView.getViewByIndex(3).getIdentifier();
					if (uid != null && !TextUtils.isEmpty(uid)) {
						removeUser(uid);
						onUserLeft(uid);
						linkMicButton.setTag(true);
					}
				}
			}
		});

		contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
		Point localPoint = ScreenUtil.getScreenSize(this);
		// The chat area takes a third of the screen height: 1920 px gives 1920 * 2 / 6 = 640 px.
		contentLayout.getLayoutParams().height = localPoint.y * 2 / 6;
		chatListView = (ListView) this.findViewById(R.id.lv_chat);
		giftShowView = (GiftShowView) findViewById(R.id.gsv_gift);
		audioBgView = (ImageView) findViewById(R.id.layout_audio_bg);
		audioBgView.setVisibility(View.VISIBLE);
		startLayout = (LinearLayout) this.findViewById(R.id.ll_start);
		operateLayout = (LinearLayout) this.findViewById(R.id.ly_operate);
		titleEdit = (EditText) findViewById(R.id.et_title);
		summaryEdit = (EditText) findViewById(R.id.et_summary);
		uploadText = (TextView) findViewById(R.id.tv_upload);
		startButton = (TextView) findViewById(R.id.tv_start);
		shareHelper = new LiveTopBar(this);
		shareHelper.setListener(this);
		shareHelper.init();
		// Reads LiveRoomState's host id as it stands at creation; the program fetch may change it
		// later without re-running this.
		updateButtonVisibility();
		initSwitchCamera();
		initShareButton();
		initChatAdapter();
		initUploadPoster();
		initStartButton();
		initExitDialog();

		// Session status 1 takes the host path straight into the chat group with host controls
		// shown; any other status must pass verifyAccess first and gets the ask button.
		if (UserSession.getInstance().getIdStatus() == 1) {
			Log.i("ddddd", "  init:  HOST");
			joinGroupChat();
			askButton.setVisibility(View.GONE);
			cameraSwitchButton.setVisibility(View.VISIBLE);
			roleButton.setVisibility(View.VISIBLE);
			banButton.setVisibility(View.VISIBLE);
		} else {
			verifyAccess();
			buttonBar.setVisibility(View.VISIBLE);
			askButton.setVisibility(View.VISIBLE);
		}

		reserved1();
		reserved2();
		reserved3();
		if (!UserSession.getInstance().isCreateRoom() && !TextUtils.isEmpty(UserSession.getInstance().getToken())) {
		}


		// hostId starts as the room host and is overwritten by taps on sub-views and by room
		// switches.
		hostId = LiveRoomState.getHostId();
	}

	/**
	 * Adds a fresh QuestWebFragment each time and makes the container catch touches.
	 * commitAllowingStateLoss lets the transaction go through even after the activity state is
	 * saved. isFragmentShown lets back press close the overlay before leaving the room.
	 */
	private void showChatFragment() {
		isFragmentShown = true;
		fragment = QuestWebFragment.newInstance(true);
		fragmentContainer.setVisibility(View.VISIBLE);
		fragmentContainer.setClickable(true);
		FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.fragment_content, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Removes the fragment added last and disables the container; it expects showChatFragment to
	 * have run first, since fragment is used as it stands.
	 */
	private void hideChatFragment() {
		isFragmentShown = false;
		getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		fragment = null;
		fragmentContainer.setClickable(false);
		fragmentContainer.setVisibility(View.GONE);
	}

	/**
	 * Shows the invite panel and places only the first waiting member; a null list changes nothing
	 * and an empty list only reveals the empty panel.
	 */
	private void showInviteList(ArrayList<LinkMicPopup.ListMember> waitingMembers) {
		if (waitingMembers != null) {

			inviteViews.setVisibility(View.VISIBLE);


			Log.i("ddddd", " setWaitInvite  >> " + waitingMembers.toString());

			if (waitingMembers.size() >= 1) {
				LinkMicPopup.ListMember member = waitingMembers.get(0);

				Log.i("ddddd", " setWaitInvite >>>  1  " + member.toString());
				showInviteItem(member);
			}
		}
	}

	/**
	 * Puts the member into the first slot whose video view has no user identifier yet, checking 0,
	 * 1, 2, 3 in order, and tags the slot's name view with the user code so removeUser can find it
	 * later. If all four views are taken, nothing is shown. The avatar loads as a bitmap through
	 * Glide.
	 */
	public void showInviteItem(LinkMicPopup.ListMember member) {
		Log.i("dddd", " rpv_pusher 0 " + rootView.getViewByIndex(0).getIdentifier());
		if (rootView.getViewByIndex(0).getIdentifier() == null || TextUtils.isEmpty(rootView
				.getViewByIndex(0)
				.getIdentifier())) {
			inviteNameView0.setVisibility(View.VISIBLE);
			inviteBgView0.setVisibility(View.VISIBLE);
			inviteBackView0.setVisibility(View.INVISIBLE);
			inviteCloseView0.setVisibility(View.VISIBLE);
			inviteAvatarView0.setVisibility(View.VISIBLE);
			inviteNameView0.setTag(member.userCode);
			Glide.with(this)
					.load(member.avatarUrl).asBitmap()
					.into(inviteAvatarView0);

		} else {

			Log.i("dddd", " rpv_pusher 1 " + rootView.getViewByIndex(1).getIdentifier());
			if (rootView.getViewByIndex(1).getIdentifier() == null || TextUtils.isEmpty(rootView
					.getViewByIndex(1)
					.getIdentifier())) {
				inviteNameView1.setVisibility(View.VISIBLE);
				inviteBgView1.setVisibility(View.VISIBLE);
				inviteBackView1.setVisibility(View.INVISIBLE);
				inviteCloseView1.setVisibility(View.VISIBLE);
				inviteAvatarView1.setVisibility(View.VISIBLE);
				inviteNameView1.setTag(member.userCode);
				Glide.with(this)
						.load(member.avatarUrl).asBitmap()
						.into(inviteAvatarView1);

			} else {

				Log.i("dddd", " rpv_pusher 2 " + rootView.getViewByIndex(2).getIdentifier());
				if (rootView.getViewByIndex(2).getIdentifier() == null || TextUtils.isEmpty(rootView
						.getViewByIndex(2)
						.getIdentifier())) {
					inviteNameView2.setVisibility(View.VISIBLE);
					inviteBgView2.setVisibility(View.VISIBLE);
					inviteBackView2.setVisibility(View.INVISIBLE);
					inviteCloseView2.setVisibility(View.VISIBLE);
					inviteAvatarView2.setVisibility(View.VISIBLE);
					inviteNameView2.setTag(member.userCode);
					Glide.with(this)
							.load(member.avatarUrl).asBitmap()
							.into(inviteAvatarView2);

				} else {

					Log.i("dddd", " rpv_pusher 3 " + rootView.getViewByIndex(3).getIdentifier());
					if (rootView.getViewByIndex(3).getIdentifier() == null || TextUtils.isEmpty(rootView
							.getViewByIndex(3)
							.getIdentifier())) {
						inviteNameView3.setVisibility(View.VISIBLE);
						inviteBgView3.setVisibility(View.VISIBLE);
						inviteBackView3.setVisibility(View.INVISIBLE);
						inviteCloseView3.setVisibility(View.VISIBLE);
						inviteAvatarView3.setVisibility(View.VISIBLE);
						inviteNameView3.setTag(member.userCode);
						Glide.with(this)
								.load(member.avatarUrl).asBitmap()
								.into(inviteAvatarView3);

					}
				}
			}
		}

	}


	/**
	 * Player cache time adjusts itself between 1 and 5 seconds.
	 */
	private void initPlayer() {
		playerView = (TXCloudVideoView) findViewById(R.id.my_video);
		player = new TXLivePlayer(getApplicationContext());
		player.setPlayerView(playerView);
		TXLivePlayConfig playConfig = new TXLivePlayConfig();
		playConfig.setAutoAdjustCacheTime(true);
		playConfig.setMinAutoAdjustCacheTime(1);
		playConfig.setMaxAutoAdjustCacheTime(5);
		player.setConfig(playConfig);
		startPlayer(true, true);
	}

	/**
	 * Stops whatever plays and sets hardware decoding; it does not start playback.
	 */
	private void startPlayer(boolean enableHardwareDecode, boolean bAsyncStop) {
		stopPlayer(bAsyncStop);
		player.enableHardwareDecode(enableHardwareDecode);
	}

	private void stopPlayer(boolean bAsyncStop) {
		player.stopPlay(bAsyncStop);
	}

	private void reserved4() {

	}

	private void reserved5() {

	}

	private void reserved6() {

	}

	private void reserved3() {

	}

	private void reserved1() {

	}

	private void reserved2() {

	}

	/**
	 * Turning to landscape hides the start form, and if the host is online (status 1) and this
	 * user did not create the room, the session starts; isSubViewReady keeps this from starting it
	 * twice.
	 */
	@Override
	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);

		if (paramConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			startLayout.setVisibility(View.GONE);
			if (program != null && Integer.valueOf(program.getHostOnlineStatus()).intValue() == 1
					&& !UserSession.getInstance().isCreateRoom()) {
				startLiveSession();
			}
		}
	}

	// 校验当前用户进入直播间的权限
	private void verifyAccess() {
		// The server answers with a numeric code in a string: 0 joins the chat group; 12010 joins
		// with chat muted; 14009 switches to the paid-package check; 2 and 12001 toast and finish;
		// 99003 does nothing; every other code finishes with a blacklist toast. A failed request
		// is ignored, leaving the user outside the group.
		Map<String, String> params = new HashMap<>();
		params.put("programId", program.getProgramId());
		NetworkUtils.addToQueue(new AppJsonRequest(
				"http://media.example:8989/live/verifyUserPrivilege",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject rootJson) {
						try {
							switch (Integer.valueOf(rootJson.getString("code"))) {
								case 0: {
									joinGroupChat();
									break;
								}
								case 2: {
									ToastHelper.showMessage("");
									finish();
									break;
								}
								case 12001: {
									ToastHelper.showMessage("");
									finish();
									break;
								}
								case 12010: {
									muteState = 1;
									ToastHelper.showMessage("");
									joinGroupChat();
									break;
								}
								case 14009: {
									verifyHostPrivilege(UserSession.getInstance().getUserId(), program.getProgramId());
									break;
								}
								case 99003: {
									break;
								}
								default: {
									ToastHelper.showMessage("你已被列入房间黑名单");
									finish();
									break;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}, params), "verifyAccess");
	}

	/**
	 * Applies to join the chat group named in LiveRoomState. Success and the error codes 10025 and
	 * 6013 both continue to onGroupJoined; any other error leaves the user outside the group with
	 * no message.
	 */
	private void joinGroupChat() {


		Log.i("dddddd", " joinGroupchat " +
				"    HostID： " + LiveRoomState.getHostId()

				+ "   RoomId： " + LiveRoomState.getRoomNum()
				+ "  ChatRoomId：" + LiveRoomState.getChatRoomId());
		TIMGroupManager.getInstance().applyJoinGroup(LiveRoomState.getChatRoomId()
				, "请求加入聊天室" + LiveRoomState.getChatRoomId()
				, new TIMCallBack() {
					@Override
					public void onError(int i, String s) {
						Log.i("dddddd", " joinGroupchat onError " + i + "  " + s);
						if (i == 10025 || i == 6013) {
							onGroupJoined();
						}
					}

					@Override
					public void onSuccess() {
						Log.i("dddddd", " joinGroupchat onSuccess");
						onGroupJoined();
					}
				});
	}

	/**
	 * Runs once the chat group is joined: shows the operate bar, starts the heartbeat 100 ms later
	 * and every 5000 ms after, binds the group to the room manager, announces the user with group
	 * command 1, posts the local intro lines and then fetches the program, which decides what the
	 * screen shows.
	 */
	private void onGroupJoined() {

		isGroupJoined = true;
		operateLayout.setVisibility(View.VISIBLE);
		liveTimer = new Timer(true);
		heartbeatTask = new HeartbeatTask();
		liveTimer.schedule(heartbeatTask, 100, 5000);
		ILiveRoomManager.getInstance().bindIMGroupId(LiveRoomState.getChatRoomId());
		liveManager.sendGroupCmd(1, "");
		sendInitMessages();
		initProgramSelect();

	}

	/**
	 * Fetches the program named by LiveRoomState's program id. On success it replaces the program
	 * field, pushes host id, room number and program id into LiveRoomState, records history, fills
	 * the form and top bar, and reads the mute flags. Then, for users who did not create the room,
	 * it branches on host online status 1: online starts the session and picks orientation,
	 * offline shows the away screen and offers replay.
	 */
	private void initProgramSelect() {
		programStatusTask = new ProgramDetailRequest(getApplicationContext()) {
			@Override
			protected void onSuccess(Program program, String message) {
				HostLiveActivity.this.program = program;
				Log.i("dddd", " initProgramSelectOneTask  mProgram >>> " + String.valueOf(HostLiveActivity.this.program));
				LiveRoomState.setHostId(program.getHostId());
				LiveRoomState.setRoomNum(program.getLiveRoomId());


				LiveRoomState.setProgramId(program.getProgramId());


				saveProgramHistory();
				titleEdit.setText(HostLiveActivity.this.program.getProgramName());
				summaryEdit.setText(HostLiveActivity.this.program.getSummary());

				shareHelper.setProgram(HostLiveActivity.this.program);
				String programCode = HostLiveActivity.this.program.getProgramId();
				shareHelper.setProgramCode(programCode);
				// All-mute 1 both blocks this user's chat input and posts a notice in the chat
				// list; the ban icon follows the same flag.
				muteState = HostLiveActivity.this.program.getAllShutUp();
				if (muteState == 1) {
					Option option = new Option();
					option.setKey("");
					option.setLabel("主播已开启禁言模式！");
					addChatMessage(option);
				}
				if (HostLiveActivity.this.program.getForbidenType() == 0) {
					isChatMuted = false;
				} else {
					isChatMuted = true;
				}

				if (HostLiveActivity.this.program.getAllShutUp().intValue() == 0) {
					isBanned = false;
					banButton.setImageResource(R.drawable.ban);
				} else {
					isBanned = true;
					banButton.setImageResource(R.drawable.cancelban);
				}

				posterUrl = HostLiveActivity.this.program.getCoverUrl();
				// The cover loads as a GIF with the audio background as placeholder, error and
				// fallback image, so a missing URL still shows the default art.
				Glide.with(HostLiveActivity.this)
						.load(posterUrl).asGif()
						.placeholder(R.drawable.audio_bg)
						.error(R.drawable.audio_bg)
						.fallback(R.drawable.audio_bg)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(audioBgView);
				// Audio programs keep the cover visible behind the stream; video programs hide it.
				if (Integer.valueOf(program.getHostOnlineStatus()).intValue() == 1 && !UserSession.getInstance().isCreateRoom()) {
					if (HostLiveActivity.this.program.getIsAudio() == 1) {
						audioBgView.setVisibility(View.VISIBLE);
					} else {
						audioBgView.setVisibility(View.GONE);
					}

					contentLayout.setVisibility(View.VISIBLE);
					startLiveSession();
					// Display mode 0 forces landscape and sizes view 0 to the swapped stored
					// screen size, mode 1 forces portrait with the stored size; other values keep
					// the current orientation.
					if (program.getDisplayMode() == 0 && !UserSession.getInstance().isCreateRoom()) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						Log.i("dddd", "onSubViewCreated  >>>  " + layoutFull);

						rootView.getViewByIndex(0).setPosWidth(screenHeight);
						rootView.getViewByIndex(0).setPosHeight(screenWidth);
						rootView.getViewByIndex(0).setPosTop(0);
						rootView.getViewByIndex(0).setPosLeft(0);
					} else if (program.getDisplayMode() == 1 && !UserSession.getInstance().isCreateRoom()) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						Log.i("dddd", "onSubViewCreated  >>>  " + layoutFull);

						rootView.getViewByIndex(0).setPosWidth(screenWidth);
						rootView.getViewByIndex(0).setPosHeight(screenHeight);
						rootView.getViewByIndex(0).setPosTop(0);
						rootView.getViewByIndex(0).setPosLeft(0);
					}

				}
				// Host offline: pause background, hidden buttons, no user views, and the replay
				// dialog, whose confirm runs the HostPrograms request built just before it.
				if (Integer.valueOf(program.getHostOnlineStatus()).intValue() != 1 && !UserSession.getInstance().isCreateRoom()) {
					leaveText.setVisibility(View.VISIBLE);
					buttonBar.setVisibility(View.INVISIBLE);
					rootView.clearUserView();
					rootView.setBackground(R.drawable.bg_live_pause);
					audioBgView.setVisibility(View.GONE);
					initProgramDetailRequest();
					if (replayDialog != null) {
						replayDialog.show();
					}
				}

			}

			@Override
			protected void onError(int code, String error) {
				Log.i("ddddd", "  initProgramSelectOneTask " + code + "  " + error);
			}
		};
		programStatusTask.fetch(LiveRoomState.getProgramId());
	}

	/**
	 * Paid-package dialog: cancelling leaves the room, paying joins the chat group.
	 */
	private void initMemberDialog() {
		verifyDialog = new PackageDialog(this) {
			@Override
			protected void onCancel() {
				finish();
			}

			@Override
			protected void onPaid() {
				ToastHelper.showMessage("");
				joinGroupChat();
			}
		};
		verifyDialog.setRequestCode(2);
	}

	/**
	 * Reminder shown when no package is paid: confirming hands the package list to verifyDialog,
	 * dismissing leaves the room.
	 */
	private void initReminderDialog() {
		tipDialog = new MessageDialog(this) {
			@Override
			protected void onConfirm() {
				verifyDialog.setPackages(giftRecipients);
			}

			@Override
			protected void onDismissed() {
				finish();
			}
		};
		tipDialog.setTitle(R.string.kindly_reminder);
		tipDialog.setMessageText("打个赏吧，我要买个好点的话筒！");
	}

	/**
	 * Fetches the room's packages for this user. Any paid package joins the chat group at once:
	 * for [unpaid, paid] the loop stops at the second. An empty list has nothing paid and shows
	 * the reminder; a null list or an error shows errorDialog, whose dismissal finishes the
	 * activity.
	 */
	private void verifyHostPrivilege(String uid, String programId) {
		ProgramPackageRequest task = new ProgramPackageRequest(this) {
			@Override
			protected void onSuccess(List<GiftPackage> packages, String message) {
				giftRecipients = packages;
				if (packages != null) {
					boolean paid = false;
					Iterator<GiftPackage> iterator = packages.iterator();
					while (iterator.hasNext()) {
						if (iterator.next().isPaid()) {
							paid = true;
							break;
						}
					}
					if (paid) {
						joinGroupChat();
					} else {
						tipDialog.show();
					}
				} else {
					errorDialog.setMessageText("");
					errorDialog.show();
				}
			}

			@Override
			protected void onError(int code, String message) {
				errorDialog.setMessageText("");
				errorDialog.show();
			}
		};
		verifyDialog.setUser(User.getCurrent());
		task.fetch(uid, programId);
	}

	/**
	 * Opens the poster upload screen with the current program; the new URL comes back through
	 * onActivityResult under REQUEST_POSTER.
	 */
	private void initUploadPoster() {
		uploadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View event) {
				if (program != null) {
					Intent intent = new Intent(HostLiveActivity.this, UploadProgramPosterActivity.class);
					intent.putExtra("program", program);
					startActivityForResult(intent, REQUEST_POSTER);
				}
			}
		});
	}

	/**
	 * Room switching by fling only works after a room has been entered; the list reply lands in
	 * onRoomListResult.
	 */
	private void checkQuestionPending() {
		if (canSwitchProgram) {
			presenter.fetchRoomList();
		}
	}

	/**
	 * Picks the neighbour of the current room. The loop steps curPos one past the matching room,
	 * or ends at rooms.size() when none matches. A downward fling takes curPos, an upward one
	 * curPos - 2, and adding the size before the modulo wraps -1. With 5 rooms and the current one
	 * at index 0: down gives 1, up gives (5 - 1) % 5 = 4; at index 4, down gives 5 % 5 = 0.
	 */
	@Override
	public void onRoomListResult(LiveHeartbeat.Result result, ArrayList<RoomEntry> rooms) {
		if (result.getCode() != 0) {
			Toast.makeText(this, "error" + result.getCode() + " info " + result.getMessage(), Toast.LENGTH_SHORT).show();
		} else if (rooms != null && rooms.size() != 0) {
			int curPos;
			for (curPos = 0; curPos < rooms.size(); curPos++) {
				RoomEntry entry = rooms.get(curPos);
				if (entry.getInfo().getRoomNum() == LiveRoomState.getRoomNum()) {
					curPos++;
					break;
				}
			}
			int nextPos = isPrevSwipe ? curPos - 2 : curPos;
			RoomEntry nextEntry = rooms.get((rooms.size() + nextPos) % rooms.size());
			if (nextEntry == null) {
				canSwitchProgram = true;
				return;
			}

			// Switching always enters as a viewer, status 0 and not the creator, with host name
			// and avatar blanked; the views are cleared before liveManager switches rooms.
			UserSession.getInstance().setIdStatus(0);
			UserSession.getInstance().setCreateRoom(false);
			LiveRoomState.setHostId(nextEntry.getHostId());
			LiveRoomState.setHostName("");
			LiveRoomState.setHostAvatar("");

			LiveRoomState.setRoomNum(nextEntry.getInfo().getRoomNum());
			LiveRoomState.setMembers(nextEntry.getInfo().getMemberSize());
			LiveRoomState.setAdmires(nextEntry.getInfo().getThumbUp());
			hostId = LiveRoomState.getHostId();
			clearUserViews();
			liveManager.switchRoom();
		}
	}


	/**
	 * Stores the last title and summary in the hostLogin preferences; commit writes synchronously.
	 */
	public void saveLiveTitle(String title, String summary) {

		SharedPreferences preferences = getSharedPreferences("hostLogin", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("livetitle", title);
		editor.putString("livesummary", summary);
		editor.commit();
	}

	/**
	 * Creates a new live session from the form; an empty title or summary stops with a toast.
	 * Marking the session as room creator before startLiveSession sends it down the camera-push
	 * path, and an unchecked orientation switch requests landscape first.
	 */
	private void initStartButton() {
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (program != null) {
					String title = titleEdit.getText().toString();
					if (StringUtils.isEmpty(title)) {
						ToastHelper.showMessage("");
						return;
					}
					String summary = summaryEdit.getText()
							.toString();
					if (StringUtils.isEmpty(summary)) {
						ToastHelper.showMessage("");
						return;
					}
					program.setProgramName(title);
					program.setSummary(summary);

					Date date = new Date();
					// The program runs for 30 days from now: 30L * 86400000L = 2,592,000,000 ms,
					// which needs long arithmetic because it exceeds the int maximum
					// 2,147,483,647.
					Date future = new Date(
							System.currentTimeMillis() + 30L * 86400000L);
					program.setStartTime(DateParser.format(date,
							"yyyy-MM-dd HH:mm:ss"));
					program.setEndTime(DateParser.format(future,
							"yyyy-MM-dd HH:mm:ss"));
					UserSession.getInstance().setCreateRoom(true);
					LiveRoomState.setTitle(title);
					LiveRoomState.setSummary(summary);
					startLayout.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					audioBgView.setVisibility(View.GONE);
					buttonBar.setVisibility(View.VISIBLE);
					saveLiveTitle(title, summary);
					isPortrait = textStateSwitch.isChecked();
					if (!isPortrait) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					startLiveSession();
				}
			}
		});
	}

	/**
	 * Finishing happens both on confirm, for forced and member-changed exits, and on any
	 * dismissal.
	 */
	private void initExitDialog() {
		errorDialog = new MessageDialog(this) {
			@Override
			protected void onConfirm() {
				if (exitMode != EXIT_SUCCESS) {
					if (exitMode == EXIT_FORCE) {
						finish();
					} else if (exitMode == EXIT_MEMBER_CHANGED) {
						finish();
					}
				}
			}

			@Override
			protected void onDismissed() {
				finish();
			}
		};
		errorDialog.setPositiveText("");
	}

	/**
	 * Controls depend on whether the session user is LiveRoomState's host: the host loses the gift
	 * button and gets beauty, anyone else loses the start form, camera switch, beauty, role and
	 * ban buttons.
	 */
	private void updateButtonVisibility() {
		if (UserSession.getInstance().getUserId() != null
				&& UserSession.getInstance().getUserId().equals(LiveRoomState.getHostId())) {
			giftButton.setVisibility(View.GONE);
			beautyButton.setVisibility(View.VISIBLE);
		} else {
			startLayout.setVisibility(View.GONE);
			cameraSwitchButton.setVisibility(View.GONE);
			beautyButton.setVisibility(View.GONE);
			roleButton.setVisibility(View.GONE);
			banButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the current user in memberList and adjusts buttons by role: 0 hides camera, role
	 * and ban; 1 hides gifts; 3 shows role and ban but hides the camera switch; other roles change
	 * nothing. The loop stops at the first match; a user not in the list leaves the buttons as
	 * they were.
	 */
	private void applyMemberState() {
		int count = memberList.size();
		for (int i = 0; i < count; i++) {
			LiveMember member = memberList.get(i);
			if (UserSession.getInstance().getUserId() != null
					&& UserSession.getInstance().getUserId().equals(member.getUid())) {
				int state = member.getRole();
				member.getRole();
				switch (state) {
					case 0:
						cameraSwitchButton.setVisibility(View.GONE);
						roleButton.setVisibility(View.GONE);
						banButton.setVisibility(View.GONE);
						break;
					case 1:
						giftButton.setVisibility(View.GONE);
						break;
					case 3:
						cameraSwitchButton.setVisibility(View.GONE);
						roleButton.setVisibility(View.VISIBLE);
						banButton.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
				break;
			}
		}
	}


	/**
	 * Builds the share: title is host name, a dash and program name; the summary depends on type
	 * 2; the image is the top bar's bitmap when it has one, else the cover URL or a default. The
	 * link carries the program id, the segment after the last dot of the app code and the user id.
	 * A completed share is recorded on the server and reported to the top bar.
	 */
	private void initShareButton() {
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (program != null) {
					String title = program.getHostName() + "-"
							+ program.getProgramName();
					String summary = program.getType() == 2 ? getString(R.string.live_mr_progress)
							: getString(R.string.the_radio_share);
					String imageUrl = program.getCoverUrl();
					if (StringUtils
							.isEmpty(imageUrl)) {
						imageUrl = "http://assets.example:8080/images/ic_header.png";
					}
					String packageCode = "com.example.studio".substring("com.example.studio".lastIndexOf(".") + 1,
							"com.example.studio".length());
					String shareUrl = "http://media.example/Share?pid=" + program.getProgramId() + ""
							+ packageCode + "&uid=" + UserSession.getInstance().getUserId() + "";
					ShareHelper helper = new ShareHelper(HostLiveActivity.this, shareUrl);
					helper.setTitle(title);
					helper.setContent(summary);
					Bitmap bitmap = shareHelper.getShareBitmap();
					if (bitmap == null) {
						helper.setImageUrl(imageUrl);
					} else {
						helper.setImage(bitmap);
					}
					helper.setShareListener(new UMShareListener() {
						@Override
						public void onStart(SHARE_MEDIA media) {
						}

						@Override
						public void onResult(SHARE_MEDIA media) {
							Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
							new RecordSharing(null, program.getProgramId()).execute();
							shareHelper.onShared();
						}

						@Override
						public void onError(SHARE_MEDIA media, Throwable throwable) {
							Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCancel(SHARE_MEDIA media) {
							Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
						}
					});
					helper.share();
				}
			}
		});
	}

	/**
	 * Binds the single adapter; addChatMessage and showGiftMessage append to it.
	 */
	private void initChatAdapter() {
		messageAdapter.setOwnerId("");
		chatListView.setAdapter(messageAdapter);
	}

	/**
	 * Starts the session once, choosing one of three paths: the room creator shows the root view
	 * and turns the camera on; a virtual program (isVirtual "1") plays its RTMP address through
	 * the player; any other viewer shows the root view and joins the room through liveManager.
	 */
	private void startLiveSession() {
		Log.i("ddddd", " isVirtual:  " + program.getIsVirtual());
		if (!isSubViewReady) {
			isSubViewReady = true;
			if (UserSession.getInstance().isCreateRoom()) {
				Log.i("++++++++++++++++", "---------------------------------");
				Log.i("++++++++++++++++", "---------------------------------");
				Log.i("++++++++++++++++", "---------------------------------");
				Log.i("++++++++++++++++", "---------------------------------");
				Log.i("++++++++++++++++", "---------------------------------");
				playerView.setVisibility(View.GONE);
				rootView.setVisibility(View.VISIBLE);
				if (program.getIsAudio() == 1) {
					liveManager.setCameraOnState(true);
				} else {
					liveManager.setCameraOnState(true);
				}
			} else if (program.getIsVirtual().equals("1")) {
				Log.i("++++++++++++++++", "+++++++++++++++++++++++++++++++++");
				Log.i("++++++++++++++++", "+++++++++++++++++++++++++++++++++");
				Log.i("++++++++++++++++", "+++++++++++++++++++++++++++++++++");
				Log.i("++++++++++++++++", "+++++++++++++++++++++++++++++++++");
				Log.i("++++++++++++++++", "+++++++++++++++++++++++++++++++++");
				startPlayback();
			} else {
				playerView.setVisibility(View.GONE);
				rootView.setVisibility(View.VISIBLE);
				liveManager.joinRoom();
			}
		}
	}

	/**
	 * Virtual programs are plain playback, so the link button is hidden; render mode 1, rotation 0
	 * and play type 0 go straight to the player with the program's RTMP address.
	 */
	private void startPlayback() {
		playerView.setVisibility(View.VISIBLE);
		linkMicButton.setVisibility(View.GONE);
		player.setRenderMode(1);

		player.setRenderRotation(0);
		player.setPlayListener(new ITXLivePlayListener() {
			@Override
			public void onPlayEvent(int i, Bundle bundle) {

			}

			@Override
			public void onNetStatus(Bundle bundle) {

			}
		});
		player.startPlay(program.getPlayUrlRtmp(), 0);

	}

	/**
	 * Flips between camera 0 and 1: 1 - 0 = 1 and 1 - 1 = 0.
	 */
	private void initSwitchCamera() {
		cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ILiveRoomManager.getInstance().switchCamera(1 - ILiveRoomManager.getInstance().getCurCameraId());
			}
		});
	}

	@Override
	protected void onRefresh() {

	}

	/**
	 * Resumes the SDK and root view, repaints the root black and restores the operate bar state
	 * chosen with rightButton.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ILiveRoomManager.getInstance().onResume();
		rootView.onResume();
		rootView.setBackgroundColor(getResources().getColor(R.color.black));
		if (isOperateVisible) {
			operateBar.setVisibility(View.VISIBLE);
			chatListView.setVisibility(View.VISIBLE);
			rightButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_hide));
		} else {
			operateBar.setVisibility(View.INVISIBLE);
			chatListView.setVisibility(View.GONE);
			rightButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_up));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ILiveRoomManager.getInstance().onPause();
	}


	private int getProgramType() {
		String mediaUrl = program.getResourceUrl();
		if (mediaUrl == null || !mediaUrl.endsWith("")) {
			if (mediaUrl == null || !mediaUrl.endsWith("")) {
				return 4;
			} else {
				return 2;
			}
		} else {
			return 3;
		}
	}

	/**
	 * Stops the heartbeat and player, then resets the shared LiveRoomState (no members, host id
	 * "-1", room -1, empty program id) so a later screen does not see this room, and releases the
	 * controller.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		shareHelper.release();
		isSubViewReady = false;
		if (liveTimer != null) {
			liveTimer.cancel();
			liveTimer = null;
		}
		stopPlayer(true);
		playerView.onDestroy();
		LiveRoomState.setMembers(0);
		LiveRoomState.setAdmires(0);
		LiveRoomState.setRequestCount(0);
		LiveRoomState.setProgramId("");
		LiveRoomState.setHostId("-1");

		LiveRoomState.setRoomNum(-1);
		liveManager.release();
	}

	@Override
	public void finishAndUnregister() {
		super.finish();
	}

	/**
	 * Request codes 10103 and 10104 are forwarded to the share SDK's result handler. A returned
	 * poster URL updates both the program and LiveRoomState; the result intent must carry
	 * posterUrl.
	 */
	@Override
	protected void onActivityResult(int request, int result, Intent dataIntent) {
		if (request == 10103
				|| request == 10104) {
			UMShareAPI.get(this).onActivityResult(request, result, dataIntent);
		}
		if (result == RESULT_OK) {
			switch (request) {
				case REQUEST_POSTER:
					String metaData = dataIntent.getStringExtra("posterUrl");
					program.setCoverUrl(metaData);
					LiveRoomState.setCoverUrl(metaData);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Back first closes the question overlay; only when none is shown does it go through
	 * leaveRoom.
	 */
	@Override
	public void onBackPressed() {
		if (isFragmentShown) {
			hideChatFragment();
		} else {
			isLeaving = false;
			leaveRoom();
		}
	}

	/**
	 * Leaving takes steps in order. During a cross-room link the first call only unlinks and
	 * resets the layout, and the user stays. Otherwise it quits the chat group; with an active
	 * session the host sends group command 2305, leaves and stops pushing, unlinks rooms, drops
	 * every other user, disconnects on the server and finishes, while a member sends command 1797
	 * to the host, disconnects and leaves. Without an active session it only clears views and
	 * finishes.
	 */
	public void leaveRoom() {
		if (isLinked) {
			isLinked = false;
			linkMicButton.setTag(true);
			hideInviteViews();
			liveManager.unlink();
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(MSG_LAYOUT_RESET);
			}
		} else {

			TIMGroupManager.getInstance().quitGroup(LiveRoomState.getChatRoomId(), new TIMCallBack() {
				@Override
				public void onError(int i, String s) {
				}

				@Override
				public void onSuccess() {
					ToastHelper.showMessage("");
				}
			});
			if (isSessionActive) {

				if (UserSession.getInstance().getIdStatus() == 1) {

					ILVCustomCmd cmd1 = new ILVCustomCmd();
					cmd1.setCmd(2305);
					cmd1.setType(ILVText.ILVTextType.eGroupMsg);
					ILVLiveManager.getInstance().sendCustomCmd(cmd1, new ILiveCallBack() {
						@Override
						public void onSuccess(Object o) {

						}

						@Override
						public void onError(String s, int i, String s1) {

						}
					});

					if (liveManager != null) {
						stopLiveSession();
						if (isPushing) {
							liveManager.stopPush();
						}
					}
					if (ILVLiveManager.getInstance() != null) {
						ILVLiveManager.getInstance().unlinkRoom(null);
					}

					// Checks views 0 to 2 (i < 3) and, for each held by another user, clears the
					// slot, runs onUserLeft and sends that user command 1797 directly.
					for (int i = 0; i < 3; i++) {
						if (rootView.getViewByIndex(i).getIdentifier() != null && !UserSession.getInstance().getUserId().equals(rootView
								.getViewByIndex(i)
								.getIdentifier())) {
							String uid = rootView.getViewByIndex(i).getIdentifier();
							if (uid != null && !TextUtils.isEmpty(uid)) {
								removeUser(uid);
								onUserLeft(uid);
								linkMicButton.setTag(true);

								ILVCustomCmd cmd2 = new ILVCustomCmd();
								cmd2.setCmd(1797);
								cmd2.setType(ILVText.ILVTextType.eC2CMsg);
								cmd2.setDestId("" + uid);
								cmd2.setParam("");

								ILVLiveManager.getInstance().sendCustomCmd(cmd2, new ILiveCallBack() {
									@Override
									public void onSuccess(Object o) {
									}

									@Override
									public void onError(String s, int i, String s1) {
									}
								});
							} else {
								removeUser(uid);
							}
						}
					}

					// isSessionActive turns false only when the server answers code "0"; finish
					// follows right after without waiting for the reply.
					VideoChatApi.disconnectChat(new ResultCallback() {
						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							try {
								JSONObject rootJson = new JSONObject(response);
								String code = rootJson.getString("code");
								if (code.equals("0")) {
									isSessionActive = false;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

					linkMicButton.setTag(true);
				} else {

					ILVCustomCmd cmd2 = new ILVCustomCmd();
					cmd2.setCmd(1797);
					cmd2.setType(ILVText.ILVTextType.eC2CMsg);
					cmd2.setDestId("" + LiveRoomState.getHostId());
					cmd2.setParam("");
					ILVLiveManager.getInstance().sendCustomCmd(cmd2, new ILiveCallBack() {
						@Override
						public void onSuccess(Object o) {

						}

						@Override
						public void onError(String s, int i, String s1) {

						}
					});

					VideoChatApi.disconnectChat(new ResultCallback() {
						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);

						}
					});
					stopLiveSession();
					linkMicButton.setTag(true);
				}


				linkMicButton.setTag(true);
				finish();

			} else {
				clearUserViews();

				finish();
			}

		}


	}

	private void stopLiveSession() {
		if (liveManager != null) {
			liveManager.leaveRoom();
		}
	}

	private void clearUserViews() {
		rootView.clearUserView();
	}

	/**
	 * The push channel name is the app name followed by the user id, encoded as RTMP; the outcome
	 * arrives in onPushResult.
	 */
	private void startPushStream() {
		ILivePushOption option = new ILivePushOption();
		option.channelName(this.getResources()
				.getString(R.string.app_name) + UserSession.getInstance().getUserId());
		option.encode(ILivePushOption.Encode.RTMP);
		liveManager.startPush(option);
	}


	/**
	 * Called when room entry completes. setProgress fires the slider listeners when the value
	 * changes, so beauty 50 and whiteness 30 are applied at once (filter levels 3 and 2, or SDK
	 * values 4.5 and 2.7) before the SDK beauty and whiteness are set to 0 further down. The cover
	 * loads with portrait or landscape placeholders by isPortrait.
	 */
	@Override
	public void setUserState(int userId, boolean isJoin) {
		beautySeekBar.setProgress(50);
		whiteSeekBar.setProgress(30);
		if (isPortrait) {
			Glide.with(this)
					.load(program.getCoverUrl()).asGif()
					.placeholder(R.drawable.audio_bg)
					.error(R.drawable.audio_bg)
					.fallback(R.drawable.audio_bg)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(audioBgView);
		} else {
			Glide.with(this)
					.load(program.getCoverUrl()).asGif()
					.placeholder(R.drawable.audio_bg_h)
					.error(R.drawable.audio_bg_h)
					.fallback(R.drawable.audio_bg_h)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(audioBgView);
		}

		startLayout.setVisibility(View.GONE);
		rootView.setBackgroundColor(getResources().getColor(R.color.black));
		rootView.getViewByIndex(0).setRotate(true);
		rootView.getViewByIndex(0)
				.setDiffDirectionRenderMode(BaseVideoView.BaseRenderMode.BLACK_TO_FILL);
		Log.i("dddd", " enterRoomComplete... ");
		// Only the room creator pushes, 1.5 s after entry, through a Handler on the current
		// thread.
		if (UserSession.getInstance().isCreateRoom()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startPushStream();
				}
			}, 1500);

		}
		liveManager.setNickName(UserSession.getInstance().getNickName());
		ILiveRoomManager.getInstance().enableBeauty(0);
		ILiveRoomManager.getInstance().enableWhite(0);
		rootView.getViewByIndex(0).setVisibility(View.VISIBLE);
		// From here the session counts as active and fling room switching is allowed.
		isSessionActive = true;
		isLeaving = true;
		canSwitchProgram = true;
		// On a join the filter is attached. userId 1 posts the start-video line, registers an
		// audio data callback of type 6 that returns 0, stores living = true in the data
		// preferences, resets to full screen and schedules a slot refresh after 1 s. Other ids
		// turn the mic off, reset the layout, announce group command 1 and schedule the same
		// refresh.
		if (isJoin) {

			initBeautyFilter();
			if (userId == 1) {
				sendStartVideoMessage();
				ILiveSDK.getInstance().getAvAudioCtrl().registAudioDataCallbackWithByteBuffer(6, new AVAudioCtrl.RegistAudioDataCompleteCallbackWithByteBuffer() {
					@Override
					public int onComplete(AVAudioCtrl.AudioFrameWithByteBuffer audioFrameWithByteBuffer, int i) {
						return 0;
					}
				});
				SharedPreferences sharedPref = getSharedPreferences("data", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("living", true);
				editor.apply();
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(MSG_LAYOUT_RESET);
				}
				Log.i("dddd", " REFLESH_CLOSE_VIEW 1");
				uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_CLOSE_VIEW, 1000);
			} else {
				setMicOn(false);
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(MSG_LAYOUT_RESET);
				}
				liveManager.sendGroupCmd(1, "");
				Log.i("dddd", " REFLESH_CLOSE_VIEW 2");
				uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_CLOSE_VIEW, 1000);
			}

		}

	}

	/**
	 * Local chat line only; addChatMessage adds it to the adapter and sends nothing to the group.
	 */
	private void sendStartVideoMessage() {
		Option option = new Option();
		option.setKey("");
		option.setLabel("开启视频直播");
		addChatMessage(option);
	}

	/**
	 * Three local system lines appear when the group is joined: init, join and the content rules
	 * notice; none is sent to other users.
	 */
	private void sendInitMessages() {
		Option option = new Option();
		option.setLabel(getString(R.string.group_init_progress));
		option.setKey("");
		addChatMessage(option);
		Option option2 = new Option();
		option2.setLabel(getString(R.string.group_join_progress));
		option2.setKey("");
		addChatMessage(option2);
		Option option3 = new Option();
		option3.setLabel("我们提倡绿色直播,封面和直播内容含吸烟,低俗,引诱,暴露等都将会封停账号,网警24小时在线巡查哦!");
		option3.setKey("");
		addChatMessage(option3);

	}

	/**
	 * Called when the room is exited: reports member status with 2, marks the session inactive and
	 * finishes; the host also stores living = false. Afterwards the preview listener is detached
	 * before the filter is released, so no frame reaches a released preprocessor, and the IM group
	 * is unbound.
	 */
	@Override
	public void setUserStateWithCallback(int identifier, boolean auth,
	                                     StateCallback callback) {
		liveManager.reportMember(UserSession.getInstance().getIdStatus(), 2);
		isSessionActive = false;
		if (UserSession.getInstance().getIdStatus() == 1) {
			if (getBaseContext() != null) {
				SharedPreferences sharedPref = getSharedPreferences("data", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("living", false);
				editor.apply();
				finish();
			}

		} else {
			clearUserViews();
			finish();
		}
		if (videoPreprocessor != null) {
			LiveLogger.info(TAG, "FILTER->destory");
			ILiveSDK.getInstance().getAvVideoCtrl().setAfterPreviewListener(null);

			videoPreprocessor.release();
			videoPreprocessor = null;
		}
		linkMicButton.setTag(true);
		ILiveRoomManager.getInstance().unBindIMGroupId();
	}

	@Override
	public void onLiveEvent() {

	}

	/**
	 * Appends, refreshes and scrolls to the newest entry: after the first message getCount() is 1,
	 * so position 0 is selected.
	 */
	@Override
	public void addChatMessage(Option option) {
		messageAdapter.addMessage(option);
		messageAdapter.notifyDataSetChanged();
		chatListView.setSelection(messageAdapter.getCount() - 1);
	}

	@Override
	public void showOperateLayout() {

		operateLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds the gift to the chat list like any message, then reads headerUrl, nickName, imageUrl,
	 * giftName and count from its extra JSON, each null when missing, and animates it in
	 * giftShowView.
	 */
	@Override
	public void showGiftMessage(Option option) {
		messageAdapter.addMessage(option);
		messageAdapter.notifyDataSetChanged();
		chatListView.setSelection(messageAdapter.getCount() - 1);

		JSONObject o = ChatMessageAdapter.parseExtra(option);

		String headerUrl = JsonUtils.getString(o, "headerUrl", (String) null);
		String nickName = JsonUtils.getString(o, "nickName", (String) null);
		String giftUrl = JsonUtils.getString(o, "imageUrl", (String) null);
		String giftName = JsonUtils.getString(o, "giftName", (String) null);
		String num = JsonUtils.getString(o, "count", (String) null);
		giftShowView.addGift(headerUrl, nickName, giftUrl,
				giftName, num);
	}

	@Override
	public void onRoomEvent() {

	}

	@Override
	public void setMicOn(boolean state) {
	}

	/**
	 * Non-empty room info rebuilds the slot overlays. For the host, each occupied view shows a
	 * close button unless it is the host's own picture, and a refresh follows after 1 s; other
	 * users refresh at once. The grid layout message comes last in both cases.
	 */
	@Override
	public void onRoomInfo(String rootJson) {
		if (!TextUtils.isEmpty(rootJson)) {

			inviteViews.setVisibility(View.VISIBLE);
			hideInviteViews();

			if (UserSession.getInstance().getIdStatus() == 1) {
				if (rootView.getViewByIndex(0).getIdentifier() != null) {
					if (rootView.getViewByIndex(0).getIdentifier().equals(UserSession.getInstance().getUserId())) {
						inviteCloseView0.setVisibility(View.INVISIBLE);
					} else {
						inviteCloseView0.setVisibility(View.VISIBLE);
					}
				}


				if (rootView.getViewByIndex(1).getIdentifier() != null) {
					if (rootView.getViewByIndex(1).getIdentifier().equals(UserSession.getInstance().getUserId())) {
						inviteCloseView1.setVisibility(View.INVISIBLE);
					} else {
						inviteCloseView1.setVisibility(View.VISIBLE);
					}
				}


				if (rootView.getViewByIndex(2).getIdentifier() != null) {
					if (rootView.getViewByIndex(2).getIdentifier().equals(UserSession.getInstance().getUserId())) {
						inviteCloseView2.setVisibility(View.INVISIBLE);
					} else {
						inviteCloseView2.setVisibility(View.VISIBLE);
					}
				}


				if (rootView.getViewByIndex(3).getIdentifier() != null) {
					if (rootView.getViewByIndex(3).getIdentifier().equals(UserSession.getInstance().getUserId())) {
						inviteCloseView3.setVisibility(View.INVISIBLE);
					} else {
						inviteCloseView3.setVisibility(View.VISIBLE);
					}
				}

				Log.i("dddd", " REFLESH_CLOSE_VIEW 3");
				uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_CLOSE_VIEW, 1000);
			} else {
				Log.i("dddd", "");
				refreshLayoutAfterChange();

			}

			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(MSG_LAYOUT_GRID);
			}

		}
	}

	/**
	 * Clears whichever of slots 1 to 3 is tagged with this uid; slot 0 is not searched, and a uid
	 * matching no slot changes nothing but still schedules the 1 s refresh.
	 */
	@Override
	public void removeUser(String uid) {
		Log.i("dddd", inviteNameView1.getTag() + " " + uid);

		if ((inviteNameView1 != null && inviteNameView1.getTag() != null && inviteNameView1.getTag().equals(uid))) {
			inviteBgView1.setVisibility(View.GONE);
			inviteAvatarView1.setVisibility(View.GONE);
			inviteCloseView1.setVisibility(View.GONE);
			inviteBackView1.setVisibility(View.GONE);
			inviteNameView1.setVisibility(View.GONE);
			inviteNameView1.setTag(null);
			inviteStates.put("1", null);
		}
		if ((inviteNameView2 != null && inviteNameView2.getTag() != null && inviteNameView2.getTag().equals(uid))) {
			inviteBgView2.setVisibility(View.GONE);
			inviteAvatarView2.setVisibility(View.GONE);
			inviteCloseView2.setVisibility(View.GONE);
			inviteBackView2.setVisibility(View.GONE);
			inviteNameView2.setVisibility(View.GONE);
			inviteNameView2.setTag(null);
			inviteStates.put("2", null);

		}
		if ((inviteNameView3 != null && inviteNameView3.getTag() != null && inviteNameView3.getTag().equals(uid))) {
			inviteBgView3.setVisibility(View.GONE);
			inviteAvatarView3.setVisibility(View.GONE);
			inviteCloseView3.setVisibility(View.GONE);
			inviteBackView3.setVisibility(View.GONE);
			inviteNameView3.setVisibility(View.GONE);
			inviteNameView3.setTag(null);

			inviteStates.put("3", null);
		}
		Log.i("dddd", " REFLESH_CLOSE_VIEW 4");
		uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_CLOSE_VIEW, 1000);
	}

	/**
	 * The host removes the user for everyone with group command 2050 and closes the view; a member
	 * instead sends command 1797 to the host, takes its own video down and turns the mic off.
	 */
	@Override
	public void onUserLeft(String userId) {


		if (UserSession.getInstance().getIdStatus() == 1) {
			liveManager.sendGroupCmd(2050, userId);
			rootView.closeUserView(userId, 1, true);
			Log.i("dddd", " REFLESH_CLOSE_VIEW 5");
			uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_CLOSE_VIEW, 1000);
		} else {
			ILVCustomCmd cmd2 = new ILVCustomCmd();
			cmd2.setCmd(1797);
			cmd2.setType(ILVText.ILVTextType.eC2CMsg);
			cmd2.setDestId("" + LiveRoomState.getHostId());
			cmd2.setParam("");
			ILVLiveManager.getInstance().sendCustomCmd(cmd2, new ILiveCallBack() {
				@Override
				public void onSuccess(Object o) {
				}

				@Override
				public void onError(String s, int i, String s1) {
				}
			});
			Log.i("ddddd", " cancelMemberView   downMemberVideo  ");

			liveManager.downMemberVideo();
			setMicOn(false);
		}

	}

	/**
	 * Builds an event entry whose value is JSON with type 8, the nickname and action 1, for the
	 * chat adapter to render; nothing is sent.
	 */
	@Override
	public void updateUserName(String uid, String userName) {
		Option option = new Option();
		JSONObject eventJson = new JSONObject();
		try {
			eventJson.put("type", "8");
			eventJson.put("nickName", userName);
			eventJson.put("action", "1");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		option.setValue(eventJson.toString());
		addChatMessage(option);

	}

	/**
	 * Frees the link button and hides every invite slot.
	 */
	@Override
	public void resetLinkState() {


		linkMicButton.setTag(true);
		hideInviteViews();
	}

	/**
	 * Marks pushing and takes the first stream address when the SDK returns one or two; with any
	 * other count rtmpSrc stays null.
	 */
	@Override
	public void onPushResult(ILivePushRes res) {
		isPushing = true;
		List<ILivePushUrl> urls = res.getUrls();
		isPushing = true;
		String rtmpSrc = null;
		if (urls.size() == 1) {
			rtmpSrc = urls.get(0).getUrl();
		} else if (urls.size() == 2) {
			rtmpSrc = urls.get(0).getUrl();
			urls.get(1).getUrl();
		}

		onPushUrl(rtmpSrc);
	}

	private void onPushUrl(String rtmpsrc) {

	}

	@Override
	public void onPushStopped() {
		isPushing = false;
	}

	@Override
	public void setCameraOn(boolean isOn) {
	}

	@Override
	public void setAdminList(boolean isAdd, List<String> params) {
	}

	@Override
	public void updateHeader(String uid, String url) {
	}

	@Override
	public void showUserEnter(String uid, String user) {
	}

	/**
	 * Replaces the member list and reapplies the current user's role to the buttons.
	 */
	@Override
	public void setUserList(ArrayList<LiveMember> members) {
		if (this.program != null) {
			this.program.getProgramId();
		}
		this.memberList = members;
		this.applyMemberState();
	}

	/**
	 * Room members from setUserList; applyMemberState and getMemberList read it.
	 */
	private ArrayList<LiveMember> memberList = new ArrayList<LiveMember>();

	public ArrayList<LiveMember> getMemberList() {
		return this.memberList;
	}

	/**
	 * param must be JSON carrying uid; when parsing fails uid and params stay empty. The host sees
	 * a request popup over the button bar, and any open link list closes; accepting goes to
	 * acceptLinkRoom. Anyone else refuses the request automatically and hides the slots.
	 */
	@Override
	public void onLinkRoomRequest(String id, String name, String param) {
		Log.i("ddddd", "邀请您跨房连麦，是否同意?  " + "linkRoomReq:  " + "id: " + id + "  name: " + name + " param: " + param);
		String params = "";
		String uid = "";
		try {
			JSONObject jo = new JSONObject(param);
			params = jo.getString("");
			uid = jo.getString("uid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("dddd", "" + uid + "  " + params + " " + id + "  " + uid + "  " + params);
		if (UserSession.getInstance().getIdStatus() == 1) {

			if (linkRequestDialog == null) {
				final String finalUid = uid;
				final String finalParams = params;
				linkRequestDialog = new LinkRequestPopup(id, name,
						liveManager, this, new LinkRequestPopup.LinkRequestCallback() {
					@Override
					public void onAccept() {
						Log.i("dddd", " >>>>>>>>>>>> onYes " + finalUid + "  " + finalParams);
						acceptLinkRoom(finalUid, finalParams);

					}

					@Override
					public void onReject() {

					}
				});
			}
			linkRequestDialog.show(buttonBar);

			if (linkMicDialog != null) {
				linkMicDialog.dismiss();
			}
		} else {
			liveManager.refuseLink(id);
			hideInviteViews();
		}
	}

	/**
	 * Asks the server for a link signature for the own user id and room number plus the peer; only
	 * response code "0" proceeds to addGiftRecord with the peer id, param and the returned data as
	 * signature, and any other reply is dropped.
	 */
	@Override
	public void acceptLinkRoom(String uid, String param) {
		Log.i("ddddd", "linkRoomAccept->id:" + uid + ", param:" + param + "  " + LiveRoomState.getRoomNum());
		VideoChatApi.getLinkSig(UserSession.getInstance().getUserId(), "" + UserSession.getInstance().getMyRoomNum(),
				uid, param, new ResultCallback() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				Log.i("ddddd", "getLinkSig>>> " + response.toString());
				try {
					JSONObject rootJson = new JSONObject(response);
					String code = rootJson.optString("code");
					String linkSig = rootJson.optString("data");
					rootJson.optString("message");
					rootJson.optString("success");
					if (code != null && code.equals("0")) {
						addGiftRecord(uid, param, linkSig);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Closes the invite popup and requests a signature like acceptLinkRoom, but on code "0" links
	 * to LiveRoomState's host and room number instead of the given peer.
	 */
	@Override
	public void onErrorWithMessage(String uid, String param) {

		if (linkInviteDialog != null) {
			linkInviteDialog.dismiss();
		}
		VideoChatApi.getLinkSig(UserSession.getInstance().getUserId(), "" + UserSession.getInstance().getMyRoomNum(),
				uid, param, new ResultCallback() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				Log.i("ddddd", "getLinkSig>>> " + response.toString());
				try {
					JSONObject rootJson = new JSONObject(response);
					String code = rootJson.optString("code");
					String linkSig = rootJson.optString("data");
					rootJson.optString("message");
					rootJson.optString("success");

					if (code != null && code.equals("0")) {
						addGiftRecord(LiveRoomState.getHostId(), "" + LiveRoomState.getRoomNum(), linkSig);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Branches on session status. Status 0 tells the host with command 2051, brings up its own
	 * video and notifies the server through finishPublish. Any other status links to the other
	 * room with the signature in param: success closes the link list, marks the button busy,
	 * switches to the grid and shows the slot close; failure resets to full screen and frees the
	 * button.
	 */
	@Override
	public void addGiftRecord(String mId, String mUserName, String param) {
		if (UserSession.getInstance().getIdStatus() == 0) {
			Log.i("ddddd", "" + LiveRoomState.getHostId());
			liveManager.sendC2cCmd(2051, "", LiveRoomState.getHostId());
			liveManager.upMemberVideo();
			VideoChatApi.finishPublish(UserSession.getInstance().getUserId(), new ResultCallback() {
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					try {
						JSONObject rootJson = new JSONObject(response);
						String code = rootJson.optString("code");
						rootJson.getJSONArray("data");
						rootJson.optString("message");
						rootJson.optString("success");
						Log.i("dddd", "finishpublish  response: " + response.toString() + " " + code);
						if (code != null) {
							code.equals("0");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			liveManager.linkRoom(mId, mUserName, param, new ILiveCallBack() {
				@Override
				public void onSuccess(Object i) {

					Toast.makeText(HostLiveActivity.this, "连接房间成功", Toast.LENGTH_SHORT).show();
					if (linkMicDialog != null) {
						linkMicDialog.dismiss();
					}
					linkMicButton.setTag(false);
					isLinked = true;
					if (uiHandler != null) {
						uiHandler.sendEmptyMessage(MSG_LAYOUT_GRID);
					}
					showLinkSuccess();
				}

				@Override
				public void onError(String i, int i1, String s) {
					Toast.makeText(HostLiveActivity.this, "", Toast.LENGTH_SHORT).show();
					isLinked = false;
					if (uiHandler != null) {
						uiHandler.sendEmptyMessage(MSG_LAYOUT_RESET);
					}
					linkMicButton.setTag(true);
				}
			});
		}
	}

	/**
	 * Hides all slots, then shows only slot 1's close button, which unlinks while isLinked is set.
	 */
	public void showLinkSuccess() {


		inviteViews.setVisibility(View.VISIBLE);
		hideInviteViews();
		inviteCloseView1.setVisibility(View.VISIBLE);
	}


	/**
	 * Both layout refresh entry points redraw through refreshLiveBackground.
	 */
	private void refreshLayoutAfterChange() {
		refreshLiveBackground();
	}


	private void refreshLayoutOnClose() {
		refreshLiveBackground();
	}

	/**
	 * Redraws the slot overlays unless the host-away text is showing. Everything is hidden first,
	 * then the layout is chosen: full screen only when the link button is free (tag null or true)
	 * and views 1 to 3 have no user. Example: tag true but view 2 holding a user gives the grid.
	 */
	private void refreshLiveBackground() {
		if (leaveText.getVisibility() != View.VISIBLE) {
			Log.i("ddddd", " 0resetLiveBackground " + rootView.getViewByIndex(0).getIdentifier() + "  " + UserSession.getInstance().getUserId());
			Log.i("ddddd", " 1resetLiveBackground " + rootView.getViewByIndex(1).getIdentifier() + "  " + UserSession.getInstance().getUserId());
			Log.i("ddddd", " 2resetLiveBackground " + rootView.getViewByIndex(2).getIdentifier() + "  " + UserSession.getInstance().getUserId());
			Log.i("ddddd", " 3resetLiveBackground " + rootView.getViewByIndex(3).getIdentifier() + "  " + UserSession.getInstance().getUserId());

			hideAudioBgViews();
			hideInviteViews();


			boolean isFullScreen = false;
			if (program.getIsAudio() == 1) {
				isFullScreen = linkMicButton.getTag() != null && !((Boolean) linkMicButton.getTag()) ? false : true;
			} else {
				isFullScreen = linkMicButton.getTag() != null && !((Boolean) linkMicButton.getTag()) ? false : true;
			}

			if (isFullScreen && rootView.getViewByIndex(1).getIdentifier() == null && rootView.getViewByIndex(2).getIdentifier() == null && rootView.getViewByIndex(3).getIdentifier() == null) {
				layoutFull = true;
				rootView.layoutVideo(false);

				// Audio programs show the big cover in full screen; video programs show the camera
				// picture alone.
				if (program.getIsAudio() == 1) {
					audioBgView.setVisibility(View.VISIBLE);
				} else {
					audioBgView.setVisibility(View.GONE);
				}
				hideAudioBgViews();

			} else {
				layoutFull = false;
				rootView.layoutVideo(false);


				// Grid for the program's host: audio programs put the cover behind slot 0 and
				// fetch name and avatar for each occupied slot 1 to 3 with a close button; video
				// programs only add close buttons for occupied slots.
				if (program.getHostId().equals(UserSession.getInstance().getUserId())) {
					if (program.getIsAudio() == 1) {


						if (rootView.getViewByIndex(0).getIdentifier() != null) {
							if (isPortrait) {
								Glide.with(this)
										.load(program.getCoverUrl()).asGif()
										.placeholder(R.drawable.audio_bg)
										.error(R.drawable.audio_bg)
										.fallback(R.drawable.audio_bg)
										.diskCacheStrategy(DiskCacheStrategy.SOURCE)
										.into(audioBgView0);
							} else {
								Glide.with(this)
										.load(program.getCoverUrl()).asGif()
										.placeholder(R.drawable.audio_bg_h)
										.error(R.drawable.audio_bg_h)
										.fallback(R.drawable.audio_bg_h)
										.diskCacheStrategy(DiskCacheStrategy.SOURCE)
										.into(audioBgView0);
							}
						}


						if (rootView.getViewByIndex(1).getIdentifier() != null) {
							inviteCloseView1.setVisibility(View.VISIBLE);
							inviteAvatarView1.setVisibility(View.VISIBLE);
							inviteNameView1.setVisibility(View.VISIBLE);

							loadUserInfo(rootView.getViewByIndex(1).getIdentifier(), inviteAvatarView1, inviteNameView1);

						}
						if (rootView.getViewByIndex(2).getIdentifier() != null) {
							inviteCloseView2.setVisibility(View.VISIBLE);
							inviteAvatarView2.setVisibility(View.VISIBLE);
							inviteNameView2.setVisibility(View.VISIBLE);

							loadUserInfo(rootView.getViewByIndex(2).getIdentifier(), inviteAvatarView2, inviteNameView2);

						}
						if (rootView.getViewByIndex(3).getIdentifier() != null) {
							inviteCloseView3.setVisibility(View.VISIBLE);
							inviteAvatarView3.setVisibility(View.VISIBLE);
							inviteNameView3.setVisibility(View.VISIBLE);

							loadUserInfo(rootView.getViewByIndex(3).getIdentifier(), inviteAvatarView3, inviteNameView3);
						}
					} else {

						if (rootView.getViewByIndex(0).getIdentifier() != null) {
							inviteCloseView0.setVisibility(View.VISIBLE);

						}
						if (rootView.getViewByIndex(1).getIdentifier() != null) {
							inviteCloseView1.setVisibility(View.VISIBLE);

						}
						if (rootView.getViewByIndex(2).getIdentifier() != null) {
							inviteCloseView2.setVisibility(View.VISIBLE);

						}
						if (rootView.getViewByIndex(3).getIdentifier() != null) {
							inviteCloseView3.setVisibility(View.VISIBLE);

						}
					}
				} else {

					// Grid for everyone else: audio programs show the cover and slot 1's close
					// when view 0 is occupied, and for slots 1 to 3 load the user's details with a
					// close button only on the viewer's own slot; video programs show a close
					// button only on the viewer's own slot.
					if (program.getIsAudio() == 1) {

						if (rootView.getViewByIndex(0).getIdentifier() != null) {
							if (isPortrait) {
								Glide.with(this)
										.load(program.getCoverUrl()).asGif()
										.placeholder(R.drawable.audio_bg)
										.error(R.drawable.audio_bg)
										.fallback(R.drawable.audio_bg)
										.diskCacheStrategy(DiskCacheStrategy.SOURCE)
										.into(audioBgView0);
								inviteCloseView1.setVisibility(View.VISIBLE);
							} else {
								Glide.with(this)
										.load(program.getCoverUrl()).asGif()
										.placeholder(R.drawable.audio_bg_h)
										.error(R.drawable.audio_bg_h)
										.fallback(R.drawable.audio_bg_h)
										.diskCacheStrategy(DiskCacheStrategy.SOURCE)
										.into(audioBgView0);
								inviteCloseView1.setVisibility(View.VISIBLE);
							}
						}

						if (rootView.getViewByIndex(1).getIdentifier() != null) {

							inviteAvatarView1.setVisibility(View.VISIBLE);
							inviteNameView1.setVisibility(View.VISIBLE);
							loadUserInfo(rootView.getViewByIndex(1).getIdentifier(), inviteAvatarView1, inviteNameView1);

							if (UserSession.getInstance().getUserId().equals(rootView.getViewByIndex(1).getIdentifier())) {
								inviteCloseView1.setVisibility(View.VISIBLE);
							} else {
								inviteCloseView1.setVisibility(View.GONE);
							}

						}
						if (rootView.getViewByIndex(2).getIdentifier() != null) {

							inviteAvatarView2.setVisibility(View.VISIBLE);
							inviteNameView2.setVisibility(View.VISIBLE);
							loadUserInfo(rootView.getViewByIndex(2).getIdentifier(), inviteAvatarView2, inviteNameView2);

							if (UserSession.getInstance().getUserId().equals(rootView.getViewByIndex(2).getIdentifier())) {
								inviteCloseView2.setVisibility(View.VISIBLE);
							} else {
								inviteCloseView2.setVisibility(View.GONE);
							}

						}

						if (rootView.getViewByIndex(3).getIdentifier() != null) {


							inviteAvatarView3.setVisibility(View.VISIBLE);
							inviteNameView3.setVisibility(View.VISIBLE);
							loadUserInfo(rootView.getViewByIndex(3).getIdentifier(), inviteAvatarView3, inviteNameView3);

							if (UserSession.getInstance().getUserId().equals(rootView.getViewByIndex(3).getIdentifier())) {
								inviteCloseView3.setVisibility(View.VISIBLE);
							} else {
								inviteCloseView3.setVisibility(View.GONE);
							}

						}

					} else {
						if (rootView.getViewByIndex(0).getIdentifier() != null && rootView.getViewByIndex(0).getIdentifier().equals(UserSession.getInstance().getUserId())) {
							inviteCloseView0.setVisibility(View.VISIBLE);
						}
						if (rootView.getViewByIndex(1).getIdentifier() != null && rootView.getViewByIndex(1).getIdentifier().equals(UserSession.getInstance().getUserId())) {
							inviteCloseView1.setVisibility(View.VISIBLE);
						}
						if (rootView.getViewByIndex(2).getIdentifier() != null && rootView.getViewByIndex(2).getIdentifier().equals(UserSession.getInstance().getUserId())) {
							inviteCloseView2.setVisibility(View.VISIBLE);
						}
						if (rootView.getViewByIndex(3).getIdentifier() != null && rootView.getViewByIndex(3).getIdentifier().equals(UserSession.getInstance().getUserId())) {
							inviteCloseView3.setVisibility(View.VISIBLE);
						}
					}
				}

				// For audio programs each occupied view gets its background, view 0 also lighting
				// slot 1's; the big cover always hides in grid mode.
				if (program.getIsAudio() == 1) {
					inviteViews.setVisibility(View.VISIBLE);
					if (rootView.getViewByIndex(0).getIdentifier() != null) {
						audioBgView0.setVisibility(View.VISIBLE);
						audioBgView1.setVisibility(View.VISIBLE);
					}
					if (rootView.getViewByIndex(1).getIdentifier() != null) {
						audioBgView1.setVisibility(View.VISIBLE);
					}
					if (rootView.getViewByIndex(2).getIdentifier() != null) {
						audioBgView2.setVisibility(View.VISIBLE);
					}
					if (rootView.getViewByIndex(3).getIdentifier() != null) {

						audioBgView3.setVisibility(View.VISIBLE);
					}
				}

				audioBgView.setVisibility(android.view.View.GONE);
			}
		}
	}

	/**
	 * Hides the four per-slot audio backgrounds.
	 */
	private void hideAudioBgViews() {
		audioBgView0.setVisibility(View.GONE);
		audioBgView1.setVisibility(View.GONE);
		audioBgView2.setVisibility(View.GONE);
		audioBgView3.setVisibility(View.GONE);
	}

	/**
	 * Hides every part of all four invite slots but keeps their tags, so removeUser can still
	 * match them.
	 */
	private void hideInviteViews() {
		inviteCloseView0.setVisibility(View.GONE);
		inviteNameView0.setVisibility(View.GONE);
		inviteBgView0.setVisibility(View.GONE);
		inviteBackView0.setVisibility(View.GONE);
		inviteAvatarView0.setVisibility(View.GONE);

		inviteCloseView1.setVisibility(View.GONE);
		inviteNameView1.setVisibility(View.GONE);
		inviteBgView1.setVisibility(View.GONE);
		inviteBackView1.setVisibility(View.GONE);
		inviteAvatarView1.setVisibility(View.GONE);

		inviteCloseView2.setVisibility(View.GONE);
		inviteNameView2.setVisibility(View.GONE);
		inviteBgView2.setVisibility(View.GONE);
		inviteBackView2.setVisibility(View.GONE);
		inviteAvatarView2.setVisibility(View.GONE);

		inviteCloseView3.setVisibility(View.GONE);
		inviteNameView3.setVisibility(View.GONE);
		inviteBgView3.setVisibility(View.GONE);
		inviteBackView3.setVisibility(View.GONE);
		inviteAvatarView3.setVisibility(View.GONE);
	}

	/**
	 * Ignored once the activity is finishing or destroyed. Pauses the SDK, clears user views,
	 * frees the link button, detaches then releases the filter. Viewers who did not create the
	 * room see the pause image and the away text, with the button bar hidden.
	 */
	@Override
	public void onHostLeave(String code) {
		if (!isDestroyed() && !isFinishing()) {

			ILiveRoomManager.getInstance().onPause();


			rootView.clearUserView();

			linkMicButton.setTag(true);
			ILiveSDK.getInstance().getAvVideoCtrl().setAfterPreviewListener(null);
			if (videoPreprocessor != null) {
				videoPreprocessor.release();
				videoPreprocessor = null;
			}

			if (!UserSession.getInstance().isCreateRoom()) {
				hideInviteViews();
				hideAudioBgViews();
				audioBgView.setImageResource(R.drawable.bg_live_pause);
				audioBgView.setVisibility(View.VISIBLE);
				leaveText.setVisibility(View.VISIBLE);
				buttonBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Resumes only when the returning program is this one; startLiveSession then returns at once
	 * if it already ran for this activity. The away text hides and the button bar shows for any
	 * program id.
	 */
	@Override
	public void onHostBack(String programId) {
		if (programId.equals(program.getProgramId())) {
			ILiveRoomManager.getInstance().onResume();
			rootView.onResume();
			if (program.getIsAudio() == 1) {
				audioBgView.setImageResource(R.drawable.audio_bg);
				audioBgView.setVisibility(View.VISIBLE);
			}
			contentLayout.setVisibility(View.VISIBLE);
			startLiveSession();
		}
		leaveText.setVisibility(View.GONE);
		buttonBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onKickedOut(String uid) {
		// Only the kicked user's own screen reacts: it leaves the chat group, unbinds it and
		// finishes.
		if (uid.equals(UserSession.getInstance().getUserId())) {
			TIMGroupManager.getInstance().quitGroup(LiveRoomState.getChatRoomId(), new TIMCallBack() {
				@Override
				public void onError(int i, String s) {
					// The kick stands though the group could not be quit: leave all the same.
					onSuccess();
				}

				@Override
				public void onSuccess() {
					ILiveRoomManager.getInstance().unBindIMGroupId();
					ToastHelper.showMessage("你被管理员踢出了房间");
					finish();
				}
			});
		}
	}

	@Override
	public void updateCount(String uid, int count) {
	}

	/**
	 * Host-only badge: counts the entries in the data array of the video-chat list and shows the
	 * number when the code is "0" and the list is non-empty, else hides it. A reply without a data
	 * array throws JSONException, which is caught, leaving the badge as it was.
	 */
	@Override
	public void refreshLinkMicCount() {
		if (UserSession.getInstance().getUserId().equals(LiveRoomState.getHostId())) {
			VideoChatApi.pullVideoChatList(new ResultCallback() {
				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					Log.i("ddddd", "refleshLinkMicList : " + response.toString());
					try {
						JSONObject rootJson = new JSONObject(response);
						String code = rootJson.optString("code");
						JSONArray members = rootJson.getJSONArray("data");
						rootJson.optString("message");
						rootJson.optString("success");
						if (code != null && code.equals("0") && members != null && members.length() > 0) {
							linkNumText.setVisibility(View.VISIBLE);
							linkNumText.setText("" + members.length());
						} else {
							linkNumText.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Replay offer for when the host is away: confirm runs hostPrograms, which
	 * initProgramDetailRequest builds before this dialog is shown; dismissing keeps the user in
	 * the room.
	 */
	private void initReplayDialog() {
		replayDialog = new MessageDialog(this) {
			@Override
			protected void onConfirm() {
				if (program != null) {
					hostPrograms.execute();
				}
			}

			@Override
			protected void onDismissed() {
			}
		};
		replayDialog.setTitle(R.string.kindly_reminder);
		replayDialog.setMessageText("主播暂时掉进地道了，是否回点播等待？");
	}


	/**
	 * Handles the beauty panel: the finish text closes it, the beauty button toggles it and, when
	 * opening, puts the sliders back to the last levels, which fires their listeners when a value
	 * changes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.qav_beauty_setting_finish:
				beautySettingLayout.setVisibility(View.GONE);
				break;
			case R.id.vmember_beauty_btn:
				Log.i(TAG, "onClick->beauty:" + beautyLevel + ", whote:" + whiteLevel);
				if (beautySettingLayout != null) {
					if (beautySettingLayout.getVisibility() == View.GONE) {
						beautySettingLayout.setVisibility(View.VISIBLE);
						beautySeekBar.setProgress(beautyLevel);
						whiteSeekBar.setProgress(whiteLevel);
					} else {
						beautySettingLayout.setVisibility(View.GONE);
					}
				} else {
					LiveLogger.warn(TAG, "beauty_btn mTopBar  is null ");
				}
				break;
			default:
				break;

		}
	}


	/**
	 * Scales slider progress by 9/100 as a float: 50 gives 4.5, 100 gives 9.0.
	 */
	private float beautyValue(int progress) {
		LiveLogger.info("", "progress: " + progress);
		return 9f * progress / 100;
	}

	/**
	 * Program changes update the chat-forbid state every time, but the rest runs only when the
	 * all-mute flag changed: ban icon, a notice for non-host users, closing the keyboard and chat
	 * input, and showing the operate bar again.
	 */
	@Override
	public void onHostChanged(Program program) {

		this.program = program;
		if (program.getForbidenType() == 0) {
			isChatMuted = false;
		} else {
			isChatMuted = true;
		}
		if (muteState != program.getAllShutUp().intValue()) {
			muteState = program.getAllShutUp();
			if (muteState == 0) {
				isBanned = false;
				banButton.setImageResource(R.drawable.ban);
			} else {
				isBanned = true;
				banButton.setImageResource(R.drawable.cancelban);
			}
			if (UserSession.getInstance().getIdStatus() != 1) {
				Option option = new Option();
				option.setKey("");
				option.setLabel(muteState == 0 ? "主播已关闭禁言模式！" : "主播已开启禁言模式！");
				addChatMessage(option);
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View focusView = getCurrentFocus();
			if (focusView != null) {
				imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			if (chatInputPresenter.isAdded()) {
				chatInputPresenter.dismiss();
			}
			operateLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Prepares the request for the host's programs with argument 1; the first program returned
	 * opens ProgramDetailActivity and this screen finishes, while an empty result only shows a
	 * toast.
	 */
	private void initProgramDetailRequest() {
		hostPrograms = new HostPrograms(program.getHostId(), 1) {
			@Override
			protected void onProgramsLoaded(ArrayList<Program> programs) {
				if (programs == null || programs.size() == 0) {
					ToastHelper.showMessage("未查询到点播节目");
				} else {
					String programId = programs.get(0).getProgramId();
					Intent toDetail = new Intent(HostLiveActivity.this,
							ProgramDetailActivity.class);
					toDetail.putExtra("programId", programId);
					startActivity(toDetail);
					HostLiveActivity.this.finish();
				}
			}

			@Override
			protected void onError(String error) {
				ToastHelper.showMessage(error);
			}
		};
	}

	/**
	 * Keeps up to ten recent programs per user as a JSON array in the history preferences, newest
	 * first; the user's own programs are not recorded. An older entry whose matching field equals
	 * the new one's is dropped: with 10 saved and a new distinct program, 11 are collected and the
	 * first 10 kept, so the oldest falls off. Any error leaves the history unchanged.
	 */
	private void saveProgramHistory() {
		if (program != null) {
			try {
				String userId = UserSession.getInstance().getUserId();
				SharedPreferences preferences = getSharedPreferences("history", Context.MODE_PRIVATE);
				String source = preferences.getString(userId, null);
				JSONArray array;
				if (source != null) {
					array = new JSONArray(source);
				} else {
					array = new JSONArray();
				}
				SharedPreferences.Editor editor = preferences.edit();
				JSONObject object = program.toJson();
				if (object != null && !program.getHostId().equals(UserSession.getInstance().getUserId())) {
					JSONArray newArray = new JSONArray();
					newArray.put(object);
					String target = object.getString("");
					for (int i = 0; i < array.length(); i++) {
						JSONObject saved = array.getJSONObject(i);
						if (!target.equals(saved.getString(""))) {
							newArray.put(saved);
						}
					}
					if (newArray.length() > 10) {
						JSONArray newArray1 = new JSONArray();
						for (int i = 0; i < 10; i++) {
							newArray1.put(newArray.getJSONObject(i));
						}
						newArray = newArray1;
					}
					editor.putString(userId, newArray.toString());
					editor.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the filter once and hooks it into every preview frame. On API 17 and newer it starts
	 * with style 1, beauty 5, whiteness 3 and ruddiness 5; older versions get the filter object
	 * but the frame hook skips processing. setUserStateWithCallback and onHostLeave detach the
	 * hook and release it.
	 */
	private void initBeautyFilter() {
		if (videoPreprocessor == null) {
			LiveLogger.info(TAG, "FILTER->created");
			videoPreprocessor = new TXCVideoPreprocessor(this, false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				videoPreprocessor.setBeautyStyle(1);
				videoPreprocessor.setBeautyLevel(5);
				videoPreprocessor.setWhitenessLevel(3);
				videoPreprocessor.setRuddyLevel(5);
			}

			ILiveSDK.getInstance().getAvVideoCtrl().setAfterPreviewListener(new AVVideoCtrl.AfterPreviewListener() {
				@Override
				public void onFrameReceive(AVVideoCtrl.VideoFrame videoFrame) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						videoPreprocessor.processFrame(videoFrame.data, videoFrame.width, videoFrame.height, videoFrame.rotate, videoFrame.videoFormat, videoFrame.videoFormat);
					}
				}
			});
		}
	}

	/**
	 * true mutes the whole room through MuteAll, false lifts it through UnmuteAll; each reply
	 * posts a chat notice and swaps the ban icon.
	 */
	private void setMuteMode(boolean state) {
		if (state) {
			new MuteAll(program.getProgramId()) {
				@Override
				protected void onMuteResult(boolean result) {
					Option option = new Option();
					option.setKey("");
					option.setLabel("主播已开启禁言模式！");
					addChatMessage(option);
					banButton.setImageResource(R.drawable.cancelban);
				}
			}.execute();
		} else {
			new UnmuteAll(program.getProgramId()) {
				@Override
				protected void onUnmuteResult(boolean result) {
					Option option = new Option();
					option.setKey("");
					option.setLabel("主播已关闭禁言模式！");
					addChatMessage(option);
					banButton.setImageResource(R.drawable.ban);
				}
			}.execute();
		}
	}

	/**
	 * Choice index which maps to filter type which + 1, so the first entry is type 1; it needs
	 * videoPreprocessor, which exists only after initBeautyFilter has run.
	 */
	private void initFilterDialog() {
		final String[] filterArray = {"", "", "", "", "",
				"", "", "", ""};
		filterDialog = new SingleChoiceDialog(this, filterArray);
		filterDialog.setTitle(R.string.str_dt_filter);
		filterDialog.selectIndex(filterIndex);
		filterDialog.setListener(new SingleChoiceDialog.OnChoiceListener() {
			@Override
			public void onChoice(int which) {
				LiveLogger.info(TAG, "initFilterDialog->onClick item:" + which);
				filterIndex = which;
				videoPreprocessor.setFilterType(which + 1);
			}
		});
	}

	/**
	 * Selected filter position; field initialisation sets it to 0 before onCreate builds the
	 * dialog that reads it.
	 */
	private int filterIndex = 0;

	/**
	 * Fetches a user's nickname and avatar into the given views. Each call replaces userInfoTask,
	 * but every request writes to its own captured views, so several slots can load at once. A
	 * non-zero result code blanks the name and shows the default avatar; failures leave the views
	 * unchanged.
	 */
	private void loadUserInfo(String uid, final ImageView avatarView, final TextView nameView) {

		userInfoTask = new HttpRequest() {
			@Override
			protected void onStringResult(String response) {

				try {
					BossResult bossResult = new BossResult(response);
					if (bossResult.getCode() == 0) {
						JSONObject userJson = bossResult.getData();
						nameView.setText(userJson.getString("nickName"));
						Glide.with(HostLiveActivity.this)
								.load(userJson.getString("")).asBitmap()
								.into(avatarView);
					} else {
						nameView.setText("");
						Glide.with(HostLiveActivity.this)
								.load(Integer.valueOf(R.drawable.ic_header_default)).asBitmap()
								.into(avatarView);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFailure(String errorMsg) {
			}
		};
		// Method 2, the user id, the session token and the app code go to the user query endpoint;
		// executeAsync returns before the reply arrives.
		userInfoTask.setMethod(2);
		userInfoTask.setUrl("http://media.example:8989/user/queryUser");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", uid);
		params.put("token", UserSession.getInstance().getToken());
		params.put("appCode", "com.example.studio");
		userInfoTask.setParams(params);
		userInfoTask.executeAsync();

	}
}
