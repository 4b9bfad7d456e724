/*
 * Sizes a ListView to its full content so it does not scroll on its own: whenever the item count
 * changes, onDraw sets the layout height to count times (first visible row height + 1), e.g. 5
 * items with 40-pixel rows give 5 × 41 = 205 pixels.
 */
package com.tm.lged.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class CustomListView extends ListView {

    private int prevCount = 0;

    private ViewGroup.LayoutParams params;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ((getCount() != 0) && (getCount() != prevCount)) {
            int itemsHeight = getChildAt(0).getHeight() + 1;
            prevCount = getCount();
            params = getLayoutParams();
            params.height = getCount() * itemsHeight;
            setLayoutParams(params);
        }

        super.onDraw(canvas);
    }
}
