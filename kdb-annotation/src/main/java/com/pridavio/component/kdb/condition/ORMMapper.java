/*
 * Collects column conditions, an optional ordering and a row limit, and renders them as one SQL
 * condition string in generateSql. State is filled through addCondition and the protected order
 * and limit fields. Values are inlined into the text, and getConditionValue quotes those whose
 * column type ends with String.
 */
package com.pridavio.component.kdb.condition;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户使用的统一接口
 */
public class ORMMapper {


    /**
     * Kept in insertion order, which is the order the conditions appear in the output, joined by
     * AND.
     */
    protected List<ColumnCondition<?>> conditionList = new ArrayList<>();

    /**
     * orderBy
     */
    protected String orderByName = null;

    /**
     * 排序
     */
    protected String orderSort = null;

    /**
     * 限制多少数据
     */
    protected int limit = -1;


    /**
     * 添加新的条件
     * @param columnCondition 条件
     */
    protected void addCondition(ColumnCondition<?> columnCondition) {
        // contains uses equals, which ColumnCondition does not override, so only the very same
        // instance is skipped as a duplicate.
        if (!conditionList.contains(columnCondition)) conditionList.add(columnCondition);

    }




    private Object getConditionValue(String type, Object value){
       StringBuilder valueSb = new StringBuilder();

       // For example, type "java.lang.String" with value O'Brien gives 'O''Brien', while type
       // Integer with value 5 appends 5 unquoted.
       if (type.endsWith("String")) {
           // 转义单引号
           valueSb.append("'");
           valueSb.append(String.valueOf(value).replace("'", "''"));
           valueSb.append("'");
       } else {
           valueSb.append(value);
       }

        return valueSb;
    }


    /**
     * 生成sql的条件
     * @return sql条件
     */
    public String generateSql() {
        StringBuilder sqlSb = new StringBuilder();



        for (ColumnCondition<?> condition : conditionList) {

            // 分割
            if (sqlSb.length() > 0) {
                sqlSb.append(" AND ");
            }

            // 列名
            sqlSb.append(condition.columnName);
            sqlSb.append(" ");

            // 条件
            sqlSb.append(condition.sqlCondition);
            sqlSb.append(" ");

            // 范围值
            if (condition.inRange != null) {
                // in的操作

                sqlSb.append("IN ( ");
                StringBuilder rangeSb = new StringBuilder();
                for (Object value : condition.inRange) {
                    if (rangeSb.length() > 0) {
                        rangeSb.append(" , ");
                    }
                    rangeSb.append(getConditionValue(condition.columnType, value));
                }
                sqlSb.append(rangeSb);
                sqlSb.append(" )");
            } else {
                // 参数值
                sqlSb.append(getConditionValue(condition.columnType, condition.t));
            }
        }


        // ORDER BY follows the AND-joined conditions, and orderSort is appended only when a column
        // name is set.
        if (orderByName != null) {
            sqlSb.append(" ORDER BY ");
            sqlSb.append(orderByName);
            if (orderSort != null) {
                sqlSb.append(" ");
                sqlSb.append(orderSort);
            }
        }

        // 添加一些限制
        if (limit > 0) {
            // The default of -1, or a limit of 0, leaves LIMIT out.
            sqlSb.append(" LIMIT ");
            sqlSb.append(limit);
        }


        return sqlSb.toString();
    }


}
