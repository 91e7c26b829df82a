/*
 * Collects a nickname, phone, SMS code, password entered twice, gender and agreement to the usage
 * terms, then submits them as a new account. The get-code button checks the phone, starts a
 * one-minute countdown held in CountdownHandler and sends an SMS request. A failed send stops the
 * countdown and re-enables the button. The register button checks the fields in a fixed order and
 * shows a toast for the first problem. Otherwise it sends a RegisterRequest and closes the page on
 * success. finish cancels any requests that were started and stops the countdown.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.PhoneValidator;
import com.brabefen.framework.util.StringUtils;
import com.brabefen.mrstudio.api2.RegisterRequest;
import com.brabefen.mrstudio.api2.SendSms;
import com.brabefen.mrstudio.model.User;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

	/**
	 * 返回键
	 */
	private ImageView backIcon;
	
	/**
	 * 昵称输入框
     */
	private EditText nicknameInput;
	
	/**
	 * 手机号码输入框
	 */
	private EditText phoneInput;
	
	/**
	 * 验证码输入框
	 */
	private EditText verificationCodeInput;
	
	/**
	 * 密码输入框
     */
	private EditText passwordInput;
	
	/**
	 * 确认密码输入框
     */
	private EditText confirmPasswordInput;
	
	/**
	 * 性别男
     */
	private RadioButton maleRadio;
	
	/**
	 * 注册按钮
     */
	private Button registerButton;
	
	/**
	 * 使用协议
     */
	private TextView protocolText;
	
	/**
	 * 使用协议勾选按钮
     */
	private CheckBox protocolCheck;
	
	/**
	 * 获取验证码
     */
	private Button getCodeButton;
	
	/**
	 * 倒计时
     */
	private CountdownHandler countdownTimer = new CountdownHandler();
	
	/**
	 * 发送短信请求
     */
	private SendSms smsRequest;
	
	/**
	 * 注册请求
     */
	private RegisterRequest registerRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Must follow setContentView, because findViewById searches the inflated layout.
		initViews();
	}
	
	/**
	 * 初始化界面
     */
	private void initViews() {
		backIcon = (ImageView) findViewById(R.id.iv_back);
		nicknameInput = (EditText) findViewById(R.id.et_nickname);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		verificationCodeInput = (EditText) findViewById(R.id.et_verification_code);
		passwordInput = (EditText) findViewById(R.id.et_password);
		confirmPasswordInput = (EditText) findViewById(R.id.et_confirm_password);
		maleRadio = (RadioButton) findViewById(R.id.rb_men);
		registerButton = (Button) findViewById(R.id.btn_register);
		protocolText = (TextView) findViewById(R.id.tv_use_protocol);
		getCodeButton = (Button) findViewById(R.id.btn_get);
		protocolCheck = (CheckBox) findViewById(R.id.cb_use_protocol);
		// Listeners are attached only after every view field is assigned, since the handlers read
		// several of them.
		setupBackButton();
		setupGetCodeButton();
		setupProtocolLink();
		setupRegisterButton();
	}
	
	/**
	 * 设置使用协议链接
     */
	private void setupProtocolLink() {
		// Underlined, anti-aliased text makes the terms look like a link; a tap opens them in
		// WebViewActivity with a fixed title.
		protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		protocolText.getPaint().setAntiAlias(true);
		protocolText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
				intent.putExtra(WebViewActivity.EXTRA_TITLE, "使用协议");
				intent.putExtra(WebViewActivity.EXTRA_URL, "http://app.broadcaster.example/help/AppUseProtocol.html");
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 设置返回按钮
     */
	private void setupBackButton() {
		backIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 设置获取验证码按钮
     */
	private void setupGetCodeButton() {
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps during a running countdown are ignored; idle becomes true again when the
				// countdown ends or is stopped.
				if(countdownTimer.idle) {
					String mobile = phoneInput.getText().toString();
					if(StringUtils.isEmpty(mobile)) {
						Toast.makeText(RegisterActivity.this, getString(R.string.please_input_phone), Toast.LENGTH_SHORT).show();
						return;
					}
					if(!PhoneValidator.isMobile(mobile)) {
						Toast.makeText(RegisterActivity.this, getString(R.string.phone_format_error), Toast.LENGTH_SHORT).show();
						return;
					}
					// The button is disabled and the countdown started before the request goes
					// out, so a second tap cannot send another SMS while the first is pending.
					getCodeButton.setEnabled(false);
					countdownTimer.start();
					smsRequest = new SendSms(mobile, "1") {
						
						@Override
						protected void onSmsSent(String code, String msg) {
							// A null code counts as a failed send, so the button is re-enabled
							// here, because stop() only resets the text. A non-null code leaves
							// the countdown running.
							if(code == null) {
								getCodeButton.setEnabled(true);
								countdownTimer.stop();
								Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						protected void onError(String result) {
							getCodeButton.setEnabled(true);
							countdownTimer.stop();
							Toast.makeText(RegisterActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
						};
					};
					smsRequest.execute();
				}
			}
		});
	}
	
	/**
	 * 设置注册按钮
     */
	private void setupRegisterButton() {
		registerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String nickname = nicknameInput.getText().toString();
				String phone = phoneInput.getText().toString();
				String verifyCode = verificationCodeInput.getText().toString();
				String password = passwordInput.getText().toString();
				String confirmPassword = confirmPasswordInput.getText().toString();
				// 1 为男，2 为女
				int gender = maleRadio.isChecked() ? 1 : 2;
				
				// Checks stop at the first failure, so each tap shows one toast. For example, an
				// unticked agreement box is reported even when every field is empty.
				if(!protocolCheck.isChecked()) {
					Toast.makeText(RegisterActivity.this, getString(R.string.please_agree_protocol), Toast.LENGTH_SHORT).show();
					return;
				}
				if(StringUtils.isEmpty(nickname)) {
					Toast.makeText(RegisterActivity.this, getString(R.string.please_input_nickname), Toast.LENGTH_SHORT).show();
					return;
				}
				if(StringUtils.isEmpty(phone)) {
					Toast.makeText(RegisterActivity.this, getString(R.string.please_input_phone), Toast.LENGTH_SHORT).show();
					return;
				}
				if(!PhoneValidator.isMobile(phone)) {
					Toast.makeText(RegisterActivity.this, getString(R.string.phone_format_error), Toast.LENGTH_SHORT).show();
					return;
				}
				if(StringUtils.isEmpty(password)) {
					Toast.makeText(RegisterActivity.this, getString(R.string.please_input_password), Toast.LENGTH_SHORT).show();
					return;
				}
				if(StringUtils.isEmpty(confirmPassword)) {
					Toast.makeText(RegisterActivity.this, getString(R.string.please_input_confirm_password), Toast.LENGTH_SHORT).show();
					return;
				}
				// Uses an exact String.equals with no trimming, so a trailing space in only one
				// field fails here.
				if(!password.equals(confirmPassword)) {
					Toast.makeText(RegisterActivity.this, getString(R.string.password_difference), Toast.LENGTH_SHORT).show();
					return;
				}
				if(StringUtils.isEmpty(verifyCode)) {
					Toast.makeText(RegisterActivity.this, getString(R.string.please_input_verification_code), Toast.LENGTH_SHORT).show();
				}else{
					User fellow = new User();
					fellow.setNickName(nickname);
					fellow.setMobile(phone);
					fellow.setGender(gender);
					// The phone number doubles as the user name; the password and code are passed
					// to the request separately, not stored on the User.
					fellow.setUserName(phone);
					registerRequest = new RegisterRequest(fellow, password, verifyCode) {
						
						@Override
						protected void onRegisterResult(boolean success, String error) {
							if(success) {
								Toast.makeText(RegisterActivity.this, getString(R.string.register_successful), Toast.LENGTH_SHORT).show();
								RegisterActivity.this.finish();
							}else{
								Toast.makeText(RegisterActivity.this, error, Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						protected void onError(String result) {
							Toast.makeText(RegisterActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
						};
					};
					registerRequest.execute();
				}
			}
		});
	}
	
	@Override
	public void finish() {
		// Each request is null until its button is first used. stop() does nothing when the
		// countdown is already idle.
		if(registerRequest != null) {
			registerRequest.cancel();
		}
		if(smsRequest != null) {
			smsRequest.cancel();
		}
		countdownTimer.stop();
		super.finish();
	}

	/**
	 * 倒计时
     */
	private class CountdownHandler extends Handler {

		/**
		 * True while no countdown runs. Both start and stop test it, so repeated calls have no
		 * effect.
		 */
		private boolean idle = true;
		
		private int secondsLeft;
		
		private Runnable tick = new Runnable() {
			
			@Override
			public void run() {
				// Each tick shows the new count and reposts itself one second later. Trace: start
				// sets 60, the first tick shows 59 at once, the sixtieth shows 0, and the next,
				// sixty seconds after start, restores the label and re-enables the button.
				if(secondsLeft == 0) {
					getCodeButton.setEnabled(true);
					idle = true;
					getCodeButton.setText(getString(R.string.get));
				}else{
					secondsLeft--;
					getCodeButton.setText("" + secondsLeft);
					countdownTimer.postDelayed(this, 1000);
				}
			}
		};
		
		private void start() {
			if(idle) {
				secondsLeft = 60;
				idle = false;
				// The Handler belongs to the looper of the thread that built the activity, so
				// ticks run on the UI thread and may touch the button.
				post(tick);
			}
		}
		
		private void stop() {
			if(!idle) {
				idle = true;
				// Removing the pending tick ends the chain of reposts; the button's enabled state
				// is left for the caller to restore.
				removeCallbacks(tick);
				getCodeButton.setText(getString(R.string.get));
			}
		}
	}
}
