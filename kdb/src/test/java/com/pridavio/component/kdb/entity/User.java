/*
 * Test entity mapped to table User: user_name, age and vip are NOT NULL, and height alone is
 * nullable.
 */
package com.pridavio.component.kdb.entity;

import com.pridavio.component.kdb.annotation.Column;
import com.pridavio.component.kdb.annotation.ORMAnnotation;
import com.pridavio.component.kdb.core.BaseEntity;

/**
 * An app's entity: the processor writes UserMapper and UserValueSet for it.
 */
@ORMAnnotation
public class User extends BaseEntity {
    @Column(name = "user_name")
    public String userName;
    @Column(name = "age")
    public int age;
    @Column(name = "height", nullable = true)
    public Double height;
    @Column(name = "vip")
    public boolean vip;

    /**
     * query() builds each row's entity through this no-argument constructor.
     */
    public User() {
    }

    public User(String userName, int age) {
        this.userName = userName;
        this.age = age;
    }
}
