/*
 * Binds TipsEvent items to list rows, choosing per item between a name-and-time header with body
 * text and a single tips line. Rows are recycled through a ViewTag holding the three text views,
 * so every branch sets the visibility of all three views.
 */
package com.cytetor.live.quick.pad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytetor.live.R;
import com.cytetor.live.quick.pad.entity.TipsEvent;
import com.quavovo.framework.Lite;

import java.util.List;

public class TipsEventAdapter extends ArrayAdapter<TipsEvent> {
    public TipsEventAdapter(Context context, List<TipsEvent> objects) {
        // Resource id 0 is passed because getView inflates the row layout itself.
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
        color_my = Color.parseColor("#59B98C");// 59B98C
        color_teacher = Color.parseColor("#F6C916");
    }

    private int color_my;
    private int color_teacher;

    LayoutInflater inflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context mContext = Lite.getContext();
        ViewTag tag;
        // A new row is inflated and its views cached in a ViewTag, while a recycled row reuses the
        // tag stored on it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rts_v2_item_pad_message, null);
            tag = new ViewTag();
            tag.tvName = (TextView) convertView.findViewById(R.id.tv_pad_msg_name_time);
            tag.tvMsg = (TextView) convertView.findViewById(R.id.tv_pad_msg_body);
            tag.tvTips = (TextView) convertView.findViewById(R.id.tv_pad_msg_tips);
            convertView.setTag(tag);
        } else {
            tag = (ViewTag) convertView.getTag();
        }

        TipsEvent item = getItem(position);
        // Types 2 and 3 differ only in header color and format string, each filled with the item's
        // time. Type 1 shows the body in tvTips and hides the header and body views.
        if (item.getMsgType() == 2) {// 我的
            tag.tvTips.setVisibility(View.GONE);
            tag.tvMsg.setText(item.getBody());
            tag.tvName.setTextColor(color_my);
            tag.tvName.setText(mContext.getString(R.string.msg_tips_form_my, item.getTime()));
            tag.tvName.setVisibility(View.VISIBLE);
            tag.tvMsg.setVisibility(View.VISIBLE);
        } else if (item.getMsgType() == 3) {
            tag.tvTips.setVisibility(View.GONE);
            tag.tvMsg.setText(item.getBody());
            tag.tvName.setTextColor(color_teacher);
            tag.tvName.setText(mContext.getString(R.string.msg_tips_form_teacher, item.getTime()));
            tag.tvName.setVisibility(View.VISIBLE);
            tag.tvMsg.setVisibility(View.VISIBLE);
        } else if (item.getMsgType() == 1) {// 提示
            tag.tvTips.setText(item.getBody());
            tag.tvTips.setVisibility(View.VISIBLE);

            tag.tvName.setVisibility(View.GONE);
            tag.tvMsg.setVisibility(View.GONE);
            // The body text is cleared as well as hidden so the recycled row keeps no old message.
            tag.tvMsg.setText("");
        }

        return convertView;
    }

    public static class ViewTag {
        public TextView tvName, tvMsg, tvTips;
    }
}
