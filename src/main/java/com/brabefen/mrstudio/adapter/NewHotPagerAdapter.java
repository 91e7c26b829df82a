/*
 * Shows program search results on two pager pages, each a pull-to-refresh list with its own poster
 * adapter. instantiateItem builds a page, sends item taps to the program detail screen or the live
 * room, and stores the list and adapter in the new or hot fields according to position. Pull and
 * load-more events call loadNewPage or loadHotPage. These start a SearchPrograms task and, on
 * success, replace or extend that adapter's rows. refresh restarts both lists from page one, and
 * release cancels running tasks and recycles images.
 */
package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity.HostLiveActivity;
import com.brabefen.mrstudio.activity.ProgramDetailActivity;
import com.brabefen.mrstudio.api2.SearchPrograms;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.widget.PullListView;
import com.brabefen.tinyframework.widget.PullListView.OnCancelListener;
import com.brabefen.tinyframework.widget.PullListView.OnLoadListener;

import java.util.ArrayList;

public class NewHotPagerAdapter extends PagerAdapter {

	private Context context = null;
	/**
	 * Each counter holds the last page that was shown in its list, with 0 meaning nothing is
	 * loaded; it only advances when a page returns programs, so load-more asks for the counter
	 * plus one.
	 */
	private int newPage = 0;
	private int hotPage = 0;
	private PullListView newListView;
	private PullListView hotListView;
	private String keyword;
	private ProgramPosterAdapter newAdapter;
	private ProgramPosterAdapter hotAdapter;
	/**
	 * Each field holds the latest task for its list; every load replaces it, so the cancel
	 * listeners and refresh act on the most recent request.
	 */
	private SearchPrograms newTask;
	private SearchPrograms hotTask;
	
