/*
 * Shows the programs of one gift package, grouped by host, and lets the user pay for it. The
 * package comes in as a serialized Intent extra and is read first in onCreate, because the name
 * line, the list loader and the pay button all use it. Two request objects do the network work:
 * listPresenter fetches the package's programs whenever the pull list asks to load, and
 * payPresenter buys the package. The list is attached to its trigger in onPostCreate, once both
 * objects exist. A successful payment returns RESULT_OK to the caller and closes the screen.
 */
package com.brabefen.mrstudio.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.adapter.PackageDetailAdapter;
import com.brabefen.mrstudio.adapter.PackageDetailAdapter.PackageDetailItem;
import com.brabefen.mrstudio.api.PackagePaymentApi;
import com.brabefen.mrstudio.api.ProgramApi;
import com.brabefen.mrstudio.model.GiftPackage;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.widget.PullListView;
import com.brabefen.mrstudio.util.AmountFormatter;
import com.brabefen.tinyframework.widget.PullListView.OnCancelListener;
import com.brabefen.tinyframework.widget.PullListView.OnLoadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 套餐详情界面
 * 
 */
public class PackageDetailActivity extends BaseActivity {

	/**
	 * Key under which the caller passes a Serializable GiftPackage.
	 */
	public static final String EXTRA_PACKAGE = "package";

	/**
	 * Built in the field initializer with this activity, before onCreate runs.
	 */
	private PackageDetailAdapter detailAdapter = new PackageDetailAdapter(this);
	private ProgramApi listPresenter;
	private PackagePaymentApi payPresenter;

	private ImageView backButton;
	private TextView nameText;
	private TextView payButton;
	private PullListView packageListView;

	private GiftPackage packageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_detail);

		backButton = (ImageView) findViewById(R.id.iv_back);
		nameText = (TextView) findViewById(R.id.tv_name);
		payButton = (TextView) findViewById(R.id.tv_pay);
		packageListView = (PullListView) findViewById(R.id.lv_package_detail);

		// Must come before the listeners below, which read packageInfo when they fire.
		loadPackage();

		initBackListener();
		initPayListener();
		initListView();
		initListPresenter();
		initPayPresenter();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		showPackageInfo();
	}

	private void loadPackage() {
		packageInfo = (GiftPackage) getIntent().getSerializableExtra(EXTRA_PACKAGE);
	}

	private void initBackListener() {
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initPayListener() {
		payButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = User.getCurrent();
				// Pays for the current user and this package; the outcome arrives in the callbacks
				// set up in initPayPresenter.
				payPresenter.payPackage(user.getUserId(), packageInfo.getPackageId());
			}
		});
	}

	private void initListView() {
		packageListView.setAdapter(detailAdapter);
		packageListView.setOnLoadListener(new OnLoadListener() {

			@Override
			public void onLoad(int pageIndex) {
				// The page index is ignored, so every load fetches the whole package again by its
				// id.
				listPresenter.fetchPackageInfo(packageInfo.getPackageId());
			}
		});
		packageListView.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(int pageIndex) {
				listPresenter.cancel();
			}
		});
	}

	private void initListPresenter() {
		listPresenter = new ProgramApi(this) {

			@Override
			protected void onProgramList(List<Program> programs, String message) {
				// Ends the pull indicator first, whether or not a list came back.
				packageListView.finishPulling(true);
				if (programs != null) {
					// Groups programs by host id. The first program seen for a host becomes that
					// group's header row, and later ones become plain rows in their input order.
					// For example, hosts A, B, A give A:[A1 header, A3] and B:[B1 header].
					Map<String, List<PackageDetailItem>> items = new HashMap<String, List<PackageDetailItem>>();
					for (Program program : programs) {
						String hostId = program.getHostId();
						List<PackageDetailItem> hostItems = items.get(hostId);
						if (hostItems == null) {
							hostItems = new ArrayList<PackageDetailItem>();
							items.put(hostId, hostItems);
							PackageDetailItem item = detailAdapter.createItem();
							item.setHeader(true);
							item.setProgram(program);
							hostItems.add(item);
						} else {
							PackageDetailItem item = detailAdapter.createItem();
							item.setHeader(false);
							item.setProgram(program);
							hostItems.add(item);
						}
					}

					List<PackageDetailItem> allItems = new ArrayList<PackageDetailAdapter.PackageDetailItem>();
					// Groups are joined in HashMap key order, which is unspecified, so host groups
					// need not follow the order the server sent.
					for (String key : items.keySet()) {
						allItems.addAll(items.get(key));
					}
					detailAdapter.setItems(allItems);
				} else {
					// A null list clears the rows and shows the message returned with it.
					detailAdapter.setItems(null);
					ToastHelper.showMessage(message);
				}
			}

			@Override
			protected void onError(int code, String message) {
				packageListView.finishPulling(false);
				ToastHelper.showMessage(message);
			}
		};
	}

	private void initPayPresenter() {
		payPresenter = new PackagePaymentApi(this) {

			@Override
			protected void onSuccess(String message) {
				// Sets the result before finishing, so the starting activity sees a successful
				// purchase.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			protected void onError(int code, String message) {
				ToastHelper.showMessage(message);
			}
		};
	}

	/*
	 * 显示套餐信息
	 */
	private void showPackageInfo() {
		// The title shows the package name followed by its formatted amount in brackets with the
		// M豆 unit.
		nameText.setText(packageInfo.getPackageTitle() + "【" + AmountFormatter.format(packageInfo.getMoney()) + "M豆】");
		packageListView.attachTrigger();
	}

	@Override
	public void finish() {
		// Requests are cancelled and images recycled only after super.finish() has been called.
		super.finish();
		listPresenter.cancel();
		payPresenter.cancel();
		detailAdapter.recycleImages();
	}

}
