/*
 * Lists followed hosts with avatar, name, level, fan count and a live or not-live label, plus a
 * button that unfollows the host. Rows keep a ViewHolder as the view tag, so reused views skip the
 * lookups. The button starts a FollowHost request with flag "2" for the current user and host.
 * tasks holds the request while it runs, and recycle cancels whatever is there after calling
 * sizeChanged on every avatar in images.
 */
package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.util.ToastHelper;
import com.brabefen.mrstudio.api2.FollowHost;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.Host;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.widget.LevelView;
import com.brabefen.mrstudio.widget.LiveImageView;
import com.brabefen.framework.util.ScreenUtil;

import java.util.ArrayList;

public class FocusAdapter extends BaseAdapter {
    private ArrayList<LiveImageView> images = new ArrayList<LiveImageView>();
    private ArrayList<FollowHost> tasks = new ArrayList<FollowHost>();
    private ArrayList<Host> hosts = new ArrayList<Host>();
    private Context context;

    public FocusAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return hosts.size();
    }

    @Override
    public Object getItem(int position) {
        return hosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift when a host above is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        final Host host = hosts.get(position);

        // A new view gets its holder, avatar settings and images entry once; a reused view brings
        // its holder back through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View
                    .inflate(context, R.layout.fragment_focus_host, null);
            holder.avatar = (LiveImageView) convertView
                    .findViewById(R.id.iv_content);
            holder.avatar.setDefaultImageResId(R.drawable.ic_header_default);
            holder.avatar.setRequestSize(60, 60);
            // Radius 30 is half of the 60 request size on both axes.
            holder.avatar.setRadius(30f, 30f);

            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_host_name);
            holder.statusView = (TextView) convertView
                    .findViewById(R.id.tv_online_status);
            holder.levelView = (LevelView) convertView
                    .findViewById(R.id.lv_level);
            holder.fansView = (TextView) convertView.findViewById(R.id.tv_fans);
            holder.focusButton = (ImageView) convertView
                    .findViewById(R.id.iv_focus);
            convertView.setTag(holder);
            if (!images.contains(holder.avatar)) {
                images.add(holder.avatar);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(host.getNickname());
        holder.levelView.setLevel(host.getLevel());
        holder.fansView.setText(host.getFansCount());

        holder.avatar.setImageUrl(host.getHeaderUrl());
        // Only status 1 counts as live, with a red label; any other value shows the gray not-live
        // label.
        if (host.getOnlineStatus() == 1) {
            holder.statusView.setText("开播中");
            holder.statusView.setTextColor(ScreenUtil.getColor(context, R.color.red));
        } else {
            holder.statusView.setText("未开播");
            holder.statusView
                    .setTextColor(ScreenUtil.getColor(context, R.color.gray));
        }

        // Set on every bind so a click acts on the host this row shows now.
        holder.focusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FollowHost task = new FollowHost(User
                        .getCurrent().getUserId(), host.getId(), "2") {

                    @Override
                    protected void onFollowResult(boolean success,
                            String message) {
                        // The finished task leaves tasks first, so recycle only reaches pending
                        // ones; on success the host is removed and the list redrawn, otherwise the
                        // server message is shown.
                        tasks.remove(this);
                        if(success){
                            hosts.remove(host);
                            notifyDataSetChanged();
                        	ToastHelper.showMessage("取消关注成功");
                        }else{
                        	ToastHelper.showMessage(message);
                        }
                    }

                    @Override
                    protected void onError(String resultString) {
                        // On this path the host stays in the list and a fixed failure toast is
                        // shown.
                        tasks.remove(this);
                    	ToastHelper.showMessage("取消关注失败");
                    }

                    // Unlike the other two callbacks, this one does not take the task out of
                    // tasks.
                    @Override
                    protected void onLoginExpired() {
                        // 登录过期后注销
                        BaseApplication app = BaseApplication.getInstance();
                        app.logout();
                    }
                };
                task.execute();
                // Tracked after execute so that recycle can cancel it.
                tasks.add(task);
            }
        });

        return convertView;
    }

    /**
     * Replaces the hosts without notifying; the caller must call notifyDataSetChanged. Null leaves
     * the list empty.
     */
    public void setHosts(ArrayList<Host> hosts) {
        this.hosts.clear();
        if (hosts != null) {
            this.hosts.addAll(hosts);
        }
    }

    public void recycle() {
        for (int i = 0; i < images.size(); i++) {
            images.get(i).sizeChanged();
        }
        for (int i = 0; i < tasks.size(); i++) {
            tasks.get(i).cancel();
        }
    }

    /**
     * Caches a row's child views so getView looks them up only once per inflated view.
     */
    class ViewHolder {
        public LiveImageView avatar; // 头像
        public TextView nameView; // 主播昵称
        public TextView statusView = null; // 主播状态：未开播，开播中
        public LevelView levelView; // 主播等级
        public TextView fansView; // 粉丝数
        public ImageView focusButton; // 取消关注按钮
    }
}
