/*
 * Shows the current user's saved programs in a paged pull-to-refresh list and opens
 * ProgramDetailActivity for a tapped item. Page index 1 reloads from the first page, and any other
 * load asks for currentPage + 1. Page 1 results replace the adapter contents and later pages are
 * appended, and only non-empty results move currentPage forward. The first load is triggered at
 * the end of initList. finish cancels the latest StoreHostRequest and recycles the adapter before
 * closing.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.adapter.FavoriteAdapter;
import com.brabefen.mrstudio.api2.StoreHostRequest;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.widget.PullListView;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.tinyframework.widget.PullListView.OnCancelListener;
import com.brabefen.tinyframework.widget.PullListView.OnLoadListener;

import java.util.ArrayList;

public class FavoriteActivity extends LoginCheckActivity {
    private PullListView favoriteList = null;
    private ImageView backView = null;

    private StoreHostRequest favoriteTask;
    private FavoriteAdapter adapter;
    /**
     * Last page that returned programs; it is 0 until one arrives and after an empty first page.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        initViews();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        favoriteList = (PullListView) findViewById(R.id.lv_program);
        bindBackListener();
        initList();
    }

    private void initList() {
        adapter = new FavoriteAdapter(this);
        favoriteList.setAdapter(adapter);
        favoriteList.setupFooter();
        favoriteList.setOnLoadListener(new OnLoadListener() {

            @Override
            public void onLoad(int pageIndex) {
                // With currentPage at 3, a footer load requests page 4, while pull-to-refresh
                // passes 1 and restarts from the top.
                if (pageIndex == 1) {
                    loadPage(1);
                } else {
                    loadPage(currentPage + 1);
                }
            }

        });
        favoriteList.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(int pageIndex) {
                favoriteTask.cancel();
            }

        });
        favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list position is shifted down by one before the adapter is indexed, so the
                // row at position 1 is adapter item 0.
                Program current = (Program) adapter.getItem(position - 1);
                Intent intent = new Intent(FavoriteActivity.this, ProgramDetailActivity.class);
                // The detail screen receives only the program id, under the "programId" extra.
                intent.putExtra("programId", current.getProgramId());
                startActivity(intent);

            }
        });
        // Starts the first load only once the adapter and all listeners are in place.
        favoriteList.attachTrigger();
    }

    private void loadPage(final int page) {
        // Replaces favoriteTask, so a cancel from the pull list or from finish reaches only the
        // latest request.
        favoriteTask = new StoreHostRequest(
                User.getCurrent().getUserId(), page) {
            @Override
            protected void onStoreHostsLoaded(ArrayList<Program> programs) {
                favoriteList.finishPulling(true);
                if (programs == null || programs.size() == 0) {
                    // An empty first page empties the list and shows a message; an empty later
                    // page leaves the rows and currentPage alone.
                    if (page == 1) {
                        currentPage = 0;
                        adapter.setPrograms(null);
                        adapter.notifyDataSetChanged();
                        ToastHelper.showMessage("都没有收藏，哼，人家有小情绪了！");
                    } else {
                        ToastHelper.showMessage("没有更多收藏");
                    }
                } else {
                    currentPage = page;
                    if (currentPage == 1) {
                        adapter.setPrograms(programs);
                    } else {
                        adapter.addPrograms(programs);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onError(String error) {
                favoriteList.finishPulling(false);
                ToastHelper.showMessage(R.string.network_error);
            }

            @Override
            protected void onLoginExpired() {
                // An expired session logs the user out through the application instead of showing
                // an error.
                BaseApplication.getInstance().logout();
            }

        };
        favoriteTask.execute();
    }

    private void bindBackListener() {
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        if (favoriteTask != null) {
            favoriteTask.cancel();
        }
        // The adapter is recycled each time finish runs, after the request is cancelled and before
        // the base finish.
        adapter.recycle();
        super.finish();
    }

    @Override
    protected void onSessionChecked() {

    }

    @Override
    protected boolean needsLoginCheck() {
        return true;
    }

}
