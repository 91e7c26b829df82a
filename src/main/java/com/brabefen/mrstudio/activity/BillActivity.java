/*
 * Lists the current user's account records page by page in a pull-to-refresh list, behind a login
 * check. The PullListView asks for data through OnLoadListener: page index 1 reloads from the
 * start, and any other index fetches currentPage + 1. An AccountRecordsRequest result replaces the
 * adapter's bills for page 1 or appends them otherwise, and only a non-empty result advances
 * currentPage. The latest request is kept in loadTask so a pull cancel or finish can stop it.
 */
package com.brabefen.mrstudio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.adapter.BillAdapter;
import com.brabefen.mrstudio.api2.AccountRecordsRequest;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.Bill;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.widget.PullListView;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.tinyframework.widget.PullListView.OnCancelListener;
import com.brabefen.tinyframework.widget.PullListView.OnLoadListener;

import java.util.ArrayList;

public class BillActivity extends LoginCheckActivity {
    private ImageView backView = null;
    private PullListView billList = null;

    private AccountRecordsRequest loadTask;
    private BillAdapter adapter;
    /**
     * Last page that returned records; 0 means none are loaded, so the next footer load asks for
     * page 1.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        backView = (ImageView) findViewById(R.id.iv_back);
        billList = (PullListView) findViewById(R.id.lv_bills);
        bindBackListener();
        initList();
    }

    private void initList() {
        adapter = new BillAdapter(this);
        billList.setAdapter(adapter);
        billList.setupFooter();
        billList.setOnLoadListener(new OnLoadListener() {

            @Override
            public void onLoad(int pageIndex) {
                // After pages 1 and 2 have loaded, currentPage is 2, so a footer load requests
                // page 3, while a pull-down refresh passes 1 and restarts.
                if (pageIndex == 1) {
                    loadPage(1);
                } else {
                    loadPage(currentPage + 1);
                }
            }

        });
        billList.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(int pageIndex) {
                if (loadTask != null) {
                    loadTask.cancel();
                }
            }

        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called from onPostCreate, after onCreate has built the list and registered its
        // listeners.
        refreshList();
    }

    private void refreshList() {
        billList.attachTrigger();
    }

    private void loadPage(final int page) {
        // Each call replaces loadTask, so a cancel from the list or from finish reaches only the
        // latest request.
        loadTask = new AccountRecordsRequest(User.getCurrent().getUserId(),
                page) {

            @Override
            protected void onAccountRecordsLoaded(ArrayList<Bill> cards) {
                // The pull state ends before the result is examined, for empty and non-empty pages
                // alike.
                billList.finishPulling(true);
                if (cards == null || cards.size() == 0) {
                    // An empty first page clears the list and resets currentPage to 0. An empty
                    // later page keeps the rows and leaves currentPage unchanged, so the next
                    // footer load asks for the same page again.
                    if (page == 1) {
                        currentPage = 0;
                        adapter.setBills(null);
                        adapter.notifyDataSetChanged();
                        ToastHelper.showMessage("暂无记录");
                    } else {
                        ToastHelper.showMessage("没有更多记录");
                    }
                } else {
                    currentPage = page;
                    if (currentPage == 1) {
                        adapter.setBills(cards);
                    } else {
                        adapter.addBills(cards);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onError(String error) {
                billList.finishPulling(false);
                ToastHelper.showMessage(R.string.network_error);
            }

            @Override
            protected void onLoginExpired() {
                // An expired session logs the user out through the application instead of showing
                // an error.
                BaseApplication.getInstance().logout();
            }

        };
        loadTask.execute();
    }

    private void bindBackListener() {
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }

        });
    }

    @Override
    protected void onSessionChecked() {

    }

    @Override
    protected boolean needsLoginCheck() {
        return true;
    }

    @Override
    public void finish() {
        // Cancels the latest request, if one was started, before the screen closes.
        if (loadTask != null) {
            loadTask.cancel();
        }
        super.finish();
    }

}
