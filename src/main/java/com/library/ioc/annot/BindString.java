/*
 * Marks a field to receive the string for the resource id in value, assigned by reflection at
 * runtime.
 */
package com.library.ioc.annot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 功能：获取字符串值注解（@BindString(R.string.xx)）
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindString {

    int value();
}
