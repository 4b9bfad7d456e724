/*
 * setExpanded switches the measuring mode and asks for a new layout. onMeasure then passes the
 * parent's width through unchanged and replaces the height spec only while expanded.
 */
package com.tm.lged.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that, when expanded, is as tall as all its rows, so it can sit in a ScrollView. */
public class ExpandableHeightGridView extends GridView {
    private boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Without a new layout pass, the changed flag would apply only at the next measure the
        // parent happens to trigger.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest size a MeasureSpec can carry: the grid measures all of its rows.
            int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            // AT_MOST lets the grid report the height of all its rows as its measured height,
            // ignoring the parent's height limit.
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
