/*
 * Lists Message2 notifications, each row showing an icon and title chosen by message type plus the
 * message time. getView uses the MessageHolder pattern: views are looked up once when a row is
 * inflated, stored in its tag, then rebound on every call. setMessages replaces the data and
 * appendMessages adds to it. Neither notifies the list, so callers do that afterwards.
 */
package com.brabefen.mrstudio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.model.Message2;
import com.brabefen.mrstudio.widget.LiveImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {
    private Context context = null;

    private ArrayList<Message2> messages = new ArrayList<Message2>();
    private ArrayList<LiveImageView> liveImages = new ArrayList<LiveImageView>();

    public MessageAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup parent) {
        MessageHolder holder = null;
        if (convertView == null) {
            holder = new MessageHolder();
            convertView = View.inflate(context, R.layout.item_message, null);
            holder.iconView = (ImageView)convertView.findViewById(R.id.iv_msg);
            holder.titleView = (TextView)convertView.findViewById(R.id.tv_host_name);
            holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (MessageHolder)convertView.getTag();
        }
        Message2 message = messages.get(arg0);
        // Every bind logs the message's toString at info level.
        Log.i("message_data",message.toString());
        // A new formatter is built on each bind. The time is rendered as year-month-day, then
        // 24-hour hours and minutes, with no seconds.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(message.getAtime());
        holder.timeView.setText(time);
        // Types 1, 2, 4 and 5 each have their own icon and title. Any other type, 3 included,
        // falls back to the same special-message look as type 1.
        switch (message.getMsgType()) {
            case 1:
                holder.iconView.setImageResource(R.drawable.message_s);
                holder.titleView.setText("特别消息");
                break;
            case 2:
                holder.iconView.setImageResource(R.drawable.newvideo);
                holder.titleView.setText("新节目上传");
                break;
            case 4:
                holder.iconView.setImageResource(R.drawable.balance);
                holder.titleView.setText("余额提醒");
                break;
            case 5:
                holder.iconView.setImageResource(R.drawable.studio);
                holder.titleView.setText("直播间提醒");
                break;
            default:
                holder.iconView.setImageResource(R.drawable.message_s);
                holder.titleView.setText("特别消息");
                   
        }
        return convertView;
    }

    // ///////////// set datas 设置新数据
    public void setMessages(ArrayList<Message2> messages) {
        // Unlike appendMessages, this also runs recycleImages before replacing the list. A null
        // argument just leaves the list empty.
        recycleImages();
        this.messages.clear();
        if (messages != null)
            this.messages.addAll(messages);
    }

    // ///////////// add datas 追加新数据
    public void appendMessages(ArrayList<Message2> messages) {
        if (messages != null)
            this.messages.addAll(messages);
    }

    /**
     * Calls sizeChanged on each LiveImageView held in liveImages.
     */
    public void recycleImages() {
        for (LiveImageView liveIcon : liveImages) {
            liveIcon.sizeChanged();
        }
    }

    /**
     * Per-row cache of the icon, title and time views, stored as the row view's tag.
     */
    class MessageHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView timeView;
    }

}
