/*
 * Keeps one MenuItemView per position in use plus a pool of parked views, so the menu reuses views
 * instead of creating one per item. recycleView moves a position's view into the pool. obtainView
 * returns the view already at a position, else takes the first pooled view, else creates one and
 * attaches it to the menu's container. Pooled views stay attached, parked off screen by
 * setRecycle.
 */
package com.brabefen.framework.widget.vscrollmenu;

import android.util.SparseArray;

import java.util.ArrayList;

class ItemViewRecycler {
    private SparseArray<MenuItemView> viewsByPosition = new SparseArray<MenuItemView>();
    private ArrayList<MenuItemView> recycledViews = new ArrayList<MenuItemView>();

    private VerticalScrollMenu menu = null;

    ItemViewRecycler(VerticalScrollMenu menu) {
        this.menu = menu;
    }

    /**
     * Marking the view new signals that it needs setData again before it shows other data; a
     * position with no view is ignored.
     */
    void recycleView(int currentPosition) {
        MenuItemView view = viewsByPosition.get(currentPosition);
        if (view != null) {
            view.setRecycle(true);
            view.setNew(true);
            viewsByPosition.remove(currentPosition);
            recycledViews.add(view);
        }
    }

    /**
     * A reused or newly created view is not moved here, so a pooled one stays parked off screen
     * until the caller positions it.
     */
    MenuItemView obtainView(int newPosition) {
        MenuItemView view = viewsByPosition.get(newPosition);

        // There is no view at a new position
        if (view == null) {

            // If there is no recycled view
            if (recycledViews.size() == 0) {

                // create new
                view = new MenuItemView(menu);
                menu.getContainerView().addView(view);
            } else {

                // move to new position
                view = recycledViews.get(0);
                view.setRecycle(false);
                recycledViews.remove(0);
            }

            view.setPosition(newPosition);
            viewsByPosition.put(newPosition, view);
        }

        return view;
    }

    /**
     * Rekeys the view under its new position; a different view already stored at that position is
     * replaced in the map.
     */
    void reassignPosition(int to, MenuItemView view) {
        viewsByPosition.remove(view.getPosition());
        view.setPosition(to);
        viewsByPosition.put(to, view);
    }

    /**
     * Pooled views are updated too, so a view handed out later matches the current edit state.
     */
    void setAllDeleteVisible(int state) {
        int i = 0;
        while (i < viewsByPosition.size()) {
            int key = viewsByPosition.keyAt(i);
            MenuItemView item = viewsByPosition.get(key);
            item.setDeleteVisible(state);
            i++;
        }

        for (MenuItemView view : recycledViews) {
            view.setDeleteVisible(state);
        }

    }

    /**
     * Only drops the references; the views stay children of the container.
     */
    void clear() {
        viewsByPosition.clear();
        recycledViews.clear();
    }
}
