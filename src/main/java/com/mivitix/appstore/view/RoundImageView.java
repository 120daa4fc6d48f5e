/*
 * Clips an image view's drawing to a shape chosen in XML: a circle centred in the view, or a
 * rectangle with rounded corners of borderRadius. The constructor reads both attributes; onDraw
 * rebuilds the clip path from the current size on every draw and wraps the image drawing in save
 * and restore.
 */
package com.mivitix.appstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mivitix.appstore.R;

/** An ImageView clipped to a circle (type circle) or a rectangle with borderRadius corners. */
public class RoundImageView extends AppCompatImageView {

    /**
     * Any other value of the type attribute selects the rounded rectangle.
     */
    private static final int TYPE_CIRCLE = 0;

    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private int type = TYPE_CIRCLE;
    private float borderRadius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // getDimension converts the XML dimension to pixels; it defaults to 0, which gives square
        // corners.
        borderRadius = a.getDimension(R.styleable.RoundImageView_borderRadius, 0f);
        type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        if (type == TYPE_CIRCLE) {
            // The radius is half the shorter side, so a view of 200 by 100 gets a circle of radius
            // 50 in its centre and the ends of the long side are cut off.
            clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        } else {
            clip.addRoundRect(bounds, borderRadius, borderRadius, Path.Direction.CW);
        }
        // Save and restore keep the clip limited to the image, so anything drawn after onDraw is
        // not clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
