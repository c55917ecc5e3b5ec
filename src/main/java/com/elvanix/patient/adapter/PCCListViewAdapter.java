/*
 * Backs a ListView with one simple_list_item_1 row per Region, showing its name. The adapter
 * stores the caller's list reference, so the count and rows follow whatever the list holds at the
 * moment.
 */
package com.elvanix.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvanix.patient.entity.Region;

import java.util.ArrayList;

/**
 * 省、市列表：每行显示地区名。使用调用者的列表，调用者改动后 notifyDataSetChanged 即可
 */
public class PCCListViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Region> list;

    public PCCListViewAdapter(Context context, ArrayList<Region> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. A new row is inflated with parent for layout params but
        // not attached, as an adapter must.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position).getRegionName());
        return convertView;
    }
}
