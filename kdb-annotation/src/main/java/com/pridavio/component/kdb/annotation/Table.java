/*
 * Runtime type annotation carrying a table name and a nullable flag; unless set, tableName is the
 * literal string "className".
 */
package com.pridavio.component.kdb.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    /**
     * 是否是空的
     */
    boolean nullable() default false;

    /**
     * 数据库表的名字
     */
    String tableName() default "className";
}
