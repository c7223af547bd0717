/*
 * Marks a method as the long-click handler for each listed view id, found by reflection at
 * runtime.
 */
package com.library.ioc.annot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 功能：按钮长按事件注解(@BindOnLongClick({R.id.******}))
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BindOnLongClick {

    int[] value();

}
