/*
 * Shows the current user's point balance, read from the cached User once when the screen is
 * created. It links to a help page shown in WebViewActivity and to RechargeActivity.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.model.User;

public class PointActivity extends BaseActivity {

    private ImageView backButton;
    private ImageView rechargeButton;
    private TextView pointText;
    private TextView commentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        pointText = (TextView) findViewById(R.id.tv_point);
        commentText = (TextView) findViewById(R.id.tv_comment);
        rechargeButton = (ImageView) findViewById(R.id.iv_recharge_center);

        setupBackClick();
        setupCommentClick();
        setupRechargeClick();
        showPoints();
    }

    private void setupCommentClick() {
        commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PointActivity.this, WebViewActivity.class);
                // The page title and URL are passed as WebViewActivity extras, and that activity
                // loads the page.
                intent.putExtra(WebViewActivity.EXTRA_TITLE, "如何快速获得积分");
                intent.putExtra(WebViewActivity.EXTRA_URL, "http://points.example/help/HowToGetPoint.html");
                startActivity(intent);
            }
        });
    }

    private void showPoints() {
        User user = User.getCurrent();
        // Appending an empty string turns the value into text, so setText receives a String rather
        // than, for an int, a number it would treat as a resource id.
        pointText.setText(user.getPoint() + "");
    }

    private void setupBackClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupRechargeClick() {
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PointActivity.this, RechargeActivity.class);
                // Opened without expecting a result, so the balance shown here is not re-read when
                // the user returns.
                startActivity(intent);
            }
        });
    }
}
