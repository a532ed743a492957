/*
 * Renders a list of strings as rows of the item_adapter_phrase layout, each showing its string in
 * a TextView tinted with a chosen color. getView reuses a recycled row's ViewTag holder instead of
 * looking the TextView up again.
 */
package com.quavovo.dialog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavovo.dialog.R;

import java.util.List;

public class PhraseAdapter extends ArrayAdapter<String> {
    LayoutInflater inflater;
    private int textColor = Color.BLACK;

    public PhraseAdapter(Context context, List<String> listStr) {
        // Resource id 0 is passed because getView inflates its own row layout rather than using
        // ArrayAdapter's.
        super(context, 0, listStr);
        inflater = LayoutInflater.from(context);
    }

    /**
     * The color is applied only when a row is first inflated, so a later call affects only rows
     * created after it, not recycled ones.
     */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final String str = getItem(position);
        ViewTag viewTag;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_adapter_phrase, null);
            viewTag = new ViewTag();
            viewTag.tv = (TextView) convertView.findViewById(R.id.tv_phrase);
            viewTag.tv.setTextColor(textColor);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ViewTag) convertView.getTag();
        }
        viewTag.tv.setText(str);

        return convertView;
    }

    class ViewTag {
        TextView tv;
    }
}
