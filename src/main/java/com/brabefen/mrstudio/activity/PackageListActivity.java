/*
 * Lists the gift packages the current user has paid for, in pages, and opens PackageDetailActivity
 * for a tapped row. The pull list asks for pages through its load listener, which sends the next
 * page number to loader. The loader's success callback fills the adapter and advances the
 * pageIndex field, which both share. A refresh resets that field so the first page replaces the
 * rows. Loading is triggered from onPostCreate, after the views and the loader exist.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.adapter.PayedPackageAdapter;
import com.brabefen.mrstudio.api.PaidPackageRequest;
import com.brabefen.mrstudio.model.GiftPackage;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.widget.PullListView;
import com.brabefen.tinyframework.widget.PullListView.OnCancelListener;
import com.brabefen.tinyframework.widget.PullListView.OnLoadListener;

import java.util.List;

/**
 * 我购买的套餐界面
 */
public class PackageListActivity extends LoginCheckActivity {

	private ImageView backButton;
	private PullListView packageListView;

	private PayedPackageAdapter adapter = new PayedPackageAdapter();
	private PaidPackageRequest loader;
	/**
	 * Counts the pages loaded: 0 before the first success, then 1, then one more for each later
	 * non-null page.
	 */
	private int pageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_list);

		backButton = (ImageView) findViewById(R.id.iv_back);
		packageListView = (PullListView) findViewById(R.id.lv_package_payed);

		initBackListener();
		initListView();
		initLoader();
	}

	@Override
	protected boolean needsLoginCheck() {
		return true;
	}

	@Override
	protected void onSessionChecked() {
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		refreshList();
	}

	private void initBackListener() {
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initListView() {
		packageListView.setAdapter(adapter);
		packageListView.setupFooter();
		packageListView.setOnLoadListener(new OnLoadListener() {

			@Override
			public void onLoad(int pageIndex) {
				User user = User.getCurrent();
				// A load for page 1 is a refresh, so the count is reset and page 1 is fetched
				// again; otherwise the request asks for pageIndex + 1. For example, after two
				// loaded pages a load asks for page 3.
				if (pageIndex == 1) {
					PackageListActivity.this.pageIndex = 0;
				}
				loader.fetch(user.getUserId(), PackageListActivity.this.pageIndex + 1);
			}
		});
		packageListView.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(int pageIndex) {
				loader.cancel();
			}
		});
		packageListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter index is one less than the clicked list position.
				GiftPackage packageInfo = adapter.getPackage(position - 1);
				Intent intent = new Intent(PackageListActivity.this, PackageDetailActivity.class);
				intent.putExtra(PackageDetailActivity.EXTRA_PACKAGE, packageInfo);
				startActivity(intent);
			}
		});
	}

	private void initLoader() {
		loader = new PaidPackageRequest(this) {

			@Override
			protected void onSuccess(List<GiftPackage> packages, String message) {
				packageListView.finishPulling(true);
				// On the first page the rows are replaced. An empty or null result shows an
				// empty-list message but still moves pageIndex to 1.
				if (pageIndex == 0) {
					adapter.setPackages(packages);
					if (packages == null || packages.size() == 0) {
						ToastHelper.showMessage("套餐数据如同一张白纸，了无痕迹");
					}
					pageIndex = 1;
				} else {
					// On later pages a null result means there is no more data and pageIndex stays
					// as it is; a non-null one goes to setPackages and advances it.
					if (packages == null) {
						ToastHelper.showMessage(R.string.data_no_more);
					} else {
						adapter.setPackages(packages);
						pageIndex++;
					}
				}
			}

			@Override
			protected void onError(int code, String reason) {
				packageListView.finishPulling(false);
				// Every failure shows the generic network error, not the reason passed in.
				ToastHelper.showMessage(R.string.network_error);
			}
		};
	}

	private void refreshList() {
		packageListView.attachTrigger();
	}

	@Override
	public void finish() {
		super.finish();
		loader.cancel();
		adapter.recycleImages();
	}

}
