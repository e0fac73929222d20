package com.dramenix.dragonmap.util.widget.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 皮肤页的RecyclerView item之间的间隙方法
 */
public class SkinItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);

        //奇数和偶数位置的左右间隙目前都为 0
        if (position % 2 == 0) {
            outRect.left = 0;
            outRect.right = 0;
        } else {
            outRect.left = 0;
            outRect.right = 0;
        }
        outRect.top = 0;

        //底部最后一行没有间隙
        if (position >= 2 && position >= parent.getAdapter().getItemCount() - 2) {
            outRect.bottom = 0;
        }
    }
}
