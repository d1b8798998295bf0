package com.pridavio.component.db.annotation

/**
 * 表映射
 */
@SuppressWarnings("unused")
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Table(
        /**
         * 表名
         */
        val tableName: String = "className",
        /**
         * 是否允许为空
         */
        val nullable: Boolean = false
)
