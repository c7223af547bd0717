/*
 * Marks a method as the click handler for every view whose id is listed; retained at runtime so
 * reflection can find it.
 */
package com.library.ioc.annot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 功能：按钮点击事件注解值（@BindOnClick({R.id.result_btn_continue, R.id.result_btn_back})）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BindOnClick {

    int[] value();

}