	public NewHotPagerAdapter(Context context) {
		this.context = context;
	}
	
	
	@Override
	public int getCount() {
		// Position 0 is the new listing, and every other position is treated as the hot one.
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup parent, int position) {
		
		View pageView = View.inflate(context, R.layout.layout_new_hot_page, null);
		final PullListView listView = (PullListView) pageView.findViewById(R.id.lv_content);
		listView.setupFooter();
		
		final ProgramPosterAdapter adapter = new ProgramPosterAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int itemPosition, long id) {
				
				// The click position runs one ahead of the adapter index, so position 1 maps to
				// the first program.
				Program program = (Program) adapter.getItem(itemPosition - 1);
				Intent intent;
				
				// Type 1 opens the detail screen by id; any other type goes to the live room,
				// unless the viewer is that program's host.
				if (program.getType() == 1) {
					intent = new Intent(context,ProgramDetailActivity.class);
					intent.putExtra("programId", program.getProgramId());
				} else {
					if (program.getHostId().equals(UserSession.getInstance().getUserId())) {
						Toast.makeText(context, "主播不能以游客身份进入自己的直播间", Toast.LENGTH_SHORT).show();
						return;
					}
					intent = new Intent(context, HostLiveActivity.class);
					// The session flags and room details are set before startActivity so they are
					// in place when the live screen starts.
					UserSession.getInstance().setCreateRoom(false);
					UserSession.getInstance().setIdStatus(0);
					
					LiveRoomState.setHostId(program.getHostId());
					LiveRoomState.setRoomNum(program.getLiveRoomId());
					LiveRoomState.setProgramId(program.getProgramId());
					
					intent.putExtra("program", program);
				}
				context.startActivity(intent);
			}
		});
		
		if (position == 0) {
			listView.setOnLoadListener(new OnLoadListener() {
				
				@Override
				public void onLoad(int type) {
					// Type 1 reloads from page one; any other type asks for the page after the
					// last one shown.
					if (type == 1) {
						loadNewPage(1);
					} else {
						loadNewPage(newPage+1);
					}
				}
			});
			
			listView.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(int type) {
					newTask.cancel();
				}
			});
			this.newListView = listView;
			this.newAdapter = adapter;
			
		} else {
			listView.setOnLoadListener(new OnLoadListener() {
				
				@Override
				public void onLoad(int type) {
					if (type == 1) {
						loadHotPage(1);
					} else {
						loadHotPage(hotPage+1);
					}
				}
			});
			
			listView.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(int type) {
					hotTask.cancel();
				}
			});
			this.hotListView = listView;
			this.hotAdapter = adapter;
		}
		
		listView.attachTrigger();
		parent.addView(pageView);
		
		return pageView;
	}

	/**
	 * With newPage at 3, load-more requests page 4. If it returns programs they are appended and
	 * newPage becomes 4; if it is empty, newPage stays 3 and a no-more message shows. An empty
	 * page 1 clears the list and resets newPage to 0. This relies on newListView and newAdapter,
	 * so page 0 must already be instantiated.
	 */
	private void loadNewPage(final int pageToLoad) {
		
		newTask = new SearchPrograms(keyword, "0",pageToLoad) {
			@Override
			protected void onProgramsLoaded(ArrayList<Program> programs) {
				newListView.finishPulling(true);
				if (programs != null && programs.size() != 0) {
					newPage = pageToLoad;
					if (newPage == 1) {
						newAdapter.setPrograms(programs);
						// The poster adapter's setPrograms does not notify, so the change is
						// announced here, and setSelection(0) scrolls a fresh first page to the
						// top.
						newAdapter.notifyDataSetChanged();
						newListView.setSelection(0);
					} else {
						newAdapter.appendPrograms(programs);
						newAdapter.notifyDataSetChanged();
					}
				} else {
					if (pageToLoad == 1) {
						newPage = 0;
						newAdapter.setPrograms(null);
						newAdapter.notifyDataSetChanged();
						ToastHelper.showMessage("搜索搜索搜…噫，没有内容闹哪样！");
					} else {
						ToastHelper.showMessage("没有更多节目");
					}
				}
			}
			
			@Override
			protected void onError(String result) {
				newListView.finishPulling(false);
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(context, context.getString(R.string.network_error), 0).show();
			}
		};
		newTask.execute();
	}
	
	/**
	 * Follows the same flow as loadNewPage, but passes "1" as the listing argument and uses
	 * hotListView, hotAdapter and hotPage.
	 */
	private void loadHotPage(final int pageToLoad) {
		
		hotTask = new SearchPrograms(keyword, "1", pageToLoad) {
			
			@Override
			protected void onProgramsLoaded(ArrayList<Program> programs) {
				hotListView.finishPulling(true);
				
				if (programs != null && programs.size() != 0) {
					hotPage = pageToLoad;
					if (hotPage == 1) {
						hotAdapter.setPrograms(programs);
						hotAdapter.notifyDataSetChanged();
						hotListView.setSelection(0);
					} else {
						hotAdapter.appendPrograms(programs);
						hotAdapter.notifyDataSetChanged();
					}
				} else {
					if (pageToLoad == 1) {
						hotPage = 0;
						hotAdapter.setPrograms(null);
						hotAdapter.notifyDataSetChanged();
						ToastHelper.showMessage("搜索搜索搜…噫，没有内容闹哪样！");
					} else {
						ToastHelper.showMessage("没有更多节目");
					}
				}
			}
			
			@Override
			protected void onError(String result) {
				hotListView.finishPulling(false);
				Toast.makeText(context, context.getString(R.string.network_error), 0).show();
			}
		};
		hotTask.execute();
	}

	/**
	 * The keyword is only stored here; it is used by the next task created, for example by
	 * refresh.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	@Override
	public void destroyItem(ViewGroup parent, int position, Object view) {
		parent.removeView((View) view);
	}
	
	/**
	 * Cancels unfinished tasks, resets both counters and loads page one of each list with the
	 * current keyword.
	 */
	public void refresh() {
		if (newTask != null && !newTask.isFinished()) {
			newTask.cancel();
		}
		if (hotTask != null && !hotTask.isFinished()) {
			hotTask.cancel();
		}
		newPage = 0;
		hotPage = 0;
		loadNewPage(1);
		loadHotPage(1);
	}

	/**
	 * This touches both adapters, so both pages must have been instantiated before it is called.
	 */
	public void release() {
		if (newTask != null && !newTask.isFinished()) {
			newTask.cancel();
		}
		newAdapter.recycleImages();
		
		if (hotTask != null && !hotTask.isFinished()) {
			hotTask.cancel();
		}
		hotAdapter.recycleImages();
	}
}
