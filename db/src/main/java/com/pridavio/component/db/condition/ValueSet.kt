/*
 * Gathers column-to-value pairs that subclasses add, skipping null names or values; adding a
 * column again overwrites its earlier value.
 */
package com.pridavio.component.db.condition

/**
 * 列值桥梁
 */
open class ValueSet {
    protected var valueSetMap: MutableMap<String, Any> = HashMap()

    /**
     * 添加列值，列名或值为空时忽略
     */
    protected fun addValueSet(column: String?, value: Any?) {
        if (column != null) {
            if (value != null) {
                this.valueSetMap[column] = value
            }
        }
    }

    /**
     * 数据输出
     */
    fun builder(): Map<String, Any> {
        // Returns the backing map itself, so later adds show through.
        return this.valueSetMap
    }
}
