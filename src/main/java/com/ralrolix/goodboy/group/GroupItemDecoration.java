package com.ralrolix.goodboy.group;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

/**
 * Splits the list into groups: above the first row of each group it leaves a title bar and draws
 * the group's title; between rows of one group it draws a thin line. The titles come from the
 * adapter when it implements GroupTitleAdapter; any other adapter gets the lines only.
 */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * An adapter whose rows belong to titled groups (for the schedule: the lesson's day).
     */
    public interface GroupTitleAdapter {
        String getGroupTitle(int position);
    }

    private final Paint barPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    public GroupItemDecoration() {
        barPaint.setColor(0xFFF2F2F2);
        textPaint.setColor(0xFF666666);
        linePaint.setColor(0xFFE5E5E5);
    }

    private String titleOf(RecyclerView parent, int position) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || !(adapter instanceof GroupTitleAdapter)) {
            return null;
        }
        return ((GroupTitleAdapter) adapter).getGroupTitle(position);
    }

    private boolean startsGroup(RecyclerView parent, int position) {
        String title = titleOf(parent, position);
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        return position == 0 || !title.equals(titleOf(parent, position - 1));
    }

    private int barHeight(RecyclerView parent) {
        return (int) (32 * parent.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (startsGroup(parent, position)) {
            outRect.set(0, barHeight(parent), 0, 0);
        } else {
            outRect.set(0, position > 0 ? 1 : 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int bar = barHeight(parent);
        float density = parent.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * density);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            int top = child.getTop();
            if (startsGroup(parent, position)) {
                c.drawRect(left, top - bar, right, top, barPaint);
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                float baseline = top - bar / 2f - (fm.ascent + fm.descent) / 2f;
                c.drawText(titleOf(parent, position), left + 16 * density, baseline, textPaint);
            } else if (position > 0) {
                c.drawRect(left, top - 1, right, top, linePaint);
            }
        }
    }
}
