/*
 * Generates the JavaPoet methods of a ValueSet subclass: a static create() factory and one
 * chainable setter per column. builderValueClass in the processor adds create() first, then the
 * result of builderMethod for each collected field, and writes them all into one class.
 */
package com.pridavio.component.kdb.annotation.compiler;

import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.MethodSpec;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.Modifier;

public class ValueSetFieldBuilder {

    /**
     * Static factory matching the Mapper's create().
     */
    public static MethodSpec builderCreateMethod(ClassName clsName) {
        return MethodSpec.methodBuilder("create")
                .returns(clsName)
                .addStatement("return new $T()", clsName)
                .addModifiers(Modifier.PUBLIC)
                .addModifiers(Modifier.STATIC)
                .build();
    }

    /**
     * One setter per column: set + camelNameUpperCase(alias) passes the column name and value to
     * the inherited addValueSet, then returns this for chaining.
     */
    public static List<MethodSpec> builderMethod(ClassName clsName, AnnotationField annotationField) {
        List<MethodSpec> methodSpecs = new ArrayList<>();
        String setMethodName = "set" + CamelUtils.camelNameUpperCase(annotationField.aliasName);
        String parameterName = CamelUtils.camelNameLowerCase(annotationField.aliasName);
        // The parameter keeps the field's declared type, possibly primitive, while the column name
        // is embedded as a string literal through $S, so the generated call reads like
        // addValueSet("name", name).
        MethodSpec setMethodSpec = MethodSpec.methodBuilder(setMethodName)
                .returns(clsName)
                .addParameter(annotationField.type, parameterName)
                .addStatement("$N($S,$N)", "addValueSet", annotationField.fieldName, parameterName)
                .addStatement("return this")
                .addModifiers(Modifier.PUBLIC)
                .build();
        methodSpecs.add(setMethodSpec);


        // A one-element list, so callers use addAll here just as with MapperFieldBuilder's
        // ten-method lists.
        return methodSpecs;
    }
}
