/*
 * Builds JavaPoet method specs for a generated fluent query class, each method returning that
 * class so calls can be chained. The generated bodies use members they expect the generated class
 * to inherit: addCondition, limit, orderByName and orderSort. builderMethod produces the whole set
 * of condition and ordering methods for one column. The between methods it emits call the less and
 * greater methods emitted in the same call, so its returned list must be added as a unit.
 */
package com.pridavio.component.kdb.annotation.compiler;

import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.Modifier;

public class MapperFieldBuilder {

    /**
     * Emits a public static factory that returns a new instance of the generated class through its
     * no-argument constructor.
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
     * The primary key is a fixed int column whose database name is "_id" and whose alias is
     * "primaryKey", so the full method set below is generated for it and named after the alias
     * rather than "_id".
     */
    public static List<MethodSpec> builderPrimaryKeyMethod(ClassName clsName) {
        return MapperFieldBuilder.builderMethod(clsName, new AnnotationField("primaryKey", "_id", TypeName.INT));
    }

    /**
     * The generated limit(int n) stores n in the inherited limit field without checking its range
     * and returns this; a later call overwrites an earlier one.
     */
    public static MethodSpec builderLimitMethod(ClassName clsName) {
        return MethodSpec.methodBuilder("limit")
                .returns(clsName)
                .addParameter(int.class, "n")
                .addStatement("$N = $N", "limit", "n")
                .addStatement("return this")
                .addModifiers(Modifier.PUBLIC)
                .build();
    }

