package com.pridavio.component.db.annotation

/**
 * 列映射
 */
@SuppressWarnings("unused")
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Column(
        /**
         * 列名
         */
        val name: String,
        /**
         * 是否允许为空
         */
        val nullable: Boolean = false
)
