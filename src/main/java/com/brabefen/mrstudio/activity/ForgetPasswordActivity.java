/*
 * Resets a password by phone verification. The get-code button checks the number, starts a
 * 60-second countdown and sends an SMS request of the reset type. The submit button checks all
 * four fields and sends the reset request. CountdownHandler's idle flag is shared with the
 * get-code listener, which ignores taps while a countdown runs, and a failed SMS request stops the
 * countdown early. finish() cancels both requests and stops the countdown, and a successful reset
 * ends in finish().
 */
package com.brabefen.mrstudio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.PhoneValidator;
import com.brabefen.framework.util.StringUtils;
import com.brabefen.mrstudio.api2.ResetPassword;
import com.brabefen.mrstudio.api2.SendSms;

/**
 * 忘记密码：用手机验证码重设密码
 */
public class ForgetPasswordActivity extends BaseActivity {

	/**
	 * 重设密码的短信类型（"1" 为注册，"4" 为绑定手机）
	 */
	private static final String SMS_TYPE_RESET = "2";

	private ImageView backIcon;
	private EditText phoneInput;
	private EditText verificationCodeInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private Button getCodeButton;
	private Button submitButton;

	/**
	 * 倒计时
	 */
	private CountdownHandler countdownTimer = new CountdownHandler();

	/**
	 * Kept in fields so that finish() can cancel them; each new request replaces the one before
	 * it.
	 */
	private SendSms smsRequest;
	private ResetPassword resetRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		backIcon = (ImageView) findViewById(R.id.iv_back);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		verificationCodeInput = (EditText) findViewById(R.id.et_verification_code);
		passwordInput = (EditText) findViewById(R.id.et_password);
		confirmPasswordInput = (EditText) findViewById(R.id.et_confirm_password);
		getCodeButton = (Button) findViewById(R.id.btn_get);
		submitButton = (Button) findViewById(R.id.btn_submit);
		backIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setupGetCodeButton();
		setupSubmitButton();
	}

	private void showToast(String message) {
		Toast.makeText(ForgetPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取验证码
	 */
	private void setupGetCodeButton() {
		getCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A running countdown means a code was asked for less than 60 seconds ago, so the
				// tap is ignored.
				if (!countdownTimer.idle) {
					return;
				}
				String mobile = phoneInput.getText().toString();
				if (StringUtils.isEmpty(mobile)) {
					showToast(getString(R.string.please_input_phone));
					return;
				}
				if (!PhoneValidator.isMobile(mobile)) {
					showToast(getString(R.string.phone_format_error));
					return;
				}
				// The button is disabled and the countdown started before the request goes out, so
				// a second tap cannot send another SMS while the first one is in flight.
				getCodeButton.setEnabled(false);
				countdownTimer.start();
				smsRequest = new SendSms(mobile, SMS_TYPE_RESET) {

					// Only a refusal is handled: with a non-null code the countdown keeps running
					// and the button stays off until it reaches zero.
					@Override
					protected void onSmsSent(String code, String msg) {
						// A null code means the server refused: the countdown stops.
						if (code == null) {
							countdownTimer.stop();
							showToast(msg);
						}
					}

					@Override
					protected void onError(String error) {
						// A network failure gives the button back at once so the user can retry.
						countdownTimer.stop();
						showToast(getString(R.string.network_error));
					}
				};
				smsRequest.execute();
			}
		});
	}

	/**
	 * 提交新密码
	 */
	private void setupSubmitButton() {
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order, and only the first one that fails is shown.
				String phone = phoneInput.getText().toString();
				String verifyCode = verificationCodeInput.getText().toString();
				String password = passwordInput.getText().toString();
				String confirmPassword = confirmPasswordInput.getText().toString();
				if (StringUtils.isEmpty(phone)) {
					showToast(getString(R.string.please_input_phone));
				} else if (!PhoneValidator.isMobile(phone)) {
					showToast(getString(R.string.phone_format_error));
				} else if (StringUtils.isEmpty(verifyCode)) {
					showToast(getString(R.string.please_input_verification_code));
				} else if (StringUtils.isEmpty(password)) {
					showToast(getString(R.string.please_input_password));
				} else if (StringUtils.isEmpty(confirmPassword)) {
					showToast(getString(R.string.please_input_confirm_password));
				} else if (!password.equals(confirmPassword)) {
					showToast(getString(R.string.password_difference));
				} else {
					// The button stays disabled until the result or the error arrives, and both of
					// them re-enable it, so each tap sends one reset.
					submitButton.setEnabled(false);
					resetPassword(phone, password, verifyCode);
				}
			}
		});
	}

	private void resetPassword(String phone, String password, String verifyCode) {
		resetRequest = new ResetPassword(phone, password, verifyCode) {

			@Override
			protected void onResetResult(boolean success, String message) {
				// Re-enabled on both outcomes; on success the screen closes right after.
				submitButton.setEnabled(true);
				if (success) {
					showToast(getString(R.string.reset_password_successful));
					// This goes through the overridden finish() below, so the requests are
					// cancelled and the countdown stopped.
					ForgetPasswordActivity.this.finish();
				} else {
					showToast(message);
				}
			}

			@Override
			protected void onError(String error) {
				submitButton.setEnabled(true);
				showToast(getString(R.string.network_error));
			}
		};
		resetRequest.execute();
	}

	@Override
	public void finish() {
		// Both requests are cancelled and the countdown stopped before closing, so no tick is left
		// posted against this screen.
		if (resetRequest != null) {
			resetRequest.cancel();
		}
		if (smsRequest != null) {
			smsRequest.cancel();
		}
		countdownTimer.stop();
		super.finish();
	}

	/**
	 * 倒计时：60 秒后验证码按钮恢复
	 */
	private class CountdownHandler extends Handler {

		/**
		 * True when no countdown runs. The get-code listener reads it, and start, stop and the
		 * last tick set it.
		 */
		private boolean idle = true;

		/**
		 * Counts down from 60 and is shown on the button.
		 */
		private int secondsLeft;

		private Runnable tick = new Runnable() {

			@Override
			public void run() {
				// start() posts the first tick at once, so 60 becomes 59 and is shown; one tick
				// follows each second down to 0. The tick after that, 60 seconds after start,
				// finds 0 and restores the button.
				if (secondsLeft == 0) {
					getCodeButton.setEnabled(true);
					idle = true;
					getCodeButton.setText(getString(R.string.get));
				} else {
					secondsLeft--;
					getCodeButton.setText("" + secondsLeft);
					postDelayed(this, 1000);
				}
			}
		};

		private void start() {
			// A second start while counting is ignored, so only one chain of ticks runs.
			if (idle) {
				secondsLeft = 60;
				idle = false;
				post(tick);
			}
		}

		/**
		 * Stops the countdown and gives the button back.
		 */
		private void stop() {
			// Text and ticks are reset only while counting, but the button is enabled either way,
			// because callers disable it before start.
			if (!idle) {
				idle = true;
				removeCallbacks(tick);
				getCodeButton.setText(getString(R.string.get));
			}
			getCodeButton.setEnabled(true);
		}
	}
}
