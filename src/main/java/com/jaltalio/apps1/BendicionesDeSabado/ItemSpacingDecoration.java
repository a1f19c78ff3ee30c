/*
 * Every item gets half the gap on each side, so the halves of two neighbours add up to the full
 * gap.
 */
package com.jaltalio.apps1.BendicionesDeSabado;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Leaves the given number of dp between neighbouring items. */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
private final int halfSpace;

public ItemSpacingDecoration(Context context, float dp) {
// 4 dp at density 2 gives round(4.0) = 4 px per side, so items end up 8 px apart.
halfSpace = Math.round(dp * context.getResources().getDisplayMetrics().density / 2);
}

@Override
public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
}
}
