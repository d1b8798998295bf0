package com.pridavio.component.db.annotation

/**
 * 主键映射
 */
@SuppressWarnings("unused")
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Id(
        /**
         * 列名
         */
        val id: String = "_id"
)
