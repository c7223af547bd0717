/*
 * Marks a field to receive a color resolved from the resource id in value, read at runtime by
 * reflection.
 */
package com.library.ioc.annot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 功能：获取颜色注解值（@BindColor(R.color.xx)）
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindColor {

    int value();
}
