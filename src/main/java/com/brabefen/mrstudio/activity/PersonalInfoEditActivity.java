/*
 * Edit form for the current user's nickname, gender and email; tapping the phone field opens
 * BindPhoneActy. Submitting requires a non-empty nickname and sends a new User through EditUser
 * that carries the edited fields plus the unchanged id, avatar and mobile. On success those three
 * fields are copied into the cached user, RESULT_OK is set and the screen closes; a rejection
 * shows the server's message. The activity listens on the EventBus while it exists, so a BIND_OK
 * result closes it as well.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.StringUtils;
import com.brabefen.mrstudio.api2.EditUser;
import com.brabefen.mrstudio.model.BindResult;
import com.brabefen.mrstudio.model.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalInfoEditActivity extends LoginCheckActivity {
    private ImageView backButton;
    private TextView nicknameText;
    private Spinner genderSpinner;
    private TextView emailText;
    private TextView phoneText;
    private Button submitButton;
    private LinearLayout bindPhoneLayout;
    /**
     * Holds the latest save request so that finish can cancel it.
     */
    private EditUser saveTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_personal_info_edit);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        nicknameText = (TextView) findViewById(R.id.et_nickname);
        genderSpinner = (Spinner) findViewById(R.id.sp_gender);
        emailText = (TextView) findViewById(R.id.et_email);
        phoneText = (TextView) findViewById(R.id.et_phone);
        bindPhoneLayout = (LinearLayout) findViewById(R.id.ll_bind_phone);
        submitButton = (Button) findViewById(R.id.btn_submit);
        setupClicks();
        setupSpinner();
        setupSubmit();
        fillUserInfo();
    }

    private void setupSubmit() {
        // Evaluated once, from initViews, while saveTask is still null, so the listener is always
        // attached. Each tap builds a new EditUser and replaces the saveTask reference.
        if (saveTask == null || saveTask.isFinished()) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String nickname = nicknameText.getText().toString();
                    final String email = emailText.getText().toString();
                    // Spinner position 1 maps to gender 2 and any other position to 1, mirroring
                    // fillUserInfo. For example, a stored gender of 0 is shown at position 1 and
                    // saved back as 2.
                    int gender = genderSpinner.getSelectedItemPosition() == 1 ? 2 : 1;
                    // Only the nickname is checked; an empty email is sent as it is.
                    if (StringUtils.isEmpty(nickname)) {
                        Toast.makeText(PersonalInfoEditActivity.this,
                                getString(R.string.please_input_nickname),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        final User current = User.getCurrent();
                        // A separate User is sent so that the cached current user changes only
                        // after the server accepts the edit.
                        final User updated = new User();
                        updated.setUserId(current.getUserId());
                        updated.setHeaderUrl(current.getHeaderUrl());
                        updated.setMobile(current.getMobile());
                        updated.setNickName(nickname);
                        updated.setEmail(email);
                        updated.setGender(gender);
                        saveTask = new EditUser(updated) {
                            @Override
                            protected void onUserEdited(boolean ok, String message) {
                                if (ok) {
                                    // Only the three edited fields are copied back; the avatar and
                                    // mobile in the cache stay as they were.
                                    current.setNickName(updated.getNickName());
                                    current.setEmail(updated.getEmail());
                                    current.setGender(updated.getGender());
                                    // Set before finish so the result reaches the profile screen,
                                    // which refreshes its fields on any return from this screen.
                                    setResult(RESULT_OK);
                                    Toast.makeText(PersonalInfoEditActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    // A rejection shows the message returned with the edit result.
                                    Toast.makeText(PersonalInfoEditActivity.this, message, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            protected void onError(String reason) {
                                Toast.makeText(PersonalInfoEditActivity.this,
                                        getString(R.string.network_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        };
                        saveTask.execute();
                    }
                }
            });
        }
    }

    private void setupSpinner() {
    }

    private void fillUserInfo() {
        User user = User.getCurrent();
        nicknameText.setText(user.getNickName());
        // Gender 1 selects position 0 and every other value selects position 1, matching the
        // mapping used on submit.
        if (user.getGender() == 1) {
            genderSpinner.setSelection(0);
        } else {
            genderSpinner.setSelection(1);
        }
        emailText.setText(user.getEmail());
        phoneText.setText(user.getMobile() == null ? "未绑定" : user.getMobile());
    }

    private void setupClicks() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Opens phone binding as a plain activity; its outcome comes back only as a BindResult
        // event on the bus.
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonalInfoEditActivity.this, BindPhoneActy.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void finish() {
        // Any save request still in flight is cancelled before the screen closes.
        if (saveTask != null) {
            saveTask.cancel();
        }
        super.finish();
    }

    @Override
    protected void onSessionChecked() {
    }

    @Override
    protected boolean needsLoginCheck() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both this screen and PersonalInfoActivity subscribe to BindResult, so a BIND_OK result
     * closes whichever of them are alive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bindPhoneOk(BindResult bindResult) {
        if ("BIND_OK".equals(bindResult.getCode())) {
            this.finish();
        }
    }
}
