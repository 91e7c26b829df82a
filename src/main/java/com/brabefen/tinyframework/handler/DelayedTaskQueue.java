/*
 * Wraps a Handler so callers can post runnables and later count or cancel the ones still waiting.
 * Each successful post records the runnable in pending, and the overridden dispatchMessage drops
 * it again once it has run.
 */
package com.brabefen.tinyframework.handler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts runnables to a Handler and keeps track of the ones not yet run.
 * */

@SuppressLint("HandlerLeak")
public class DelayedTaskQueue {

	private Handler			handler	= null;
	private List<Runnable>	pending	= null;

	public DelayedTaskQueue() {
		pending = new ArrayList<Runnable>();
		// The no-arg Handler binds to the Looper of the constructing thread, so the queue must be
		// built on a thread that has one.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);

				Runnable runnable = msg.getCallback();
				pending.remove(runnable);
			}

		};
	}

	public boolean post(Runnable runnable) {
		return postDelayed(runnable, 0);
	}

	public boolean postDelayed(Runnable runnable, long delay) {
		boolean queued = handler.postDelayed(runnable, delay);

		if (queued) {
			pending.add(runnable);
		}

		return queued;
	}

	public int pendingCount() {
		return pending.size();
	}

	public void cancel(Runnable runnable) {
		if (pending.contains(runnable)) {
			// Removes every duplicate entry, matching removeCallbacks, which drops all queued
			// posts of this runnable.
			while (pending.remove(runnable)) {
			}
			handler.removeCallbacks(runnable);
		}
	}

	public void cancelAll() {
		if (pending.size() == 0) {
			return;
		}

		for (Runnable runnable : pending) {
			handler.removeCallbacks(runnable);
		}

		pending.clear();
	}
}
