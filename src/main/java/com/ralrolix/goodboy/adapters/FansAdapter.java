package com.ralrolix.goodboy.adapters;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The people the user follows, in the same rows as MyFollowAdapter's.
 */
public class FansAdapter extends MyFollowAdapter {

    public FansAdapter(List<Map<String, Object>> datas, Context context) {
        super(datas, context);
    }
}
