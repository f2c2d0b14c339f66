package com.norneVio.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to rounded corners (8 dp).
 */
public class RoundImageView extends ImageView {

    private Path mPath = new Path();
    private RectF mRect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 8 dp in pixels; at density 2.0 this is 16 px.
        float radius = 8 * getResources().getDisplayMetrics().density;
        // The clip is rebuilt on every draw, so it follows the view's current size.
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        // Save and restore keep the clip to this image, not to what draws later on the same
        // canvas.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
