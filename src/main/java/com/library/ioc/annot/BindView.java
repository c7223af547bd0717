/*
 * Marks a field to receive the view found by the id in value; the field is null when no view
 * matches.
 */
package com.library.ioc.annot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 功能：标识属性，通过id找到activity，绑定到属性身上
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {

    int value();

}
