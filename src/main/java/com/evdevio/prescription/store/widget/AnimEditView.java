/*
 * Extends an edit text with a clear icon on the right and a shaking warning animation. The view
 * watches its own text: the first edit while the icon is hidden adds the icon, and any edit that
 * leaves the field empty removes it, with forkHidden recording which state is showing. Releasing a
 * touch on the right edge of the view empties the text, which runs through that same watcher path.
 */
package com.evdevio.prescription.store.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.evdevio.prescription.store.R;

public class AnimEditView extends AppCompatEditText implements TextWatcher {

    private Animation animation;

    private Drawable fork = null;

    private Drawable leftImg = null;

    private boolean forkHidden = true;

    public AnimEditView(Context context) {
        super(context);
        init(context);
    }

    public AnimEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnimEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 加载动画
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.edit_text_warning);
        // 获取清除按钮的图片
        fork = ContextCompat.getDrawable(context, R.drawable.icon_fork);
        // 获取左图标
        leftImg = getCompoundDrawables()[0];
        // Falls back to the start drawable for layouts that set the icon as relative start rather
        // than left.
        if (leftImg == null) {
            leftImg = getCompoundDrawablesRelative()[0];
        }
        // These padding values are raw pixels, not density-scaled.
        setPadding(10, 0, 10, 0);
        setCompoundDrawablePadding(10);
        // 为输入框添加文本变化监听
        addTextChangedListener(this);
    }

    /**
     * 设置清除图标显示
     */
    private void showClearDrawable() {
        // Rebuilding the drawables keeps leftImg in place. forkHidden false marks the icon as
        // shown, so later edits skip this call.
        setCompoundDrawablesWithIntrinsicBounds(leftImg, null, fork, null);
        forkHidden = false;
    }

    /**
     * 设置清除图标隐藏
     */
    private void hideClearDrawable() {
        setCompoundDrawablesWithIntrinsicBounds(leftImg, null, null, null);
        forkHidden = true;
    }

    /**
     * 显示晃动动画
     */
    public void startWarningAnim() {
        // 开始动画
        startAnimation(animation);
    }

    /**
     * 根据按下去的位置，判断是否需要清空输入框
     *
     * @param event 事件对象
     * @return 同类的返回值
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (fork != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Raw coordinates and the global visible rectangle are both in screen space, so
                // they compare directly; the hit area is the rightmost 50 pixels of the visible
                // view at full height, checked even while the icon is hidden.
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                Rect rect = new Rect();
                getGlobalVisibleRect(rect);
                rect.left = rect.right - 50;
                if (rect.contains(x, y)) {
                    // Clearing fires beforeTextChanged, which shows the icon, then
                    // afterTextChanged, which sees length 0 and hides it again.
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * @see TextWatcher
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (forkHidden) {
            showClearDrawable();
        }
    }

    /**
     * @see TextWatcher
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * @see TextWatcher
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Only an empty result hides the icon; text that is shorter but not empty keeps it.
        if (length() == 0) {
            hideClearDrawable();
        }
    }
}
