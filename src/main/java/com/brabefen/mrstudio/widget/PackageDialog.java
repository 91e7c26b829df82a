/*
 * Lists gift packages. Tapping a package's buy action starts a payment for the set user, and
 * tapping a row opens PackageDetailActivity for a result. A successful payment, or an OK result
 * with the matching request code, marks the dialog paid and dismisses it, and dismiss then calls
 * onPaid or onCancel. setPackages fills the list and shows the dialog, and setUser and
 * setRequestCode are expected before any interaction.
 */
package com.brabefen.mrstudio.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity.PackageDetailActivity;
import com.brabefen.mrstudio.adapter.PackageAdapter;
import com.brabefen.mrstudio.api.PackagePaymentApi;
import com.brabefen.mrstudio.model.GiftPackage;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.ToastHelper;

import java.util.List;

public class PackageDialog extends Dialog {
	private PullListView packageList = null;
	private TextView cancelButton = null;

	private Activity activity = null;
	/**
	 * Defaults to 0 until set; it is used both to launch the detail screen and to match the
	 * returned result in onResult.
	 */
	private int requestCode;
	private User user;
	private PackagePaymentApi payTask;

	private PackageAdapter packageAdapter = new PackageAdapter();

	/**
	 * Decides which hook the overridden dismiss calls.
	 */
	private boolean paid = false;

	public PackageDialog(Context context) {
		super(context);

		// The context must be an Activity, or this cast throws.
		this.activity = (Activity) context;
		initViews();
	}

	private void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_package);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		packageList = (PullListView) findViewById(R.id.lv_package);
		cancelButton = (TextView) findViewById(R.id.tv_cancel);

		bindCancel();

		initList();
		initPayTask();
	}

	private void bindCancel() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initList() {
		packageList.clearHeader();

		packageAdapter.setOnPackageClickListener(new PackageAdapter.OnPackageClickListener() {
			@Override
			public void onPackageClick(GiftPackage giftPackage) {
				// Requires setUser to have been called, because user is dereferenced here.
				payTask.payPackage(user.getUserId(), giftPackage.getPackageId());

				// The progress toast stays until dismiss clears it through ToastHelper.dismiss.
				ToastHelper.showMessage(R.string.pay_progress);
			}
		});

		packageList.setAdapter(packageAdapter);
		packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GiftPackage giftPackage = packageAdapter.getPackage(position);
				Intent intent = new Intent(activity, PackageDetailActivity.class);
				intent.putExtra("package", giftPackage);
				// The result goes back to the activity's onActivityResult, which must forward it
				// to onResult.
				activity.startActivityForResult(intent, requestCode);
			}
		});
	}

	private void initPayTask() {
		payTask = new PackagePaymentApi(activity) {
			@Override
			protected void onSuccess(String message) {
				paid = true;
				dismiss();
			}

			@Override
			protected void onError(int error, String message) {
				ToastHelper.showMessage(message);
			}
		};
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	/**
	 * With requestCode 5, (5, RESULT_OK) marks paid and dismisses; (7, RESULT_OK) does nothing;
	 * any non-OK result dismisses whatever the code, which calls onCancel unless paid is already
	 * true.
	 */
	public void onResult(int requestCode, int resultCode, Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == this.requestCode) {
				paid = true;
				dismiss();
			}
		} else {
			dismiss();
		}
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setPackages(List<GiftPackage> packages) {
		packageAdapter.setPackages(packages);

		// Showing happens here, so callers fill and open the dialog in one call.
		show();
	}

	protected void onCancel() {
	}

	protected void onPaid() {
	}

	/**
	 * Cancels a pending payment and recycles the adapter's images.
	 */
	public void reset() {
		payTask.cancel();
		packageAdapter.recycleImages();
	}

	public void dismissIfShowing() {
		if (isShowing()) {
			// Bypasses the override, so no hook runs and the toast is not dismissed.
			super.dismiss();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();

		ToastHelper.dismiss();

		if (paid) {
			onPaid();
		} else {
			onCancel();
		}
	}
}
