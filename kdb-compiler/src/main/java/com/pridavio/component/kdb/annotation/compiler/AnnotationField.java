/*
 * Describes one column for code generation: the database column name, an alias from which
 * generated method and parameter names are formed, and the column's JavaPoet type.
 */
package com.pridavio.component.kdb.annotation.compiler;

import com.squareup.javapoet.TypeName;

public class AnnotationField {

    public String fieldName;
    public String aliasName;
    public TypeName type;

    /**
     * With this constructor the alias equals the column name, so generated names come straight
     * from the column.
     */
    public AnnotationField(String fieldName, TypeName type) {
        this.fieldName = fieldName;
        this.type = type;
        this.aliasName = fieldName;
    }

    public AnnotationField(String aliasName, String fieldName, TypeName type) {
        this.fieldName = fieldName;
        this.type = type;
        this.aliasName = aliasName;
    }
}
