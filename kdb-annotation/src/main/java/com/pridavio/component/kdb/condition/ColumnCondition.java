package com.pridavio.component.kdb.condition;

import java.util.List;

/**
 * 列的条件设置
 */
public class ColumnCondition<T> {

    /**
     * 使用拼接的方式（column = '100'）
     */
    // 列名
    public String columnName;

    // 条件（=，>等）
    public String sqlCondition;

    // 范围
    public List<T> inRange;

    // 条件值
    public T t;

    // 类型
    public String columnType;



}
