/*
 * Drives the settings screen. It covers a wifi-only flag kept in SharedPreferences, the size of
 * the cached images folder with a way to clear it, update checking, the installed version, logout
 * and a feedback page. A CacheCalculator starts at once. Clearing runs at most once per page and
 * only after that calculation finishes, because the remaining size shown while cleaning is worked
 * out from the stored total. A newer Version, passed in by the caller or found by VersionCheck,
 * turns the version row into a download link. finish cancels the calculator and any cleaner.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.cache.CacheCalculator;
import com.brabefen.framework.cache.CacheCleaner;
import com.brabefen.framework.util.AppInitializer;
import com.brabefen.framework.util.ImageUtils;
import com.brabefen.mrstudio.api2.VersionCheck;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.model.Version;
import com.brabefen.mrstudio.widget.LiveImageView;
import com.brabefen.mrstudio.util.ToastHelper;

import java.io.File;

/**
 * 系统设置页面
 */
public class SettingActivity extends BaseActivity {
	
	/**
	 * 返回键
	 */
	private ImageView backButton;
	
	/**
	 * 仅wifi开关
     */
	private RadioButton wifiSwitch;
	
	/**
	 * 清除缓存
     */
	private RelativeLayout cacheLayout;
	
	/**
	 * 缓存大小
     */
	private TextView cacheSizeText;
	
	/**
	 * 版本更新
     */
	private RelativeLayout versionLayout;
	
	/**
	 * 应用程序版本文字
     */
	private TextView versionText;
	
	/**
	 * 应用程序版本号
     */
	private TextView versionNumberText;
	
	/**
	 * 退出登录按钮
     */
	private Button exitButton;
	
	/**
	 * 用户反馈
     */
	private RelativeLayout feedbackLayout;
	
	/**
	 * 缓存大小计算
     */
	private CacheCalculator cacheCalculator;
	
	/**
	 * 缓存清除
     */
	private CacheCleaner cacheCleaner;
	
	/**
	 * 总缓存大小
     */
	private long totalCacheSize;
	
	/**
	 * 版本更新
     */
	private VersionCheck versionChecker;
	
	/**
	 * 最新版本
     */
	private Version latestVersion;
	
