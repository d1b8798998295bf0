package com.pridavio.component.db.annotation

/**
 * 自增
 */
@SuppressWarnings("unused")
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class AutoIncrement
