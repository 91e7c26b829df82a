/*
 * Lets a signed-in user change their password. The submit handler reads the three fields and
 * checks them in turn. It stops at the first problem with a short toast, and only when all checks
 * pass does it start a ChangePassword request. The request is held in passwordTask, which the
 * submit handler and finish() share: a second tap is ignored while the request runs, and leaving
 * the screen cancels it. On success the new password is also written to the locally saved Login
 * before the screen closes.
 */
package com.brabefen.mrstudio.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.StringUtils;
import com.brabefen.mrstudio.api2.ChangePassword;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.Login;
import com.brabefen.mrstudio.model.User;

/**
 * 修改密码界面
 */
public class ModifyPasswordActivity extends LoginCheckActivity {

	private ImageView backButton;
	private Button submitButton;
	private TextView accountText;

	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	/**
	 * Holds the last request started and is never reset to null, so later taps check isFinished()
	 * and finish() cancels it.
	 */
	ChangePassword passwordTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initViews();
	}

	@Override
	protected boolean needsLoginCheck() {
		return true;
	}

	@Override
	protected void onSessionChecked() {

	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		submitButton = (Button) findViewById(R.id.btn_submit);
		accountText = (TextView) findViewById(R.id.tv_account);

		oldPasswordEdit = (EditText) findViewById(R.id.et_old_password);
		newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.et_confirm_password);

		// These run only after every view above is looked up, because each helper uses those
		// fields.
		setBackListener();
		setSubmitListener();
		loadAccount();

	}

	/*
	 * Load currently logged in user account.
	 */
	private void loadAccount() {
		User user = User.getCurrent();
		accountText.setText(user.getUserName());
	}

	private void setBackListener() {
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setSubmitListener() {
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores the tap while an earlier request is still running, so at most one change
				// is in flight.
				if (passwordTask != null && !passwordTask.isFinished()) {
					return;
				}

				final String userId = User.getCurrent().getUserId();
				final String oldPassword = oldPasswordEdit.getText().toString();
				final String newPassword = newPasswordEdit.getText().toString();
				String confirmPassword = confirmPasswordEdit.getText().toString();
				// Checks run in this order and stop at the first failure: old password empty, new
				// password empty, confirmation empty, then new and confirmation not equal. For
				// example, old "a", new "b" and confirm "c" shows only the mismatch message.
				if (StringUtils.isEmpty(oldPassword)) {
					// The literal 0 is Toast.LENGTH_SHORT, as in the other toasts here.
					Toast.makeText(ModifyPasswordActivity.this, getString(R.string.please_input_old_password), 0).show();
				} else if (StringUtils.isEmpty(newPassword)) {
					Toast.makeText(ModifyPasswordActivity.this, getString(R.string.please_input_new_password), 0).show();
				} else if (StringUtils.isEmpty(confirmPassword)) {
					Toast.makeText(ModifyPasswordActivity.this, getString(R.string.please_input_confirm_password), 0)
							.show();
				} else if (!newPassword.equals(confirmPassword)) {
					Toast.makeText(ModifyPasswordActivity.this, getString(R.string.password_difference), 0).show();
				} else {
					// Arguments go in the order user id, new password, old password.
					passwordTask = new ChangePassword(userId, newPassword, oldPassword) {

						@Override
						protected void onResult(boolean success) {
							if (success) {
								// Keeps the stored Login in step with the change, so it holds the
								// new password rather than the old one.
								Login login = Login.load(getApplicationContext());
								login.setPassword(newPassword);
								login.save(getApplicationContext());
								Toast.makeText(ModifyPasswordActivity.this, getString(R.string.modify_password_success),
										0).show();
								finish();
							} else {
								Toast.makeText(ModifyPasswordActivity.this, getString(R.string.modify_password_fail),
										0).show();
							}
						}

						@Override
						protected void onError(String result) {
							// A failed request is shown as a network error.
							Toast.makeText(ModifyPasswordActivity.this, getString(R.string.network_error), 0).show();
						}

						@Override
						protected void onLoginExpired() {
							// An expired session during the change logs the whole app out instead
							// of showing an error toast.
							BaseApplication.getInstance().logout();
						}
					};
					passwordTask.execute();
				}
			}
		});
	}

	@Override
	public void finish() {
		// passwordTask is still null here if no submit ever passed validation, so the check avoids
		// calling cancel on null.
		if (passwordTask != null) {
			passwordTask.cancel();
		}
		super.finish();
	}
}
