/*
 * Annotation processor that, in each round, collects classes marked with ORMAnnotation, gathers
 * their Column fields, and writes two generated sources for each class that has at least one
 * column. The first is a mapper subclass of ORMMapper, filled by MapperFieldBuilder. The second is
 * a ValueSet subclass, filled by ValueSetFieldBuilder. process must record classes in
 * annotationMap before fields are read, because annotationField only adds to keys already there.
 * analysisAnnotated then turns each entry into files.
 */
package com.pridavio.component.kdb.annotation.compiler;

import com.pridavio.component.kdb.annotation.Column;
import com.pridavio.component.kdb.annotation.ORMAnnotation;
import com.pridavio.component.kdb.condition.ORMMapper;
import com.pridavio.component.kdb.condition.ValueSet;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Filer;
import javax.annotation.processing.Messager;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import javax.tools.Diagnostic;

public class ORMAnnotationProcessor extends AbstractProcessor {

    private Elements elementUtils;
    private Filer filer;
    private Messager mMessager;
    /**
     * Keys are package name, a dot, then simple class name; values list columns in the order the
     * round reports Column fields. Because this is a HashMap, classes are generated in no fixed
     * order.
     */
    private Map<String, List<AnnotationField>> annotationMap = new HashMap<>();

    /**
     * Caches the messager, filer and element utilities that the later methods depend on.
     */
    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        mMessager = processingEnv.getMessager();
        filer = processingEnv.getFiler();
        elementUtils = processingEnv.getElementUtils();
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    /**
     * Column is declared as well so that the processor is offered rounds containing Column fields.
     */
    @Override
    public Set<String> getSupportedAnnotationTypes() {
        Set<String> annotations = new LinkedHashSet<>();
        annotations.add(ORMAnnotation.class.getCanonicalName());
        annotations.add(Column.class.getCanonicalName());
        return annotations;
    }

    /**
     * Formats msg with args through String.format and reports it as an ERROR attached to the given
     * element, which makes the compilation fail.
     */
    private void error(Element e, String msg, Object... args) {
        mMessager.printMessage(
                Diagnostic.Kind.ERROR,
                String.format(msg, args),
                e);
    }


    /**
     * A class with an empty column list gets no generated mapper or value-set file.
     */
    private void analysisAnnotated() {
        for (String key : annotationMap.keySet()) {
            List<AnnotationField> fields = annotationMap.get(key);
            if (!fields.isEmpty()) {
                builderMapperClass(key, fields);
                builderValueClass(key, fields);
            }
        }
    }

    public void builderMapperClass(String clsName, List<AnnotationField> fields) {
        // For key "org.example.User" this gives class UserMapper in package "org.example.mapper",
        // a sibling subpackage of the entity's package.
        String newClsName = clsName.substring(clsName.lastIndexOf(".") + 1) + "Mapper";
        String pkgName = clsName.substring(0, clsName.lastIndexOf(".") + 1) + "mapper";
        TypeSpec.Builder typeCls = TypeSpec.classBuilder(newClsName)
                .addModifiers(Modifier.PUBLIC)
                .superclass(ORMMapper.class);
        List<MethodSpec> allMethods = new ArrayList<>();
        // The generated class's own name becomes the return type of every fluent method.
        ClassName staticName = ClassName.get(pkgName, newClsName);
        // Methods appear in the generated source in this order: create, primary-key methods, one
        // group per column, then limit.
        allMethods.add(MapperFieldBuilder.builderCreateMethod(staticName));
        allMethods.addAll(MapperFieldBuilder.builderPrimaryKeyMethod(staticName));
        for (AnnotationField annotationField : fields) {
            allMethods.addAll(MapperFieldBuilder.builderMethod(staticName, annotationField));
        }
        allMethods.add(MapperFieldBuilder.builderLimitMethod(staticName));
        writeJavaFile(typeCls, pkgName, allMethods);
    }

