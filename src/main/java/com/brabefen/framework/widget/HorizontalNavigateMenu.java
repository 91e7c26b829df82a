/*
 * Shows a horizontally scrolling row of text tabs built from a list of titles, highlights one tab
 * as selected and reports each selection to a listener. setTitles removes the old tabs and builds
 * new ones at once through addTabs, or, while the view still has zero width, sets layoutPending so
 * the global layout listener builds them after the next layout pass and then re-applies any stored
 * selection. Each tab is a RelativeLayout wrapping one TextView, and its click handler swaps the
 * highlight through setTabSelected, scrolls the strip and notifies the ItemClickListener.
 * setSelectedPosition selects by performing a click on the tab at that index, so programmatic and
 * touch selection follow the same path.
 */
package com.brabefen.framework.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.framework.util.ViewMeasure;

import java.util.ArrayList;

/**
 * 水平滚动菜单栏
 */
public class HorizontalNavigateMenu extends HorizontalScrollView {

    private LinearLayout tabContainer = null;
    private ItemClickListener itemClickListener = null;
    /**
     * -1 means nothing selected; setTitles resets it, and a value set while tabs are still pending
     * is kept so the layout listener can apply it once the tabs exist.
     */
    private int selectedPosition = -1;
    /**
     * Container of the highlighted tab, read by the click handler to restyle the previous tab;
     * null after setTitles until the next click.
     */
    private RelativeLayout selectedTab = null;

    private ArrayList<String> titles = new ArrayList<>();
    private float density;
    /**
     * 90 dp in pixels, used both as each title's minimum width and as the per-tab step when
     * scrolling to a clicked tab.
     */
    private int tabMinWidth;
    private boolean layoutPending = false;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;

    public HorizontalNavigateMenu(Context context) {
        super(context);
        init();
    }

    public HorizontalNavigateMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getContext().getResources().getDisplayMetrics().density;
        // For example, at density 2.0 this is 180 px.
        tabMinWidth = (int) (90 * density);

        // 初始化控件
        tabContainer = new LinearLayout(getContext());
        // The int cast truncates half a dp, so at density 1.0 padding and the border stroke below
        // are 0 px and at density 2.0 they are 1 px.
        setPadding(0, (int) (0.5 * density), 0, (int) (0.5 * density));

        GradientDrawable gd = new GradientDrawable();
        gd.setStroke((int) (0.5 * density), Color.parseColor("#afacb2"));
        this.setBackgroundDrawable(gd);

        // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height, so the strip grows with its
        // tabs and the scroll view scrolls it sideways.
        tabContainer.setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
        // This listener is removed on detach and added again on attach. It runs on every layout
        // pass but does nothing unless layoutPending is set.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (layoutPending) {
                    layoutPending = false;
                    addTabs();

