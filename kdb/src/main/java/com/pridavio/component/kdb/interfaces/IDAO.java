/*
 * Generic data-access contract for one SQLite database, typed to BaseEntity subclasses. It covers
 * table creation and existence checks, save, find, update, update-or-save, delete, counting, and
 * dropping or closing the database. Every method declares DBException, so callers handle one
 * checked error type whatever the operation.
 */
package com.pridavio.component.kdb.interfaces;

import android.database.sqlite.SQLiteDatabase;

import com.pridavio.component.kdb.core.BaseEntity;
import com.pridavio.component.kdb.error.DBException;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     desc   : DAO的基类，
 *              用于对数据的基本操作,是DB操作的通用接口
 * </pre>
 */

public interface IDAO<T extends BaseEntity> {

    //获取当前操作的数据库
    SQLiteDatabase getDatabase() throws DBException;

    //创建表
    void createTable(Class clazz) throws DBException;

    //数据更新
    void update(T t) throws DBException;

    void update(T t, String where) throws DBException;

    void update(T entity, String column, String where, String whereValue) throws DBException;

    void update(T entity, String column, String where, int whereValue) throws DBException;

    /**
     * The only update overload here that returns an int; its where clause is paired with a map of
     * named values instead of a single value.
     */
    int update(T entity, String whereClause, Map<String, Object> whereValueMaps) throws DBException;

    //数据更新或存储
    void updateOrSave(T entity, String whereClause) throws DBException;

    //数据查找
    List<T> findAll(Class<T> clazz) throws DBException;

    List<T> find(Class<T> clazz, String where) throws DBException;

    T findFirst(Class<T> clazz, String where) throws DBException;

    //数据删除
    void deleteAll(Class<T> clazz) throws DBException;

    void delete(T entity) throws DBException;

    void delete(T[] entities) throws DBException;

    /**
     * Deletes by class plus a raw where string, unlike the entity-based overloads above it.
     */
    void delete(Class<T> clazz, String where) throws DBException;

    //判断表是否已存在
    boolean isTableExist(String tableName) throws DBException;

    //数据存储
    void save(T entity) throws DBException;

    void saveAll(List<T> ts) throws DBException;

    //获取总数
    long getCount(Class<T> clazz) throws DBException;

    //删除数据库
    void dropDb() throws DBException;

    //关闭数据库
    void closeDb() throws DBException;

}
