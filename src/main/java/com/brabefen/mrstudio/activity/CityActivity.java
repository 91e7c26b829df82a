/*
 * City picker that returns the chosen City to its caller through setResult(RESULT_OK), under the
 * extra cityKey. It loads the city list with HomeRegionRequest and lays the names out in rows of
 * five. It also offers two shortcuts: the city from an IP-based location lookup, which retries
 * every 3 seconds on failure, and the last city stored in the shared preferences named by cityKey.
 * Both shortcuts match against the loaded list with findCity, so until the list arrives a tap
 * starts a load instead. Finishing or destroying the screen cancels the retry timer, the lookup
 * and an unfinished list request.
 */
package com.brabefen.mrstudio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.StringUtils;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.api.IpLocationLoader;
import com.brabefen.mrstudio.api2.HomeRegionRequest;
import com.brabefen.mrstudio.model.City;
import com.brabefen.tinyframework.handler.DelayedTaskQueue;

import java.util.ArrayList;

/**
 * 选择城市页面
 */
public class CityActivity extends BaseActivity {
    private ImageView backView = null;
    private TextView currentView = null;
    private TextView gpsView = null;
    private LinearLayout cityContainer = null;
    private TextView popularView;

    /**
     * Latest loaded city list; it is null until the first HomeRegionRequest result, and the
     * shortcut taps match against it.
     */
    private ArrayList<City> cities;
    private IpLocationLoader locationTask = null;
    /**
     * Holds pending location retries so that finish and onDestroy can cancel them together.
     */
    private DelayedTaskQueue timer = new DelayedTaskQueue();
    private HomeRegionRequest cityList;

    /**
     * Serves both as the result extra key and as the shared preferences file name read in
     * bindCurrentListener.
     */
    public static final String cityKey = "city";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        currentView = (TextView) findViewById(R.id.tv_current);
        gpsView = (TextView) findViewById(R.id.tv_gps);
        cityContainer = (LinearLayout) findViewById(R.id.ll_citys);
        popularView = (TextView) findViewById(R.id.tv_popular_places);
        bindBackListener();
        bindCurrentListener();
        bindGpsListener();
        loadCities();
        bindPopularListener();
        // initLocation must run first because it creates the locationTask started here.
        initLocation();
        locationTask.fetchLocation();
    }

    /**
     * 绑定点击热门地点事件，加载城市列表
     */
    private void bindPopularListener() {
        popularView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCities();
            }
        });
    }


    private void initLocation() {
        locationTask = new IpLocationLoader(this) {
            @Override
            protected void onSuccess(String city) {
                gpsView.setText(city);
            }

            @Override
            protected void onError(int code, String error) {
                // 定位失败时3秒后重试
                timer.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        locationTask.fetchLocation();
                    }
                }, 3000);
            }
        };
    }

    /**
     * 加载城市列表
     */
    private void loadCities() {
        // A new request starts only when none exists or the previous one has finished, so taps
        // while loading don't launch duplicates.
        if (cityList == null || cityList.isFinished()) {
            cityList = new HomeRegionRequest() {
                @Override
                protected void onHomeRegionsLoaded(ArrayList<City> cities) {
                    // The result is stored even when empty; an empty list makes shortcut taps
                    // report the city as not open, while null keeps them triggering loads.
                    CityActivity.this.cities = cities;
                    // Removes the rows from any earlier load before rebuilding.
                    cityContainer.removeAllViews();
                    if (cities == null || cities.size() == 0) {
                        Toast.makeText(CityActivity.this, getString(R.string.citys_null), Toast.LENGTH_SHORT).show();
                    } else {
                        // Each group of five cities fills one inflated row. Indexes 0 to 4 go into
                        // the first row's children 0 to 4, and index 5 starts a new row at child
                        // 0, so 12 cities give three rows with two in the last. The row layout
                        // must therefore have at least five TextView children.
                        LinearLayout row = null;
                        for (int i = 0; i < cities.size(); i++) {
                            if (i % 5 == 0) {
                                row = (LinearLayout) View.inflate(CityActivity.this, R.layout.activity_city_row, null);
                                cityContainer.addView(row);
                            }
                            final City city = cities.get(i);
                            TextView cityViews = (TextView) row.getChildAt(i % 5);
                            cityViews.setText(city.getName());
                            cityViews.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectCity(city);
                                }
                            });
                        }
                    }
                }

                @Override
                protected void onError(String error) {
                    Toast.makeText(CityActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            };
            cityList.execute();
        }
    }

    /**
     * 绑定GPS点击事件
     */
    private void bindGpsListener() {
        gpsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The text is whatever the last successful lookup set; it stays empty until a
                // lookup succeeds.
                String currentCity = gpsView.getText().toString();
                if (StringUtils.isEmpty(currentCity)) {
                    ToastHelper.showMessage("定位信息不能为空");
                } else if (cities == null) {
                    loadCities();
                    ToastHelper.showMessage("正在努力加载城市列表...");
                } else {
                    City result = findCity(currentCity);
                    if (result != null) {
                        selectCity(result);
                    } else {
                        ToastHelper.showMessage("该城市尚未开通");
                    }
                }
            }
        });
    }

    /**
     * 绑定上次选择城市事件
     */
    private void bindCurrentListener() {
        SharedPreferences preferences = getSharedPreferences(cityKey, 0);
        // The saved name is read once, when this listener is bound, and shown as is, even when
        // null.
        final String lastCity = preferences.getString("name", null);
        currentView.setText(lastCity);
        currentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (cities == null) {
                    loadCities();
                    ToastHelper.showMessage("正在努力加载城市列表...");
                } else {
                    City result = findCity(lastCity);
                    if (result != null) {
                        selectCity(result);
                    } else {
                        ToastHelper.showMessage("该城市尚未开通");
                    }
                }
            }
        });
    }

    /**
     * 绑定后退按钮监听
     */
    private void bindBackListener() {
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 选择城市
     *
     * @param cityId 选中的城市
     */
    private void selectCity(City cityId) {
        // The parameter holds the whole City, put into the intent as an extra, so City has to be
        // Serializable or Parcelable for this to compile.
        Intent intent = new Intent();
        intent.putExtra(cityKey, cityId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Stops pending retries, the location lookup and any unfinished list request whenever the
        // screen closes through finish.
        timer.cancelAll();
        locationTask.cancel();
        if (cityList != null && !cityList.isFinished()) {
            cityList.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroy without finish (e.g. rotation) also stops the retries, lookup and city request.
        timer.cancelAll();
        locationTask.cancel();
        if (cityList != null && !cityList.isFinished()) {
            cityList.cancel();
        }
        super.onDestroy();
    }

    /**
     * 查询城市信息
     *
     * @param cityName 城市名称
     * @return 名称相互包含的城市，没有则返回 null
     */
    private City findCity(String cityName) {
        // A null or empty name returns null. An empty name would otherwise match the first city,
        // because every string contains "". Matching is containment either way: "Foshan City"
        // matches a listed "Foshan" and vice versa, and the first match in list order wins.
        // Callers make sure cities is non-null first.
        if (cityName == null || cityName.length() == 0) {
            return null;
        }
        for (City city : cities) {
            String name = city.getName();
            if (cityName.contains(name) || name.contains(cityName))
                return city;
        }
        return null;
    }
}