                    // 自动点击选中的标签
                    if (selectedPosition != -1) {
                        // Re-applying through setSelectedPosition performs a click, so the item
                        // listener is also called for the stored position.
                        setSelectedPosition(selectedPosition);
                    }
                }
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        addView(tabContainer);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps the same listener from being registered twice on this
        // observer.
        getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        super.onDetachedFromWindow();
    }

    /**
     * 填充菜单标题数据，控件宽度为0时延迟到布局完成后再添加标签
     *
     * @param titles 标题列表
     */
    public void setTitles(ArrayList<String> titles) {
        // All old state is cleared before the input check, so a null or empty list leaves an empty
        // menu with no selection.
        selectedPosition = -1;
        this.titles.clear();
        tabContainer.removeAllViews();
        selectedTab = null;
        if (titles == null || titles.size() == 0) {
            return;
        }

        this.titles.addAll(titles);
        // A zero width means the view is not laid out yet; addTabs spreads free space by
        // getWidth(), so building now would skip the stretching.
        if (getWidth() != 0) {
            addTabs();
        } else {
            // 延迟执行，解决刚打开时添加的标签宽度为0的问题
            layoutPending = true;
        }
    }

    /**
     * 添加标签子控件
     */
    private void addTabs() {
        // Builds one tab per title and sums their measured widths; if the tabs are narrower than
        // the menu, the leftover pixels are shared evenly. Tabs are appended to tabContainer, so
        // it relies on the caller having cleared it first.
        int totalWidth = 0;
        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);

            // 创建菜单项
            final RelativeLayout rl_tab = new RelativeLayout(getContext());
            rl_tab.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
            // Final copy of the index for the click handler below.
            final int position = i;
            rl_tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RelativeLayout tabItem = (RelativeLayout) v;
                    // A click on the already-selected tab keeps its style but still scrolls and
                    // notifies the listener.
                    if (selectedTab != null) {
                        if (!selectedTab.equals(v)) {
                            // 设置旧控件非选中状态
                            setTabSelected(selectedTab, false);

                            // 设置当前控件为选中
                            setTabSelected(tabItem, true);
                            selectedTab = tabItem;
                        }
                    } else {
                        // 设置当前控件为选中
                        setTabSelected(tabItem, true);
                        selectedTab = tabItem;
                    }
                    // Scrolls so the tab before the clicked one sits at the left edge, assuming
                    // each tab is tabMinWidth wide; position 3 at 180 px targets x 360, and
                    // position 0 gives a negative target that the scroll range clamps to 0.
                    smoothScrollTo((position - 1) * tabMinWidth, 0);
                    if (itemClickListener != null) {
                        itemClickListener.onItemSelected(position);
                    }
                }
            });
            tabContainer.addView(rl_tab);

            // 创建标题文字
            TextView textView = new TextView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -1);
            // The 3 dp bottom margin leaves a strip of the container uncovered by the white text
            // background; setTabSelected colours that strip to form the selection underline.
            params.setMargins(0, 0, 0, (int) (3 * density));
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding((int) (10 * density), 0, (int) (10 * density), 0);
            textView.setText(title);
            textView.setMinWidth(tabMinWidth);
            rl_tab.addView(textView);

            // Every new tab starts unselected.
            setTabSelected(rl_tab, false);

            // Only the first element of the result is used, as the tab's width.
            int[] widthAndHeight = ViewMeasure.measure(rl_tab);
            totalWidth += widthAndHeight[0];
        }

        // For example, a 1080 px menu with three tabs totalling 600 px leaves 480 free pixels, 160
        // per tab.
        int freePixels = getWidth() - totalWidth;
        if (freePixels > 0) {
            // Integer division drops the remainder, so 481 free pixels over three tabs still gives
            // 160 each and 1 px stays unused.
            int perChildFreePixels = freePixels / titles.size();
            if (perChildFreePixels > 0) {
                for (int i = 0; i < tabContainer.getChildCount(); i++) {
                    RelativeLayout container = (RelativeLayout) tabContainer.getChildAt(i);
                    TextView textView = (TextView) container.getChildAt(0);
                    int[] widthAndHeight = ViewMeasure.measure(container);
                    ViewGroup.LayoutParams params = textView.getLayoutParams();
                    // The TextView's width becomes its container's measured width plus the share,
                    // replacing WRAP_CONTENT.
                    params.width = widthAndHeight[0] + perChildFreePixels;
                }
            }
        }
    }

    /**
     * 设置标签子控件选中与非选中状态样式
     *
     * @param tabContainer 标签控件
     * @param selected     是否选中
     */
    private void setTabSelected(RelativeLayout tabContainer, boolean selected) {
        // Expects child 0 to be the TextView, as addTabs builds it. Both states give the text a
        // white background, so the container colour shows only in the bottom margin strip: purple
        // when selected, white when not.
        TextView tv_title = (TextView) tabContainer.getChildAt(0);
        if (selected) {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor("#8d4fcc"));
            tabContainer.setBackgroundDrawable(gd);

            tv_title.setTextColor(Color.parseColor("#7541aa"));
            tv_title.setBackgroundColor(Color.WHITE);
        } else {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.WHITE);
            tabContainer.setBackgroundDrawable(gd);

            tv_title.setTextColor(Color.parseColor("#78777a"));
            tv_title.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * 伸展子控件占满父控件
     */
    private void stretchTabs() {
        // When the tab strip is narrower than the menu's inner width, animates every title to an
        // equal share of that width, for example 1080 px over 4 tabs gives 270 px each.
        int tabContainerWidth = tabContainer.getWidth();
        int parentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (tabContainerWidth < parentWidth) {
            // 计算每个子控件的宽度
            int childCount = tabContainer.getChildCount();
            // Returning on zero children also prevents a division by zero below.
            if (childCount == 0) {
                return;
            }

            final int perChildWidth = parentWidth / childCount;
            if (perChildWidth == 0) {
                return;
            }
            for (int i = 0; i < childCount; i++) {
                RelativeLayout subTabContainer = (RelativeLayout) tabContainer.getChildAt(i);
                TextView tabView = (TextView) subTabContainer.getChildAt(0);
                animateTabWidth(tabView, perChildWidth);
            }
        }
    }

    private void animateTabWidth(final TextView tabView, int width) {
        // Animates linearly from the title's current width to the target over 250 ms, setting the
        // width on each frame.
        ValueAnimator animator = ValueAnimator.ofInt(tabView.getWidth(), width);
        animator.setDuration(250);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int lastPixel = (int) animation.getAnimatedValue();
                tabView.setWidth(lastPixel);
            }
        });
        animator.start();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // getChildAt returns null for an index without a tab, so while tabs are pending the
        // position is only stored for the layout listener to apply.
        View selectTab = tabContainer.getChildAt(position);
        if (selectTab != null) {
            selectTab.performClick();
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Called with the zero-based tab index on every tab click, including repeated clicks on the
     * same tab and selections made through setSelectedPosition.
     */
    public interface ItemClickListener {
        public void onItemSelected(int position);
    }

}
