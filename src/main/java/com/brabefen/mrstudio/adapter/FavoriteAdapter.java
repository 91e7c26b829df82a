/*
 * Lists favorite programs, each with cover, names, type, a count, and a delete button that asks to
 * unfavorite the program. That request is a SendStoreItem for the current user and program with
 * flag "0". It sits in tasks while it runs, and its callbacks drop the program on success and
 * toast the outcome. recycle calls sizeChanged on every cover and cancels every task in tasks, and
 * setPrograms runs it before loading a new list.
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
import com.brabefen.mrstudio.api2.SendStoreItem;
import com.brabefen.mrstudio.application.BaseApplication;
import com.brabefen.mrstudio.model.Program;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.widget.LiveImageView;

import java.util.ArrayList;

public class FavoriteAdapter extends BaseAdapter {
    private ArrayList<LiveImageView> images = new ArrayList<LiveImageView>();
    private ArrayList<SendStoreItem> tasks = new ArrayList<SendStoreItem>();
    private ArrayList<Program> programs = new ArrayList<Program>();
    private Context context = null;

    public FavoriteAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return programs.size();
    }

    @Override
    public Object getItem(int position) {
        return programs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Program program = programs.get(position);
        // The cover default and the images entry are set once per inflated row; the contains check
        // keeps a view from being listed twice.
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.activity_favorite_program, null);
            LiveImageView ivPicture = (LiveImageView) convertView
                    .findViewById(R.id.iv_program);
            ivPicture.setDefaultImageResId(R.drawable.bg_program_default);
            if (!images.contains(ivPicture)) {
                images.add(ivPicture);
            }
        }

        LiveImageView ivProgram = (LiveImageView) convertView
                .findViewById(R.id.iv_program);
        ImageView ivFee = (ImageView) convertView.findViewById(R.id.iv_fee);
        TextView tvProgramName = (TextView) convertView
                .findViewById(R.id.tv_program_name);
        TextView tvHostName = (TextView) convertView
                .findViewById(R.id.tv_host_name);
        TextView tvCount = (TextView) convertView
                .findViewById(R.id.tv_count_online);
        TextView tvType = (TextView) convertView.findViewById(R.id.tv_type);
        TextView tvTypeCount = (TextView) convertView
                .findViewById(R.id.tv_type_count);

        ivProgram.setImageUrl(program.getCoverUrl());
        tvProgramName.setText(program.getProgramName());
        tvHostName.setText(program.getHostName());

        int nameId;
        // Type 1 is on-demand and shows the play count with the 次 suffix; every other type is
        // treated as live and shows the online number with 人.
        if (program.getType() == 1) {
            nameId = R.string.on_demand;
            tvTypeCount.setText("播放:");
            tvCount.setText(program.getPlayCount() + "次");
        } else {
            nameId = R.string.live;
            tvTypeCount.setText("在线:");
            tvCount.setText(program.getOnlineNumber() + "人");
        }
        tvType.setText(context.getString(nameId));

        ImageView ivDelete = (ImageView) convertView
                .findViewById(R.id.iv_delete);
        // The listener captures this row's program, so it is set again on every bind;
        // User.getCurrent() is dereferenced at click time, so a current user must exist then.
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendStoreItem task = new SendStoreItem(User.getCurrent()
                        .getUserId(), program.getProgramId(), "0") {
                    @Override
                    protected void onStoreSent(boolean success, String message) {
                        // On success the program is dropped from the list and the list is redrawn.
                        // On failure the server message is shown and the program stays.
                        // A finished task is taken out of the list so that recycle only
                        // cancels requests still running.
                        tasks.remove(this);
                        if (success) {
                            programs.remove(program);
                            notifyDataSetChanged();
                            ToastHelper.showMessage("取消收藏成功");
                        } else {
                            ToastHelper.showMessage(message);
                        }
                    }

                    @Override
                    protected void onError(String resultString) {
                        // On this path the program stays in the list and a fixed failure toast is
                        // shown.
                        tasks.remove(this);
                        ToastHelper.showMessage("取消收藏失败");
                    }

                    @Override
                    protected void onLoginExpired() {
                        // An expired login logs the whole app out; the program stays in the list.
                        tasks.remove(this);
                        BaseApplication app = BaseApplication.getInstance();
                        app.logout();
                    }
                };
                // The task is tracked only after execute, so recycle can cancel it while it runs.
                task.execute();
                tasks.add(task);
            }
        });

        if (program.isFee()) {
            ivFee.setVisibility(View.VISIBLE);
        } else {
            ivFee.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Clears programs, then recycle cancels any pending unfavorite tasks before the new list is
     * added; it doesn't notify, so the caller must call notifyDataSetChanged.
     */
    public void setPrograms(ArrayList<Program> programs) {
        this.programs.clear();
        recycle();
        if (programs != null) {
            this.programs.addAll(programs);
        }
    }

    /**
     * Appends without clearing, cancelling or notifying; null is ignored.
     */
    public void addPrograms(ArrayList<Program> programs) {
        if (programs != null) {
            this.programs.addAll(programs);
        }
    }

    public void recycle() {
        for (int i = 0; i < images.size(); i++) {
            images.get(i).sizeChanged();
        }
        // Only calls cancel on each task; the entries themselves stay in tasks.
        for (int i = 0; i < tasks.size(); i++) {
            tasks.get(i).cancel();
        }
    }

}
