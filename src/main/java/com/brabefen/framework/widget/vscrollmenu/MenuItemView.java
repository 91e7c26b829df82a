/*
 * A menu tile that shows either one image or a folder preview of up to nine thumbnails in a 3x3
 * grid, with a two-line title underneath, a dark overlay for inactive data and a delete badge
 * overlapping the top-right corner. The constructor sizes the tile from the menu, derives every
 * child dimension from the item width and height, then builds the children. setData can be called
 * repeatedly as the recycler reuses the tile, and it reconciles the existing image cells instead
 * of rebuilding them. Tap, long-press and delete clicks report the stored position to the menu, so
 * setPosition must keep it current. Recycling parks the tile off the left edge, deferred while a
 * move animation runs.
 */
package com.brabefen.framework.widget.vscrollmenu;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabefen.framework.widget.GeniusImageView;

import java.util.ArrayList;

public class MenuItemView extends RelativeLayout {
    private int itemWidth = -1;
    private int itemHeight = -1;

    private float density = -1;
    private int margin = -1;
    private int innerMargin = -1;
    private int spacing = -1;

    private int contentSize = -1;
    private int thumbSize = -1;
    private int deleteIconSize = -1;

    private int textWidth = -1;
    private int textHeight = -1;

    private MenuData itemData = null;
    private VerticalScrollMenu menu = null;

    private RelativeLayout imageGrid = null;
    private View dimOverlay = null;
    private TextView titleView = null;
    private ImageView deleteButton = null;

    /**
     * Stays -1 until setPosition runs; the click, long-click and delete listeners read it when
     * they fire.
     */
    private int position = -1;

    private boolean recycled = false;
    private boolean animating = false;
    /**
     * True from construction and after recycling, false once setData binds data.
     */
    private boolean isNew = true;

