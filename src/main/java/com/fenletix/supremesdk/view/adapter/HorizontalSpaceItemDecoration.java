package com.fenletix.supremesdk.view.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal gap between the login-method icons. The space is given in dp; each item gets half of
 * it on its left and right, so two neighbours are one full space apart.
 */
public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHalfSpacePx;

    /**
     * @param space 图标间距（dp）
     */
    public HorizontalSpaceItemDecoration(Context context, float space) {
        float px = space * context.getResources().getDisplayMetrics().density;
        mHalfSpacePx = Math.round(px / 2f);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.left = mHalfSpacePx;
        outRect.right = mHalfSpacePx;
    }
}
