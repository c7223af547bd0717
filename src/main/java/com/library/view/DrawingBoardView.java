/*
 * Touch handling draws into an offscreen Canvas over bitmap, and onDraw only copies that bitmap to
 * the screen, so strokes persist without being replayed each frame. The empty flag records whether
 * anything has been drawn, and getPanelBitmap hands out the bitmap itself. The bitmap and canvas
 * exist only after the first size change.
 */
package com.library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: finger strokes are drawn onto a backing bitmap of the view's size.
 */
public class DrawingBoardView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Canvas canvas;
    private boolean empty = true;
    /**
     * Position of the previous touch, where the next line segment starts.
     */
    private float lastX, lastY;

    public DrawingBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke width is 4 dp; round caps and joins make a single point show as a dot and let
        // segments meet smoothly.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size starts a new, empty panel.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Every later drawing goes through this canvas, which writes straight into bitmap.
        canvas = new Canvas(bitmap);
        empty = true;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        // Null until the first size change.
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A tap without movement still leaves a dot.
                canvas.drawPoint(x, y, paint);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move joins the previous point to the current one; only the event's final
                // position is used, and batched historical points are skipped.
                canvas.drawLine(lastX, lastY, x, y, paint);
                break;
            default:
                // Up, cancel and other actions draw nothing and leave empty and the last point
                // untouched; returning true for ACTION_DOWN is what keeps the following move
                // events coming to this view.
                return true;
        }
        lastX = x;
        lastY = y;
        empty = false;
        invalidate();
        return true;
    }

    public void clearPanel() {
        // Erases the pixels in place, so a bitmap obtained earlier from getPanelBitmap is cleared
        // too.
        bitmap.eraseColor(Color.TRANSPARENT);
        empty = true;
        invalidate();
    }

    /**
     * True while nothing has been drawn since the panel was created or cleared.
     */
    public boolean isBitmapContentEmpty() {
        return empty;
    }

    public Bitmap getPanelBitmap() {
        // Returns the live bitmap rather than a copy, so later strokes change what the caller
        // holds.
        return bitmap;
    }
}
