/*
 * Backs a list view with the given region list and shows each entry's name in a row inflated from
 * select_regional_item. It keeps the caller's list itself, so changes to that list need
 * notifyDataSetChanged.
 */
package com.melroria.module.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melroria.R;
import com.melroria.module.main.bean.RegionBean;

import java.util.ArrayList;

/**
 * Each region's name, from the list it is given.
 */
public class SelectRegionAdapter extends BaseAdapter {

    private ArrayList<RegionBean> regions;

    public SelectRegionAdapter(ArrayList<RegionBean> regions) {
        this.regions = regions;
    }

    @Override
    public int getCount() {
        return regions.size();
    }

    @Override
    public Object getItem(int position) {
        return regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the position, not the region.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; the cast below needs the layout's root to be a
            // TextView.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_regional_item, parent, false);
        }
        ((TextView) convertView).setText(regions.get(position).getRegionName());
        return convertView;
    }
}
