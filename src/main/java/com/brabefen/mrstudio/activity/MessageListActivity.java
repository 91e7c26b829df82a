/*
 * Lists the user's messages in a pull-to-refresh list, loading them page by page through
 * MessageList tasks. A pull (taskType 1) reloads page 1 and replaces the adapter's data. Any other
 * load request asks for the page after currentPage and appends it. Tapping a row opens
 * MessageDetailsActivity with that message.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.adapter.MessageAdapter;
import com.brabefen.mrstudio.api2.MessageList;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.Message2;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.widget.PullListView;

import java.util.ArrayList;

public class MessageListActivity extends BaseActivity{

    /**
     * Holds only the most recent task; each loadPage replaces it, and finish cancels that one.
     */
    private MessageList loadTask;

    /**
     * Last page that returned messages; 0 means none, so the next load-more asks for page 1.
     */
    private int currentPage = 0;

    private MessageAdapter adapter;

    private PullListView listView;

    private ImageView backButton;

    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        initViews();
    }

    private void finishRefresh() {
        listView.attachTrigger();
    }

    private void setTitleText(){
        titleText.setText(R.string.message);
    }

    private void initViews(){
        backButton=(ImageView)findViewById(R.id.iv_back);
        titleText=(TextView)findViewById(R.id.tv_title);
        listView=(PullListView)findViewById(R.id.lv_message);

        bindBackButton();
        setTitleText();
        setupList();
    }

    private void bindBackButton(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupList(){
        adapter=new MessageAdapter(this);
        listView.setAdapter(adapter);
        listView.setupFooter();

        listView.setOnLoadListener(new com.brabefen.tinyframework.widget.PullListView.OnLoadListener() {
            @Override
            public void onLoad(int taskType) {
                // Example: after pages 1 and 2 have loaded, currentPage is 2, so a load-more
                // requests 3 and a pull requests 1.
                if(taskType==1){

                    loadPage(1);
                }else {

                    loadPage(currentPage+1);
                }
            }
        });

        listView.setOnCancelListener(new com.brabefen.tinyframework.widget.PullListView.OnCancelListener() {
            @Override
            public void onCancel(int taskType) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts one row before the adapter's first item, so position 1
                // maps to item 0.
                Message2 message=(Message2)adapter.getItem(position-1);
                Intent intent=new Intent(MessageListActivity.this,MessageDetailsActivity.class);

                intent.putExtra("MESSAGE",message);
                startActivity(intent);
            }
        });

        finishRefresh();
    }

    /**
     * The list's pulling state is ended before the result is looked at, with true on a response
     * and false on an error.
     */
    private void loadPage(final int page){
        loadTask=new MessageList(page){
            @Override
            protected void onMessagesLoaded(ArrayList<Message2> messages) {
                listView.finishPulling(true);

                // An empty page 1 clears the list and resets currentPage to 0. An empty later page
                // keeps currentPage, so the next load-more asks for the same page again: with
                // currentPage 3 and page 4 empty, the next request is for 4 again.
                if (messages == null || messages.size() == 0) {
                    if (page == 1) {
                        currentPage = 0;

                        adapter.setMessages(null);
                        adapter.notifyDataSetChanged();

                        ToastHelper.showMessage("暂无记录");
                    } else {
                        ToastHelper.showMessage("没有更多记录");
                    }

                } else {
                    // currentPage advances only when messages arrive; page 1 replaces the data and
                    // any other page appends.
                    currentPage = page;
                    if(currentPage==1){

                        adapter.setMessages(messages);
                        Log.i("message_data1111",messages.get(0).toString());

                    }else {
                        adapter.appendMessages(messages);
                    }
                    adapter.notifyDataSetChanged();
                    }
                }

            @Override
            protected void onError(String message) {
                // currentPage is unchanged on failure, so the next attempt requests the same page.
                listView.finishPulling(false);
                ToastHelper.showMessage(R.string.network_error);
            }

            @Override
            protected void onLoginExpired() {
                // Handled by BaseApplication.logout; the list data and currentPage are not changed
                // here.
                BaseApplication.getInstance().logout();
            }
        };
        loadTask.execute();
    }


    @Override
    public void finish(){

        adapter.recycleImages();

        loadTask.cancel();

        super.finish();
    }
}
