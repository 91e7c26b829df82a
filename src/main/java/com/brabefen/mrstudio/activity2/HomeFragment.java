/*
 * Shows the home page in a WebView and a city picker in the header above it. onCreateView sets up
 * the WebView with a JavaScript bridge named "MR", wires the header icons, then resolves a city:
 * from SharedPreferences if one is saved, otherwise by loading the region list and matching an IP
 * location against it. The chosen city's id is stored in UserSession as the region id, which
 * getUserInfo hands back to the page. A city picked in CityActivity is saved and the page is
 * reloaded, and onDestroy cancels pending requests and tears down the WebView.
 */
package com.brabefen.mrstudio.activity2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity.CityActivity;
import com.brabefen.mrstudio.activity.HostInfoActivity;
import com.brabefen.mrstudio.activity.HostLiveActivity;
import com.brabefen.mrstudio.activity.MoreProgramActivity;
import com.brabefen.mrstudio.activity.ProgramDetailActivity;
import com.brabefen.mrstudio.activity.ProgramSearchActivity;
import com.brabefen.mrstudio.activity.WebActivity;
import com.brabefen.mrstudio.api.IpLocationLoader;
import com.brabefen.mrstudio.api2.HomeRegionRequest;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.City;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.util.DeviceUtils;
import com.tencent.android.tpush.XGPushConfig;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面 webview
 *
 */
@SuppressLint("SetJavaScriptEnabled") public class HomeFragment extends Fragment {

	private View rootView = null;
	private TextView cityText = null;
	private ImageView searchIcon = null;
	private ImageView cityIcon = null;

	/**
	 * Request code sent with the CityActivity launch and matched again in onActivityResult.
	 */
	private static int requestCityCode = 1;

	private IpLocationLoader locationLoader = null;
	private HomeRegionRequest regionRequest;
	/**
	 * Set only when the region request returns a non-empty list; the location callback iterates
	 * it, and fetchLocation is called only after it is set.
	 */
	private ArrayList<City> cityList = null;
	/**
	 * Current city, written by loadCity, the location callback and the picker result; saveCity
	 * reads it and needs it non-null.
	 */
	private City city;

	private WebView webView;
	private static final String HOME_URL = "https://app.example/h5/home/index.html#/recommendList";

	/**
	 * Page JavaScript calls these methods as MR.<method>; WebView invokes them on its own
	 * background thread, not the UI thread.
	 */
	public class JsInterface {
		@JavascriptInterface
		public String getUserInfo() {
			String channel = "";
			String deviceId = DeviceUtils.getDeviceId(getActivity(), channel, true);
			// If any put throws, the partly filled object is still returned; a null value leaves
			// its key out of the JSON.
			JSONObject obj = new JSONObject();
			try {
				obj.put("appCode", "com.brabefen.ahstudio");
				obj.put("userId", UserSession.getInstance().getUserId());
				obj.put("token", UserSession.getInstance().getToken());
				obj.put("regionId", UserSession.getInstance().getRegionId());
				obj.put("device", deviceId);
				obj.put("deviceToken", XGPushConfig.getToken(getActivity()));
				obj.put("deviceType", "2");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj.toString();
		}

		@JavascriptInterface
		public void jumpProgramDetailActivity(String ProgramId) {
			Intent intent = new Intent(getActivity(), ProgramDetailActivity.class);
			intent.putExtra("programId", ProgramId);
			startActivity(intent);
		}

		@JavascriptInterface
		public void jumpLiveActivity(String programName, String liveUserId, String liveRoomId, String Summary, String hostPic, String programId) {
			Intent intent = new Intent(getActivity(), HostLiveActivity.class);
			UserSession.getInstance().setCreateRoom(false);
			UserSession.getInstance().setIdStatus(0);
			LiveRoomState.setHostId(liveUserId);
			// Integer.valueOf throws NumberFormatException if liveRoomId is not a decimal integer,
			// after the session and host id have already been changed.
			LiveRoomState.setRoomNum(Integer.valueOf(liveRoomId));
			LiveRoomState.setProgramId(programId);
			Program program = new Program();
			program.setHostPic(hostPic);
			program.setSummary(Summary);
			program.setProgramName(programName);
			program.setProgramId(programId);
			intent.putExtra("program", program);
			// Session and LiveRoomState are updated before this check, so they change even when
			// the toast blocks entry.
			if (liveUserId.equals(UserSession.getInstance().getUserId())) {
				Toast.makeText(getActivity(), "主播不能以游客身份进入自己的直播间", Toast.LENGTH_SHORT).show();
			} else {
				startActivity(intent);
			}
		}
		@JavascriptInterface
		public void jumpWebActivity(String url) {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra(WebActivity.EXTRA_URL, url);
			// Only this one-argument variant sets EXTRA_FLAG; the two-argument variant sets a
			// title and no flag.
			intent.putExtra(WebActivity.EXTRA_FLAG, "HomeFragment");
			startActivity(intent);
		}

		@JavascriptInterface
		public void jumpWebActivity(String url, String title) {
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra(WebActivity.EXTRA_TITLE, title);
			intent.putExtra(WebActivity.EXTRA_URL, url);
			startActivity(intent);
		}

		@JavascriptInterface
		public void jumpMoreProgramActivity(String classifyId, String classifyName) {
			Intent intent = new Intent(getActivity(), MoreProgramActivity.class);
			intent.putExtra("classifyId", classifyId);
			intent.putExtra("classifyName", classifyName);
			startActivity(intent);
		}

		@JavascriptInterface
		public void jumpHostInfoActivity(String headerUrl, String nickname, int Gender, int level, String seat, String id) {
			Intent intent = new Intent(getActivity(), HostInfoActivity.class);
			Host host = new Host();
			host.setGender(Gender);
			host.setId(id);
			host.setLevel(level);
			host.setNickname(nickname);
			host.setHeaderUrl(headerUrl);
			host.setSeat(seat);
			intent.putExtra("host", host);
			startActivity(intent);
		}
	}

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_home, container, false);

