package com.library.ioc;

import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Method;

/**
 * 功能：列表/网格点击事件
 */
public class DeclaredOnItemClickListener implements AdapterView.OnItemClickListener {

    private Method method;

    private Object object;

    public DeclaredOnItemClickListener(Method method, Object object) {
        this.method = method;
        this.object = object;
    }

    /**
     * Tries the handler signatures in order: (AdapterView, View, int, long), then (AdapterView,
     * int), then (int). Any exception moves on to the next form.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        try {
            //有参方法
            method.setAccessible(true);
            method.invoke(object, adapterView, view, i, l);
        } catch (Exception e) {
            //有参方法
            try {
                method.setAccessible(true);
                method.invoke(object, adapterView, i);
            } catch (Exception e2) {
                try {
                    method.setAccessible(true);
                    method.invoke(object, i);
                } catch (Exception e1) {
                    e2.printStackTrace();
                }

            }

        }
    }
}
