/*
 * Runs an Alipay payment on a background thread and posts the SDK result through a Handler to
 * onPaySuccess or onPayFailure, which subclasses override. The Handler is created in the
 * constructor with the creating thread's Looper, so the runner has to be built on a thread with a
 * Looper, such as the UI thread. Each pay call first interrupts the previous pay thread; a pay
 * thread that sees the interrupt flag skips posting its result.
 */
package com.brabefen.ali.pay.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.brabefen.ali.pay.model.PayInfoV2;
import com.brabefen.ali.pay.model.PayResult;
import com.brabefen.ali.pay.order.OrderUtils;

import java.util.Map;

public class AlipayRunner {

	/**
	 * Tags messages from the pay threads; the handler ignores every other what value.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/** 上下文 */
	private Activity activity = null;
	/** 支付线程 */
	private Thread payThread = null;

	private Handler handler = null;

	private String orderInfo = null;

	public AlipayRunner(Activity activity) {
		this.activity = activity;
		initHandler();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		this.handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				Object obj = msg.obj;
				if (what == SDK_PAY_FLAG) {
					PayResult payResult = null;
					// pay2 posts a String and payV22 a Map, so the object's type picks the
					// PayResult constructor.
					if (obj instanceof String) {
						payResult = new PayResult((String) obj);
					} else {
						payResult = new PayResult((Map<String, String>) msg.obj);
					}
					// resultStatus 为 9000 时按支付成功处理
					if (payResult.getResultStatus() == 9000) {
						AlipayRunner.this.onPaySuccess(payResult);
					} else {
						AlipayRunner.this.onPayFailure(payResult);
					}
				}
			}
		};
	}

	/**
	 * 以PayInfoV2生成订单并发起支付
	 */
	public void payV22(final PayInfoV2 info) {
		// 生成订单号
		cancel();
		// orderInfo keeps the generated order number, which getOrderInfo returns later.
		orderInfo = OrderUtils.generateOutTradeNo();
		// 构造支付请求
		final String orderParam = OrderUtils.buildOrderParamV2(orderInfo, info);

		payThread = new Thread(new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(AlipayRunner.this.activity);
				// payV2 blocks this thread until the SDK returns its result map, which is why it
				// runs off the UI thread.
				Map<String, String> result = alipay.payV2(orderParam, true);
				// 异步发送
				boolean isInterrupted = payThread.isInterrupted();
				if (!isInterrupted) {
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					AlipayRunner.this.handler.sendMessage(msg);
				}
			}
		});

		payThread.start();
	}

	/**
	 * @param orderString
	 *            完整的订单信息
	 */
	public void pay2(final String orderString) {
		cancel();

		payThread = new Thread(new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(AlipayRunner.this.activity);
				// pay returns the raw result string, which PayResult splits into its name={value}
				// parts.
				String result = alipay.pay(orderString, true);
				// 异步发送
				boolean isInterrupted = payThread.isInterrupted();
				if (!isInterrupted) {
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					AlipayRunner.this.handler.sendMessage(msg);
				}
			}
		});

		payThread.start();
	}

	/**
	 * cancel only sets the thread's interrupt flag; the run methods check that flag after the SDK
	 * call returns and then skip posting the result.
	 */
	public void cancel() {
		if ((payThread != null) && !payThread.isInterrupted()) {
			payThread.interrupt();
		}
	}

	public String getOrderInfo() {
		return orderInfo;
	}

	/**
	 * Runs on the handler's thread only for status 9000; empty by default so subclasses override
	 * just the hooks they need.
	 */
	protected void onPaySuccess(PayResult result) {
	};

	protected void onPayFailure(PayResult result) {
	};

}