	/**
	 * 版本信息
     */
	public static final String VERSION_EXTRA = "version";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initViews();
	}
	
	/**
	 * 初始化界面
     */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		wifiSwitch = (RadioButton) findViewById(R.id.rb_wifi);
		cacheLayout = (RelativeLayout) findViewById(R.id.rl_cache);
		cacheSizeText = (TextView) findViewById(R.id.tv_mb);
		versionLayout = (RelativeLayout) findViewById(R.id.rl_version);
		versionText = (TextView) findViewById(R.id.tv_version);
		versionNumberText = (TextView) findViewById(R.id.tv_version_number);
		exitButton = (Button) findViewById(R.id.btn_exit);
		feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
		// Runs after versionText is found, since it writes that row's status text.
		loadLatestVersion();
		setupBackButton();
		setupWifiSwitch();
		setupCacheClear();
		setupVersionUpdate();
		showAppVersion();
		setupExitButton();
		setupFeedbackLink();
	}
	
	/**
	 * 设置用户反馈链接
     */
	private void setupFeedbackLink() {
		feedbackLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
				intent.putExtra(WebViewActivity.EXTRA_TITLE, "意见反馈");
				intent.putExtra(WebViewActivity.EXTRA_URL, "http://app.broadcaster.example/help/contactus.html");
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 设置退出登录按钮
     */
	private void setupExitButton() {
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no current user there is nothing to log out. Otherwise the session ends,
				// the stored login data is cleared and RESULT_OK goes back to the caller before
				// the page closes.
				if(User.getCurrent() == null) {
					ToastHelper.showMessage("尚未登录");
				}else{
					UserSession.getInstance().logout(SettingActivity.this);
					UserSession.getInstance().clearLoginInfo(SettingActivity.this);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}
	
	/**
	 * 显示应用程序版本号
     */
	private void showAppVersion() {
		PackageInfo pkgInfo = AppInitializer.getPackageInfo(this);
		if(pkgInfo != null) {
			// Joins name and code with a dot; versionName 2.1 with versionCode 15 shows 2.1.15.
			// Nothing is shown when the package info is unavailable.
			versionNumberText.setText(pkgInfo.versionName + "." + pkgInfo.versionCode);
		}
	}
	
	/**
	 * 加载最新版本信息
     */
	private void loadLatestVersion() {
		// A Version passed by the caller skips the check. Without one, checkForUpdate starts a
		// VersionCheck.
		Version newVersion = (Version) getIntent().getSerializableExtra(VERSION_EXTRA);
		if(newVersion != null) {
			latestVersion = newVersion;
			versionText.setText("有可用更新");
		}else{
			checkForUpdate();
		}
	}
	
	/**
	 * 检查更新
     */
	private void checkForUpdate() {
		// A new check starts only if none has run or the last one has finished, so repeated taps
		// on the version row do not start parallel checks.
		if(versionChecker == null || versionChecker.isFinished()) {
			versionText.setText("检查中...");
			versionChecker = new VersionCheck(this) {
				
				@Override
				protected void onVersionChecked(Version version) {
					// A null version means no update; only a non-null one is kept for the download
					// action.
					if(version != null) {
						latestVersion = version;
						versionText.setText("有可用更新");
					}else{
						versionText.setText("已是最新版本");
					}
				}
				
				@Override
				protected void onError(String message) {
					versionText.setText("检查失败");
				}
			};
			versionChecker.execute();
		}
	}
	
	/**
	 * 设置缓存清理
     */
	private void setupCacheClear() {
		// The calculator and the cleaner both work on this folder inside the app cache directory,
		// so it is final and shared with the click handler.
		final File imagesDir = new File(getCacheDir().getPath() + "/images");
		cacheCalculator = new CacheCalculator();
		cacheCalculator.addFile(imagesDir);
		cacheCalculator.setListener(new CacheCalculator.CacheSizeListener() {
			
			@Override
			public void onCancel(CacheCalculator.TotalCacheSize result) {
				
			}
			
			@Override
			public void onProgress(CacheCalculator.SingleCacheSize result) {
				// While counting, the label shows each progress result. On finish the total
				// replaces it and is kept for the cleaning progress.
				cacheSizeText.setText(formatSize(result.getSize()));
			}
			
			@Override
			public void onFinish(CacheCalculator.TotalCacheSize result) {
				totalCacheSize = result.getSize();
				cacheSizeText.setText(formatSize(totalCacheSize));
			}
			
			@Override
			public void onStart() {
				
			}
		});
		cacheCalculator.start();
		
		cacheLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// cacheCleaner stays set after the first tap, so later taps do nothing.
				if(cacheCleaner == null) {
					// Clearing waits for the count, because the progress handler below subtracts
					// the cleaned bytes from totalCacheSize, which is set only on finish.
					if(!cacheCalculator.isFinished()) {
						ToastHelper.showMessage("正在计算中...");
						return;
					}
					cacheCleaner = new CacheCleaner();
					cacheCleaner.addFile(imagesDir);
					cacheCleaner.setListener(new CacheCleaner.CleanListener() {
						
						@Override
						public void onCancel(CacheCleaner.CleanResult result) {
							
						}
						
						@Override
						public void onFinish(CacheCleaner.CleanResult result) {
							if(totalCacheSize - result.getSize() < 0) {
								cacheSizeText.setText(formatSize(0));
							}
						}
						
						@Override
						public void onProgress(CacheCleaner.CleanProgress progress) {
							// Remaining equals total minus cleaned so far; for example, 5 MB total
							// with 2 MB cleaned shows 3 MB.
							long remain = totalCacheSize - progress.getSize();
							cacheSizeText.setText(formatSize(remain));
						}
						
						@Override
						public void onStart() {
							
						}
					});
					cacheCleaner.start();
					LiveImageView.initPaint();
				}
			}
		});
	}
	
	/**
	 * 设置版本更新
     */
	private void setupVersionUpdate() {
		versionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A known newer version opens its download URL through ACTION_VIEW. Otherwise the
				// tap re-runs the update check.
				if(latestVersion != null) {
					String url = latestVersion.getDownloadUrl();
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					startActivity(intent);
				}else{
					checkForUpdate();
				}
			}
		});
	}
	
	/**
	 * 设置返回按钮
     */
	private void setupBackButton() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 设置仅wifi开关
     */
	private void setupWifiSwitch() {
		// Stored in a private file named wifi under the key enabled. It defaults to true, so
		// wifi-only stays on until the user turns it off.
		SharedPreferences preferences = getSharedPreferences("wifi", MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		boolean wifiOnly = preferences.getBoolean("enabled", true);
		if(wifiOnly) {
			wifiSwitch.setChecked(true);
		}else{
			wifiSwitch.setChecked(false);
		}
		wifiSwitch.setOnClickListener(new View.OnClickListener() {
			
			// A RadioButton is already checked when onClick runs, and a tap never unchecks it, so
			// isChecked cannot show the earlier state. The listener keeps its own flag instead.
			// Each tap flips it, sets the button and commits the value at once.
			private boolean checked = wifiSwitch.isChecked();
			
			@Override
			public void onClick(View v) {
				if(checked) {
					checked = false;
					wifiSwitch.setChecked(false);
					editor.putBoolean("enabled", false);
					editor.commit();
				}else{
					checked = true;
					wifiSwitch.setChecked(true);
					editor.putBoolean("enabled", true);
					editor.commit();
				}
			}
		});
	}
	
	/**
	 * 格式化大小
	 */
	private String formatSize(long size) {
		String sizeUnit;
		String sizeText;
		// Thresholds are strict. Exactly 1024 bytes stays 1024B, while 1536 bytes is divided once
		// to 1.5 with unit KB. Divided values are rounded half-up to two decimals.
		if(size > 1024 * 1024 * 1024) {
			sizeUnit = "GB";
			sizeText = "" + ImageUtils.roundFloatHalfUp(size / 1.0F / 1024 / 1024 / 1024, 2);
		}else if(size > 1024 * 1024) {
			sizeUnit = "MB";
			sizeText = "" + ImageUtils.roundFloatHalfUp(size / 1.0F / 1024 / 1024, 2);
		}else if(size > 1024) {
			sizeUnit = "KB";
			sizeText = "" + ImageUtils.roundFloatHalfUp(size / 1.0F / 1024, 2);
		}else{
			sizeUnit = "B";
			sizeText = "" + size;
		}
		return sizeText + sizeUnit;
	}
	
	@Override
	public void finish() {
		// The calculator is always created in initViews, so it is cancelled without a check; the
		// cleaner exists only after a clearing tap.
		cacheCalculator.cancel();
		if(cacheCleaner != null) {
			cacheCleaner.cancel();
		}
		super.finish();
	}
}
