package com.pridavio.component.db.condition

/**
 * 列条件
 */
class ColumnCondition<T> {
    /**
     * 条件列名
     */
    var columnName: String = ""
    /**
     * 条件列的条件, =,<,>,+,-,*,/等
     */
    var sqlCondition: String = ""
    /**
     * 条件列的数据类型
     */
    var columnType: String = ""
    /**
     * 条件列的数据
     */
    var t: T? = null

    /**
     * IN 条件的取值范围
     */
    var inRange: List<T>? = null
}
