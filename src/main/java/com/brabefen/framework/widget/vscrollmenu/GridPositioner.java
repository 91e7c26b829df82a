/*
 * Maps item indexes to 1-based grid cells, caches them by index, and places views at the cached
 * cell's pixel offset. computeGridPosition stores the row in x and the column in y, so
 * applyPosition uses y for the horizontal offset and x for the vertical one.
 */
package com.brabefen.framework.widget.vscrollmenu;

import android.graphics.Point;
import android.util.SparseArray;
import android.view.View;

class GridPositioner {
    private SparseArray<Point> positions = new SparseArray<Point>();

    private int cellWidth = -1;
    private int cellHeight = -1;
    private int columns = -1;

    GridPositioner(int cellWidth, int cellHeight, int columns) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.columns = columns;
    }

    /**
     * Must run before applyPosition for the same index, because applyPosition dereferences the
     * cached point, and getPoint returns null for an index that was never cached or has been
     * removed.
     */
    void cachePosition(int position) {
        Point p = computeGridPosition(position);
        positions.put(position, p);
    }

    Point getPoint(int position) {
        return positions.get(position);
    }

    void applyPosition(View view, int position) {
        Point p = positions.get(position);
        view.setX((p.y - 1) * cellWidth);
        view.setY((p.x - 1) * cellHeight);
    }

    void removeCachedPosition(int move) {
        positions.remove(move);
    }

    int size() {
        return positions.size();
    }

    /**
     * With three columns, index 5 gives (6 % 3 == 0) row 2, column 3, and index 4 gives row 2,
     * column 2; columns must be positive or the modulo throws.
     */
    Point computeGridPosition(int index) {
        Point point = new Point();
        int mod = (index + 1) % columns;
        if (mod == 0) {
            point.x = (index + 1) / columns;
            point.y = columns;
        } else {
            point.x = ((index + 1) / columns) + 1;
            point.y = mod;
        }
        return point;
    }

    void clearCache() {
        positions.clear();
    }
}
