/*
 * Shows a gift notice with the sender's avatar and name, the gift image and name, and an icon for
 * the count. It slides in from the left, holds, then fades out. showGift fills the views from
 * layout_gift_view and restarts the animation. A non-null animator field means a notice is
 * running, and the end callback clears it. OnAnimationEndListener hears only about notices that
 * finish uncancelled.
 */
package com.brabefen.mrstudio.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.ScreenUtil;

/**
 * 礼物赠送效果
 * 
 */
public class GiftView extends RelativeLayout {

	/** 头像 */
	private UrlImageView imageHeader = null;
	/** 用户昵称名 */
	private TextView userNameView = null;
	/** 礼物图片 */
	private UrlImageView giftImage = null;
	/** 礼物名称 */
	private TextView giftNameView = null;
	/** 数量图标 */
	private ImageView countIcon = null;

	/** 动画 */
	private ValueAnimator animator = null;
	/** 动画结束监听器 */
	private OnAnimationEndListener animationEndListener = null;

	public GiftView(Context context) {
		super(context);
		initViews();
	}

	public GiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public GiftView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		// 开始时不可见
		setAlpha(0f);

		View.inflate(getContext(), R.layout.layout_gift_view, this);
		imageHeader = (UrlImageView) findViewById(R.id.uiv_header);
		imageHeader.setRadius(24.0F, 24.0F);
		imageHeader.setDefaultResId(R.drawable.ic_header_default);

		giftImage = (UrlImageView) findViewById(R.id.uiv_gift);
		giftImage.setDefaultResId(R.drawable.ic_gift_default);
		countIcon = (ImageView) findViewById(R.id.iv_count);

		userNameView = (TextView) findViewById(R.id.tv_user_name);
		giftNameView = (TextView) findViewById(R.id.tv_gift_name);
	}

	/**
	 * 显示礼物图片
	 * 
	 * @param headerUrl
	 *            头像URL
	 * @param giftImageUrl
	 *            礼物图片URL
	 * @param userName
	 *            用户昵称
	 * @param giftName
	 *            礼物名称
	 * @param count
	 *            数量
	 */
	public void showGift(String headerUrl, String userName, String giftImageUrl, String giftName, int count) {
		imageHeader.setImageUrl(headerUrl);
		userNameView.setText(userName);
		giftImage.setImageUrl(giftImageUrl);
		giftNameView.setText("送出" + giftName);
		// Only 1, 10, 30, 66, 188, 520 and 1314 have icons; any other count keeps whatever icon an
		// earlier call set.
		if (count == 1) {
			countIcon.setImageResource(R.drawable.ic_count_1);
		} else if (count == 10) {
			countIcon.setImageResource(R.drawable.ic_count_10);
		} else if (count == 30) {
			countIcon.setImageResource(R.drawable.ic_count_30);
		} else if (count == 66) {
			countIcon.setImageResource(R.drawable.ic_count_66);
		} else if (count == 188) {
			countIcon.setImageResource(R.drawable.ic_count_188);
		} else if (count == 520) {
			countIcon.setImageResource(R.drawable.ic_count_520);
		} else if (count == 1314) {
			countIcon.setImageResource(R.drawable.ic_count_1314);
		}

		// Cancel before startAnimation: the old animator's end callback nulls the animator field,
		// so it has to run before the new animator is stored there.
		if (animator != null) animator.cancel();

		startAnimation();
	}

	/**
	 * True from startAnimation until the end callback runs, whether the animation completed or was
	 * cancelled.
	 */
	public boolean isAnimating() { return animator != null; }

	private void startAnimation() {
		final int width = ScreenUtil.getScreenSize(getContext()).x;
		// 动画: -width -> 0 -> width -> 2*width
		animator = ValueAnimator.ofInt(-width, 0, width, width * 2);
		animator.setDuration(3000);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer val = (Integer) animation.getAnimatedValue();
				// Only negative values move the view; values in (0, width] leave it at rest. With
				// width 1080, val 1620 gives progress 0.5 and alpha 0.5, and 2160 gives alpha 0.
				if (val <= 0) {
					setX(val);
				} else if (val > width) {// 透明化
					float progress = (val - width) * 1f / width;
					setAlpha(1 - progress);
				}
			}
		});

		animator.addListener(new Animator.AnimatorListener() {
			// Each listener has its own flag, so cancelling one animator never silences the next.
			private boolean cancelled = false;

			@Override
			public void onAnimationStart(Animator animation) {
				// Undoes the alpha of 0 from initViews or from the previous fade.
				setAlpha(1f);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				animator = null;
				// A cancel also reaches this method, after onAnimationCancel, so the flag limits
				// the listener to notices that ran to completion.
				if (!cancelled && animationEndListener != null) animationEndListener.onAnimationEnd();
			}

			@Override
			public void onAnimationCancel(Animator animation) { cancelled = true; }
		});

		animator.start();
	}

	public void release() {
		imageHeader.sizeChanged();
		giftImage.sizeChanged();
		if (animator != null) animator.cancel();
	}

	public interface OnAnimationEndListener {
		void onAnimationEnd();
	}

	public void setOnAnimationEndListener(OnAnimationEndListener animationEndListener) {
		this.animationEndListener = animationEndListener;
	}

}
