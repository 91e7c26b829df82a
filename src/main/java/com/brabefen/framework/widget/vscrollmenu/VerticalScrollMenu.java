/*
 * A scrolling grid menu of MenuData items that creates views only for the rows in view and
 * supports edit-mode dragging, folder merging and nested folder menus. Sizes, the view pool and
 * the position cache are built once, after the first global layout; columnNumber and addIcon are
 * read at that point, so set them first. Scrolling keeps a visible window of indices
 * [firstVisible, lastVisible], and onScrollChanged moves it by recycling and obtaining views from
 * itemPool and placing them through positionMap. In edit mode the container's onTouchEvent drives
 * a drag: DOWN selects, MOVE drags, auto-scrolls and reorders or picks a drop target, and UP
 * merges into a folder or snaps back. An open folder is a child instance of this class that shares
 * the folder's list and reports drag coordinates to its parentMenu.
 */
package com.brabefen.framework.widget.vscrollmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Extends ScrollView so platform scrolling drives onScrollChanged, while every item is placed by
 * hand inside one RelativeLayout container.
 */
public class VerticalScrollMenu extends ScrollView {

	/**
	 * Stored by setOnTouchListener and returned by getOnTouchListener; the setter is an overload
	 * taking this interface, not View.OnTouchListener.
	 */
	public static interface OnMenuTouchListener{

		public void onMenuTouch(View v, MotionEvent event);
	}
	/**
	 * Called by onItemTap for plain items only; tapping a folder opens it instead. Child menus
	 * forward their taps to the parent's listener.
	 */
	public static interface OnItemClickListener {

		public void onItemClick(MenuItemView v, MenuData data);
	}

	/**
	 * Fired from enterEditMode; a child menu's request also fires the parent's listener and puts
	 * the parent into edit mode.
	 */
	public static interface OnEditableListener {

		public void onEditRequested();
	}

	/**
	 * deleteItem calls it before removal, so the data is still in the list when the listener runs.
	 */
	public static interface OnDeleteListener {

		public void onDelete(MenuData data);
	}

	public static interface OnAddViewListener {

		public void onAddClick();
	}

	/**
	 * The model. A child menu holds the folder's own list by reference (see setDatas), so reorders
	 * and removals inside a folder change the parent's MenuData directly.
	 */
	private ArrayList<MenuData> items = new ArrayList<MenuData>();
	/**
	 * A no-argument Handler posts to the looper of the thread that creates the view; both the
	 * auto-scroll loop and the delayed drop-target reorder run on it.
	 */
	private Handler handler = new Handler();
	/**
	 * The delayed reorder scheduled by updateDropTarget. It is cancelled when the hovered item
	 * changes, when auto-scroll starts and on ACTION_UP.
	 */
	private Runnable pendingRunnable = null;
	/**
	 * Index of the item the dragged item hovers over in file mode, or -1. If it is still set at
	 * ACTION_UP, the dragged item is merged into it as a folder.
	 */
	private int dropIndex = -1;
	private int defaultResource = -1;
	// 屏幕密度
	private float density = -1;
	// 列表列数
	private int columnNumber = -1;
	// 删除按钮图标
	private int deleteIcon = -1;
	// 新增按钮图标
	private int addIcon = -1;
	// 单个项的宽度
	private int itemWidth = -1;
	// 单个项的高度
	private int itemHeight = -1;
	// scrollview高度
	private int viewportHeight = -1;
	// 目录宽度
	private int menuWidth = -1;
	// 内部容器高度
	private int contentHeight = -1;
	// 滚动偏移
	private int scrollOffset = 0;
	// 第一个可见项在items里的索引
	private int firstVisible = 0;
	// 最后可见项在items里的索引
	private int lastVisible = -1;
	// 当前选中项
	private int selectedIndex = -1;
	// 当前触屏坐标x
	private int touchX = -1;
	// 当前触屏坐标y
	private int touchY = -1;
	// 标记是否已经布置，在第一次layout后被置为true，表示已经布置
	private boolean laidOut = false;
	// 编辑模式标志
	private boolean editStatus = false;
	// 是否发生触屏移动
	private boolean touchMoved = false;
	// 是否处于文件管理模式
	private boolean fileMode = false;
	// 是否跳过一次onScrollChanged
	private boolean skipScroll = false;
	// 自动滚动标识
	private boolean autoScrolling = false;
	// 文件夹打开标识
	private boolean folderOpen = false;
	// 是否是子目录
	private boolean isChild = false;
	// 内部容器
	private RelativeLayout container = null;
	// 文件夹面板
	private RelativeLayout folderPanel = null;
	// 文件夹背景
	private RelativeLayout folderBackdrop = null;
	// 打开文件夹中的viewmenu
	private VerticalScrollMenu childMenu = null;
	// 若是子目录 则有父目录
	private VerticalScrollMenu parentMenu = null;
	// 拖动的view
	private MenuItemView draggedView = null;
	// 添加按钮背景
	private RelativeLayout addButton = null;
	// 项视图池
	private ItemViewRecycler itemPool = null;
	// 位置缓存
	private GridPositioner positionMap = null;
	/**
	 * All listeners start null, and every place that calls one checks for null first.
	 */
	private OnItemClickListener itemClickListener = null;
	private OnEditableListener editableListener = null;
	private OnDeleteListener deleteListener = null;
	private OnAddViewListener addViewListener = null;
	private OnMenuTouchListener menuTouchListener = null;

	/** 构造器1 **/
	public VerticalScrollMenu(Context context) {
		super(context);
		init();
	}