    /**
     * Order matters: applySize stores the width and height that computeDimensions reads, and the
     * child builders read those computed sizes.
     */
    MenuItemView(VerticalScrollMenu menu) {
        super(menu.getContext());
        this.menu = menu;
        applySize(menu.getItemWidth(), menu.getItemHeight());
        computeDimensions();
        addChildViews();

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuItemView.this.menu.onItemTap(position);
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MenuItemView.this.menu.enterEditMode(position);
                return true;
            }
        });
        // Forwards every touch to the menu's listener and returns false, so click and long-click
        // handling still run.
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MenuItemView.this.menu.getOnTouchListener() != null)
                    MenuItemView.this.menu.getOnTouchListener().onMenuTouch(MenuItemView.this.menu, event);

                return false;
            }
        });
    }

    /**
     * In edit mode a single item (no sub-data) does not handle touches, so it cannot be tapped;
     * folders still respond. itemData must already be set by setData.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (menu.getEditStatus() && itemData.getDatas() == null)
            return false;
        else
            return super.onTouchEvent(event);
    }

    private void applySize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
        setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }

    /**
     * Example with width 120 and height 160: margin 30, innerMargin 6, spacing 5, contentSize 60,
     * thumbSize (60 - 20) / 3 = 13, deleteIconSize 20, textWidth 108, textHeight 160 - 15 - 60 =
     * 85.
     */
    private void computeDimensions() {
        density = getContext().getResources().getDisplayMetrics().density;

        margin = itemWidth / 4;
        innerMargin = margin / 5;
        spacing = margin / 6;
        contentSize = itemWidth - (margin * 2);
        thumbSize = (contentSize - (4 * spacing)) / 3;
        deleteIconSize = contentSize / 3;
        textWidth = itemWidth - (innerMargin * 2);
        textHeight = itemHeight - (margin / 2) - contentSize;
    }

    /**
     * The order of addView sets drawing order: image square at the bottom, overlay over it, then
     * title, with the delete badge on top.
     */
    private void addChildViews() {
        imageGrid = createGridContainer();
        dimOverlay = createOverlayView();
        titleView = createTitleView();
        deleteButton = createDeleteButton();

        addView(imageGrid);
        addView(dimOverlay);
        addView(titleView);
        addView(deleteButton);
    }

    private RelativeLayout createBackgroundLayout() {
        RelativeLayout parent = new RelativeLayout(getContext());

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xffcccccc);
        gd.setCornerRadius((int) (density * 10));
        gd.setStroke((int) density, 0xff888888);

        parent.setBackgroundDrawable(gd);
        parent.setLayoutParams(new RelativeLayout.LayoutParams(contentSize, contentSize));
        parent.setX(margin);
        parent.setY(margin / 2);

        return parent;
    }

    /**
     * White rounded square of contentSize at (margin, margin / 2); the overlay uses the same frame
     * so it covers it exactly.
     */
    private RelativeLayout createGridContainer() {
        RelativeLayout parent = new RelativeLayout(getContext());

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius((int) (density * 10));
        gd.setColor(0xffffffff);
        gd.setStroke((int) density, 0xff888888);

        parent.setBackgroundDrawable(gd);
        parent.setLayoutParams(new RelativeLayout.LayoutParams(contentSize, contentSize));
        parent.setX(margin);
        parent.setY(margin / 2);

        return parent;
    }

    /**
     * Semi-transparent black cover, hidden by default; setData shows it when the data is inactive.
     */
    private View createOverlayView() {
        GradientDrawable gd = new GradientDrawable();

        gd.setCornerRadius((int) (density * 10));
        gd.setColor(0xff000000);

        View v = new View(getContext());
        v.setAlpha(0.6f);
        v.setBackgroundDrawable(gd);
        v.setLayoutParams(new RelativeLayout.LayoutParams(contentSize, contentSize));

        v.setX(margin);
        v.setY(margin / 2);
        v.setVisibility(View.GONE);
        return v;
    }

    /**
     * The title sits directly under the square and is cut to two lines with an ellipsis.
     */
    private TextView createTitleView() {
        TextView text = new TextView(getContext());

        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setLines(2);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setLayoutParams(new RelativeLayout.LayoutParams(textWidth, textHeight));

        text.setX(innerMargin);
        text.setY((margin / 2) + contentSize);

        return text;
    }

    private ImageView createDeleteButton() {
        // While a folder is open, the badge does not handle touches, so its click listener cannot
        // delete.
        ImageView im = new ImageView(getContext()) {

            @Override
            public boolean onTouchEvent(MotionEvent event) {

                if (MenuItemView.this.menu.isFolderOpen()) {
                    return false;
                }

                return super.onTouchEvent(event);
            }
        };
        im.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuItemView.this.menu.deleteItem(position);
            }
        });
        im.setLayoutParams(new RelativeLayout.LayoutParams(deleteIconSize, deleteIconSize));
        im.setImageResource(menu.getDeleteIcon());

        // With the example sizes, x = 30 + 60 - 12 = 78 and y = 15 - 6 = 9, so the badge overhangs
        // the square's top-right corner by 8 px to the right and 6 px above.
        im.setX(margin + contentSize - ((deleteIconSize / 3) * 2));
        im.setY((margin / 2) - (deleteIconSize / 3));

        // Only the state at creation is set here; later changes come through setDeleteVisible.
        if (!menu.getEditStatus())
            im.setVisibility(INVISIBLE);

        return im;
    }

    /**
     * cImg true builds a full-square cell with a larger corner radius; false builds a thumbnail
     * cell. The image's own radius takes the raw 10 or 2 while the background uses density-scaled
     * pixels, and the menu's default resource serves as both placeholder and failure image.
     */
    private RelativeLayout createImageCell(boolean cImg) {
        int r = -1;
        int cr = -1;
        int s = -1;

        if (cImg) {
            r = (int) (density * 10);
            cr = 10;
            s = contentSize;
        } else {
            r = (int) (density * 2);
            cr = 2;
            s = thumbSize;
        }

        RelativeLayout parentLayout = new RelativeLayout(getContext());

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(r);
        gd.setColor(0xffffffff);
        parentLayout.setBackgroundDrawable(gd);
        parentLayout.setLayoutParams(new RelativeLayout.LayoutParams(s, s));

        GeniusImageView image = new GeniusImageView(getContext());
        image.setDefaultResource(menu.getDefaultResource());
        image.setFailedResource(menu.getDefaultResource());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setLayoutParams(new RelativeLayout.LayoutParams(s, s));
        image.setCornerRadius(cr, cr);
        image.setDynamic(true);
        parentLayout.addView(image);

        return parentLayout;
    }

    /**
     * Switches an existing cell between full-square and thumbnail size by changing its background
     * and layout params in place, shows it, and moves it to the container origin or to the
     * top-left thumbnail slot.
     */
    private void updateImageCell(RelativeLayout cell, boolean cImg) {
        int r = -1;
        int s = -1;
        int cr = -1;

        if (cImg) {
            r = (int) (density * 10);
            s = contentSize;
            cr = 10;
        } else {
            r = (int) (density * 2);
            s = thumbSize;
            cr = 2;
        }

        GradientDrawable gd = (GradientDrawable) cell.getBackground();
        gd.setCornerRadius(r);

        LayoutParams lp = (LayoutParams) cell.getLayoutParams();
        lp.width = s;
        lp.height = s;

        GeniusImageView im = (GeniusImageView) cell.getChildAt(0);
        im.setCornerRadius(cr, cr);

        lp = (LayoutParams) im.getLayoutParams();
        lp.width = s;
        lp.height = s;
        cell.setVisibility(VISIBLE);

        if (cImg) {
            cell.setX(0);
            cell.setY(0);
        } else {
            cell.setX(spacing);
            cell.setY(spacing);
        }
    }

    public void setData(MenuData data) {
        itemData = data;
        isNew = false;

        titleView.setText(data.getTitle());

        if (data.isActive())
            dimOverlay.setVisibility(View.GONE);
        else
            dimOverlay.setVisibility(View.VISIBLE);

        // Counted before any cells are added, so cells appended below are not treated as reusable
        // in this pass.
        int childCount = imageGrid.getChildCount();
        ArrayList<MenuData> datas = data.getDatas();

        if (datas == null) {
            // Single image condition
            RelativeLayout cell = null;

            if (childCount == 0) {
                cell = createImageCell(true);
                imageGrid.addView(cell);
            } else if (childCount == 1) {
                // A lone existing cell is reused and resized to fill the square.
                cell = (RelativeLayout) imageGrid.getChildAt(0);
                updateImageCell(cell, true);
            } else {
                cell = (RelativeLayout) imageGrid.getChildAt(0);
                updateImageCell(cell, true);

                for (int i = 1; i < childCount; i++)
                    ((RelativeLayout) imageGrid.getChildAt(i)).setVisibility(GONE);
            }

            GeniusImageView img = (GeniusImageView) cell.getChildAt(0);
            img.setImageUrl(data.getUrl());
        } else {
            // Folder condition
            int imgCount = datas.size();
            if (imgCount > 9)
                imgCount = 9;

            for (int i = 0; i < imgCount; i++) {
                RelativeLayout cell = null;

                // Only cell 0 is resized, since it may still be full-size from single-image mode;
                // cells 1 to 8 were always created as thumbnails in their slots and only need
                // showing.
                if (i < childCount) {
                    cell = (RelativeLayout) imageGrid.getChildAt(i);

                    if (i == 0) {
                        updateImageCell(cell, false);
                    } else if (i < imgCount) {
                        cell.setVisibility(VISIBLE);
                    }
                } else {
                    // A new cell's slot follows column c = i % 3 and row r = i / 3: x = spacing *
                    // (c + 1) + thumbSize * c, and y likewise with r. With spacing 5 and thumbSize
                    // 13, i = 5 lands at (41, 23).
                    cell = createImageCell(false);

                    if (i == 0) {
                        // top left
                        cell.setX(spacing);
                        cell.setY(spacing);
                    } else if (i == 1) {
                        // top middle
                        cell.setX(spacing * 2 + thumbSize);
                        cell.setY(spacing);
                    } else if (i == 2) {
                        // top right
                        cell.setX(spacing * 3 + thumbSize * 2);
                        cell.setY(spacing);
                    } else if (i == 3) {
                        // middle left
                        cell.setX(spacing);
                        cell.setY(spacing * 2 + thumbSize);
                    } else if (i == 4) {
                        // middle
                        cell.setX(spacing * 2 + thumbSize);
                        cell.setY(spacing * 2 + thumbSize);
                    } else if (i == 5) {
                        // middle right
                        cell.setX(spacing * 3 + thumbSize * 2);
                        cell.setY(spacing * 2 + thumbSize);
                    } else if (i == 6) {
                        // bottom left
                        cell.setX(spacing);
                        cell.setY(spacing * 3 + thumbSize * 2);
                    } else if (i == 7) {
                        // bottom middle
                        cell.setX(spacing * 2 + thumbSize);
                        cell.setY(spacing * 3 + thumbSize * 2);
                    } else if (i == 8) {
                        // bottom right
                        cell.setX(spacing * 3 + thumbSize * 2);
                        cell.setY(spacing * 3 + thumbSize * 2);
                    }

                    imageGrid.addView(cell);
                }

                GeniusImageView img = (GeniusImageView) cell.getChildAt(0);
                img.setImageUrl(datas.get(i).getUrl());
            }

            // Hides leftover cells; for example, a folder shrinking from seven to four images
            // hides cells 4 to 6.
            int j = imgCount;
            while (j < childCount) {
                ((RelativeLayout) imageGrid.getChildAt(j)).setVisibility(GONE);
                j++;
            }
        }
    }

    void setPosition(int position) {
        this.position = position;
    }

    int getPosition() {
        return position;
    }

    void setDeleteVisible(int state) {
        deleteButton.setVisibility(state);
    }

    /**
     * Moves the tile by the given deltas from where it currently is, without animation.
     */
    void translate(int dx, int dy) {
        setX(getX() + dx);
        setY(getY() + dy);
    }

    /**
     * Uses the same mapping as GridPositioner.applyPosition: column (point.y) gives x and row
     * (point.x) gives y, both 1-based and scaled by the item size, over 250 ms.
     */
    void animateToPosition(Point point) {
        animating = true;

        PropertyValuesHolder transX = PropertyValuesHolder.ofFloat("x", getX(), (point.y - 1) * itemWidth);
        PropertyValuesHolder transY = PropertyValuesHolder.ofFloat("y", getY(), (point.x - 1) * itemHeight);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, transX, transY);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator arg0) {
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // If the tile was recycled mid-animation, setRecycle skipped parking it, so it is
                // parked here once the move finishes.
                animating = false;

                if (recycled)
                    setX(-itemWidth);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }
        });
        animator.setDuration(250).start();
    }

    /**
     * Parking at minus the item width puts the whole tile left of the visible area; while
     * animating, this is left to onAnimationEnd. Clearing the flag does not move the tile back.
     */
    void setRecycle(boolean flag) {
        recycled = flag;

        if (!animating) {
            if (recycled)
                setX(-itemWidth);
        }
    }

    void setNew(boolean n) {
        isNew = n;
    }

    boolean isNew() {
        return isNew;
    }
}
