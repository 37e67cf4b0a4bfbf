/*
 * Feeds a list widget one row per MsgEntity, showing its title, time and content. The widget calls
 * getCount and getView. getView inflates the row layout only when no recycled row is handed in,
 * and keeps the three TextViews in a holder set as the row's tag, so recycled rows skip the
 * lookups.
 */
package com.elmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.entity.MsgEntity;

import java.util.List;

/**
 * Lists messages with their title, time and text.
 */
public class MessageAdapter extends BaseAdapter {
    /**
     * The adapter holds this list itself, not a copy, so the count and the rows follow whatever
     * the list holds when the widget next asks.
     */
    private List<MsgEntity> messages;
    private Context context;

    public MessageAdapter(List<MsgEntity> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so an id does not stay with its message when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MessageViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new MessageViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.holder_msg_item_view, null);
            viewHolder.title = (TextView) view.findViewById(R.id.tv_msg_title);
            viewHolder.time = (TextView) view.findViewById(R.id.tv_msg_time);
            viewHolder.content = (TextView) view.findViewById(R.id.tv_msg_content);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) view.getTag();
        }
        MsgEntity message = messages.get(i);
        viewHolder.title.setText(message.getTitle());
        viewHolder.time.setText(message.getDatetime());
        viewHolder.content.setText(message.getContent());
        return view;
    }

    public class MessageViewHolder {
        private TextView title;
        private TextView time;
        private TextView content;
    }
}
