/*
 * Lets the user activate a recharge card by account and password. The buy button is enabled only
 * while both fields hold text, and a click sends CardUseRequest with the user id and the current
 * time. On success a one-button message dialog shows the server's text and the result is set to OK
 * so RechargeActivity reloads its balance; the card's info is then looked up and a RechargeRequest
 * is sent for it. Confirming or dismissing the dialog closes the screen, while a failure only
 * shows a toast.
 */
package com.brabefen.mrstudio.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.api.CardInfoRequest;
import com.brabefen.mrstudio.api.CardUseRequest;
import com.brabefen.mrstudio.api2.RechargeRequest;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.widget.MessageDialog;
import com.brabefen.framework.util.StringUtils;

public class RechargeCardActivity
        extends LoginCheckActivity {
    private Button btnBuy;
    private EditText etAccount;
    private EditText etPassword;
    private ImageView ivBack;
    /**
     * Built once in initCardUseRequest and reused by every click.
     */
    private CardUseRequest cardUseRequest;
    /**
     * Created in initDialog during initViews, before any success callback can show it.
     */
    private MessageDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_card);
        initViews();
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnBuy = (Button) findViewById(R.id.rc_btn_buy);
        initBack();
        initBuy();
        initTextWatchers();
        initCardUseRequest();
        initDialog();
    }

    // Enables the buy button only when both account and password are filled in.
    private void initTextWatchers() {
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads both fields rather than s, because a change in either field must check the
                // other one too.
                String account = etAccount.getText().toString();
                String password = etPassword.getText().toString();
                if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
                    btnBuy.setEnabled(false);
                } else {
                    btnBuy.setEnabled(true);
                }
            }
        });

        // Same check as the account watcher, so editing either field updates the button.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String account = etAccount.getText().toString();
                String password = etPassword.getText().toString();
                if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
                    btnBuy.setEnabled(false);
                } else {
                    btnBuy.setEnabled(true);
                }
            }
        });


    }

    private void initBuy() {
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String account = etAccount.getText().toString();
                final String password = etPassword.getText().toString();
                // Checked again on click because the watchers run only after a text change, and
                // the button starts in whatever state the layout gives it.
                if (StringUtils.isEmpty(account)) {
                    ToastHelper.showMessage(R.string.please_input_card_account);
                    return;
                }
                if (StringUtils.isEmpty(password)) {
                    ToastHelper.showMessage(R.string.please_input_card_password);
                    return;
                }
                ToastHelper.showMessage("正在激活中...");
                String userId = User.getCurrent().getUserId();
                long now = System.currentTimeMillis();
                cardUseRequest.useCard(userId, now, account, password);
            }
        });
    }

    private void initCardUseRequest() {
        cardUseRequest = new CardUseRequest(getApplicationContext()) {
            @Override
            protected void onUseFailure(int resultCode, String resultMsg) {
                ToastHelper.showMessage(resultMsg);
            }

            @Override
            protected void onUseSuccess(int resultCode, String resultMsg) {
                // Shows the server's message; closing the dialog finishes the screen with the OK
                // result set just below.
                messageDialog.setMessageText(resultMsg);
                messageDialog.show();
                // RESULT_OK makes RechargeActivity schedule a balance reload when this screen
                // closes.
                setResult(RESULT_OK);
                // Read again here because the field still holds the card that was just used.
                final String account = etAccount.getText().toString();
                CardInfoRequest request = new CardInfoRequest(RechargeCardActivity.this.getApplicationContext()) {
                    @Override
                    protected void onCardInfo(String userId, String title, String extras) {
                        // Sends a recharge order for the card with code "5", passing the card
                        // title where the other calls pass the formatted amount, and null as the
                        // last argument.
                        new RechargeRequest(userId, "5", title, null).execute();
                    }
                };
                request.queryCardInfo(account);
            }
        };
    }

    private void initDialog() {
        messageDialog = new MessageDialog(RechargeCardActivity.this) {
            @Override
            protected void onConfirm() {
                // Both confirm and dismiss close the screen, so the user goes back to
                // RechargeActivity after the message.
                finish();
            }

            @Override
            protected void onDismissed() {
                finish();
            }
        };
        // Only the confirm button is shown.
        messageDialog.hideCancel();
        messageDialog.setTitle(R.string.kindly_reminder);
    }

    private void initBack() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSessionChecked() {

    }

    @Override
    protected boolean needsLoginCheck() {
        // No login check here, unlike RechargeActivity.
        return false;
    }
}
