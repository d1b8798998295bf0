package com.pridavio.component.db.annotation

/**
 * ORM 注解
 */
@SuppressWarnings("unused")
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class ORMAnnotation()
