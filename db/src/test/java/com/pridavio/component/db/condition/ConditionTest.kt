/*
 * Tests ORMMapper and ValueSet through small subclasses that set conditions, order and limit the
 * way callers do. Each test then checks the exact text that generateSql writes, or the map that
 * builder returns.
 */
package com.pridavio.component.db.condition

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * A mapper and a value set as a caller writes them, the way the generated Java mappers are.
 */
class ConditionTest {

    class UserMapper : ORMMapper() {
        fun equalName(name: String) = apply {
            // columnName, sqlCondition, columnType and t together make one condition, and the
            // first test expects t written quoted with its inner apostrophe doubled.
            addCondition(ColumnCondition<String>().apply { columnName = "name"; sqlCondition = "="; columnType = "java.lang.String"; t = name })
        }

        fun inAge(ages: List<Int>) = apply {
            // No sqlCondition is set here; the list in inRange alone gives the "age  IN ( 1 , 2 )"
            // text that the first test expects.
            addCondition(ColumnCondition<Int>().apply { columnName = "age"; columnType = "int"; inRange = ages })
        }

        fun orderBy(name: String, sort: String) = apply { orderByName = name; orderSort = sort }

        fun limit(n: Int) = apply { limit = n }
    }

    class UserValueSet : ValueSet() {
        fun set(column: String?, value: Any?) = apply { addValueSet(column, value) }
    }

    @Test
    fun mapperWritesConditionsOrderAndLimit() {
        // Conditions are joined with AND in the order they were added, then ORDER BY and LIMIT
        // follow.
        assertEquals("name = 'O''Brien' AND age  IN ( 1 , 2 ) ORDER BY age DESC LIMIT 5",
            UserMapper().equalName("O'Brien").inAge(listOf(1, 2)).orderBy("age", "DESC").limit(5).generateSql())
    }

    @Test
    fun emptyRangeAndEmptyOrderAddNothing() {
        // An empty range still leaves the column name and two spaces, and the blank order name
        // adds no ORDER BY.
        assertEquals("age  ", UserMapper().inAge(emptyList()).orderBy("", "DESC").generateSql())
    }

    @Test
    fun valueSetDropsNullsAndKeepsLastValue() {
        // A null column and a null value are both dropped, and a repeated column keeps the last
        // value set.
        assertEquals(mapOf("age" to 2), UserValueSet().set(null, 1).set("name", null).set("age", 1).set("age", 2).builder())
    }
}
