/*
 * Holds a class's simple name and its package name as two public, mutable fields.
 */
package com.pridavio.component.kdb.annotation.compiler;

public class AnnotationClass {

    public String clsName;
    public String pkgName;

    public AnnotationClass(String clsName, String pkgName) {
        this.clsName = clsName;
        this.pkgName = pkgName;
    }
}
