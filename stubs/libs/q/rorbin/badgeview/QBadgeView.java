// Stand-in for BadgeView (q.rorbin.badgeview): wraps its target in a frame and draws the count it is
// given as a red dot with white digits at the target's top right corner ("99+" above 99, nothing
// for 0).
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class QBadgeView extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeNumber;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(0xFFE84E40);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    /**
     * The library's bindTarget returns the Badge so calls can be chained; this one returns void,
     * so a chained call on its result does not compile here.
     */
    public void bindTarget(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        // Sibling rules in a RelativeLayout name the target's id, so the frame takes it too.
        if (parent instanceof RelativeLayout) {
            container.setId(target.getId());
        }
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Likewise, setBadgeNumber returns void here instead of the library's Badge.
     */
    public void setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeNumber <= 0) {
            return;
        }
        String text = badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float height = textHeight * 1.2f;
        float width = Math.max(height, textPaint.measureText(text) + textHeight * 0.6f);
        float right = getWidth();
        canvas.drawRoundRect(right - width, 0, right, height, height / 2, height / 2, backgroundPaint);
        canvas.drawText(text, right - width / 2, height / 2 - (metrics.ascent + metrics.descent) / 2, textPaint);
    }
}
