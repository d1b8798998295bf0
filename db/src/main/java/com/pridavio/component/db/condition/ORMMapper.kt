/*
 * Holds query conditions, ordering and a row limit that subclasses fill through protected members,
 * then renders them as text with generateSql. Conditions are joined by AND in insertion order,
 * each value formatted by getConditionValue, then an optional ORDER BY and LIMIT follow. The text
 * has no leading WHERE keyword, and nothing is cleared, so each call reflects everything added so
 * far.
 */
package com.pridavio.component.db.condition

/**
 * ORM映射器，作为SQL语句与 Condition 中继
 */
open class ORMMapper {
    protected var conditionList: MutableList<ColumnCondition<*>> = ArrayList()
    protected var orderByName: String? = null
    protected var orderSort: String? = null
    /**
     * Only a positive value produces a LIMIT clause; the default -1 means none.
     */
    protected var limit: Int = -1

    /**
     * 添加条件
     */
    protected fun addCondition(columnCondition: ColumnCondition<*>?) {
        if (columnCondition != null) {
            // ColumnCondition does not override equals, so this skips only the very same instance
            // being added twice.
            if (!this.conditionList.contains(columnCondition)) {
                this.conditionList.add(columnCondition)
            }
        }
    }

    /**
     * TODO 根据不同的数据类型返回条件
     */
    private fun getConditionValue(type: String, value: Any?): Any {
        val valueSb = StringBuilder()
        if (value != null) {
            // Type names ending in String are quoted with single quotes doubled, e.g. O'Brien
            // becomes 'O''Brien'; other values use toString.
            if (type.endsWith("String")) {
                // 单引号转义，避免拼接出的语句被注入
                valueSb.append('\'').append(value.toString().replace("'", "''")).append('\'')
            } else {
                valueSb.append(value)
            }
        }
        return valueSb
    }

    /**
     * 生成SQL条件语句 WHERE条件
     */
    fun generateSql(): String? {
        val sqlSb = StringBuilder()
        // 遍历条件列表
        for (condition in this.conditionList) {
            if (sqlSb.isNotEmpty()) {
                sqlSb.append(" AND ")
            }
            sqlSb.append(condition.columnName + ' ' + condition.sqlCondition + ' ')

            val inRange = condition.inRange
            // A non-null inRange takes the place of t; if it is empty, the clause ends after the
            // operator with no value.
            if (inRange != null) {
                if (inRange.isNotEmpty()) {

                    sqlSb.append("IN ( ")
                    val rangeSb = StringBuilder()
                    // 遍历生成 IN ( .. , .., ..)
                    for (element in inRange) {
                        if (rangeSb.isNotEmpty()) {
                            // 如果不为空，则添加,分隔
                            rangeSb.append(" , ")
                        }
                        rangeSb.append(this.getConditionValue(condition.columnType, element))
                    }

                    sqlSb.append(rangeSb.toString() + " )")
                }
            } else {
                sqlSb.append(this.getConditionValue(condition.columnType, condition.t))
            }
        }
        val orderByName = this.orderByName
        if (orderByName != null) {
            if (orderByName.isNotEmpty()) {
                sqlSb.append(" ORDER BY " + this.orderByName)

                val orderSort = this.orderSort
                if (orderSort != null) {
                    if (orderSort.isNotEmpty()) {
                        sqlSb.append(" " + this.orderSort)
                    }
                }
            }
        }
        if (this.limit > 0) {
            sqlSb.append(" LIMIT " + this.limit)
        }
        return sqlSb.toString()
    }
}
