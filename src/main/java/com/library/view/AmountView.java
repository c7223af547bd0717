/*
 * Compound stepper view built in code: three bordered TextViews sit in a horizontal row, and
 * clicks on the two outer cells move a count that stays within the range 0 to maxCount.
 * setCurCount is the only place that writes both amount and the label, so changes made in code and
 * changes made by clicks stay in step. The listener hears only the steps that were actually taken.
 */
package com.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * "- amount +" stepper. + raises the amount up to the max count, - lowers it down to 0; each
 * change is reported to the listener with its action.
 */
public class AmountView extends LinearLayout implements View.OnClickListener {
    private final TextView cutBtn;
    private final TextView countView;
    private final TextView addBtn;
    /**
     * Starts at 0, which matches the initial "0" label.
     */
    private int amount;
    /**
     * No upper bound applies until setMaxCount is called.
     */
    private int maxCount = Integer.MAX_VALUE;
    private OnAmountChangeListener listener;

    public enum Action {
        ADD, CUT
    }

    public interface OnAmountChangeListener {
        void onAmountChange(Action action, int amount);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Sizes are given in dp and converted with the density: at density 2.0 the buttons are 56
        // px wide and the count cell is 80 px wide.
        float density = context.getResources().getDisplayMetrics().density;
        cutBtn = addCell("-", (int) (28 * density), density);
        countView = addCell("0", (int) (40 * density), density);
        addBtn = addCell("+", (int) (28 * density), density);
        cutBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
    }

    private TextView addCell(String text, int width, float density) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.BLACK);
        cell.setPadding(0, (int) (4 * density), 0, (int) (4 * density));
        GradientDrawable border = new GradientDrawable();
        border.setStroke((int) density, Color.LTGRAY);
        cell.setBackground(border);
        // Each cell fills the row's height, and the cells are added in creation order, which fixes
        // the "- count +" order.
        addView(cell, new LayoutParams(width, LayoutParams.MATCH_PARENT));
        return cell;
    }

    public void setMaxCount(int max) {
        // Lowering the maximum below the current amount leaves amount unchanged; it only stops
        // further additions.
        this.maxCount = max;
    }

    /**
     * Shows the amount without telling the listener.
     */
    public void setCurCount(int count) {
        // No range check is made here, so a value outside the range is shown as is; for example,
        // amount 10 with max 5 refuses + but still allows -.
        this.amount = count;
        countView.setText(String.valueOf(count));
    }

    public void setOnAmountChangeListener(OnAmountChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Action action;
        // A click at a limit falls into the else branch and returns, so the listener never hears a
        // step that did nothing; with max 3 and amount 3, + is ignored.
        if (v == addBtn && amount < maxCount) {
            action = Action.ADD;
            setCurCount(amount + 1);
        } else if (v == cutBtn && amount > 0) {
            action = Action.CUT;
            setCurCount(amount - 1);
        } else {
            return;
        }
        if (listener != null) {
            // The listener receives the amount after the change; for example, - pressed at 3
            // reports CUT with 2.
            listener.onAmountChange(action, amount);
        }
    }
}
