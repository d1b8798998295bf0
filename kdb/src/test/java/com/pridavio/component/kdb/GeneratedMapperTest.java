/*
 * Checks the exact SQL text and value maps produced by the generated UserMapper, UserValueSet and
 * NoteMapper, plus one ORMMapper subclass written by hand. The nested Note entity gets its mapper
 * imported from com.pridavio.component.kdb.mapper, while User's mapper lives under the entity's
 * own package.
 */
package com.pridavio.component.kdb;

import static org.junit.Assert.assertEquals;

import com.pridavio.component.kdb.annotation.Column;
import com.pridavio.component.kdb.annotation.ORMAnnotation;
import com.pridavio.component.kdb.condition.ORMMapper;
import com.pridavio.component.kdb.entity.mapper.UserMapper;
import com.pridavio.component.kdb.entity.value.set.UserValueSet;
import com.pridavio.component.kdb.mapper.NoteMapper;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * The classes that kdb-compiler writes for the test entity User.
 */
public class GeneratedMapperTest {

    /** A static nested entity: its enclosing element is a class, not a package. */
    @ORMAnnotation
    public static class Note {
        @Column(name = "text")
        public String text;
    }

    @Test
    public void mapperWritesConditionsOrderAndLimit() {
        // betweenAge(40, 20) takes the upper bound first, giving "age < 40 AND age > 20"; an order
        // with no explicit sort writes DESC.
        assertEquals("user_name = 'O''Brien' AND age > 18 AND age < 65 AND age < 40 AND age > 20"
                        + " AND age  IN ( 1 , 2 ) ORDER BY age DESC LIMIT 5",
                UserMapper.create().equalUserName("O'Brien").greaterAge(18).lessAge(65).betweenAge(40, 20)
                        .inAge(Arrays.asList(1, 2)).orderByAgeDesc().limit(5).generateSql());
        // The primary-key methods write the column _id, and betweenAndEqualPrimaryKey(9, 1) gives
        // "_id <= 9 AND _id >= 1".
        assertEquals("_id = 3 AND _id <= 9 AND _id >= 1",
                UserMapper.create().equalPrimaryKey(3).betweenAndEqualPrimaryKey(9, 1).generateSql());
    }

    @Test
    public void generateSqlBranches() {
        assertEquals("", UserMapper.create().generateSql());
        assertEquals("user_name  IN ( 'a' )", UserMapper.create().inUserName(Collections.singletonList("a")).generateSql());
        // Sets only orderByName, so the text starts with a space and has no sort word, which
        // KDbManagerImpl.clause trims away.
        ORMMapper orderOnly = new ORMMapper() {
            {
                orderByName = "age";
            }
        };
        assertEquals(" ORDER BY age", orderOnly.generateSql());
        assertEquals("text = 'a'", NoteMapper.create().equalText("a").generateSql());
    }

    @Test
    public void valueSetKeepsLastValueAndDropsNull() {
        // Map equality ignores key order, so only the entries are compared.
        assertEquals(Map.of("user_name", "Ann", "age", 3), UserValueSet.create().setUserName("Ann").setAge(3).builder());
        // A null value drops the key, and a repeated setter keeps the last value.
        assertEquals(Map.of("age", 2), UserValueSet.create().setUserName(null).setAge(1).setAge(2).builder());
    }
}
