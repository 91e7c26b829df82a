/*
 * Lists a host's followers. onCreate puts an empty adapter on the list, then loadFans requests the
 * followers for the host id from the intent and fills the adapter when they arrive. finish()
 * cancels the request and recycles the adapter's images before closing.
 */
package com.brabefen.mrstudio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.adapter.HostFansAdapter;
import com.brabefen.mrstudio.api2.HostFollowerListRequest;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.ToastHelper;

import java.util.ArrayList;

/**
 * 主播粉丝榜：the followers of the host passed under "hostId", in rank order.
 */
public class HostFansActivity extends BaseActivity {
    private ImageView backView = null;
    private ListView fansList = null;
    private HostFansAdapter adapter;
    private HostFollowerListRequest loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_fans);
        backView = (ImageView) findViewById(R.id.iv_back);
        fansList = (ListView) findViewById(R.id.lv_fans);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new HostFansAdapter(this);
        fansList.setAdapter(adapter);
        // A missing "hostId" extra is passed on as null.
        loadFans(getIntent().getStringExtra("hostId"));
    }

    private void loadFans(String hostId) {
        loadTask = new HostFollowerListRequest(hostId) {
            @Override
            protected void onFollowers(ArrayList<User> users) {
                // The new data shows only after notifyDataSetChanged redraws the list.
                adapter.setFans(users);
                adapter.notifyDataSetChanged();
                // size() is read with no null check, so the request must deliver a list, which is
                // empty when there are no followers.
                if (users.size() == 0) {
                    ToastHelper.showMessage("暂无粉丝");
                }
            }

            @Override
            protected void onError(String error) {
                ToastHelper.showMessage(R.string.network_error);
            }
        };
        loadTask.execute();
    }

    @Override
    public void finish() {
        // loadTask is null only if finish runs before loadFans has created it.
        if (loadTask != null) {
            loadTask.cancel();
        }
        adapter.recycleImages();
        super.finish();
    }
}
