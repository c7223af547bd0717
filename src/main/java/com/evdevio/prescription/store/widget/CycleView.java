/*
 * Image view that draws its content clipped to a centred circle.
 */
package com.evdevio.prescription.store.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（医生头像）：draws the image clipped to the largest centred circle.
 */
public class CycleView extends ImageView {
    private final Path path = new Path();

    public CycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // The radius is half the shorter side; a 200×100 px view gives centre (100, 50) and radius
        // 50. The path is rebuilt on each draw because the size can change.
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip limited to this view's own drawing.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
