/*
 * Reflectively wires annotated members of a host object to views and resources obtained through a
 * ViewManager. injectField fills fields marked BindView, BindString or BindColor, and injectEvent
 * attaches click, long-click and item-click listeners that call the marked methods back on the
 * same object. Both scan only the object's own class, not its superclasses. Both need the views to
 * already exist, so they belong after the layout is set.
 */
package com.library.ioc;

import android.view.View;
import android.widget.AdapterView;

import com.library.ioc.annot.BindColor;
import com.library.ioc.annot.BindOnClick;
import com.library.ioc.annot.BindOnItemClick;
import com.library.ioc.annot.BindOnLongClick;
import com.library.ioc.annot.BindString;
import com.library.ioc.annot.BindView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 功能：注解管理服务
 */
class InjectManagerService {

    public static void injectField(ViewManager viewManager, Object object) {
        injectFieldById(viewManager, object);
    }

    /**
     * Can be called independently of injectField; it reads the annotations itself and does not
     * depend on fields already being filled.
     */
    public static void injectEvent(ViewManager viewManager, Object object) {
        injectOnEvent(viewManager, object);
    }

    /**
     * 注入参数
     *
     * @param viewManager 存放资源管理类
     * @param object      注入的目标对象
     */
    private static void injectFieldById(ViewManager viewManager, Object object) {
        //1、拿到所有声明的属性
        Field[] declaredFields = object.getClass().getDeclaredFields();
        if (declaredFields == null) {
            return;
        }

        for (Field field : declaredFields) {

            //1、获取BindView注解的属性
            BindView findViewByIdAnnotation = field.getAnnotation(BindView.class);
            BindString findStringByIdAnnotation = field.getAnnotation(BindString.class);
            BindColor findColorAnnotation = field.getAnnotation(BindColor.class);

            //获取控件-Id
            if (findViewByIdAnnotation != null) {
                int viewId = findViewByIdAnnotation.value();
                View view = viewManager.findViewById(viewId);

                field.setAccessible(true);//private 强制访问，

                try {
                    // A missing view yields null, which is stored without complaint; only
                    // IllegalAccessException is caught here.
                    field.set(object, view);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            //获取字符串-Id
            if (findStringByIdAnnotation != null) {
                int stringId = findStringByIdAnnotation.value();
                // For a manager built on a plain View this yields an empty string rather than the
                // resource text.
                String string = viewManager.getString(stringId);

                field.setAccessible(true);//private 强制访问，

                try {
                    field.set(object, string);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            //获取颜色-Id
            if (findColorAnnotation != null) {
                int colorId = findColorAnnotation.value();
                // When the manager wraps only a View, getColor returns -1, so that value is
                // injected instead of a resolved color.
                int color = viewManager.getColor(colorId);

                field.setAccessible(true);//private 强制访问，

                try {
                    // The int is boxed here and unboxed by Field.set, so the target field must be
                    // an int or a type that accepts an Integer.
                    field.set(object, color);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * 功能：反射控件事件属性
     */
    private static void injectOnEvent(ViewManager viewManager, Object object) {

        //1、获取所有的方法
        Method[] declaredMethods = object.getClass().getDeclaredMethods(); // 等同于上面 private修饰的方法也能拿到

        if (declaredMethods == null) {
            return;
        }

        // getDeclaredMethods returns methods in no specified order, and each set call replaces the
        // view's previous listener. So if two methods name the same view id, which listener
        // survives is not fixed.
        for (Method method : declaredMethods) {
            //BindOnClick
            BindOnClick injectBindOnClick = method.getAnnotation(BindOnClick.class);
            BindOnLongClick injectBindOnLongClick = method.getAnnotation(BindOnLongClick.class);
            BindOnItemClick injectBindOnItemClick = method.getAnnotation(BindOnItemClick.class);

            if (injectBindOnClick != null) {
                int[] viewIds = injectBindOnClick.value();
                for (int viewId : viewIds) {
                    View view = viewManager.findViewById(viewId);
                    if (view != null) {
                        // Each view gets its own listener instance, so the click-interval debounce
                        // state is tracked per view, not shared across the ids of one annotation.
                        view.setOnClickListener(new DeclaredOnClickListener(method, object));
                    }
                }
            }

            if (injectBindOnLongClick != null) {
                int[] viewIds = injectBindOnLongClick.value();
                for (int viewId : viewIds) {
                    View view = viewManager.findViewById(viewId);
                    if (view != null) {
                        view.setOnLongClickListener(new DeclaredOnLongClickListener(method, object));
                    }
                }
            }

            if (injectBindOnItemClick != null) {
                int[] viewIds = injectBindOnItemClick.value();
                for (int viewId : viewIds) {
                    View view = viewManager.findViewById(viewId);
                    // Ids that resolve to no view, or to a view that is not an AdapterView, are
                    // skipped silently.
                    if (view != null && view instanceof AdapterView<?>) {
                        ((AdapterView<?>) view).setOnItemClickListener(new DeclaredOnItemClickListener(method, object));
                    }
                }
            }
        }
    }

}