	/** 构造器2 **/
	public VerticalScrollMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 配置初始值
	 * 
	 **/
	private void init() {
		// Used to turn fixed dp amounts into pixels, such as the 40dp folder title height, the 5dp
		// auto-scroll step and the folder border.
		density = getContext().getResources().getDisplayMetrics().density;
		// Sizes are unknown until the view has been measured, so everything size-dependent is
		// built in the first global layout callback.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removed on the first call, so later layout passes do not rebuild the
						// container and the pool.
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
						int contentWidth = getWidth() - getPaddingLeft()
								- getPaddingRight();
						viewportHeight = getHeight() - getPaddingTop()
								- getPaddingBottom();
						// columnNumber is read here, so setColumnNumber must be called before the
						// first layout.
						itemWidth = MenuMath.wholeDivide(contentWidth,
								columnNumber);
						itemHeight = MenuMath.scaledGap(itemWidth, density);
						// menuWidth, not contentWidth, is the horizontal bound used later for hit
						// testing, drag-out detection and centring the folder panel.
						menuWidth = MenuMath.distributeRemainder(contentWidth,
								itemWidth, columnNumber,
								VerticalScrollMenu.this);
						// The pool and the positioner both take item sizes, so they can only be
						// built after the lines above.
						itemPool = new ItemViewRecycler(VerticalScrollMenu.this);
						positionMap = new GridPositioner(itemWidth, itemHeight,
								columnNumber);
						container = createContainer();
						// Only the root menu gets an add button; folder child menus have none.
						if (!isChild) {
							addButton = createAddButton();
							container.addView(addButton);
						}
						// laidOut is set before the relayout, so any later setDatas redraws at
						// once. Data given before layout is drawn here.
						laidOut = true;
						if (items.size() > 0) {
							relayoutItems();
						}
					}
				});
	}

	/**
	 * 添加添加按钮
	 * 
	 **/
	private RelativeLayout createAddButton() {
		// The icon is inset by a quarter of the item width on each side and by half that from the
		// top. For example, itemWidth 200 gives margin 50, so a 100×100 icon at (50, 25).
		int internalMargin = itemWidth / 4;
		int actualWidth = itemWidth - internalMargin * 2;
		RelativeLayout addParent = new RelativeLayout(getContext());
		addParent.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth,
				itemHeight));
		ImageView addButton = new ImageView(getContext());
		addButton.setLayoutParams(new RelativeLayout.LayoutParams(actualWidth,
				actualWidth));
		addButton.setX(internalMargin);
		addButton.setY(internalMargin / 2);
		addButton.setImageResource(addIcon);
		addButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (addViewListener != null) {
					addViewListener.onAddClick();
				}
			}
		});
		addParent.addView(addButton);
		return addParent;
	}

	/**
	 * 创建拖动的view
	 * 
	 **/
	public void attachDragItem(MenuData data) {
		// A child menu calls this on its parent at ACTION_DOWN. It uses pool slot items.size(),
		// one past the last real index, so it never reuses a real item's view. Re-adding the view
		// raises it to the top, and x = -itemWidth keeps it off-screen until the first
		// moveDragItem.
		draggedView = itemPool.obtainView(items.size());
		container.removeView(draggedView);
		container.addView(draggedView);
		draggedView.setX(-itemWidth);
		draggedView.setData(data);
	}

	/**
	 * 移动拖动的view
	 * 
	 **/
	public void moveDragItem(int x, int y) {
		// x and y are already in this container's coordinates; the child converts them in its MOVE
		// handling.
		draggedView.setX(x);
		draggedView.setY(y);
	}

	/**
	 * 销毁拖动的view
	 * 
	 **/
	public void recycleViews() {
		// Releases the proxy slot items.size() that attachDragItem took; the child calls this at
		// ACTION_UP.
		itemPool.recycleView(items.size());
	}

	/**
	 * 父目录
	 * 
	 **/
	public void setParentMenu(VerticalScrollMenu parent) {
		// Marks this menu as a child: it gets no add button, setDatas keeps the caller's list by
		// reference, and drags are reported to the parent.
		isChild = true;
		parentMenu = parent;
	}

	/**
	 * 设置有多少列
	 * 
	 **/
	public void setColumnNumber(int columns) {
		columnNumber = columns;
	}

	/**
	 * 去掉原有列表的数据项，并绘制新的列表数据项
	 * 
	 **/
	public void setDatas(ArrayList<MenuData> newItems) {
		// A child shares the folder's list so that its edits reach the folder. The root copies the
		// list, so drags never change the caller's list.
		if (isChild) {
			items = newItems;
		} else {
			items.clear();
			items.addAll(newItems);
		}
		// relayoutItems builds the window from item 0, so the scroll position must match it.
		scrollTo(0, 0);
		// Before the first layout only the data is stored; the layout listener draws it later.
		if (laidOut) {
			relayoutItems();
		}
	}

	/**
	 * 取得数据
	 * 
	 **/
	public ArrayList<MenuData> getDatas() {
		// Returns the live list; changes made through it are not redrawn until setDatas is called.
		return items;
	}

	/**
	 * 清场，清除视图与位置缓存
	 * 
	 **/
	private void reset() {
		// Empties the window (lastVisible -1 is below firstVisible 0) and shrinks the container to
		// the viewport until updateContentHeight sets the real height.
		firstVisible = 0;
		lastVisible = -1;
		scrollOffset = 0;
		container.removeAllViews();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container
				.getLayoutParams();
		params.height = viewportHeight;
		container.setLayoutParams(params);
		// removeAllViews also detached the add button, so the root re-adds it at the origin.
		if (!isChild) {
			addButton.setX(0);
			addButton.setY(0);
			container.addView(addButton);
		}
		// Clears both the pool and the position cache, so indices are rebuilt from 0.
		itemPool.clear();
		positionMap.clearCache();
	}

	/**
	 * 重新计算目录排布
	 * 
	 **/
	private void relayoutItems() {
		reset();
		if (items.size() == 0) {
			return;
		}
		// The last index that fits in the viewport's rows. If ceilDivide gives 3 rows with 4
		// columns, this is 3*4-1 = 11, so indices 0..11 get views.
		int maxVisibleViews = MenuMath.ceilDivide(viewportHeight, itemHeight)
				* columnNumber - 1;
		// With fewer items than fit, the window ends at the last item instead.
		if (items.size() - 1 >= maxVisibleViews) {
			lastVisible = maxVisibleViews;
		} else {
			lastVisible = items.size() - 1;
		}
		// Positions are cached for every index, not only visible ones, because getPoint is later
		// read for any index: the last item, firstVisible, lastVisible, and drop targets.
		for (int i = 0; i < items.size(); i++) {
			positionMap.cachePosition(i);
			if (i <= maxVisibleViews) {
				MenuItemView itemView = itemPool.obtainView(i);
				itemView.setData(items.get(i));
				positionMap.applyPosition(itemView, i);
			}

		}
		// Grows the container to the full content height, which is what lets the ScrollView
		// scroll.
		updateContentHeight();
	}

	/**
	 * 目录容器
	 * 
	 **/
	private RelativeLayout createContainer() {
		// Events reach this handler only if no child view consumed them. While a folder is open
		// they are swallowed. In edit mode it always returns true, so the container receives the
		// rest of the gesture.
		RelativeLayout parentView = new RelativeLayout(getContext()) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (folderOpen) {
					return true;
				} else if (!editStatus) {
					return super.onTouchEvent(event);
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// These locals shadow the fields; the fields are only updated on MOVE.
						// Coordinates are relative to the scrolled container, so they are content
						// coordinates, not viewport ones.
						int touchX = (int) event.getX();
						int touchY = (int) event.getY();
						// 检测选中的item
						selectedIndex = MenuMath.findIndex(touchX, touchY,
								menuWidth, itemWidth, itemHeight, columnNumber,
								items.size() - 1);
						if (selectedIndex != -1) {
							// 选中的item放在顶层
							MenuItemView selectedItem = itemPool
									.obtainView(selectedIndex);
							// Removing and re-adding brings the selected view to the front, so it
							// draws above the items it passes over.
							container.removeView(selectedItem);
							container.addView(selectedItem);
							// 若是子目录 告诉父目录当前选中数据项
							if (isChild) {
								MenuData dData = items.get(selectedIndex);
								parentMenu.attachDragItem(dData);
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (selectedIndex == -1) {
							return true;
						}
						int touchX = (int) event.getX();
						int touchY = (int) event.getY();
						// 拖动选中项
						if (!touchMoved) {
							touchMoved = true;
							VerticalScrollMenu.this.touchX = touchX;
							VerticalScrollMenu.this.touchY = touchY;
						} else {
							int deltaX = touchX - VerticalScrollMenu.this.touchX;
							int deltaY = touchY - VerticalScrollMenu.this.touchY;
							MenuItemView selectedItem = itemPool
									.obtainView(selectedIndex);
							selectedItem.translate(deltaX, deltaY);
							// 子目录上的touch坐标在父目录中转成坐标
							if (isChild) {
								// The chain goes container → child menu → folder panel. Adding the
								// panel position, the 40dp title height and the item position,
								// then subtracting the child's scroll, gives coordinates in the
								// parent's container.
								RelativeLayout folderLayout = ((RelativeLayout) ((VerticalScrollMenu) this
										.getParent()).getParent());
								int left = (int) folderLayout.getX()
										+ (int) selectedItem.getX();
								int top = (int) folderLayout.getY()
										+ (int) (40 * density) - scrollOffset
										+ (int) selectedItem.getY();
								parentMenu.moveDragItem(left, top);
							}
							VerticalScrollMenu.this.touchX = touchX;
							VerticalScrollMenu.this.touchY = touchY;
						}
						// Dragging outside the child's viewport moves the item out of the folder.
						// It is removed from the shared list before closeFolder, so closeFolder
						// sees the smaller folder and may collapse or delete it. The item is then
						// appended to the parent and selected there.
						if (isChild && parentMenu.isFolderOpen()
								&& (touchX < 0 || touchX > menuWidth
										|| touchY - scrollOffset < 0 || touchY
										- scrollOffset > viewportHeight)) {
							MenuData data = items.get(selectedIndex);
							items.remove(selectedIndex);
							parentMenu.closeFolder();
							parentMenu.addItem(data);
							parentMenu.selectLast();
						}
						// autoScroll runs first: while it scrolls, its runnable does the
						// reordering itself, and any drop target is dropped.
						autoScroll(touchY);
						if (!autoScrolling) {
							// In file mode a reorder waits for a hover, so that a quick release
							// can merge into a folder; otherwise items swap at once.
							if (fileMode) {
								updateDropTarget(event);
							} else {
								moveItemTo(touchX, touchY);
							}
						} else {
							// Clearing dropIndex stops a release during auto-scroll from merging
							// into a stale target.
							dropIndex = -1;
							if (pendingRunnable != null) {
								handler.removeCallbacks(pendingRunnable);
								pendingRunnable = null;
							}
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (selectedIndex == -1) {
							return true;
						}
						// 子目录要求父目录回收自己的拖动视图
						if (isChild) {
							// The parent drops the proxy view created at ACTION_DOWN.
							parentMenu.recycleViews();
						}
						touchMoved = false;
						autoScrolling = false;
						if (pendingRunnable != null) {
							handler.removeCallbacks(pendingRunnable);
							pendingRunnable = null;
						}
						// Only a plain item (getDatas() == null) can be dropped into another item;
						// a dragged folder always snaps back.
						if (dropIndex != -1
								&& items.get(selectedIndex).getDatas() == null) {
							MenuData movedData = items.get(selectedIndex);
							MenuData dropData = items.get(dropIndex);
							// The target becomes a folder in place. A copy of its old fields
							// becomes the first child and the dragged item the second, then the
							// same MenuData object gets a fresh UUID, the folder title and active
							// = true, so its index and view stay where they were.
							if (dropData.getDatas() == null) {
								MenuData temp = new MenuData();
								temp.setId(dropData.getId());
								temp.setTitle(dropData.getTitle());
								temp.setTag(dropData.getTag());
								temp.setUrl(dropData.getUrl());
								temp.setActive(dropData.isActive());
								ArrayList<MenuData> newFolderData = new ArrayList<MenuData>();
								newFolderData.add(temp);
								newFolderData.add(movedData);
								dropData.setDatas(newFolderData);
								dropData.setId(UUID.randomUUID().toString());
								dropData.setTitle("文件夹");
								dropData.setTag(null);
								dropData.setUrl(null);
								dropData.setActive(true);
							} else {
								dropData.getDatas().add(movedData);
							}
							// The drop target's view is refreshed before removeSelected, which
							// then slides following views, possibly this one, back one slot.
							MenuItemView dropItem = itemPool
									.obtainView(dropIndex);
							dropItem.setData(dropData);
							removeSelected();
							dropIndex = -1;

						} else {
							// With no merge, the item animates back to the cached slot of its
							// current index, which moveItemTo may have changed. It is recycled if
							// that slot is now outside the window.
							MenuItemView selectedItem = itemPool
									.obtainView(selectedIndex);
							selectedItem.animateToPosition(positionMap
									.getPoint(selectedIndex));
							// 不在可见范围内 回收
							if (selectedIndex < firstVisible
									|| selectedIndex > lastVisible) {
								itemPool.recycleView(selectedIndex);
							}
						}
					}
					return true;
				}
			}
		};
		// The container is the ScrollView's single child.
		addView(parentView);
		return parentView;
	}

	/**
	 * 重置目录高度
	 * 
	 **/
	private void updateContentHeight() {
		contentHeight = MenuMath.totalSize(items.size(), columnNumber,
				itemHeight);
		// 排满一行时加一行
		if (!isChild && items.size() > 0) {
			// Root only: when the last item fills the last column, the add button wraps to a new
			// row. For example, 8 items in 4 columns puts the last at column 4, so one extra row
			// holds the button.
			if (positionMap.getPoint(items.size() - 1).y == columnNumber) {
				contentHeight += itemHeight;
			}
		}
		// The container is never shorter than the viewport; addItem relies on contentHeight ==
		// viewportHeight when everything fits.
		if (contentHeight < viewportHeight) {
			contentHeight = viewportHeight;
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container
				.getLayoutParams();
		// When the container has no layout params yet, new ones use menuWidth as the width.
		if (params == null) {
			params = new FrameLayout.LayoutParams(menuWidth, contentHeight);
		} else {
			params.height = contentHeight;
		}
		container.setLayoutParams(params);
		if (!isChild) {
			if (items.size() == 0) {
				addButton.setX(0);
				addButton.setY(0);
			} else {
				// The add button takes the slot one past the last item. In computeGridPosition, x is the
				// row and y the column, both counted from 1. For example, (2, 3) with item width
				// 100 gives X 200 and Y itemHeight.
				Point position = positionMap.computeGridPosition(items.size());
				addButton.setX((position.y - 1) * itemWidth);
				addButton.setY((position.x - 1) * itemHeight);
			}
		}
	}

	/**
	 * 设置视图中的“+”
	 * 
	 **/
	public void setAddIcon(int addIcon) {
		this.addIcon = addIcon;
	}

	/**
	 * 文件处理模式下的文件节点移动
	 * 
	 **/
	private void updateDropTarget(MotionEvent event) {
		// Final copies are captured by the delayed runnable, so the reorder uses the point where
		// this hover began.
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		int lastIndex = MenuMath.findIndex(x, y, menuWidth, itemWidth,
				itemHeight, columnNumber, items.size() - 1);
		// Leaving all items, or hovering over the dragged item's own slot, cancels both the target
		// and the pending reorder.
		if (lastIndex == -1 || lastIndex == selectedIndex) {
			dropIndex = -1;
			if (pendingRunnable != null) {
				handler.removeCallbacks(pendingRunnable);
				pendingRunnable = null;
			}
		} else {
			// Only a new target restarts the 1000 ms timer; later MOVE events over the same target
			// keep it. If the finger rests a full second, dropIndex is cleared and the item
			// reorders, so a release then no longer merges.
			if (dropIndex != lastIndex) {
				if (pendingRunnable != null) {
					handler.removeCallbacks(pendingRunnable);
					pendingRunnable = null;
				}
				pendingRunnable = new Runnable() {
					public void run() {
						pendingRunnable = null;
						dropIndex = -1;
						moveItemTo(x, y);
					}
				};
				handler.postDelayed(pendingRunnable, 1000);
			}
			dropIndex = lastIndex;
		}
	}

	/**
	 * 选择最后一项
	 * 
	 **/
	public void selectLast() {
		// Used after addItem so the ongoing drag targets the newly appended item.
		selectedIndex = items.size() - 1;
	}

	/**
	 * 通过id移除目录项
	 * 
	 **/
	public void removeItemById(String itemId) {
		// Searches top-level items and one level into folders. A folder's own id is not compared,
		// only its children's ids. A match inside a folder updates that folder in place; a
		// top-level match is removed with the sliding animation.
		if (items.size() == 0) {
			return;
		}
		boolean found = false;
		boolean readd = false;
		int foundParentIndex = -1;
		int foundIndex = -1;
		for (int i = 0; i < items.size(); i++) {
			MenuData data = items.get(i);
			ArrayList<MenuData> datas = data.getDatas();
			if (datas != null) {
				for (int j = 0; j < datas.size(); j++) {
					data = datas.get(j);
					if (data.getId().equals(itemId)) {
						found = true;
						readd = true;
						foundIndex = j;
						foundParentIndex = i;
						break;
					}
				}
				if (found) {
					datas.remove(foundIndex);
					// A folder left with one child collapses: the folder's MenuData takes that
					// child's fields and drops its list.
					if (datas.size() == 1) {
						MenuData left = datas.get(0);
						data = items.get(foundParentIndex);
						data.setId(left.getId());
						data.setTitle(left.getTitle());
						data.setUrl(left.getUrl());
						data.setTag(left.getTag());
						data.setActive(left.isActive());
						data.setDatas(null);
					}
					break;
				}
			} else {
				if (data.getId().equals(itemId)) {
					readd = false;
					foundIndex = i;
					foundParentIndex = i;
					break;
				}
			}
		}
		// Still -1 means nothing matched, so nothing changes.
		if (foundParentIndex == -1) {
			return;
		}
		// Folder case: only the folder's view is refreshed, since the top-level list keeps its
		// size.
		if (readd) {
			MenuData data = items.get(foundParentIndex);
			MenuItemView dropItem = itemPool.obtainView(foundParentIndex);
			dropItem.setData(data);
			return;
		}
		selectedIndex = foundParentIndex;
		removeSelected();
	}

	/**
	 * 添加数据项
	 * 
	 **/
	public void addItem(MenuData data) {
		// An open folder is closed first so that its pending changes are applied before indices
		// shift.
		if (folderOpen) {
			closeFolder();
		}
		items.add(data);
		// Before layout, setDatas only stores data. The copy is needed because setDatas on the
		// root clears items before adding, which would empty the argument if it were the same
		// list.
		if (container == null) {
			ArrayList<MenuData> newItems = new ArrayList<MenuData>(items);
			setDatas(newItems);
		} else {
			int position = items.size() - 1;
			// The new index's position must be cached before updateContentHeight, which reads the
			// last item's point.
			positionMap.cachePosition(position);
			updateContentHeight();
			// 判断绘制竖条之后尾部是否有空缺
			boolean fullPacked = false;
			// 可见项包含原来的最后一项
			if (lastVisible >= position - 1) {
				// 表格填满
				if (viewportHeight == contentHeight) {
					if (lastVisible == -1) {
						fullPacked = true;
					} else {
						Point prevPosition = positionMap.getPoint(lastVisible);
						int lastRow = MenuMath.ceilDivide(viewportHeight,
								itemHeight);
						if (prevPosition.x != lastRow
								|| prevPosition.y != columnNumber) {
							fullPacked = true;
						}
					}
					// 可见的最后一项未排满一行
				} else if (contentHeight <= viewportHeight
						|| positionMap.getPoint(lastVisible).y != columnNumber) {
					fullPacked = true;
				}
			}


			if (fullPacked) {
				lastVisible = position;
				MenuItemView itemView = itemPool.obtainView(position);
				// The pool may hand back an existing view; only a fresh one is positioned and
				// bound here.
				if (itemView.isNew()) {
					positionMap.applyPosition(itemView, position);
					itemView.setData(data);
				}
			}
		}
	}

	/**
	 * 退出编辑模式
	 * 
	 **/
	public void exitEditMode() {
		// Hides the delete badges on pooled views and passes the exit on to an open folder's child
		// menu.
		editStatus = false;
		itemPool.setAllDeleteVisible(View.INVISIBLE);
		if (folderOpen) {
			childMenu.exitEditMode();
		}
	}

	/**
	 * 进入编辑模式
	 * 
	 **/
	void enterEditMode(int selectedIndex) {
		// selectedIndex may be -1, as when renaming a folder, which enters edit mode with no item
		// selected.
		this.editStatus = true;
		this.selectedIndex = selectedIndex;
		itemPool.setAllDeleteVisible(View.VISIBLE);
		if (editableListener != null) {
			editableListener.onEditRequested();
		}
	}



	/**
	 * item点击回调接口
	 * 
	 **/
	void onItemTap(int position) {
		// For a folder, selectedIndex records which entry is open, because closeFolder reads
		// items.get(selectedIndex).
		final MenuData data = items.get(position);
		if (data.getDatas() != null) {
			selectedIndex = position;
			openFolder(data);
		} else if (itemClickListener != null) {
			MenuItemView item = itemPool.obtainView(position);
			itemClickListener.onItemClick(item, data);
		}
	}

	/**
	 * 是否处于打开文件夹状态
	 * 
	 **/
	boolean isFolderOpen() {
		return folderOpen;
	}

	/**
	 * 关闭文件夹
	 * 
	 **/
	public void closeFolder() {
		// Reconciles the folder after child edits through the shared list: empty removes it, one
		// child collapses it into that child, and otherwise its view is refreshed to show the new
		// contents and title.
		folderOpen = false;
		MenuData data = items.get(selectedIndex);
		if (data.getDatas().size() == 0) {
			removeSelected();
		} else if (data.getDatas().size() == 1) {
			MenuData left = data.getDatas().get(0);
			data.setDatas(null);
			data.setId(left.getId());
			data.setTitle(left.getTitle());
			data.setTag(left.getTag());
			data.setUrl(left.getUrl());
			data.setActive(left.isActive());
			MenuItemView dropItem = itemPool.obtainView(selectedIndex);
			dropItem.setData(data);
		} else {
			MenuItemView dropItem = itemPool.obtainView(selectedIndex);
			dropItem.setData(data);
		}
		container.removeView(folderPanel);
		container.removeView(folderBackdrop);
		folderPanel = null;
		childMenu = null;
		folderBackdrop = null;
	}

	/**
	 * 打开文件夹
	 * 
	 **/
	private void openFolder(final MenuData data) {
		// The backdrop covers the viewport at the current scroll offset, in container coordinates;
		// tapping it closes the folder.
		folderOpen = true;
		// 背景
		final RelativeLayout backdrop = new RelativeLayout(getContext());
		backdrop.setLayoutParams(new RelativeLayout.LayoutParams(menuWidth,
				viewportHeight));
		backdrop.setBackgroundColor(Color.BLACK);
		backdrop.setY(scrollOffset);
		backdrop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeFolder();
			}
		});
		folderBackdrop = backdrop;
		container.addView(backdrop);
		// 面板
		final RelativeLayout folderLayout = new RelativeLayout(getContext());
		folderLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				itemWidth * 3, itemHeight * 3 + (int) (40 * density)));
		GradientDrawable bdDrawable = new GradientDrawable();
		bdDrawable.setColor(Color.WHITE);
		bdDrawable.setCornerRadius((int) (5 * density));
		bdDrawable.setStroke((int) (1 * density), Color.GRAY);
		folderLayout.setBackgroundDrawable(bdDrawable);
		// Centres the panel horizontally. For example, menuWidth 800 and itemWidth 200 give X =
		// (800-600)/2 = 100; Y is centred the same way in the viewport and then shifted by
		// scrollOffset.
		folderLayout.setX((menuWidth - itemWidth * 3) / 2);
		folderLayout.setY((viewportHeight - itemHeight * 3 - (int) (40 * density)) / 2
				+ scrollOffset);
		// 子目录
		final VerticalScrollMenu child = new VerticalScrollMenu(getContext());
		child.setEditStatus(editStatus);
		child.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth * 3,
				itemHeight * 3));
		child.setDeleteIcon(deleteIcon);
		child.setParentMenu(this);
		child.setColumnNumber(3);
		child.setDefaultResource(defaultResource);
		child.setVerticalScrollBarEnabled(false);
		child.setOverScrollMode(OVER_SCROLL_NEVER);
		// The child sits below the 40dp title field; the same 40dp offset is added when the child
		// reports drag coordinates.
		child.setY((int) (40 * density));
		// The child is not laid out yet, so this only stores the shared list; the child's own
		// layout listener draws it.
		child.setDatas(data.getDatas());
		child.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(MenuItemView v, MenuData data) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(v, data);
				}
			}
		});
		child.setOnDeleteListener(new OnDeleteListener() {
			public void onDelete(MenuData data) {
				if (deleteListener != null) {
					deleteListener.onDelete(data);
				}
			}
		});
		child.setOnEditableListener(new OnEditableListener() {
			public void onEditRequested() {
				if (editableListener != null) {
					editableListener.onEditRequested();
				}
				// 必须进入编辑状态
				editStatus = true;
				itemPool.setAllDeleteVisible(View.VISIBLE);
			}
		});
		childMenu = child;
		folderLayout.addView(child);
		// 名字框
		final EditText editText = new EditText(getContext());
		editText.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth * 3,
				(int) (40 * density)));
		editText.setGravity(Gravity.CENTER);
		editText.setText(data.getTitle());
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String name = editText.getText().toString();
				// Every edit is written straight into the folder's MenuData. The first edit puts
				// the child into edit mode with no selection.
				data.setTitle(name);
				// 修改名字时子目录进入编辑状态
				if (!child.getEditStatus()) {
					child.enterEditMode(-1);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		folderLayout.addView(editText);
		folderPanel = folderLayout;
		container.addView(folderLayout);
		// 展开动画
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(200);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float) animation.getAnimatedValue();
				backdrop.setAlpha(value / 2);
				folderLayout.setScaleX(value);
				folderLayout.setScaleY(value);
				folderLayout.setAlpha(value);
			}
		});
		animator.start();
	}

	/**
	 * 删除项
	 * 
	 **/
	void deleteItem(int index) {
		if (deleteListener != null) {
			deleteListener.onDelete(items.get(index));
		}
		selectedIndex = index;
		removeSelected();
	}

	/**
	 * 获取编辑标识
	 * 
	 **/
	boolean getEditStatus() {
		return editStatus;
	}

	/**
	 * 设置编辑模式
	 * 
	 **/
	void setEditStatus(boolean editStatus) {
		this.editStatus = editStatus;
	}

	/**
	 * 获取item宽度
	 * 
	 **/
	int getItemWidth() {
		return itemWidth;
	}

	/**
	 * 获取item高度
	 * 
	 **/
	int getItemHeight() {
		return itemHeight;
	}

	/**
	 * 设置删除图标
	 * 
	 **/
	public void setDeleteIcon(int deleteIcon) {
		this.deleteIcon = deleteIcon;
	}

	/**
	 * 设置文件管理模式
	 * 
	 **/
	public void setFileMode(boolean fileMode) {
		this.fileMode = fileMode;
	}

	/**
	 * 获取删除图标
	 * 
	 **/
	int getDeleteIcon() {
		return deleteIcon;
	}

	/**
	 * 获取内部容器
	 * 
	 **/
	RelativeLayout getContainerView() {
		return container;
	}

	/**
	 * 移除当前选中项
	 * 
	 **/
	private void removeSelected() {
		// The next onScrollChanged then skips clamping newTop and oldTop, since the content height
		// is about to change.
		skipScroll = true;
		itemPool.recycleView(selectedIndex);
		final boolean evicted;
		final int startIndex;
		// 被删除项是否在可视范围之前
		if (selectedIndex < firstVisible) {
			startIndex = firstVisible;
			evicted = false;
		} else {
			startIndex = selectedIndex + 1;
			evicted = true;
		}
		final int endIndex;
		// With items beyond the window, one more (lastVisible+1) is brought in to fill the freed
		// slot; otherwise the window shrinks by one. For example, with 10 items, window 0..7 and
		// index 3 removed: views 4..8 move to 3..7.
		if (lastVisible < items.size() - 1) {
			endIndex = lastVisible + 1;
		} else {
			endIndex = lastVisible;
			lastVisible--;
		}
		for (int i = startIndex; i <= endIndex; i++) {
			MenuItemView view = itemPool.obtainView(i);
			if (view.isNew()) {
				view.setData(items.get(i));
				positionMap.applyPosition(view, i);
			}
			view.animateToPosition(positionMap.getPoint(i - 1));
			if (i == startIndex && !evicted) {
				itemPool.recycleView(i);
			} else {
				itemPool.reassignPosition(i - 1, view);
			}
		}
		// The list is changed only after the loop, which reads items.get(i) using the old indices.
		// Then the cached position of the now-missing last index is dropped.
		items.remove(selectedIndex);
		positionMap.removeCachedPosition(positionMap.size() - 1);
		updateContentHeight();
	}

	/**
	 * ITEM的交换移动
	 * 
	 **/
	private void moveItemTo(int touchX, int touchY) {
		boolean evicted;
		// Items between the selected index and the target move one slot toward the selected item's
		// old slot, then the selected item takes the target. For example, selected 2 and target 5
		// move 3, 4 and 5 to 2, 3 and 4.
		int targetPosition = MenuMath.findIndex(touchX, touchY, menuWidth,
				itemWidth, itemHeight, columnNumber, items.size() - 1);
		// 找到目标项，且目标项不是被选择项
		if (targetPosition != -1 && targetPosition != selectedIndex) {
			// 选中项
			MenuItemView selectedView = itemPool.obtainView(selectedIndex);
			if (selectedIndex < targetPosition) {
				final int startIndex;
				// If the selected item is above the window, the shift starts at firstVisible, and
				// that view's new slot lies outside the window, so it is recycled.
				if (selectedIndex >= firstVisible) {
					evicted = true;
					startIndex = selectedIndex + 1;
				} else {
					evicted = false;
					startIndex = firstVisible;
				}
				for (int i = startIndex; i <= targetPosition; i++) {
					MenuItemView view = itemPool.obtainView(i);
					if (view.isNew()) {
						view.setData(items.get(i));
						positionMap.applyPosition(view, i);
					}
					view.animateToPosition(positionMap.getPoint(i - 1));
					if (i == startIndex && !evicted) {
						itemPool.recycleView(i);
					} else {
						itemPool.reassignPosition(i - 1, view);
					}
				}

			} else {
				final int startIndex;
				// Mirror case: if the selected item is below the window, the shift starts at
				// lastVisible, whose new slot lies past the window, so it is recycled.
				if (selectedIndex <= lastVisible) {
					evicted = true;
					startIndex = selectedIndex - 1;
				} else {
					evicted = false;
					startIndex = lastVisible;
				}
				for (int i = startIndex; i >= targetPosition; i--) {
					MenuItemView view = itemPool.obtainView(i);
					if (view.isNew()) {
						view.setData(items.get(i));
						positionMap.applyPosition(view, i);
					}
					view.animateToPosition(positionMap.getPoint(i + 1));
					if (i == startIndex && !evicted) {
						itemPool.recycleView(i);
					} else {
						itemPool.reassignPosition(i + 1, view);
					}
				}
			}
			// evicted is true only when the selected item was inside the window; only then is its
			// view's own position set to the target.
			if (evicted) {
				selectedView.setPosition(targetPosition);
			}
			itemPool.reassignPosition(targetPosition, selectedView);
			// The model changes last, because the loops above read items by their old indices.
			MenuData selectedData = items.get(selectedIndex);
			items.remove(selectedIndex);
			items.add(targetPosition, selectedData);
			selectedIndex = targetPosition;
		}
	}

	/**
	 * 自动滚屏
	 * 
	 **/
	private void autoScroll(int touchY) {
		// touchY is in content coordinates; subtracting scrollOffset gives viewport coordinates.
		// The bottom band is the last half item of the viewport; with viewport 1000 and item 200
		// it is 900..1000.
		if (touchY - scrollOffset > viewportHeight - itemHeight / 2
				&& touchY - scrollOffset < viewportHeight) {
			if (scrollOffset == contentHeight - viewportHeight) {
				autoScrolling = false;
			} else {
				// One self-reposting runnable per band entry: every 10 ms it scrolls up to 5dp,
				// clamped to the remaining distance. It moves the stored touchY and the dragged
				// view by the same amount so the item stays under the finger, and reorders unless
				// in file mode. It stops once autoScrolling is false or no room remains.
				if (!autoScrolling) {
					autoScrolling = true;
					handler.post(new Runnable() {
						public void run() {
							if (autoScrolling
									&& scrollOffset < contentHeight
											- viewportHeight) {
								int delta = (int) (5 * density);
								if (contentHeight - viewportHeight
										- scrollOffset < delta) {
									delta = contentHeight - viewportHeight
											- scrollOffset;
								}
								smoothScrollBy(0, delta);
								VerticalScrollMenu.this.touchY += delta;
								itemPool.obtainView(selectedIndex).translate(0,
										delta);
								handler.postDelayed(this, 10);
								if (!fileMode) {
									moveItemTo(touchX,
											VerticalScrollMenu.this.touchY);
								}
							}
						}
					});
				}
			}
			
		} else if (touchY - scrollOffset < itemHeight / 2 && touchY - scrollOffset > 0) {
			if (scrollOffset == 0) {
				autoScrolling = false;
			} else {
				if (!autoScrolling) {
					autoScrolling = true;
					handler.post(new Runnable() {
						public void run() {
							if (autoScrolling && scrollOffset > 0) {
								int delta = (int) (5 * density);
								if (scrollOffset < delta) {
									delta = scrollOffset;
								}
								smoothScrollBy(0, -delta);
								VerticalScrollMenu.this.touchY -= delta;
								itemPool.obtainView(selectedIndex).translate(0,
										-delta);
								handler.postDelayed(this, 10);
								if (!fileMode) {
									moveItemTo(touchX,
											VerticalScrollMenu.this.touchY);
								}
							}
						}
					});
				}
			}
		} else {
			// Leaving both bands ends the running loop on its next tick.
			autoScrolling = false;
		}
	}

	/**
	 * 事件拦截器
	 * 
	 **/
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// In edit mode or with a folder open, the ScrollView does not take over the moves, so
		// drags reach the container instead of scrolling.
		if (editStatus || folderOpen) {
			return false;
		} else {
			return super.onInterceptTouchEvent(event);
		}
	}

	/**
	 * 滚动回调
	 * 
	 **/
	@Override
	protected void onScrollChanged(int l, int newTop, int oldl, int oldTop) {
		super.onScrollChanged(l, newTop, oldl, oldTop);
		if (skipScroll) {
			skipScroll = false;
		} else {
			// The clamp keeps both offsets within [0, contentHeight - viewportHeight], so
			// overscroll does not move the window past the content.
			if (newTop > contentHeight - viewportHeight) {
				newTop = contentHeight - viewportHeight;
			} else if (newTop < 0) {
				newTop = 0;
			}
			if (oldTop > contentHeight - viewportHeight) {
				oldTop = contentHeight - viewportHeight;
			} else if (oldTop < 0) {
				oldTop = 0;
			}
		}
		// scrollOffset is what every touch conversion subtracts to get viewport coordinates.
		scrollOffset = newTop;
		if (newTop > oldTop) {
			shiftWindowDown(newTop);
		} else if (newTop < oldTop) {
			shiftWindowUp(newTop);
		}
	}

	/**
	 * 窗口上移
	 * 
	 **/
	private void shiftWindowUp(int scrollY) {
		// Scrolling toward the top. Rows below the row at the viewport bottom (lastLines) are
		// recycled, minus the empty cells of a partly filled last row. For example, with 4
		// columns, lastVisible at row 6 column 2 and lastLines 5: 4 - 2 = 2 views are recycled.
		Point p = positionMap.getPoint(lastVisible);
		int row = p.x;
		int column = p.y;
		int lastLines = MenuMath.ceilDivide(viewportHeight + scrollY,
				itemHeight);
		// This only runs while the bottom row is within the content's rows, which guards against
		// overscroll past the last row.
		if (lastLines <= positionMap.getPoint(items.size() - 1).x) {
			int itemCount = (row - lastLines) * columnNumber;
			if (itemCount != 0) {
				if (column < columnNumber) {
					itemCount -= columnNumber - column;
				}
				int start = lastVisible;
				int end = lastVisible - itemCount;
				for (int i = start; i > end; i--) {
					// In edit mode the dragged item's view is kept even when its slot scrolls out.
					if (i != selectedIndex || !editStatus) {
						itemPool.recycleView(i);
					}
				}
				lastVisible -= itemCount;
			}
			
			// Rows newly shown at the top: firstVisible's row minus the scroll-top row, times
			// columns. For example, row 4 against row 2 with 4 columns gives views for the 8 items
			// before firstVisible.
			int preItemCount = (positionMap.getPoint(firstVisible).x - MenuMath
					.ceilDivide(scrollY, itemHeight))
					* columnNumber;
			if (preItemCount != 0) {
				int firstIndex = firstVisible - 1;
				int lastIndex = firstVisible - 1 - preItemCount;
				for (int i = firstIndex; i > lastIndex; i--) {
					if (i != selectedIndex || !editStatus) {
						MenuItemView preView = itemPool.obtainView(i);
						positionMap.applyPosition(preView, i);
						preView.setData(items.get(i));
					}
				}
				firstVisible -= preItemCount;
			}
		}
	}
	/**
	 * 窗口下移
	 * 
	 **/
	private void shiftWindowDown(int scrollY) {
		// Scrolling toward the bottom: rows that scrolled off the top are recycled starting at
		// firstVisible, then rows newly reaching the bottom get views after lastVisible.
		int lastLines = MenuMath.ceilDivide(viewportHeight + scrollY,
				itemHeight);
		if (lastLines <= positionMap.getPoint(items.size() - 1).x) {
			int startLine = positionMap.getPoint(firstVisible).x;
			int linesCross = MenuMath.ceilDivide(scrollY, itemHeight)
					- startLine;
			int itemCount = columnNumber * linesCross;
			if (itemCount != 0) {
				int start = firstVisible;
				int end = firstVisible + itemCount;
				for (int i = start; i < end; i++) {
					if (i != selectedIndex || !editStatus) {
						itemPool.recycleView(i);
					}
				}
				firstVisible += itemCount;
			}
			int lastLine = positionMap.getPoint(lastVisible).x;
			itemCount = (lastLines - lastLine) * columnNumber;
			if (itemCount != 0) {
				// Clipped to the last item. For example, lastVisible 11, 14 items and 4 new slots:
				// 15 ≥ 14, so 15-13 = 2 are removed, leaving indices 12 and 13.
				if (lastVisible + itemCount >= items.size()) {
					itemCount -= (lastVisible + itemCount) - (items.size() - 1);
				}
				int firstIndex = lastVisible + 1;
				int lastIndex = lastVisible + 1 + itemCount;
				for (int i = firstIndex; i < lastIndex; i++) {
					if (i != selectedIndex || !editStatus) {
						MenuItemView preView = itemPool.obtainView(i);
						positionMap.applyPosition(preView, i);
						preView.setData(items.get(i));
					}
				}
				lastVisible += itemCount;
			}
		}
	}

	/**
	 * item点击回调接口的实现类
	 * 
	 **/
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.itemClickListener = onItemClickListener;
	}

	/**
	 * 可编辑状态的接口的实现类
	 * 
	 **/
	public void setOnEditableListener(OnEditableListener onEditableListener) {
		this.editableListener = onEditableListener;
	}

	/**
	 * 删除接口的实现类
	 * 
	 **/
	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.deleteListener = onDeleteListener;
	}
	
	/**
	 * 添加接口的实现类
	 * 
	 **/
	public void setOnAddViewListener(OnAddViewListener onAddViewListener) {
		this.addViewListener = onAddViewListener;
	}
	/**
	 * 目录的触摸接口
	 * @param onTouchListener
	 */
	public void setOnTouchListener(OnMenuTouchListener onTouchListener){
		this.menuTouchListener = onTouchListener;
	}

	public OnMenuTouchListener getOnTouchListener() {
		return menuTouchListener;
	}

	/**
	 * 获取目录默认图标
	 * 
	 **/
	public int getDefaultResource() {
		return defaultResource;
	}

	/**
	 * 设置目录默认图标
	 * 
	 **/
	public void setDefaultResource(int defaultResource) {
		// Passed on to each child menu that openFolder creates.
		this.defaultResource = defaultResource;
		
	}
	
}
