/*
 * Fills the static Alipay settings in PayConfig from the constructor, so they are set before any
 * activity or the order builder reads them.
 */
package com.brabefen.ali.pay.app;

import android.app.Application;

import com.brabefen.ali.pay.config.PayConfig;

public class PayApplication extends Application {

	public PayApplication() {
		PayConfig.PARTNER_ID = "{PARTNER_ID}";
		PayConfig.SELLER_ID = "{SELLER_ID}";
		PayConfig.APP_ID = "{APP_ID}";
		PayConfig.NOTIFY_URL = "{NOTIFY_URL}";
		PayConfig.RSA_PRIVATE = "{RSA_PRIVATE}";
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
