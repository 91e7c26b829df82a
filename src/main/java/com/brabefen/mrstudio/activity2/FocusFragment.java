/*
 * Shows the hosts that the current user follows in a pull-to-refresh list and opens a host's home
 * page when a row is tapped. attachTrigger() starts a pull, and the list's load listener calls
 * loadFollowList(). That method creates a FollowedHostsRequest for the current user; its callbacks
 * end the pull and fill the adapter, or report the error. The request is kept in a field so a
 * cancelled pull or onDestroy can stop it. refresh() and refreshList() start the same pull again.
 */
package com.brabefen.mrstudio.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity.HostHomeActivity;
import com.brabefen.mrstudio.adapter.FocusAdapter;
import com.brabefen.mrstudio.api2.FollowedHostsRequest;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.widget.PullListView;

import java.util.ArrayList;

public class FocusFragment extends BaseFragment {

    private View rootView = null;

    private PullListView focusList;

    private FocusAdapter adapter;

    /**
     * Holds the most recent request only; each load replaces it.
     */
    private FollowedHostsRequest loader;

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_focus, container, false);
        initList();
        return rootView;
    }

    /**
     * initList
     */
    private void initList() {
        focusList = (PullListView) rootView.findViewById(R.id.lv_focus);
        adapter = new FocusAdapter(getActivity());
        focusList.setAdapter(adapter);
        focusList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's first row is not an adapter item, so a tap at position 1 maps to
                // adapter item 0.
                Host host = (Host) adapter.getItem(position - 1);
                Intent homeIntent = new Intent(getActivity(),
                        HostHomeActivity.class);
                homeIntent.putExtra("hostId", host.getId());
                startActivity(homeIntent);
            }
        });

        focusList.setOnLoadListener(new com.brabefen.tinyframework.widget.PullListView.OnLoadListener() {
            @Override
            public void onLoad(int direction) {
                loadFollowList();
            }
        });
        focusList.setOnCancelListener(new com.brabefen.tinyframework.widget.PullListView.OnCancelListener() {
            @Override
            public void onCancel(int direction) {
                // Stops the request currently in flight when the user cancels the pull.
                loader.cancel();
            }
        });
        // Starts the first pull as soon as the list is built, so the followed hosts load without
        // user action.
        focusList.attachTrigger();

    }

    @Override
    public void refresh() {
        refreshList();
    }

    public void refreshList() {
        focusList.attachTrigger();
    }

    /**
     * loadFollowList
     */
    private void loadFollowList() {

        User account = User.getCurrent();
        // With nobody logged in, the pull ends as failed and the list is emptied without any
        // request.
        if (account == null) {
            focusList.finishPulling(false);
            adapter.setHosts(null);
            adapter.notifyDataSetChanged();
        } else {
            String accountId = account.getUserId();
            // The anonymous subclass supplies the callbacks; execute() below starts the request.
            loader = new FollowedHostsRequest(accountId) {
                @Override
                protected void onFollowedHostsLoaded(ArrayList<Host> hosts) {
                    Log.i("ddddd", hosts.toString());

                    focusList.finishPulling(true);
                    adapter.setHosts(hosts);
                    adapter.notifyDataSetChanged();

                    // An empty result still counts as a successful pull; a toast tells the user
                    // the list is empty.
                    if (hosts.size()==0){
                        ToastHelper.showMessage("您的关注目前是空白，您可能开了个假账号");
                    }

                }

                @Override
                protected void onError(String error) {
                    focusList.finishPulling(false);
                    ToastHelper.showMessage(R.string.network_error);
                }

                @Override
                protected void onLoginExpired() {
                    // An expired login logs the whole application out instead of ending the pull.
                    BaseApplication.getInstance().logout();
                }
            };
            loader.execute();

        }
    }

    /**
     * onDestroy
     */
    @Override
    public void onDestroy() {
        // loader stays null if no load ever started, hence the check; the adapter then releases
        // its resources.
        if (loader != null) {
            loader.cancel();
        }
        if (adapter != null) {
            adapter.recycle();
        }
        super.onDestroy();
    }

    /**
     * MainActivity asks this first on Back. The list keeps no history of its own, so Back is
     * never taken here.
     */
    public boolean shouldInterceptBack() {
        return false;
    }
}
