/*
 * Draws an ImageView clipped to a rectangle with rounded corners. onDraw builds a rounded path the
 * size of the view and clips the canvas before the image is drawn; the other overrides only
 * delegate to ImageView.
 */
package com.evmeno.it.Chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class RoundCornersImageView extends ImageView {

    public RoundCornersImageView(Context context) {
        super(context);

    }

    public RoundCornersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornersImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument ImageView constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundCornersImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return super.setFrame(left, top, right, bottom);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A new path is built on every draw, so the clip follows the current width and height
        // after a resize.
        Path clipPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        // Corner radii are 15 pixels, not density-scaled, so the corners look smaller on denser
        // screens.
        clipPath.addRoundRect(rect, 15, 15, Path.Direction.CW);
        // Clipping before super.onDraw cuts the drawn image at the corners; the background is
        // drawn before onDraw and is not clipped.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
