/*
 * Shows a pull-to-refresh list of activities: onCreateView inflates the layout, puts a
 * BannerAdapter and load and cancel listeners on the PullListView, then calls attachTrigger on it.
 * Each onLoad builds a new ActivitiesRequest and keeps it in loader. That request's callbacks end
 * the pull, fill the adapter, or show a toast. onDestroy cancels the current request and releases
 * the adapter's images.
 */
package com.brabefen.mrstudio.activity2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.adapter.BannerAdapter;
import com.brabefen.mrstudio.api2.ActivitiesRequest;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.Activity2;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.widget.PullListView;
import com.brabefen.tinyframework.widget.PullListView.OnCancelListener;
import com.brabefen.tinyframework.widget.PullListView.OnLoadListener;

import java.util.ArrayList;

public class ActivityFragment extends Fragment {

	private View rootView = null;
	
	private PullListView listView;
	private BannerAdapter adapter;
	
	/**
	 * Holds the most recent request only: each load replaces it, and both the cancel listener and
	 * onDestroy call cancel on whatever it holds at that moment.
	 */
	private ActivitiesRequest loader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_activity, container, false);
		
		initViews();	
		return rootView;
	}
	
	private void initViews() {
		listView = (PullListView) rootView.findViewById(R.id.lv_activitys);
		setupListView();
		// Comes after setupListView so the adapter and both listeners are already attached when
		// attachTrigger runs.
		refreshList();
	}
	
	private void refreshList() {
		listView.attachTrigger();
	}
	
	private void setupListView() {
		adapter = new BannerAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnLoadListener(new OnLoadListener() {
			@Override
			public void onLoad(int index) {
				loadActivities();
			}			
		});
		listView.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(int pullType) {
				loader.cancel();
			}			
		});
	}

	/**
	 * A new anonymous request is built on every call, so an earlier request that is still running
	 * is no longer reachable through loader.
	 */
	private void loadActivities() {
		loader = new ActivitiesRequest() {

			@Override
			protected void onActivitiesLoaded(ArrayList<Activity2> activitys) {		
				// finishPulling receives true here and false in onError, so the list can tell a
				// finished load from a failed one.
				listView.finishPulling(true);
				adapter.setItems(activitys);
				adapter.notifyDataSetChanged();
				
				// A null list still goes through setItems and notifyDataSetChanged; the toast is
				// an extra message shown on top of that.
				if(activitys == null) {
					ToastHelper.showMessage("暂无活动");
				}
			}

			@Override
			protected void onError(String message) {
				listView.finishPulling(false);	
				ToastHelper.showMessage(R.string.network_error);
			}

			@Override
			protected void onLoginExpired() {
				// An expired login is handed to the application's logout, and the pull is not
				// finished here.
				BaseApplication.getInstance().logout();
			}		
		};
		loader.execute();
	}
	
	@Override
	public void onDestroy() {
		
		// loader stays null until the first load runs, so this guard covers a fragment destroyed
		// before any request.
		if (null != loader) {
			loader.cancel();
		}
				
		// Images are released after the request is cancelled and before the framework teardown in
		// super.onDestroy.
		adapter.releaseImages();
		
		super.onDestroy();
	}
}
