/*
 * Runtime-visible field annotation that gives the field's database column name, which is required,
 * and a nullable flag that defaults to false.
 */
package com.pridavio.component.kdb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /**
     * 是否是空
     */
    boolean nullable() default false;


    /**
     * 数据库的列名
     */
    String name();
}