		// Must run before initViews, because loadCity may call webView.loadUrl straight away.
		initWebView();

		initViews();

		return rootView;
	}

	private void initViews() {
		cityText = (TextView) rootView.findViewById(R.id.tv_city);
		searchIcon = (ImageView) rootView.findViewById(R.id.iv_search);
		cityIcon = (ImageView) rootView.findViewById(R.id.iv_city);
		
		bindSearchClick();

		bindCityClick();

		loadCity();
		
		// The loader is created after loadCity, but it is used only inside the region request's
		// success callback.
		initLocationLoader();
	}

	@SuppressLint("WrongConstant") private void initWebView() {

		webView = (WebView) rootView.findViewById(R.id.wv);
		WebSettings settings = webView.getSettings();
		// Appends a marker to the default user agent so the page can tell it is running inside
		// this app.
		settings.setUserAgentString(settings.getUserAgentString() + ";vstudio_android");
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);// 允许文件
		settings.setLoadsImagesAutomatically(true);// 自动加载图片
		webView.getSettings().setTextZoom(100);
		webView.addJavascriptInterface(new JsInterface(), "MR");
	}

	private void initLocationLoader() {
		locationLoader = new IpLocationLoader(getActivity()) {
			
			@Override
			protected void onSuccess(String location) {
				//定位返回的城市，直播城市列表匹配
				for (City dbCity : cityList) {
					String dbCityName = dbCity.getName();
					if (location.contains(dbCityName) || dbCityName.contains(location)) {
						city = dbCity;
						break;
					}
				}
				//若定位成功但拿不到正确的城市，设置为列表第一个城市
				if(city == null){
					city = cityList.get(0);
				}
				// 保存城市
				saveCity();
				// 显示城市
				cityText.setText(city.getName());
			}
			
			@Override
			protected void onError(int statusCode, String message) {
				// City stays null, so nothing is saved and no region id is set.
				cityText.setText(getString(R.string.city_null));
			}
			
		};
	}

	
	private void bindCityClick() {
		cityIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CityActivity.class);
				// The chosen city comes back through onActivityResult with this request code.
				startActivityForResult(intent, requestCityCode);
			}
		});
	}

	private void bindSearchClick() {
		searchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ProgramSearchActivity.class);
				startActivity(intent);
			}
		});
	}

	private void loadCity() {
		
		// Skips the call while an earlier region request is still running, so only one is in
		// flight.
		if(regionRequest != null && !regionRequest.isFinished()){
			return;
		}
		
		city = readSavedCity();
		
		// A saved city skips the network and location lookup. The region id is set before the page
		// loads so getUserInfo can return it.
		if(city != null){
			cityText.setText(city.getName());
			UserSession.getInstance().setRegionId(city.getId());
			webView.loadUrl(HOME_URL);
			return;
		}
		
		regionRequest = new HomeRegionRequest(){

			@Override
			protected void onHomeRegionsLoaded(ArrayList<City> regions) {
				if(regions == null || regions.size() == 0){
					return;
				}
				
				cityList = regions;
				
				// Location is fetched asynchronously while the page loads at once, so the page may
				// call getUserInfo before a region id is set.
				locationLoader.fetchLocation();
				
				webView.loadUrl(HOME_URL);
				
			}

			@Override
			protected void onError(String result) {
				cityText.setText(getString(R.string.city_null));
				// The page still loads after a failure, without a region id.
				webView.loadUrl(HOME_URL);
			}};
		regionRequest.execute();
		
	}
	
	
	private City readSavedCity(){
		City city = null;
		SharedPreferences sp = getActivity().getSharedPreferences("city", Context.MODE_PRIVATE);
		String id = sp.getString("id", null);
		String name = sp.getString("name", null);
		// A city is returned only if both keys are present; otherwise the caller falls back to the
		// network path.
		if(id != null && name != null){
			city = new City();
			city.setId(id);
			city.setName(name);
		}
		return city;
	}

	/**
	 * 保存当前城市
	 */
	private void saveCity() {
		// Writes the same "city" file and keys that readSavedCity reads; commit writes
		// synchronously.
		UserSession.getInstance().setRegionId(city.getId());
		SharedPreferences sp = getActivity().getSharedPreferences("city", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("id", city.getId());
		editor.putString("name", city.getName());
		editor.commit();
	}

	/**
	 * 从城市选择页返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == requestCityCode) {
				// Expects the picker to return the chosen City as a Serializable under "city".
				city = (City) data.getSerializableExtra("city");
				cityText.setText(city.getName());
				saveCity();
				
				// Reloads so the page runs again and can read the new region id through
				// getUserInfo.
				webView.reload();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locationLoader.cancel();
		// A request that has already finished is left alone; only one still running is cancelled.
		if(regionRequest != null && !regionRequest.isFinished()){
			regionRequest.cancel();
		}
		// Detaches the WebView from its parent before destroying it.
		ViewParent parent = webView.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(webView);
		}
		webView.stopLoading();
		webView.getSettings().setJavaScriptEnabled(false);
		webView.clearHistory();
		webView.clearView();
		webView.removeAllViews();
		try {
			// Any exception or error thrown by destroy is caught and ignored so fragment teardown
			// continues.
			webView.destroy();
		} catch (Throwable ex) {

		}
	}
	
}
