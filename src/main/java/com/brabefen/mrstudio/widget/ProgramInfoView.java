/*
 * Info bar for a live or recorded program: it shows the program name, host avatar, host name and
 * follower count, with tap targets for sharing, favoriting, following the host, opening the host's
 * page and listing earlier programs. Each request object is built once in initViews and reused.
 * Its callbacks set the icons and two flags, and the favorite and follow taps send the inverse of
 * those flags. Call setUser before bindProgram, because bindProgram fetches favorite and follow
 * state only when a user is present. The follower count is fetched either way.
 */
package com.brabefen.mrstudio.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.BuildConfig;
import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.StringUtils;
import com.brabefen.mrstudio.activity.HostHomeActivity;
import com.brabefen.mrstudio.activity.PreviousProgramActivity;
import com.brabefen.mrstudio.api.FollowHostRequest;
import com.brabefen.mrstudio.api.FollowerCountRequest;
import com.brabefen.mrstudio.api.HostFollowedRequest;
import com.brabefen.mrstudio.api.ProgramStoredCheckRequest;
import com.brabefen.mrstudio.api.StoreSendRequest;
import com.brabefen.mrstudio.api2.RecordSharing;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.umeng.social.sdk.ShareHelper;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 直播或录播信息栏
 * 
 */
public class ProgramInfoView extends RelativeLayout {
	
	/**
	 * Called after a successful share with the program that was bound when sharing started.
	 */
	public interface OnShareListener {
		public void onShared(Program program);
	}
	
	/**
	 * Fired when favorite or follow is tapped with a program bound but no user set; no request is
	 * sent in that case.
	 */
	public interface OnLoginListener {
		public void onLoginRequired();
	}
	
	/**
	 * fromUser is false when the state comes from the server check in bindProgram, and true after
	 * a follow or unfollow the user triggered.
	 */
	public interface OnFocusListener {
		public void onFocusChanged(boolean focused, boolean fromUser);
	}
	
	private Activity activity;

	private TextView programName;
	/** 分享布局 */
	private LinearLayout shareLayout;
	/** 收藏布局 */
	private LinearLayout favoriteLayout;
	/** 收藏图像 */
	private ImageView favoriteIcon;
	/** 历史节目布局 */
	private LinearLayout historyLayout;
	/** 头像 */
	private UrlImageView headerImage;
	/** 主播姓名 */
	private TextView hostName;
	/** 关注数 */
	private TextView fansCountView;
	/** 关注布局 */
	private LinearLayout focusLayout;
	/** 关注图像 */
	private ImageView focusIcon;
	
	/** 当前正在直播的录播节目 */
	private Program program;
	/** 当前登录的用户 */
	private User user;
	
	/** 分享操作控制 */
	private ShareHelper shareAction;
	/** 被分享的节目 */
	private Program sharedProgram;
	/**
	 * Receives onShared only from the share success callback, and only when it has been set.
	 */
	private OnShareListener shareListener;
	
	/** 获取当前节目的关注数请求 */
	private FollowerCountRequest fansCountRequest;
	/** 检查当前用户与主播的关注状态请求 */
	private HostFollowedRequest focusCheckRequest;
	/** 关注/取消关注主播请求 */
	private FollowHostRequest focusRequest;
	/** 是否已经关注主播的状态判断 */
	private boolean focusedState = false;
	
	/** 获取当前节目的收藏状态请求 */
	private ProgramStoredCheckRequest favoriteCheckRequest;
	/** 收藏/取消收藏节目请求 */
	private StoreSendRequest favoriteRequest;
	/** 是否已经收藏当前节目的判断 */
	private boolean focused = false;
	private OnLoginListener loginListener;
	private OnFocusListener focusListener;

	public ProgramInfoView(Context context) {
		super(context);
		initViews();
	}

	public ProgramInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ProgramInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	/**
	 * Inflates the layout into this view, finds the children, then wires the click listeners and
	 * builds the five request objects that bindProgram, the clicks and release use later.
	 */
	private void initViews() {
		// The cast throws ClassCastException unless the view is created with an Activity context;
		// that Activity starts the host and history screens.
		this.activity = (Activity)getContext();
		inflate(getContext(), R.layout.layout_program_info, this);
		
		programName = (TextView) findViewById(R.id.tv_program_name);
		shareLayout = (LinearLayout) findViewById(R.id.ll_share);
		favoriteLayout = (LinearLayout) findViewById(R.id.ll_favorite);
		favoriteIcon = (ImageView) findViewById(R.id.iv_favorite);
		historyLayout = (LinearLayout) findViewById(R.id.ll_history_program);
        headerImage = (UrlImageView) findViewById(R.id.uiv_header);
        headerImage.setDefaultResId(R.drawable.ic_header_default);
        headerImage.setRadius(20f, 20f);
        hostName = (TextView) findViewById(R.id.tv_host_name);
        fansCountView = (TextView) findViewById(R.id.tv_fans_count);
        focusLayout = (LinearLayout) findViewById(R.id.ll_focus);
        focusIcon = (ImageView) findViewById(R.id.iv_focus);
        
        setHeaderClickListener();
        setShareClickListener();
        setFavoriteClickListener();
        setFocusClickListener();
        setHistoryClickListener();
        
        initFansCountRequest();
        initFavoriteCheckRequest();
        initFavoriteRequest();
        initFocusCheckRequest();
        initFocusRequest();
	}
	
