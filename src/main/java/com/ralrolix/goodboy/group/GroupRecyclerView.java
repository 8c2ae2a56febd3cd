package com.ralrolix.goodboy.group;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The schedule's list: a RecyclerView whose notifyDataSetChanged() refreshes both the rows and
 * the group headers drawn by GroupItemDecoration.
 */
public class GroupRecyclerView extends RecyclerView {

    public GroupRecyclerView(Context context) {
        super(context);
    }

    public GroupRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void notifyDataSetChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        invalidateItemDecorations();
    }
}
