package com.ralrolix.goodboy.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An adapter over rows of maps that keeps its own list, copied from the constructor's datas. Its
 * callers fill their list and this one side by side ({@code datas.addAll(maps); adapter.addAll(maps)}),
 * so sharing the caller's list would show each row twice.
 */
public abstract class OwnListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<Map<String, Object>> list = new ArrayList<>();
    protected Context context;

    public OwnListAdapter(List<Map<String, Object>> datas, Context context) {
        list.addAll(datas);
        this.context = context;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<Map<String, Object>> datas) {
        list.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
