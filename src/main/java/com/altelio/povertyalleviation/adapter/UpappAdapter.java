/*
 * Shows each release-note line of the update data as one plain TextView row. The list is kept as
 * given, not copied, so it must not be null and must stay in step with the ListView.
 */
package com.altelio.povertyalleviation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altelio.povertyalleviation.bean.UpdateDTO;

import java.util.List;

/**
 * Shows the release notes, one line a row.
 */
public class UpappAdapter extends BaseAdapter {
    private final List<UpdateDTO.DescribeBean> list;
    private final Context context;

    public UpappAdapter(List<UpdateDTO.DescribeBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is cast to TextView, which only holds because this adapter never creates
        // any other kind of row view.
        TextView textView = convertView == null ? new TextView(context) : (TextView) convertView;
        textView.setText(list.get(position).getContent());
        return textView;
    }
}