    /**
     * The column name goes into the generated conditions, while the alias only shapes method and
     * parameter names.
     */
    public static List<MethodSpec> builderMethod(ClassName clsName, AnnotationField annotationField) {
        List<MethodSpec> methodSpecs = new ArrayList<>();
        String equalMethodName = "equal" + CamelUtils.camelNameUpperCase(annotationField.aliasName);
        // ColumnCondition is named by package and simple name, and JavaPoet adds the matching
        // import to each generated file.
        ClassName conditionCls = ClassName.get("com.pridavio.component.kdb.condition", "ColumnCondition");
        // One parameter name serves all single-value methods; the in method adds a "List" suffix
        // to it.
        String parameterName = CamelUtils.camelNameLowerCase(annotationField.aliasName);
        // The generated body creates a ColumnCondition parameterised with the boxed type (int
        // becomes Integer, since generics take no primitives), stores the operator, the column
        // name, the type's source text (for example "int") and the argument, registers it with
        // addCondition and returns this.
        MethodSpec equalMethodSpec = MethodSpec.methodBuilder(equalMethodName)
                .returns(clsName)
                .addParameter(annotationField.type, parameterName)
                .addStatement("$T<$T> condition = new $T<>()", conditionCls, annotationField.type.box(), conditionCls)
                .addStatement("condition.sqlCondition = $S", "=")
                .addStatement("condition.columnName = $S", annotationField.fieldName)
                .addStatement("condition.columnType = $S", annotationField.type.toString())
                .addStatement("condition.t = $N", parameterName)
                .addStatement("addCondition($N)", "condition")
                .addStatement("return this")
                .addModifiers(Modifier.PUBLIC)
                .build();
        methodSpecs.add(equalMethodSpec);

        // The five comparison methods share the body of the equal method and differ only in the
        // operator string and the name prefix.
        MethodSpec greaterMethodSpec = MethodSpec.methodBuilder("greater" + CamelUtils.camelNameUpperCase(annotationField.aliasName))
                .returns(clsName)
                .addParameter(annotationField.type, parameterName)
                .addStatement("$T<$T> condition = new $T<>()", conditionCls, annotationField.type.box(), conditionCls)
                .addStatement("condition.sqlCondition = $S", ">")
                .addStatement("condition.columnName = $S", annotationField.fieldName)
                .addStatement("condition.columnType = $S", annotationField.type.toString())
                .addStatement("condition.t = $N", parameterName)
                .addStatement("addCondition($N)", "condition")
                .addStatement("return this")
                .addModifiers(Modifier.PUBLIC)
                .build();
        methodSpecs.add(greaterMethodSpec);

        MethodSpec lessMethodSpec = MethodSpec.methodBuilder("less" + CamelUtils.camelNameUpperCase(annotationField.aliasName))
                .returns(clsName)
                .addParameter(annotationField.type, parameterName)
                .addStatement("$T<$T> condition = new $T<>()", conditionCls, annotationField.type.box(), conditionCls)
                .addStatement("condition.sqlCondition = $S", "<")
                .addStatement("condition.columnName = $S", annotationField.fieldName)
                .addStatement("condition.columnType = $S", annotationField.type.toString())
                .addStatement("condition.t = $N", parameterName)
                .addStatement("addCondition($N)", "condition")
                .addStatement("return this")
                .addModifiers(Modifier.PUBLIC)
                .build();
        methodSpecs.add(lessMethodSpec);

        MethodSpec greaterEqualMethodSpec = MethodSpec.methodBuilder("greaterAndEqual" + CamelUtils.camelNameUpperCase(annotationField.aliasName))
                .returns(clsName)
                .addParameter(annotationField.type, parameterName)
                .addStatement("$T<$T> condition = new $T<>()", conditionCls, annotationField.type.box(), conditionCls)
                .addStatement("condition.sqlCondition = $S", ">=")
                .addStatement("condition.columnName = $S", annotationField.fieldName)
                .addStatement("condition.columnType = $S", annotationField.type.toString())
                .addStatement("condition.t = $N", parameterName)
                .addStatement("addCondition($N)", "condition")
                .addStatement("return this")
                .addModifiers(Modifier.PUBLIC)
                .build();
        methodSpecs.add(greaterEqualMethodSpec);

        MethodSpec lessEqualMethodSpec = MethodSpec.methodBuilder("lessAndEqual" + CamelUtils.camelNameUpperCase(annotationField.aliasName))
                .returns(clsName)
                .addParameter(annotationField.type, parameterName)
                .addStatement("$T<$T> condition = new $T<>()", conditionCls, annotationField.type.box(), conditionCls)
                .addStatement("condition.sqlCondition = $S", "<=")
                .addStatement("condition.columnName = $S", annotationField.fieldName)
                .addStatement("condition.columnType = $S", annotationField.type.toString())
                .addStatement("condition.t = $N", parameterName)
                .addStatement("addCondition($N)", "condition")
                .addStatement("return this")
                .addModifiers(Modifier.PUBLIC)
                .build();
        methodSpecs.add(lessEqualMethodSpec);

        // The generated between method adds two conditions by calling the less method with its
        // first argument and then the greater method with its second. It compiles only because
        // both of those methods are emitted alongside it.
        MethodSpec betweenMethodSpec = MethodSpec.methodBuilder("between" + CamelUtils.camelNameUpperCase(annotationField.aliasName))
                .returns(clsName)
                .addParameter(annotationField.type, "less")
                .addParameter(annotationField.type, "greater")
                .addStatement("$N($N)", "less" + CamelUtils.camelNameUpperCase(annotationField.aliasName), "less")
                .addStatement("$N($N)", "greater" + CamelUtils.camelNameUpperCase(annotationField.aliasName), "greater")
                .addStatement("return this")
                .addModifiers(Modifier.PUBLIC)
                .build();
        methodSpecs.add(betweenMethodSpec);

        // Same delegation as between, but through the lessAndEqual and greaterAndEqual methods, so
        // both bounds use inclusive operators.
        MethodSpec betweenEqualMethodSpec = MethodSpec.methodBuilder("betweenAndEqual" + CamelUtils.camelNameUpperCase(annotationField.aliasName))
                .returns(clsName)
                .addParameter(annotationField.type, "less")
                .addParameter(annotationField.type, "greater")
                .addStatement("$N($N)", "lessAndEqual" + CamelUtils.camelNameUpperCase(annotationField.aliasName), "less")
                .addStatement("$N($N)", "greaterAndEqual" + CamelUtils.camelNameUpperCase(annotationField.aliasName), "greater")
                .addStatement("return this")
                .addModifiers(Modifier.PUBLIC)
                .build();
        methodSpecs.add(betweenEqualMethodSpec);

        // The generated in method takes a List of the boxed type and puts the values in inRange
        // instead of t, so one condition carries every value.
        MethodSpec inMethodSpec = MethodSpec.methodBuilder("in" + CamelUtils.camelNameUpperCase(annotationField.aliasName))
                .returns(clsName)
                .addParameter(ParameterizedTypeName.get(ClassName.get(List.class), annotationField.type.box()), parameterName + "List")
                .addStatement("$T<$T> condition = new $T<>()", conditionCls, annotationField.type.box(), conditionCls)
                .addStatement("condition.sqlCondition = $S", "")
                .addStatement("condition.columnName = $S", annotationField.fieldName)
                .addStatement("condition.columnType = $S", annotationField.type.toString())
                .addStatement("condition.inRange = $N", parameterName + "List")
                .addStatement("addCondition($N)", "condition")
                .addStatement("return this")
                .addModifiers(Modifier.PUBLIC)
                .build();
        methodSpecs.add(inMethodSpec);

        // Ordering sets two single inherited fields, so only the last orderBy call made on an
        // instance takes effect.
        MethodSpec orderDescMethodSpec = MethodSpec.methodBuilder("orderBy" + CamelUtils.camelNameUpperCase(annotationField.aliasName) + "Desc")
                .returns(clsName)
                .addStatement("$N = $S", "orderByName", annotationField.fieldName)
                .addStatement("$N = $S", "orderSort", "DESC")
                .addStatement("return this")
                .addModifiers(Modifier.PUBLIC)
                .build();
        methodSpecs.add(orderDescMethodSpec);

        MethodSpec orderAscMethodSpec = MethodSpec.methodBuilder("orderBy" + CamelUtils.camelNameUpperCase(annotationField.aliasName) + "Asc")
                .returns(clsName)
                .addStatement("$N = $S", "orderByName", annotationField.fieldName)
                .addStatement("$N = $S", "orderSort", "ASC")
                .addStatement("return this")
                .addModifiers(Modifier.PUBLIC)
                .build();
        methodSpecs.add(orderAscMethodSpec);
        // Ten methods in a fixed order: equal, greater, less, greaterAndEqual, lessAndEqual,
        // between, betweenAndEqual, in, orderBy Desc and orderBy Asc.
        return methodSpecs;
    }

}
