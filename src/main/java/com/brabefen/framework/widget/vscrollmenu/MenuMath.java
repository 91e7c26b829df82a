/*
 * Integer helpers for laying out VerticalScrollMenu as a grid: splitting leftover width into
 * padding, sizing gaps, mapping a touch point to an item index and computing content height from
 * row counts.
 */
package com.brabefen.framework.widget.vscrollmenu;

class MenuMath {

	static int wholeDivide(int dividend, final int divisor) {
		final int d = dividend / divisor;
		// The remainder divided by the divisor is zero in integer division, so the result equals
		// dividend / divisor, e.g. 17 and 5 give 3 + 0 = 3.
		final int r = (dividend - d * divisor) / divisor;
		return d + r;
	}

	static int distributeRemainder(int maxWidth, int numImageX,
			int imageWidthWithPadding, VerticalScrollMenu vScrollMenu) {
		// Width not filled by whole columns is split between left and right padding, with any odd
		// pixel on the left (7 gives +4 left, +3 right); the returned width is exactly the
		// columns' total.
		int remain = maxWidth - numImageX * imageWidthWithPadding;
		if (remain != 0) {
			if (remain == 1) {
				vScrollMenu.setPadding(vScrollMenu.getPaddingLeft() + 1,
						vScrollMenu.getPaddingTop(),
						vScrollMenu.getPaddingRight(),
						vScrollMenu.getPaddingBottom());
			} else {
				if ((remain % 2) == 0) {
					vScrollMenu.setPadding(
							vScrollMenu.getPaddingLeft() + remain / 2,
							vScrollMenu.getPaddingTop(),
							vScrollMenu.getPaddingRight() + remain / 2,
							vScrollMenu.getPaddingBottom());
				} else {
					vScrollMenu.setPadding(vScrollMenu.getPaddingLeft()
							+ remain / 2 + 1, vScrollMenu.getPaddingTop(),
							vScrollMenu.getPaddingRight() + remain / 2,
							vScrollMenu.getPaddingBottom());
				}
			}
			maxWidth -= remain;
		}
		return maxWidth;
	}

	static int scaledGap(int resizedImageWidth, float densityFactor) {
		final int d = resizedImageWidth / 4;
		// Example: width 200 and density 2 give d 50, so 200 - 100 + 25 + 80 = 205.
		return resizedImageWidth - d * 2 + d / 2 + (int) (40 * densityFactor);

	}

	static int ceilDivide(int a, int b) {
		// Zero maps to 1, so a point on the first edge counts as row or column 1; negatives return
		// -1 as a miss marker.
		if (a == 0)
			return 1;

		if (a < 0)
			return -1;

		int r;
		r = a / b;
		// Rounds up for positive b, e.g. 250 and 100 give 2 + 1 = 3.
		if ((a % b) != 0)
			++r;
		return r;
	}

	static int ceilDivideSigned(int a, int b) {
		if (a == 0)
			return 1;

		if (a < 0)
			return -1;

		int r;
		r = a / b;
		if ((a % b) != 0)
			++r;
		return r;
	}

	static int findIndex(int mx, int my, int maxWidth, int imageWidthWithPadding,
			int imageHeightWithPadding, int numImageX, int rightOffset) {
		int index;
		if (mx > maxWidth) {
			return -1;
		}

		int clickedRow = ceilDivide(my, imageHeightWithPadding);
		if (clickedRow == -1) {
			return -1;
		}

		int clickedColumn = ceilDivideSigned(mx, imageWidthWithPadding);
		if (clickedColumn == -1) {
			return -1;
		}

		// With a 1-based row and column this is (row - 1) * numImageX + column - 1, zero-based;
		// e.g. four per row, row 2, column 3 gives 8 - 1 - 1 = 6.
		index = (clickedRow * numImageX) - (numImageX - clickedColumn) - 1;
		// Indexes past rightOffset return -1.
		if (index > rightOffset) {
			index = -1;
		}

		return index;
	}

	static int totalSize(int totalItem, int itemCountPerRow, int itemHeightWithPadding) {
		int rowCount = 0;

		// Rows are rounded up, e.g. 10 items at 4 per row need 3 rows; zero items give height 0.
		if ((totalItem % itemCountPerRow) == 0) {
			rowCount = totalItem / itemCountPerRow;
		} else {
			rowCount = totalItem / itemCountPerRow + 1;
		}
		return rowCount * itemHeightWithPadding;
	}

}
