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
     * int), then (int). Only a signature mismatch moves on to the next form; a failure of the
     * handler itself, or of the last form, is printed.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        try {
            //有参方法
            method.setAccessible(true);
            method.invoke(object, adapterView, view, position, id);
        } catch (IllegalArgumentException e) {
            //有参方法
            try {
                method.setAccessible(true);
                method.invoke(object, adapterView, position);
            } catch (IllegalArgumentException e2) {
                try {
                    method.setAccessible(true);
                    method.invoke(object, position);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            } catch (Exception e2) {
                e2.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
