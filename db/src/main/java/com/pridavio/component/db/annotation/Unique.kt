package com.pridavio.component.db.annotation

/**
 * 唯一键，用于确保字段内容的唯一性
 */
@SuppressWarnings("unused")
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Unique
