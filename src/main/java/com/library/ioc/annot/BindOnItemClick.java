/*
 * Marks a method as the item-click handler for the listed ids; only AdapterView targets get bound.
 */
package com.library.ioc.annot;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 功能：列表和网格点击事件注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BindOnItemClick {

    int[] value();

}
