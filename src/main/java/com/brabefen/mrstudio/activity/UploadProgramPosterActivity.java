/*
 * Lets the user replace a program's cover. The current cover from the Program extra is shown, and
 * tapping it opens ImageCropPicker to take or choose a photo cropped to 16:9. The upload button
 * compresses the cropped file with Luban and sends it through ImageUploadRequest. On success the
 * new image URL goes back to the caller under EXTRA_POSTER_URL with RESULT_OK and the page closes.
 */
package com.brabefen.mrstudio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.api.ImageUploadRequest;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.widget.ImageCropPicker;
import com.brabefen.mrstudio.widget.UrlImageView;
import com.brabefen.framework.util.ScreenUtil;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import java.io.File;

/**
 * 编辑菜单封面
 */
public class UploadProgramPosterActivity extends Activity {
	
	/**
	 * 返回键
	 */
	private ImageView backButton = null;
	
	/**
	 * 封面
	 */
	private UrlImageView posterView = null;
	
	/**
	 * 上传按钮
	 */
	private TextView uploadButton = null;
	
	/**
	 * 图片选择
	 */
	private ImageCropPicker imagePicker = null;
	
	/**
	 * 频道信息
	 */
	private Program program = null;
	
	/**
	 * 图片上传
	 */
	private ImageUploadRequest posterUploader = null;
	
	private static final int REQUEST_CAMERA = 1;
	
	private static final int REQUEST_ALBUM = 2;
	
	private static final int REQUEST_CROP = 3;
	
	public static final String EXTRA_PROGRAM = "program";
	
	/**
	 * 封面地址
	 */
	public static final String EXTRA_POSTER_URL = "posterUrl";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_program_poster);
		backButton = (ImageView) findViewById(R.id.iv_back);
		posterView = (UrlImageView) findViewById(R.id.uiv_program_poster);
		uploadButton = (TextView) findViewById(R.id.tv_upload);
		// loadProgram must come before showPoster, which reads the program. The picker and
		// uploader are created last, since only taps use them.
		loadProgram();
		setupBackButton();
		setupPosterView();
		setupUploadButton();
		initImagePicker();
		initUploader();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The cover loads in onPostCreate, after onCreate has set the view's height.
		showPoster();
	}
	
	/**
	 * 获取频道信息
	 */
	private void loadProgram() {
		program = (Program) getIntent().getSerializableExtra(EXTRA_PROGRAM);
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
	 * 设置海报图片
	 */
	private void setupPosterView() {
		// Height is 9/16 of the screen width; a screen 1080 pixels wide gives 1080 * 9 / 16 = 607
		// after integer division.
		int posterHeight = ScreenUtil.getScreenSize(this).x * 9 / 16;
		posterView.getLayoutParams().height = posterHeight;
		posterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imagePicker.show();
			}
		});
	}
	
	/**
	 * 设置上传按钮
	 */
	private void setupUploadButton() {
		uploadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getCropFile is null until a crop has finished, which shows that no image has
				// been picked yet.
				File cropFile = imagePicker.getCropFile();
				if(cropFile == null) {
					ToastHelper.showMessage("请先选择一张图片");
				}else{
					uploadPoster(cropFile);
				}
			}
		});
	}
	
	/**
	 * 获取封面目录
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	private String getPosterDir() {
		String folder = Environment.getExternalStorageDirectory() + "/MR/image/";
		File targetFolder = new File(folder);
		// mkdirs returns false when the folder already exists, so its result is ignored and the
		// path, ending in a slash, is returned either way.
		if(targetFolder.mkdirs()) {}
		return folder;
	}
	
	/**
	 * 上传封面图片
	 */
	private void uploadPoster(File cropFile) {
		// Only the compressed copy, written to the poster folder, is uploaded. ignoreBy(200) is
		// Luban's threshold in KB below which it skips compression.
		Luban.with(this)
			.load(cropFile)
	    	.ignoreBy(200)
	    	.setTargetDir(getPosterDir())
	    	.setCompressListener(new OnCompressListener() {
	    		@Override
	    		public void onStart() {
	    			ToastHelper.showMessage(R.string.upload_progress);
	    		}

				@Override
				public void onSuccess(File result) {
					posterUploader.uploadImage(result);
				}
	    		
	    		@Override
	    		public void onError(Throwable error) {
	    			ToastHelper.showMessage("图片压缩失败，请重试");
	    		}
	    	}).launch();
	}
	
	/**
	 * 初始化照相框
	 */
	private void initImagePicker() {
		imagePicker = new ImageCropPicker(this) {
			@Override
			protected void onCropped(Bitmap cropped, File cropfile) {
				posterView.setImageBitmap(cropped);
			}
			
			@Override
			protected int requestCode(int type) {
				// Maps the picker's type to this page's request codes: 1 to camera, 2 to album,
				// anything else to crop.
				if(type == 1) {
					return REQUEST_CAMERA;
				}else if(type == 2){
					return REQUEST_ALBUM;
				}else{
					return REQUEST_CROP;
				}
			}
		};
		Point size = ScreenUtil.getScreenSize(this);
		Point expectAspect = new Point();
		expectAspect.x = size.x;
		// The crop aspect is the screen width by its 16:9 height, and the output is half of each.
		// At 1080 wide that crops to 1080 by 607 and outputs 540 by 303.
		expectAspect.y = size.x * 9 / 16;
		
		Point expectSize = new Point();
		expectSize.x = expectAspect.x / 2;
		expectSize.y = expectAspect.y / 2;
		imagePicker.setAspect(expectAspect);
		imagePicker.setOutputSize(expectSize);
	}
	
	/**
	 * 初始化图片上传
	 */
	private void initUploader() {
		posterUploader = new ImageUploadRequest(this) {
			@Override
			protected void onUploadSuccess(String url, String fileId) {
				// Only the URL is returned; the program object is not changed here.
				Intent intent = new Intent();
				intent.putExtra(EXTRA_POSTER_URL, url);
				UploadProgramPosterActivity.this.setResult(RESULT_OK, intent);
				UploadProgramPosterActivity.this.finish();
			}
			
			@Override
			protected void onError(int code, String message) {
				ToastHelper.showMessage(message);
			}
		};
	}
	
	/**
	 * 显示封面图
	 */
	private void showPoster() {
		posterView.setImageUrl(program.getCoverUrl());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to the picker unfiltered; the crop comes back through onCropped
		// above.
		imagePicker.handleActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		posterView.sizeChanged();
		// Cancels any upload still running when the page is destroyed.
		posterUploader.cancel();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
}
