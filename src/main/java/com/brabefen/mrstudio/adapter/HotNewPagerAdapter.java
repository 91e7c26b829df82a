/*
 * Provides a two-page pager of pull-to-refresh program lists: page 0 shows hot programs and page 1
 * the newest, requested with "0" and "1" through MoreProgramsRequest. instantiateItem builds each
 * page's PullListView and ProgramPosterAdapter and stores them in the hot or new fields. Pull
 * events then call loadHotPage or loadNewPage, whose callbacks write back into those same fields
 * and page counters. A click opens the program detail screen for type 1 programs and the live room
 * otherwise. cancelRequests stops pending requests and recycles both adapters' images.
 */
package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity.HostLiveActivity;
import com.brabefen.mrstudio.activity.ProgramDetailActivity;
import com.brabefen.mrstudio.api2.MoreProgramsRequest;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.widget.PullListView;
import com.brabefen.tinyframework.widget.PullListView.OnCancelListener;
import com.brabefen.tinyframework.widget.PullListView.OnLoadListener;

import java.util.ArrayList;

public class HotNewPagerAdapter extends PagerAdapter {
    private Context context = null;
    /**
     * List views and adapters for the two pages, assigned in instantiateItem. The load callbacks
     * and cancelRequests use them, so they are only usable once the matching page has been built.
     */
    private PullListView hotListView;
    private PullListView newListView;
    private ProgramPosterAdapter hotAdapter;
    private ProgramPosterAdapter newAdapter;
    // 当前搜索的关键词
    private String keyword;
    // 热门页码
    private int hotPage = 0;
    // 最新页码
    private int newPage = 0;
    // 当前正在加载的请求
    private MoreProgramsRequest hotRequest;
    private MoreProgramsRequest newRequest;

    public HotNewPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.layout_new_hot_page, null);
        PullListView listview = (PullListView)view.findViewById(R.id.lv_content);
        listview.setupFooter();
        final ProgramPosterAdapter adapter = new ProgramPosterAdapter(context);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The clicked list position is shifted down by one before the lookup, so list
                // position 1 reads the adapter's first program.
                Program program = (Program)adapter.getItem(arg2 - 1);
                if (program.getType() == 1) {
                    // 转到回看详情节目
                Intent intent = new Intent(context, ProgramDetailActivity.class);
                intent.putExtra("programId", program.getProgramId());
                context.startActivity(intent);
                } else {
                    // 转到直播间
                    Intent intent = new Intent(context, HostLiveActivity.class);
                    // Before the live room opens, the session is marked as not creating a room,
                    // and the host id, room number and program id are stored in LiveRoomState. The
                    // program object also travels in the intent.
                    UserSession.getInstance().setCreateRoom(false);
                    UserSession.getInstance().setIdStatus(0);
                    LiveRoomState.setHostId(program.getHostId());
                    LiveRoomState.setRoomNum(Integer.valueOf(program.getLiveRoomId()));
                    LiveRoomState.setProgramId(program.getProgramId());
                    intent.putExtra("program", program);
                    context.startActivity(intent);
                }
            }
        });
        if (position == 0) {
            listview.setOnLoadListener(new OnLoadListener() {

                @Override
                public void onLoad(int mode) {
                    // Mode 1 restarts from page 1. Any other mode asks for the page after the last
                    // one loaded, so with hotPage at 2 it requests page 3.
                    if (mode == 1)
                        loadHotPage(1);
                    else
                        loadHotPage(hotPage + 1);
                }
            });
            // 设置取消监听
            listview.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(int mode) {
                    hotRequest.cancel();
                }
            });
            hotListView = listview;
            hotAdapter = adapter;
        } else {
            listview.setOnLoadListener(new OnLoadListener() {

                @Override
                public void onLoad(int mode) {
                    if (mode == 1)
                        loadNewPage(1);
                    else
                        loadNewPage(newPage + 1);
                }
            });
            // 设置取消监听
            listview.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(int mode) {
                    newRequest.cancel();
                }
            });
            newListView = listview;
            newAdapter = adapter;
        }
        // 设置监听器
        listview.attachTrigger();
        container.addView(view);
        return view;
    }

    /**
     * Starts a hot-list request for the given page and keeps it in hotRequest so the cancel
     * listener and cancelRequests can stop it. The page counter only moves when a page returns
     * programs.
     */
    private void loadHotPage(final int page) {
        hotRequest = new MoreProgramsRequest(keyword, "0", page) {

            @Override
            protected void onMorePrograms(ArrayList<Program> programs) {
                // The pull is always finished first. A non-empty result records the page and
                // either replaces the list (page 1) or appends to it. An empty page 1 resets the
                // counter to 0 and clears the list. An empty later page leaves hotPage unchanged,
                // so the next load asks for the same page again.
                hotListView.finishPulling(true);
                if (programs != null && programs.size() != 0) {
                    hotPage = page;
                    if (hotPage == 1) {
                        hotAdapter.setPrograms(programs);
                    } else {
                        hotAdapter.appendPrograms(programs);
                    }
                    hotAdapter.notifyDataSetChanged();
                } else if (page == 1) {
                    hotPage = 0;
                    hotAdapter.setPrograms(null);
                    hotAdapter.notifyDataSetChanged();
                    Toast.makeText(context, "暂无节目", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "没有更多节目", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onError(String result) {

                // On failure the pull ends with false and hotPage is untouched, so a retry repeats
                // the same page.
                hotListView.finishPulling(false);
                Toast.makeText(context, context.getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            }
        };
        hotRequest.execute();
    }

    /**
     * Same flow as loadHotPage for the newest list, using category "1", newRequest, newPage and
     * newAdapter.
     */
    private void loadNewPage(final int page) {
        newRequest = new MoreProgramsRequest(keyword, "1", page) {

            @Override
            protected void onMorePrograms(ArrayList<Program> programs) {
                newListView.finishPulling(true);
                if (programs != null && programs.size() != 0) {
                    newPage = page;
                    if (newPage == 1) {
                        newAdapter.setPrograms(programs);
                    } else {
                        newAdapter.appendPrograms(programs);
                    }
                    newAdapter.notifyDataSetChanged();
                } else if (page == 1) {
                    newPage = 0;
                    newAdapter.setPrograms(null);
                    newAdapter.notifyDataSetChanged();
                    Toast.makeText(context, "暂无节目", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "没有更多节目", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onError(String result) {
                newListView.finishPulling(false);
                Toast.makeText(context, context.getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            }
        };
        newRequest.execute();
    }

    /**
     * The keyword is read when a request is built, so a change applies only to loads started
     * afterwards.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
    
    /**
     * Stops whichever requests are still running and recycles the images of both page adapters.
     * Both pages must have been instantiated first, since the adapters are only assigned there.
     */
    public void cancelRequests(){
        if(hotRequest != null && !hotRequest.isFinished()){
            hotRequest.cancel();
        }
        hotAdapter.recycleImages();
        
        if(newRequest != null && !newRequest.isFinished()){
            newRequest.cancel();
        }
        // 回收图片资源
        newAdapter.recycleImages();
    }
}
