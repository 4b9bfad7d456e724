/*
 * Rounds the corners of whatever image the view shows by clipping the canvas before ImageView
 * draws, then restoring the canvas afterwards.
 */
package com.tm.lged.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that draws its image clipped to a rounded rectangle. */
public class PorterShapeImageView extends ImageView {
    private static final float CORNER_RADIUS_DP = 8;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public PorterShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 8 dp in pixels, e.g. 24 px at density 3.0. It is recomputed on every draw along with the
        // bounds, so size changes are followed without extra bookkeeping.
        float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Saving first and restoring to that count afterwards keeps the clip from reaching
        // anything drawn after the image.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
