package com.library.ioc;

import android.view.View;

import com.library.base.BaseConstant;

import java.lang.reflect.Method;

/**
 * 功能：按钮点击事件
 */
class DeclaredOnClickListener implements View.OnClickListener {

    /**
     * Starts at 0, so the first click always passes the interval check.
     */
    private long lastClickTime = 0;

    private Method method;

    private Object object;

    DeclaredOnClickListener(Method method, Object object) {
        this.method = method;
        this.object = object;
    }

    @Override
    public void onClick(View view) {

        long curClick = System.currentTimeMillis();

        long clickInterval = curClick - lastClickTime;

        // Rejected clicks do not move lastClickTime, so the interval is measured from the last
        // accepted click.
        if (clickInterval > BaseConstant.BUTTON_INTERVAL) {
            //按钮点击间隔大于BUTTON_INTERVAL则认为有效点击
            lastClickTime = curClick;

            // Tries handler(View) first; only a handler that takes no View is retried without an
            // argument. A failure of the handler itself is printed.
            try {
                //有参方法
                method.setAccessible(true);
                method.invoke(object, view);
            } catch (IllegalArgumentException e) {
                //无参方法
                try {
                    method.invoke(object);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
