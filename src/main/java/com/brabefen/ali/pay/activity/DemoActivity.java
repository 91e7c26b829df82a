/*
 * Shows the demo layout and at once starts an Alipay payment through an AlipayRunner whose success
 * and failure hooks do nothing.
 */
package com.brabefen.ali.pay.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brabefen.ali.pay.PayResources;
import com.brabefen.ali.pay.model.PayInfoV2;
import com.brabefen.ali.pay.model.PayResult;
import com.brabefen.ali.pay.task.AlipayRunner;

public class DemoActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(PayResources.LayoutRes.activity_demo);

		AlipayRunner runner = new AlipayRunner(this) {

			@Override
			protected void onPaySuccess(PayResult result) {

			}

			@Override
			protected void onPayFailure(PayResult result) {

			}

		};

		// No setter is called, so every order field is null when the order is built.
		PayInfoV2 info = new PayInfoV2();

		// payV22 returns at once; the result arrives later through the runner's handler on this
		// activity's thread.
		runner.payV22(info);
	}

}
