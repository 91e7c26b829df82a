package com.brabefen.mrstudio.activity2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity.HostLiveActivity;

/**
 * 直播间提问页面：a web page shown over the live room. The close button asks the room to hide
 * its fragment container, which removes this fragment.
 */
public class QuestWebFragment extends Fragment {
	private static final String QUEST_URL = "https://app.example/h5/quest/index.html#/ask";
	private static final String ARG_CLOSEABLE = "closeable";

	private View rootView;
	private WebView webView;

	/**
	 * @param closeable whether the page shows its close button (a fragment made without
	 *            arguments shows it)
	 */
	public static QuestWebFragment newInstance(boolean closeable) {
		QuestWebFragment fragment = new QuestWebFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_CLOSEABLE, closeable);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_quest_web, container, false);
		ImageView closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
		boolean closeable = getArguments() == null || getArguments().getBoolean(ARG_CLOSEABLE, true);
		if (closeable) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
		} else {
			closeButton.setVisibility(View.GONE);
		}
		webView = (WebView) rootView.findViewById(R.id.wv_quest);
		WebSettings settings = webView.getSettings();
		settings.setUserAgentString(settings.getUserAgentString() + ";vstudio_android");
		settings.setJavaScriptEnabled(true);
		webView.loadUrl(QUEST_URL);
		return rootView;
	}

	private void close() {
		// The room hides its container and removes this fragment, as it does on back.
		if (getActivity() instanceof HostLiveActivity) {
			((HostLiveActivity) getActivity()).uiHandler.sendEmptyMessage(HostLiveActivity.MSG_HIDE_CHAT);
		}
	}

	@Override
	public void onDestroyView() {
		webView.destroy();
		super.onDestroyView();
	}
}
