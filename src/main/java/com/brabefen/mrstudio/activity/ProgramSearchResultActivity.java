/*
 * The result screen puts the keyword from EXTRA_KEY into the input and shows a two-page ViewPager,
 * page 0 for the "new" tab and page 1 for the "hot" tab. The pager adapter gets that keyword, and
 * the two radio tabs stay in step with the pager. Searching again changes the adapter's keyword
 * and refreshes it in place instead of opening another screen. In initViews the keyword must be
 * loaded before initPager so the adapter receives it, and the tabs must be bound before the final
 * newRadio.performClick so that click styles the tabs and selects page 0.
 */
package com.brabefen.mrstudio.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brabefen.ahstudio.R;
import com.brabefen.framework.util.StringUtils;
import com.brabefen.mrstudio.adapter.NewHotPagerAdapter;

/**
 * 节目搜索结果页
 */
public class ProgramSearchResultActivity extends BaseActivity {
    // intent key
    public static final String EXTRA_KEY = "key";
    // UI
    private ImageView backButton;
    private ImageView searchButton;
    private ImageView clearButton;
    private EditText keyInput;
    private RelativeLayout newContainer;
    private RelativeLayout hotContainer;
    private RadioButton newRadio;
    private RadioButton hotRadio;
    private ViewPager contentPager;
    // view pager
    private NewHotPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_search_result);
        initViews();
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        keyInput = (EditText) findViewById(R.id.et_key);
        newRadio = (RadioButton) findViewById(R.id.rb_new);
        hotRadio = (RadioButton) findViewById(R.id.rb_hot);
        newContainer = (RelativeLayout) findViewById(R.id.rl_new);
        hotContainer = (RelativeLayout) findViewById(R.id.rl_hot);
        contentPager = (ViewPager) findViewById(R.id.vp_content);
        // 绑定回退按钮
        bindBack();
        // 绑定搜索按钮
        bindSearch();
        // 绑定清除关键字
        bindClearKey();
        // 加载搜索关键字
        loadKeyFromIntent();
        // 绑定tab事件
        bindTabs();
        // 初始化view pager
        initPager();
        // 设置初始值
        newRadio.performClick();
    }

    /**
     * 初始化view pager
     */
    private void initPager() {
        pagerAdapter = new NewHotPagerAdapter(this);
        // The keyword is read at this moment, so later edits to the input only reach the pages
        // through the search button.
        pagerAdapter.setKeyword(keyInput.getText().toString());
        contentPager.setAdapter(pagerAdapter);
        contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe is passed on as a tab click, with page 0 mapping to the new tab and any
                // other page to the hot tab, so the radios and backgrounds follow the page.
                if (position == 0) {
                    newRadio.performClick();
                } else {
                    hotRadio.performClick();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 绑定tab事件
     */
    private void bindTabs() {
        newRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab handler sets both radios and both container backgrounds itself, green
                // for the selected tab and gray for the other, and then moves the pager to the
                // matching page.
                newRadio.setChecked(true);
                newContainer.setBackgroundResource(android.R.color.holo_green_dark);
                hotRadio.setChecked(false);
                hotContainer.setBackgroundResource(android.R.color.darker_gray);
                contentPager.setCurrentItem(0);
            }
        });
        hotRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hotRadio.setChecked(true);
                hotContainer.setBackgroundResource(android.R.color.holo_green_dark);
                newRadio.setChecked(false);
                newContainer.setBackgroundResource(android.R.color.darker_gray);
                contentPager.setCurrentItem(1);
            }
        });
    }

    /**
     * 加载搜索关键字
     */
    private void loadKeyFromIntent() {
        // An absent extra gives null, which leaves the input empty, so the adapter is then given
        // an empty keyword.
        String key = getIntent().getStringExtra(EXTRA_KEY);
        keyInput.setText(key);
    }

    /**
     * 绑定清除关键字图标事件
     */
    private void bindClearKey() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the input leaves the pages showing results for the previous keyword.
                keyInput.setText(null);
            }
        });
    }

    /**
     * 绑定回退按钮事件
     */
    private void bindBack() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 绑定搜索事件
     */
    private void bindSearch() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = keyInput.getText().toString();
                // An empty key only resets the input and shows a toast. A non-empty key sets the
                // keyword and then refreshes both pages without leaving this screen.
                if (StringUtils.isEmpty(key)) {
                    keyInput.setText(null);
                    Toast.makeText(ProgramSearchResultActivity.this,
                            getString(R.string.please_edit_search_condition), Toast.LENGTH_SHORT).show();
                } else {
                    pagerAdapter.setKeyword(key);
                    pagerAdapter.refresh();
                }
            }
        });
    }

    @Override
    public void finish() {
        // The adapter is released before super.finish. It is created in onCreate, so it exists by
        // the time finish can be reached.
        pagerAdapter.release();
        super.finish();
    }
}
