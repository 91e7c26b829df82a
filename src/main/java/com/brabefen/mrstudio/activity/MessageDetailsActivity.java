/*
 * Displays one message received as the serializable extra MESSAGE, with its msgType choosing which
 * of three layouts is visible. Types 1 and 2 show content and a formatted time in their own
 * layouts. Types 4 and 5 share the remind layout, whose button opens recharge or a live room. Any
 * other type matches no case, so the layouts keep their XML visibility and no text is filled in.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Message2;
import com.brabefen.mrstudio.model.Program;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailsActivity extends BaseActivity{



    private ImageView backButton;

    private TextView titleText;

    private TextView nextButton;

    private TextView remindText;

    private TextView contentText;

    private TextView newContentText;

    private TextView newRemindTimeText;

    private TextView remindTimeText;

    private RelativeLayout customRemindLayout;

    private LinearLayout remindLayout;

    private LinearLayout newRemindLayout;

    /**
     * Set in onCreate from the intent; the button listeners for types 4 and 5 read it when
     * clicked.
     */
    private Message2 message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_details);
        initViews();

        Intent intent=getIntent();
        // The extra must be present, because the message is dereferenced immediately by the
        // switch.
        message=(Message2)intent.getSerializableExtra("MESSAGE");
        switch (message.getMsgType()){
            case 1:
                customRemindLayout.setVisibility(View.VISIBLE);
                remindLayout.setVisibility(View.GONE);
                newRemindLayout.setVisibility(View.GONE);
                contentText.setText(message.getContent());
                // Minute precision, formatted with the device's default locale and time zone.
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String str_date=simpleDateFormat.format(message.getAtime());
                remindTimeText.setText(str_date);
                break;

            case 2:
                customRemindLayout.setVisibility(View.GONE);
                newRemindLayout.setVisibility(View.VISIBLE);
                remindLayout.setVisibility(View.GONE);
                newContentText.setText(message.getContent());
                SimpleDateFormat simpleDateFormat2=new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String str_date2=simpleDateFormat2.format(message.getAtime());
                newRemindTimeText.setText(str_date2);

                break;
            case 4:
                customRemindLayout.setVisibility(View.GONE);
                newRemindLayout.setVisibility(View.GONE);
                remindLayout.setVisibility(View.VISIBLE);

                // Types 4 and 5 differ only in the button label and its target; the remind text is
                // the message content in both.
                remindText.setText(message.getContent());
                nextButton.setText("去充值");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRecharge(message);
                    }
                });
                break;
            case 5:
                customRemindLayout.setVisibility(View.GONE);
                newRemindLayout.setVisibility(View.GONE);
                remindLayout.setVisibility(View.VISIBLE);

                nextButton.setText("进入直播间");
                remindText.setText(message.getContent());
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToLive(message);
                    }
                });
                break;
        }

    }



    private void setupTitle(){
        titleText.setText(R.string.message);
    }

    /**
     * Must run after setContentView and before the switch in onCreate, which writes into these
     * views. It also wires the back button and sets the title.
     */
    private void initViews(){
        backButton=(ImageView)findViewById(R.id.iv_back);
        titleText=(TextView)findViewById(R.id.tv_title);
        nextButton=(TextView)findViewById(R.id.tv_btn_next);
        remindText=(TextView)findViewById(R.id.tv_remind_content);
        contentText=(TextView)findViewById(R.id.tv_content);
        newContentText=(TextView)findViewById(R.id.tv_new_content);
        newRemindTimeText=(TextView)findViewById(R.id.tv_new_remind_time);
        remindTimeText=(TextView)findViewById(R.id.tv_remind_time);
        customRemindLayout=(RelativeLayout)findViewById(R.id.rl_custom_remind);
        newRemindLayout=(LinearLayout)findViewById(R.id.ll_new_remind);
        remindLayout=(LinearLayout)findViewById(R.id.ll_remind);

        bindBackButton();
        setupTitle();
    }

    private void bindBackButton(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();


    }

    /**
     * 跳转到直播
     */
    private void jumpToLive(Message2 appMessage) {
        // Expects extraData to be a JSON object with string keys programId and hostId and an
        // integer roomNum. State is written to the UserSession instance and LiveRoomState's static
        // setters before startActivity, so it is in place when HostLiveActivity starts. If a key
        // is missing or the JSON is malformed, JSONException is caught, the trace is printed and
        // no activity opens. Any state written before the failing key stays set.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(appMessage.getExtraData());
            Intent intent = new Intent(this, HostLiveActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The Program is given only its id and travels as the program extra.
            Program program = new Program();
            program.setProgramId(jsonObject.getString("programId"));
            intent.putExtra("program", program);
            UserSession.getInstance().setCreateRoom(false);
            UserSession.getInstance()
                    .setIdStatus(0);
            LiveRoomState.setHostId(jsonObject.getString("hostId"));
            LiveRoomState.setRoomNum(jsonObject.getInt("roomNum"));
            LiveRoomState.setProgramId(jsonObject.getString("programId"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转充值
     */
    private void openRecharge(Message2 appMessage) {
        // Opens RechargeActivity with no extras.
        Intent intent = new Intent(MessageDetailsActivity.this, RechargeActivity.class);
        startActivity(intent);

    }

}
