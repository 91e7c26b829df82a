/*
 * Displays a host's profile from a Host object passed in the intent under HOST_EXTRA, with a back
 * button that finishes the screen. initViews reads the extra before bindHostInfo, which
 * dereferences it directly, so callers must always supply it.
 */
package com.brabefen.mrstudio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.widget.LiveImageView;

/**
 * 主持人信息界面
 */

public class HostInfoActivity extends BaseActivity {
    /**
     * HostHomeActivity uses this key to pass the serialized Host object.
     */
    public static final String HOST_EXTRA = "host";

    private ImageView backButton;
    private LiveImageView headerImage;
    private TextView nicknameText;
    private TextView genderText;
    private TextView seatText;
    private TextView levelText;

    private Host host;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_info);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        headerImage = (LiveImageView) findViewById(R.id.iv_header);
        headerImage.setDefaultImageResId(R.drawable.ic_header_default);
        headerImage.setRequestSize(100,100);
        headerImage.setRadius(50.0F,50.0F);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        genderText = (TextView) findViewById(R.id.tv_gender);
        seatText = (TextView) findViewById(R.id.tv_seat);
        levelText = (TextView) findViewById(R.id.tv_level);

        setBackListener();
        // Must run before bindHostInfo, because bindHostInfo reads the host field this sets.
        loadHostExtra();
        bindHostInfo();
    }

    private void bindHostInfo() {
        headerImage.setImageUrl(host.getHeaderUrl());
        nicknameText.setText(host.getNickname());
        // Gender 1 shows the man label; every other value, including 0, shows the woman label.
        if(host.getGender() == 1){
            genderText.setText(getString(R.string.man));
        }else{
            genderText.setText(getString(R.string.woman));
        }
        seatText.setText(host.getSeat());
        // The int level becomes text by concatenation, so level 5 shows as "5".
        levelText.setText(host.getLevel()+"");
    }

    private void loadHostExtra() {
        // Deserialized from the Serializable extra; if the extra is missing, host is left null.
        this.host = (Host) getIntent().getSerializableExtra(HOST_EXTRA);

    }

    private void setBackListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
