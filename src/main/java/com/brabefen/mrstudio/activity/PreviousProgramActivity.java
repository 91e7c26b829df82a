/*
 * Paged list of the programs of one host, given by the hostId and hostName intent extras. The
 * PullListView drives loading: a state of 1 reloads page 1, and any other state asks HostPrograms
 * for the page after currentPage. The callback then replaces or appends the adapter's items and
 * advances currentPage only when a page returns programs. Tapping a row opens
 * ProgramDetailActivity with that program's id, and finish releases the adapter's images and
 * cancels the latest request.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.adapter.ProgramPosterAdapter;
import com.brabefen.mrstudio.api2.HostPrograms;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.widget.PullListView;
import com.brabefen.mrstudio.util.ToastHelper;

import java.util.ArrayList;

public class PreviousProgramActivity extends BaseActivity {

    /**
     * Intent keys that callers use to pass the host to list; hostId is sent with every request.
     */
    public static final String EXTRA_HOST_ID = "hostId";
    public static final String EXTRA_HOST_NAME = "hostName";
    private ImageView backButton;
    private PullListView programListView;
    private ProgramPosterAdapter programAdapter;
    private TextView nameText;
    /**
     * The last page that returned programs; 0 means none is loaded yet.
     */
    private int currentPage;
    private String hostId;
    private String hostName;
    private HostPrograms programListTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starting at 0 means a "load more" before any refresh asks for page 1.
        currentPage = 0;
        setContentView(R.layout.activity_previous_program);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        programListView = (PullListView) findViewById(R.id.lv_programs);
        nameText = (TextView) findViewById(R.id.tv_name);
        readIntentExtras();
        setupBackClick();
        setupListView();
        showHeader();
    }

    private void readIntentExtras() {
        hostId = getIntent().getStringExtra(EXTRA_HOST_ID);
        hostName = getIntent().getStringExtra(EXTRA_HOST_NAME);
    }

    private void setupBackClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupListView() {
        programAdapter = new ProgramPosterAdapter(this);
        programListView.setAdapter(programAdapter);
        programListView.setupFooter();
        programListView.setOnLoadListener(new com.brabefen.tinyframework.widget.PullListView.OnLoadListener() {
            @Override
            public void onLoad(int state) {
                // State 1 restarts from page 1; any other state asks for the next page, so
                // currentPage 2 leads to a request for page 3.
                if (state == 1) {
                    loadPrograms(1);
                } else {
                    loadPrograms(currentPage + 1);
                }
            }
        });
        programListView.setOnCancelListener(new com.brabefen.tinyframework.widget.PullListView.OnCancelListener() {
            @Override
            public void onCancel(int state) {
                // Cancels the request most recently started by loadPrograms.
                programListTask.cancel();
            }
        });
        programListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are shifted by one: row n is adapter item n - 1, so position 0 is not taken
                // from the adapter.
                Program program = (Program) programAdapter.getItem(position - 1);
                Intent intent = new Intent(PreviousProgramActivity.this, ProgramDetailActivity.class);
                intent.putExtra("programId", program.getProgramId());
                startActivity(intent);
            }
        });
    }

    private void showHeader() {
        nameText.setText(hostName);
        programListView.attachTrigger();
    }

    /**
     * Starts a HostPrograms request for the given page and applies the result in its callback. The
     * list's pull state is ended with success or failure before the result is handled.
     */
    private void loadPrograms(final int page) {
        programListTask = new HostPrograms(hostId, page) {
            @Override
            protected void onProgramsLoaded(ArrayList<Program> programs) {
                programListView.finishPulling(true);
                // An empty first page clears the list and resets currentPage to 0. An empty later
                // page keeps both the items and currentPage, so if currentPage is 3 and page 4 is
                // empty, the next load asks for page 4 again.
                if (programs == null || programs.size() == 0) {
                    if (page == 1) {
                        currentPage = 0;
                        programAdapter.setPrograms(null);
                        programAdapter.notifyDataSetChanged();
                        ToastHelper.showMessage("暂无节目");
                    } else {
                        ToastHelper.showMessage("没有更多节目");
                    }
                } else {
                    // currentPage advances only on a non-empty page. Page 1 replaces the items and
                    // any later page is appended.
                    currentPage = page;
                    if (currentPage == 1) {
                        programAdapter.setPrograms(programs);
                        programAdapter.notifyDataSetChanged();
                    } else {
                        programAdapter.appendPrograms(programs);
                        programAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            protected void onError(String e) {
                // On a failed request currentPage is unchanged, so the next pull retries the same
                // page.
                programListView.finishPulling(false);
                ToastHelper.showMessage(R.string.network_error);
            }
        };
        programListTask.execute();
    }

    @Override
    public void finish() {
        // The adapter's images are released and the pending request is cancelled before the
        // activity closes.
        programAdapter.recycleImages();
        programListTask.cancel();
        super.finish();
    }

}
