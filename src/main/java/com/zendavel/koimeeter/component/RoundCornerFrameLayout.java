/*
 * A FrameLayout that clips all drawing by its children to a rounded rectangle covering the whole
 * view. The radius is read once from layout attributes. onSizeChanged rebuilds the shared Path
 * from the view's size and that radius, and dispatchDraw clips to the Path while the children
 * draw.
 */
package com.zendavel.koimeeter.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zendavel.koimeeter.R;

public class RoundCornerFrameLayout extends FrameLayout {
    private final Path path = new Path();
    private float cornerRadius = 0;

    public RoundCornerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerFrameLayout, 0, 0);
        try {
            // Reads the first attribute of the RoundCornerFrameLayout styleable as a pixel
            // dimension. When it is absent the radius stays 0, so the corners are square.
            cornerRadius = ta.getDimension(0, 0);
        } finally {
            ta.recycle();
        }
    }

    // Clip the children to the rounded outline built in onSizeChanged
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Restoring to the saved count undoes the clip once the children are drawn, so only their
        // drawing is cut to the outline.
        int save = canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without the reset, each resize would add another rounded contour on top of the old one.
        path.reset();
        path.addRoundRect(0, 0, w, h, cornerRadius, cornerRadius, Path.Direction.CW);
        path.close();
    }

    /**
     * Only stores the value; the path picks it up the next time onSizeChanged runs.
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
