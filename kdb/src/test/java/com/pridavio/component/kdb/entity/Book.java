/*
 * Test entity stored in table t_book with one title column, which @Unique makes refuse a second
 * row with the same title.
 */
package com.pridavio.component.kdb.entity;

import com.pridavio.component.kdb.annotation.Column;
import com.pridavio.component.kdb.annotation.Table;
import com.pridavio.component.kdb.annotation.Unique;
import com.pridavio.component.kdb.core.BaseEntity;

@Table(tableName = "t_book")
public class Book extends BaseEntity {
    @Unique
    @Column(name = "title")
    public String title;
}
