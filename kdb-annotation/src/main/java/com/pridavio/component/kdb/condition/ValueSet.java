/*
 * Collects column-to-value pairs: addValueSet ignores null values, a repeated column keeps its
 * last value, and builder returns the map itself, not a copy.
 */
package com.pridavio.component.kdb.condition;

import java.util.HashMap;
import java.util.Map;

public class ValueSet {

    protected Map<String, Object> valueSetMap = new HashMap<>();


    /**
     * 添加值设置
     * @param column 列名
     * @param value 值
     */
    protected  void addValueSet(String column, Object value) {
        if (value != null) valueSetMap.put(column, value);
    }

    public Map<String, Object> builder() {
        return this.valueSetMap;
    }
}
