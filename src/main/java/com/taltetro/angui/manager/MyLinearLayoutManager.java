/*
 * Lays out every adapter item as a vertical stack from the top edge, each one under the one
 * before. onLayoutChildren first lets LinearLayoutManager run its own pass, then scraps those
 * views and calls layoutStacked. layoutStacked fetches, measures and places each position in turn,
 * while usedHeight adds up the heights.
 */
package com.taltetro.angui.manager;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context){
        super(context);
    }

    public MyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Running total of the decorated heights placed so far; after a layout pass it holds the
     * height of the whole stack.
     */
    int usedHeight = 0;

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        //先将所有的子view剥离至Scrap缓存中
        detachAndScrapAttachedViews(recycler);
        layoutStacked(recycler);
    }

    private void layoutStacked(RecyclerView.Recycler recycler) {
        // Reset so each pass starts at the top. Heights of 100 and 50 place rows at 0 to 100 and
        // 100 to 150, leaving 150.
        usedHeight = 0;
        // All items are created and laid out, not only those that fit on screen.
        for (int i = 0; i < getItemCount(); i++) {
            View childView = recycler.getViewForPosition(i);
            //将子view加回到RecyclerView中
            addView(childView);
            //测量子view
            measureChildWithMargins(childView, 0, 0);

            int width = getDecoratedMeasuredWidth(childView);
            int height = getDecoratedMeasuredHeight(childView);
            //对子view进行layout
            Rect frame = new Rect();
            calculateItemDecorationsForChild(childView, frame);
            //根据已经使用的高度进行累加布局
            layoutDecorated(childView, 0, usedHeight, width, usedHeight + height);
            usedHeight += height;
        }
    }

}
