package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List and grid cells drawn straight from the caller's list: the caller changes its rows in place and
 * calls notifyDataSetChanged.
 */
public abstract class SharedListAdapter<T> extends BaseAdapter {
    protected List<T> list;
    protected Context context;

    public SharedListAdapter(List<T> datas, Context context) {
        list = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
