/*
 * Lists a host's programs. The host comes from the Serializable "host" extra, and the pull list's
 * load trigger fetches that host's programs for today. Each result is stamped with the host's id,
 * nickname and picture before it reaches the adapter. Clicking a row opens ProgramDetailActivity
 * with that program's id, and finish cancels any running load before clearing the adapter.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.adapter.ProgramGuidesAdapter;
import com.brabefen.mrstudio.api2.TodayProgramRequest;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.widget.PullListView;
import com.brabefen.mrstudio.util.ToastHelper;

import java.util.ArrayList;

public class ProgramGuidesActivity extends BaseActivity {
    public static final String EXTRA_HOST = "host";

    private ImageView backButton;
    private PullListView guideList;

    private ProgramGuidesAdapter guideAdapter;
    private TodayProgramRequest guideLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_guides);

        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        guideList = (PullListView) findViewById(R.id.lv_program_guides);

        bindBackButton();
        loadHostGuides();
    }

    private void loadHostGuides() {
        // The host is captured by the list listeners, so every later load uses this same host.
        final Host host = (Host) getIntent().getSerializableExtra(EXTRA_HOST);
        setupGuideList(host);
    }

    private void setupGuideList(final Host host) {
        guideAdapter = new ProgramGuidesAdapter(this);
        guideList.setAdapter(guideAdapter);
        guideList.setOnLoadListener(new com.brabefen.tinyframework.widget.PullListView.OnLoadListener() {
            @Override
            public void onLoad(int page) {
                // This listener is the only place loadGuides is called, so loading depends on the
                // pull list firing it.
                loadGuides(host);
            }
        });
        guideList.setOnCancelListener(new com.brabefen.tinyframework.widget.PullListView.OnCancelListener() {
            @Override
            public void onCancel(int page) {
                guideLoader.cancel();
            }
        });
        guideList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one from adapter items, so position 1 maps to adapter
                // item 0.
                Program guide = (Program) guideAdapter.getItem(position - 1);
                Intent intent = new Intent(ProgramGuidesActivity.this, ProgramDetailActivity.class);
                intent.putExtra(ProgramDetailActivity.EXTRA_PROGRAM_ID, guide.getProgramId());
                startActivity(intent);
            }
        });
        guideList.attachTrigger();
    }

    // 加载主播的节目单
    private void loadGuides(final Host host) {
        // Each load builds a new request and replaces guideLoader, which the cancel listener and
        // finish use.
        guideLoader = new TodayProgramRequest(host.getId()) {
            @Override
            protected void onTodayPrograms(ArrayList<Program> programs) {
                guideList.finishPulling(true);
                // A null result shows the no-programs message and still passes null to the
                // adapter, which clears the list.
                if (programs == null) {
                    ToastHelper.showMessage("暂无节目");
                } else {
                    for (Program program : programs) {
                        program.setHostId(host.getId());
                        program.setHostName(host.getNickname());
                        program.setHostPic(host.getHeaderUrl());
                    }
                }
                guideAdapter.setPrograms(programs);
                guideAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onError(String message) {
                guideList.finishPulling(false);
                ToastHelper.showMessage(R.string.network_error);
            }

            @Override
            protected void onLoginExpired() {
                // An expired login logs out the whole application instead of only failing this
                // list.
                BaseApplication.getInstance().logout();
            }
        };
        guideLoader.execute();
    }

    // 绑定返回键
    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // guideLoader stays null until the first load, so the null check avoids cancelling a
        // request that was never created.
        if (guideLoader != null) {
            guideLoader.cancel();
        }
        guideAdapter.clear();
        super.finish();
    }
}
