/*
 * Higher-level manager contract over one SQLite database. It exposes the database, its
 * configuration and file-level checks by database name, plus save, find, update, update-or-save,
 * delete and count operations. Most query, update and delete operations come in two forms, one
 * taking a raw where string and one taking an ORMMapper condition. The nested DAOConfig holds the
 * database name, version and change listener that a manager reports through getDAOConfig.
 */
package com.pridavio.component.kdb.manager;

import android.database.sqlite.SQLiteDatabase;

import com.pridavio.component.kdb.condition.ORMMapper;
import com.pridavio.component.kdb.core.BaseEntity;
import com.pridavio.component.kdb.error.DBException;
import com.pridavio.component.kdb.interfaces.IDBListener;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     desc   : DbManager管理类,此类中可以获取到
 *              数据的存储路径和数据库实例对象
 * </pre>
 */
public interface KDbManager<T extends BaseEntity> {


    SQLiteDatabase getDatabase() throws DBException;

    DAOConfig getDAOConfig();

    boolean isDatabaseExists(String dbName);

    boolean deleteDatabase(String dbName);

    String getDatabaseFullName(String dbName);

    //数据存储
    void save(T entity) throws DBException;

    void saveAll(List<T> entities) throws DBException;

    //数据查询
    List<T> findAll(Class<T> clazz) throws DBException;

    List<T> find(Class<T> clazz, String where) throws DBException;

    /**
     * Same lookup as the string form, but with the condition built as an ORMMapper.
     */
    List<T> find(Class<T> clazz, ORMMapper mapper) throws DBException;

    T findFirst(Class<T> clazz, String where) throws DBException;

    T findFirst(Class<T> clazz, ORMMapper mapper) throws DBException;

    //数据删除
    void delete(T entity) throws DBException;

    void delete(T[] entities) throws DBException;

    void delete(Class<T> clazz, String where) throws DBException;

    void delete(Class<T> clazz, ORMMapper mapper) throws DBException;

    void deleteAll(Class<T> clazz) throws DBException;

    //数据更新
    void update(T entity) throws DBException;

    void update(T entity, String where) throws DBException;

    void update(T entity, ORMMapper mapper) throws DBException;

    void update(T entity, String column, String where, String whereValue) throws DBException;

    void update(T entity, String column, String where, int whereValue) throws DBException;

    int update(T entity, String whereClause, Map<String,Object> whereValueMaps) throws DBException;

    int update(T entity, ORMMapper mapper,Map<String,Object> whereValueMaps) throws DBException;

    /**
     * These class-based update forms take no entity instance, only the type, a condition and the
     * map of where values.
     */
    int update(Class<T> clazz, String whereClause, Map<String,Object> whereValues) throws DBException;

    int update(Class<T> clazz, ORMMapper mapper, Map<String,Object> whereValues) throws DBException;

    //数据更新或存储
    void updateOrSave(T entity, String whereClause) throws DBException;

    void updateOrSave(T entity, ORMMapper mapper) throws DBException;

    //数据匹配个数
    long getCount(Class<T> clazz) throws DBException;

    //关闭数据库
    void closeDb() throws DBException;

    /**
     * Mutable settings holder whose setters return the same instance so calls chain, e.g. new
     * DAOConfig().setDbName("a.db").setDbVersion(2).
     */
    class DAOConfig {
        private String dbName = "KApp.db"; // default database name
        /**
         * Starts at 1 unless the two-argument constructor or setDbVersion changes it.
         */
        private int dbVersion = 1;
        /**
         * Package-private and raw-typed, so a listener of any parameterisation fits and classes in
         * this package can read it directly; it stays null until setIdbListener is called.
         */
        IDBListener idbListener;//数据库变更通知接口实例对象

        public DAOConfig() {
        }

        /**
         * Routes through the setters rather than assigning the fields, so both ways of configuring
         * store values the same way.
         */
        public DAOConfig(String dbName, int version) {
            this.setDbName(dbName);
            this.setDbVersion(version);
        }

        public DAOConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DAOConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public String getDbName() {
            return dbName;
        }

        public void setIdbListener(IDBListener<? extends BaseEntity> idbListener) {
            this.idbListener = idbListener;
        }

        public IDBListener getIdbListener() {
            return idbListener;
        }
    }
}
