/*
 * Lets a logged-in user bind a new mobile number: they request an SMS verification code, then
 * submit the number, account password and code. The get-code button disables itself and starts
 * CountdownHandler, which counts 60 seconds down on the button's label and re-enables it at zero
 * or when the SMS request fails. A successful ModifyMobile updates the current User's mobile,
 * saves that user as current and posts a BIND_OK BindResult on the default EventBus. This activity
 * is subscribed from onCreate to onDestroy and finishes when that event arrives.
 */
package com.brabefen.mrstudio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.PhoneValidator;
import com.brabefen.framework.util.StringUtils;
import com.brabefen.mrstudio.api2.ModifyMobile;
import com.brabefen.mrstudio.api2.SendSms;
import com.brabefen.mrstudio.model.BindResult;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手机绑定
 */
public class BindPhoneActy extends LoginCheckActivity {
    private static final String defaultCode = "30001";
    private ImageView backView = null;
    private EditText phoneInput = null;
    private EditText passwordInput = null;
    private EditText codeInput = null;
    private TextView codeButton = null;
    private TextView submitButton = null;
    /**
     * Built as a field during construction on the main thread, so the Handler posts its ticks to
     * the main looper, where they may update the button.
     */
    private CountdownHandler countdown = new CountdownHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Registered so that getOrderInfo receives the BindResult this screen posts after a
        // successful bind; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        backView = (ImageView) findViewById(R.id.iv_back);
        phoneInput = (EditText) findViewById(R.id.et_new_phone);
        codeButton = (TextView) findViewById(R.id.btn_get_code);
        codeInput = (EditText) findViewById(R.id.et_verification_code);
        passwordInput = (EditText) findViewById(R.id.et_password);
        codeButton = (TextView) findViewById(R.id.btn_get_code);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the password and then the code are checked for emptiness here, so a missing
                // password is reported first.
                String code = codeInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                String phone = phoneInput.getText().toString();
                if (StringUtils.isEmpty(password)) {
                    ToastHelper.showMessage(R.string.please_input_password);
                } else if (StringUtils.isEmpty(code)) {
                    ToastHelper.showMessage(R.string.please_input_verification_code);
                } else {
                    // Disabled against repeated submissions; onModified failure and onError
                    // re-enable it, and on success it stays disabled while the screen closes.
                    submitButton.setEnabled(false);
                    bindPhone(phone, password, code);
                }
            }
        });
        codeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                // Checks run in order: an empty number, then PhoneValidator.isMobile. Only a
                // passing number disables the button, starts the countdown and sends the request.
                if (StringUtils.isEmpty(phone)) {
                    ToastHelper
                            .showMessage(R.string.please_input_phone);
                } else if (!PhoneValidator.isMobile(phone)) {
                    ToastHelper.showMessage(R.string.phone_format_error);
                } else {
                    codeButton.setEnabled(false);
                    countdown.start();
                    requestCode(phone);
                }
            }

        });

        bindBackListener();

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    private void bindBackListener() {
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }

        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onSessionChecked() {

    }

    @Override
    protected boolean needsLoginCheck() {
        return true;
    }

    private void requestCode(String phone) {
        new SendSms(phone, "4") {

            @Override
            protected void onSmsSent(String code, String message) {
                // A null code stops the countdown, re-enables the button and shows the returned
                // message. Any other code leaves the countdown running.
                if (code == null) {
                    codeButton.setEnabled(true);
                    countdown.stop();
                    ToastHelper
                            .showMessage(message);
                }
            }

            @Override
            protected void onError(String error) {
                codeButton.setEnabled(true);
                countdown.stop();
                ToastHelper.showMessage(R.string.network_error);

            }

        }.execute();
    }

    private void bindPhone(String phone, String password, String code) {
        new ModifyMobile(phone, password, code) {

            @Override
            protected void onModified(boolean success, String error) {
                if (success) {
                    // Stores the new number on the current user, and makeCurrent saves that user
                    // as the current one.
                    User user = User.getCurrent();
                    user.setMobile(phone);
                    user.makeCurrent();
                    ToastHelper.showMessage("修改成功");
                    // Delivered on the main thread to getOrderInfo below, which closes this
                    // screen.
                    EventBus.getDefault().post(new BindResult("", "BIND_OK", ""));
                } else {
                    submitButton.setEnabled(true);
                    ToastHelper.showMessage(error);
                }
            }

            @Override
            protected void onError(String error) {
                submitButton.setEnabled(true);
                ToastHelper.showMessage(R.string.network_error);
            }

        }.execute();
    }

    /**
     * Drives the get-code countdown with posted Runnables. ready is true while no countdown runs,
     * so start during a countdown and stop when idle do nothing.
     */
    private class CountdownHandler extends Handler {
        private int secondsLeft;
        private boolean ready = true;

        private void start() {
            if (ready) {
                secondsLeft = 60;
                ready = false;
                // start sets 60 and posts tick at once. The first tick shows 59, and each later
                // tick, one second apart, decrements. The tick that finds 0 re-enables the button
                // and restores its label, about 60 seconds after start.
                post(tick);
            }
        }

        private void stop() {
            if (!ready) {
                ready = true;
                // Removing the pending tick is what halts the countdown; otherwise the label would
                // keep changing after stop.
                removeCallbacks(tick);
                codeButton.setText(getString(R.string.get));
            }
        }

        private Runnable tick = new Runnable() {

            @Override
            public void run() {
                if (secondsLeft == 0) {
                    codeButton.setEnabled(true);
                    ready = true;
                    codeButton.setText(getString(R.string.get));
                } else {
                    secondsLeft--;
                    codeButton.setText("" + secondsLeft);
                    postDelayed(this, 1000);
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Runs on the main thread for every posted BindResult; only the code BIND_OK closes the
     * screen, and other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getOrderInfo(BindResult bindResult) {
        if ("BIND_OK".equals(bindResult.getCode())) {
            BindPhoneActy.this.finish();
        }
    }
}