    public void builderValueClass(String clsName, List<AnnotationField> fields) {
        String newClsName = clsName.substring(clsName.lastIndexOf(".") + 1) + "ValueSet";
        // For "org.example.User" this gives class UserValueSet in package "org.example.value.set".
        String pkgName = clsName.substring(0, clsName.lastIndexOf(".") + 1) + "value.set";
        TypeSpec.Builder typeCls = TypeSpec.classBuilder(newClsName)
                .addModifiers(Modifier.PUBLIC)
                .superclass(ValueSet.class);
        List<MethodSpec> allMethods = new ArrayList<>();
        ClassName staticName = ClassName.get(pkgName, newClsName);
        allMethods.add(ValueSetFieldBuilder.builderCreateMethod(staticName));
        for (AnnotationField annotationField : fields) {
            allMethods.addAll(ValueSetFieldBuilder.builderMethod(staticName, annotationField));
        }
        writeJavaFile(typeCls, pkgName, allMethods);
    }

    /**
     * An IOException, including Filer refusing to create the same file twice, is reported as a
     * compiler error.
     */
    private void writeJavaFile(TypeSpec.Builder builder, String pkgName, List<MethodSpec> methodSpecs) {
        try {
            // addMethods changes the builder itself, so build() in the catch block still has the
            // class name available for the message.
            builder.addMethods(methodSpecs);
            JavaFile javaFile = JavaFile.builder(pkgName, builder.build())
                    .addFileComment(" This codes are generated automatically. Do not modify!")
                    .build();
            javaFile.writeTo(filer);
        } catch (IOException e) {
            // Unlike error(), this diagnostic is not tied to any element.
            mMessager.printMessage(Diagnostic.Kind.ERROR, "Cannot write " + pkgName + "." + builder.build().name + ": " + e);
        }
    }


    private void annotationField(Element element) {
        // The key is rebuilt exactly as in process, so lookups hit only classes that were recorded
        // there.
        TypeElement classElement = (TypeElement) element.getEnclosingElement();
        PackageElement packageElement = elementUtils.getPackageOf(classElement);
        String clsName = classElement.getSimpleName().toString();
        String pkgName = packageElement.getQualifiedName().toString();
        String key = pkgName + "." + clsName;
        List<AnnotationField> fields = annotationMap.get(key);
        // A Column field whose enclosing class was not recorded is skipped silently, and no
        // diagnostic is reported.
        if (fields == null) {
            return;
        }
        TypeMirror typeMirror = element.asType();
        String fieldName = element.getAnnotation(Column.class).name();
        // An empty annotation name falls back to the Java field name; for example, @Column(name =
        // "") int age becomes column "age" with type int.
        fieldName = fieldName != null && !fieldName.isEmpty() ? fieldName : element.getSimpleName().toString();
        fields.add(new AnnotationField(fieldName.isEmpty() ? element.getSimpleName().toString() : fieldName, TypeName.get(typeMirror)));
    }


    @Override
    public boolean process(Set<? extends TypeElement> set, RoundEnvironment roundEnvironment) {
        // Clearing at the start of each round keeps classes from earlier rounds from being
        // generated again.
        annotationMap.clear();
        for (Element annotatedElement : roundEnvironment.getElementsAnnotatedWith(ORMAnnotation.class)) {
            // Only classes are recorded; interfaces, enums and other kinds carrying ORMAnnotation
            // are ignored.
            if (annotatedElement.getKind() == ElementKind.CLASS) {
                PackageElement packageElement = elementUtils.getPackageOf(annotatedElement);
                String key = packageElement.getQualifiedName().toString() + "." + annotatedElement.getSimpleName().toString();
                annotationMap.put(key, new ArrayList<>());
            }
        }

        if (annotationMap.isEmpty()) {
            // Returning false leaves these annotations unclaimed, so other processors still see
            // them.
            return false;
        }

        for (Element annotatedElement : roundEnvironment.getElementsAnnotatedWith(Column.class)) {
            // Only fields are processed; Column on any other kind of element is ignored.
            if (annotatedElement.getKind() == ElementKind.FIELD) {
                //这里要检查是否搜集了对应的类
                annotationField(annotatedElement);
            }
        }

        // Runs after both loops, so every class's column list is complete before any file is
        // written.
        analysisAnnotated();

        return false;
    }


}
