/*
 * A dialog that binds a mobile number to the current account. The code button checks the number,
 * starts a 60-second countdown and sends an SMS request for binding. Submit checks the three
 * fields and sends the modify-mobile request. On success the current user's mobile is updated and
 * made current, the dialog is dismissed and the listener told. The cancel button or a cancelled
 * dialog reports failure instead. The finished flag guards both paths, so at most one of them
 * reaches the listener. onDestroyView stops the countdown so that no tick writes to a view that is
 * gone.
 */
package com.brabefen.mrstudio.activity2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.PhoneValidator;
import com.brabefen.framework.util.StringUtils;
import com.brabefen.mrstudio.api2.ModifyMobile;
import com.brabefen.mrstudio.api2.SendSms;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.ToastHelper;

/**
 * 第三方登录后绑定手机的对话框。
 * The listener hears onBindSuccess once the mobile is bound, and onBindFailure when the dialog is
 * cancelled instead.
 */
public class BindPhoneDialogFragment extends DialogFragment {

    public interface BindPhoneListener {
        void onBindSuccess();

        void onBindFailure();
    }

    /**
     * May stay null; both notifications check for it before calling.
     */
    private BindPhoneListener listener;
    /**
     * Set once success or failure has been told, so the listener hears only one of them.
     */
    private boolean finished = false;

    private EditText phoneInput = null;
    private EditText passwordInput = null;
    private EditText codeInput = null;
    private TextView codeButton = null;
    private TextView submitButton = null;
    /**
     * A Handler made with no Looper argument, so it posts to the looper of the thread that creates
     * the fragment.
     */
    private CountdownHandler countdown = new CountdownHandler();

    /**
     * May be set after show(): it is read only when the dialog ends.
     */
    public void setListener(BindPhoneListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_bind_phone, container, false);
        phoneInput = (EditText) rootView.findViewById(R.id.et_new_phone);
        passwordInput = (EditText) rootView.findViewById(R.id.et_password);
        codeInput = (EditText) rootView.findViewById(R.id.et_verification_code);
        codeButton = (TextView) rootView.findViewById(R.id.btn_get_code);
        submitButton = (TextView) rootView.findViewById(R.id.btn_submit);
        TextView cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);

        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    ToastHelper.showMessage(R.string.please_input_phone);
                } else if (!PhoneValidator.isMobile(phone)) {
                    ToastHelper.showMessage(R.string.phone_format_error);
                } else {
                    // Disabled before the request goes out; the countdown's stop or its last tick
                    // enables it again.
                    codeButton.setEnabled(false);
                    countdown.start();
                    requestCode(phone);
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are trimmed before the emptiness checks, and only the first empty one
                // is reported.
                String phone = phoneInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                if (StringUtils.isEmpty(phone)) {
                    ToastHelper.showMessage(R.string.please_input_phone);
                } else if (StringUtils.isEmpty(password)) {
                    ToastHelper.showMessage(R.string.please_input_password);
                } else if (StringUtils.isEmpty(code)) {
                    ToastHelper.showMessage(R.string.please_input_verification_code);
                } else {
                    submitButton.setEnabled(false);
                    bindPhone(phone, password, code);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not go through onCancel, so failure is reported here directly.
                dismiss();
                notifyFailure();
            }
        });
        return rootView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or a touch outside cancels the dialog, which reports failure; finished keeps the
        // listener from hearing it twice.
        super.onCancel(dialog);
        notifyFailure();
    }

    @Override
    public void onDestroyView() {
        // Without this, posted ticks would keep writing to codeButton after the view is gone.
        countdown.stop();
        super.onDestroyView();
    }

    private void notifyFailure() {
        if (!finished) {
            // Set before the listener runs, so a cancel that comes in during or after the call
            // reports nothing more.
            finished = true;
            if (listener != null) {
                listener.onBindFailure();
            }
        }
    }

    private void requestCode(String phone) {
        // "4" is the SMS type that ForgetPasswordActivity lists for binding a phone.
        new SendSms(phone, "4") {

            @Override
            protected void onSmsSent(String code, String message) {
                // A null code means the server refused: the countdown stops.
                if (code == null) {
                    countdown.stop();
                    ToastHelper.showMessage(message);
                }
            }

            @Override
            protected void onError(String error) {
                countdown.stop();
                ToastHelper.showMessage(R.string.network_error);
            }

        }.execute();
    }

    private void bindPhone(final String phone, String password, String code) {
        new ModifyMobile(phone, password, code) {

            @Override
            protected void onModified(boolean success, String error) {
                // Re-enabled on every result, so a refused bind can be retried.
                submitButton.setEnabled(true);
                if (success) {
                    // The stored user gets the new mobile and is made current again. With no
                    // current user, only the dialog closes and the listener is told.
                    User user = User.getCurrent();
                    if (user != null) {
                        user.setMobile(phone);
                        user.makeCurrent();
                    }
                    if (!finished) {
                        finished = true;
                        // dismissAllowingStateLoss is used because the result may arrive after the
                        // host has saved its state, where dismiss() would throw.
                        dismissAllowingStateLoss();
                        if (listener != null) {
                            listener.onBindSuccess();
                        }
                    }
                } else {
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
     * 验证码倒计时：60 秒后按钮恢复
     */
    private class CountdownHandler extends Handler {
        private int secondsLeft;
        /**
         * True when no countdown runs; start, stop and the last tick set it.
         */
        private boolean ready = true;

        private void start() {
            if (ready) {
                secondsLeft = 60;
                ready = false;
                post(tick);
            }
        }

        private void stop() {
            if (!ready) {
                ready = true;
                removeCallbacks(tick);
                codeButton.setText(R.string.get);
            }
            // The button is enabled even when no countdown ran, because the code listener disables
            // it before start.
            codeButton.setEnabled(true);
        }

        private Runnable tick = new Runnable() {

            @Override
            public void run() {
                // start() posts the first tick at once, so 60 becomes 59 and is shown; one tick
                // follows each second down to 0. The tick after that, 60 seconds after start,
                // restores the button.
                if (secondsLeft == 0) {
                    codeButton.setEnabled(true);
                    ready = true;
                    codeButton.setText(R.string.get);
                } else {
                    secondsLeft--;
                    codeButton.setText("" + secondsLeft);
                    postDelayed(this, 1000);
                }
            }
        };
    }
}
