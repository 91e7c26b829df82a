/*
 * Pull layout whose three constructors each attach a header model showing the loading icon. A
 * footer with the same icon is attached only when a caller invokes initialize(), so a layout
 * without that call has a header and no footer.
 */
package com.brabefen.mrstudio.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.widget.GeniusPullLayout;
import com.brabefen.framework.widget.pull.PullFooter;
import com.brabefen.framework.widget.pull.PullHeader;

public class LivePullLayout extends GeniusPullLayout {
	
	public LivePullLayout(Context context) {
		super(context);
		
		initHeader();
	}

	public LivePullLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initHeader();
	}

	public LivePullLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		initHeader();
	}
	
	private void initHeader() {
		PullHeader header = new PullHeader(getContext(), 50);
		header.setIconResource(R.drawable.ic_loading);
		attachModel(header);
	}

	/**
	 * No constructor calls this, so each caller decides whether its layout gets the footer.
	 */
	public void initialize() {
		PullFooter footer = new PullFooter(getContext(), 50);
		footer.setIconResource(R.drawable.ic_loading);
		attachModel(footer);
	}
}