	private void setHeaderClickListener() {
		headerImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before bindProgram do nothing, since no host id is known yet.
				if (program != null) {
					Intent intent = new Intent(getContext(), HostHomeActivity.class);
					intent.putExtra("hostId", program.getHostId());
					activity.startActivity(intent);
				}
			}
		});
	}
	
	private void setShareClickListener() {
		shareLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});
	}
	
	private void setFavoriteClickListener() {
		favoriteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (program != null) {
					if (user == null) {
						if (loginListener != null) {
							loginListener.onLoginRequired();
						}
					} else {
						// Sends the opposite of the current favorite flag; the icon changes only
						// in the success callback, not here.
						favoriteRequest.send(user.getUserId(), program.getProgramId(), !focused);
					}
				}
			}
		});
	}
	
	private void setFocusClickListener() {
		focusLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				focus();
			}
		});
	}
	
	private void setHistoryClickListener() {
		historyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (program != null) {
					Intent intent = new Intent(getContext(), PreviousProgramActivity.class);
					intent.putExtra("hostId", program.getHostId());
					intent.putExtra("hostName", program.getHostName());
					activity.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Builds a share link, title, text and image from the bound program and starts ShareHelper.
	 * Does nothing when no program is bound.
	 */
	public void share() {
		if (program != null) {
			// The callbacks read this copy, so a later bindProgram does not change which program
			// gets recorded and reported.
			sharedProgram = program;
		String diglog_share= getContext().getString(R.string.live_mr_progress);
		String the_radio_share= getContext().getString(R.string.the_radio_share);
		String shareTile = program.getProgramName();
		String shareTitle2 = program.getHostName() + "-" + shareTile;
		// Type 2 selects one share text and any other type the other.
		String shareContent = (program.getType() == 2 ? diglog_share : the_radio_share);
		String imgUrl = program.getHostPic();
		if (StringUtils.isEmpty(imgUrl)) {
			imgUrl = "http://media.example:8080/LiveStudio/images/ic_header.png";
		}
		
		String dn = BuildConfig.APPLICATION_ID;
		// The last dot-separated segment of the application id fills the ac parameter, e.g. a.b.c
		// gives c; with no dot, lastIndexOf returns -1 and the whole id is used.
		int index = dn.lastIndexOf(".");
		String appName = dn.substring(index + 1, dn.length());
		String shareUrlTemplate = "http://share.example/Share?pid=%s&ac=%s&uid=%s&dt=0";
		// The slots take program id, that segment and the session's user id, which is used even
		// when this view's user field is null.
		String format_url = String.format(shareUrlTemplate, program.getProgramId(), appName, UserSession.getInstance().getUserId());
        shareAction = new ShareHelper(this.activity, format_url);
        shareAction.setTitle(shareTitle2);
        shareAction.setContent(shareContent);
        // Uses the avatar already loaded in the header view, and falls back to the URL when no
        // bitmap is loaded yet.
        Bitmap bitmap = headerImage.getBitmap();
        if (bitmap == null) {
        	shareAction.setImageUrl(imgUrl);
        } else {
        	shareAction.setImage(bitmap);
        }
        shareAction.setShareListener(new UMShareListener() {
			
			@Override
			public void onStart(SHARE_MEDIA arg0) {
				
			}
			
			@Override
			public void onResult(SHARE_MEDIA media) {
				ToastHelper.showMessage(R.string.share_success);
				
				// With no user set, the share is still recorded with a null user id.
				if (user != null) {
					new RecordSharing(user.getUserId(), sharedProgram.getProgramId()).execute();
				} else {
					new RecordSharing(null, sharedProgram.getProgramId()).execute();
				}
				
				if(shareListener!=null){
				shareListener.onShared(sharedProgram);
			}
				
			}
			
			@Override
			public void onError(SHARE_MEDIA arg0, Throwable throwable) {
				
				ToastHelper.showMessage(R.string.share_fail);
			}
			
			@Override
			public void onCancel(SHARE_MEDIA arg0) {
				ToastHelper.showMessage(R.string.share_cancel);
			}
		});
        shareAction.share();
		}
	}
	
	private void initFansCountRequest() {
		fansCountRequest = new FollowerCountRequest(getContext()) {
			@Override
			protected void onSuccess(int count, String message) {
				fansCountView.setText(count + "");
			}
			
			@Override
			protected void onFailure(int code, String message) {
				// A failed fetch shows 0 rather than leaving an earlier host's count.
				fansCountView.setText("0");
			}
		};
	}
	
	/**
	 * Here focused holds the favorite state (focusedState holds the follow state). This sets it to
	 * the server's answer, or to false on error.
	 */
	private void initFavoriteCheckRequest() {
		favoriteCheckRequest = new ProgramStoredCheckRequest(getContext()) {
			@Override
			protected void onError(int code, String message) {
				favoriteIcon.setImageResource(R.drawable.ic_favorite_normal);
				focused = false;
			}
			
			@Override
			protected void onSuccess(boolean favorited, String message) {
				if (favorited) {
					favoriteIcon.setImageResource(R.drawable.ic_favorite_checked);
				} else {
					favoriteIcon.setImageResource(R.drawable.ic_favorite_normal);
				}

				focused = favorited;
			}
		};
	}
	
	private void initFavoriteRequest() {
		favoriteRequest = new StoreSendRequest(getContext()) {
			@Override
			protected void onError(int code, String message) {
				ToastHelper.showMessage(message);
			}
			
			@Override
			protected void onSuccess(String message) {
				// onSuccess carries no state, so the flag and icon are flipped locally, which
				// keeps them in step only if the sent value was the inverse of the flag.
				if (focused) {
					focused = false;
					favoriteIcon.setImageResource(R.drawable.ic_favorite_normal);
				} else {
					focused = true;
					favoriteIcon.setImageResource(R.drawable.ic_favorite_checked);
				}
			}
		};
	}
	
	private void initFocusCheckRequest() {
		focusCheckRequest = new HostFollowedRequest(getContext()) {
			@Override
			protected void onLoaded(boolean followed, String message) {
				if (followed) {
					focusIcon.setImageResource(R.drawable.ic_focus_checked2);
				} else {
					focusIcon.setImageResource(R.drawable.ic_focus_normal2);
				}
				
				focusedState = followed;
				
				// Only a successful check notifies the listener, with fromUser false; onFailed
				// below resets to not-followed silently.
				if (focusListener != null) {
					focusListener.onFocusChanged(followed, false);
				}
			}
			
			@Override
			protected void onFailed(int code, String message) {
				focusIcon.setImageResource(R.drawable.ic_focus_normal2);
				focusedState = false;
			}
		};
	}
	
	private void initFocusRequest() {
		focusRequest = new FollowHostRequest(getContext()) {
			@Override
			protected void onFailed(int code, String message) {
				ToastHelper.showMessage(message);
			}
			
			@Override
			protected void onSuccess(String message) {
				// Same local flip as the favorite request, but the new state is then passed to the
				// listener with fromUser true.
				if (focusedState) {
					focusedState = false;
					focusIcon.setImageResource(R.drawable.ic_focus_normal2);
				} else {
					focusedState = true;
					focusIcon.setImageResource(R.drawable.ic_focus_checked2);
				}
				
				if (focusListener != null) {
					focusListener.onFocusChanged(focusedState, true);
				}
			}
		};
	}
	
	/**
	 * Public so code outside the view can follow or unfollow through the same gate: bound program
	 * required, login prompt when no user is set.
	 */
	public void focus() {
		if (program != null) {
			if (user == null) {
				if (loginListener != null) {
					loginListener.onLoginRequired();
				}
			} else {
				focusRequest.follow(user.getUserId(), program.getHostId(), !focusedState);
			}
		}
	}
	
	/**
	 * Only takes effect at the next bindProgram; setting a user afterwards fetches no favorite or
	 * follow state by itself.
	 */
	public void setUser(User user) {
		this.user = user;
	}
	
	/**
	 * program must not be null, since it is dereferenced at once. The flags and icons are left as
	 * they are until the checks answer.
	 */
	public void bindProgram(Program program) {
		this.program = program;
        programName.setText(program.getProgramName());
		headerImage.setImageUrl(program.getHostPic());
		hostName.setText(program.getHostName());
		fansCountRequest.fetchFollowerCount(program.getHostId());
		if (user != null) {
			favoriteCheckRequest.check(user.getUserId(), program.getProgramId());
			focusCheckRequest.checkFollowed(user.getUserId(), program.getHostId());
		}
	}
	
	/**
	 * Cancels all five requests so their callbacks stop updating these views; call when the
	 * hosting screen is torn down.
	 */
	public void release() {
		headerImage.sizeChanged();
		fansCountRequest.cancel();
		favoriteCheckRequest.cancel();
		favoriteRequest.cancel();
		focusCheckRequest.cancel();
		focusRequest.cancel();
	}

	public void setOnShareListener(OnShareListener listener) {
		this.shareListener = listener;
	}
	
	public void setOnLoginListener(OnLoginListener listener) {
		this.loginListener = listener;
	}
	
	public void setOnFocusListener(OnFocusListener listener) {
		this.focusListener = listener;
	}
}
