/*
 * Gives every RecyclerView row the same outer space on each side. The sizes are kept in dp and
 * turned into pixels for the current screen each time offsets are requested.
 */
package com.mivanix.tickets.Custom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds space around each row, given per side in dp: left, top, right, bottom.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int left, top, right, bottom;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Converts dp to px with rounding: 5 dp at density 1.5 is 7.5, rounded to 8 px. The same
        // offsets apply to every row, the first and last included.
        float density = view.getResources().getDisplayMetrics().density;
        outRect.set(Math.round(left * density), Math.round(top * density),
                Math.round(right * density), Math.round(bottom * density));
    }
}
