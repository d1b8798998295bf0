/*
 * Maps annotated entity classes onto SQLite tables through reflection and serves saves, queries,
 * updates and deletes on the one database that a SQLiteOpenHelper opens. Every method that reads
 * or writes entity rows first runs createTable for the class, so a table comes into being on its
 * first use. fields() lists the @Id and @Column fields; columnName, sqlType, values, putValue and
 * read convert between those fields and SQL text, ContentValues and Cursor columns. Where texts
 * and ORMMapper output pass through clause(), and update and delete wrap that text in a rowid
 * subquery built by rows().
 */
package com.pridavio.component.kdb.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridavio.component.kdb.annotation.Column;
import com.pridavio.component.kdb.annotation.Id;
import com.pridavio.component.kdb.annotation.Table;
import com.pridavio.component.kdb.annotation.Unique;
import com.pridavio.component.kdb.condition.ORMMapper;
import com.pridavio.component.kdb.core.BaseEntity;
import com.pridavio.component.kdb.error.DBException;
import com.pridavio.component.kdb.interfaces.IDAO;
import com.pridavio.component.kdb.interfaces.IDBListener;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     desc   : KDbManager 与 IDAO 的实现，基于 Android SQLite，
 *              由 @Table/@Id/@Column 注解映射实体与表
 * </pre>
 */
public class KDbManagerImpl<T extends BaseEntity> implements KDbManager<T>, IDAO<T> {

    private final Context context;
    private final DAOConfig daoConfig;
    /**
     * Owns opening, upgrading and closing of the database file; nothing is opened until
     * getDatabase first asks for it.
     */
    private final SQLiteOpenHelper helper;
    // the database being opened or upgraded, so that a listener may use this DAO during onUpdate
    private SQLiteDatabase database;

    public KDbManagerImpl(Context context, DAOConfig daoConfig) {
        this.context = context;
        this.daoConfig = daoConfig;
        this.helper = new SQLiteOpenHelper(context, daoConfig.getDbName(), null, daoConfig.getDbVersion()) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                // onConfigure runs before onUpgrade, so while an upgrade runs getDatabase finds
                // this open connection and returns it. Calling getWritableDatabase again from
                // inside onUpgrade would throw as a recursive call.
                database = db;
            }

            // Nothing is created here because createTable builds each table on first use.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Without a listener an upgrade leaves the existing tables exactly as they were.
                IDBListener listener = KDbManagerImpl.this.daoConfig.getIdbListener();
                if (listener != null) {
                    listener.onUpdate(KDbManagerImpl.this, oldVersion, newVersion);
                }
            }
        };
    }

    @Override
    public SQLiteDatabase getDatabase() throws DBException {
        // Also reopens the database after closeDb or dropDb has closed it.
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    @Override
    public DAOConfig getDAOConfig() {
        return daoConfig;
    }

    @Override
    public boolean isDatabaseExists(String dbName) {
        return context.getDatabasePath(dbName).exists();
    }

    @Override
    public boolean deleteDatabase(String dbName) {
        return context.deleteDatabase(dbName);
    }

    @Override
    public String getDatabaseFullName(String dbName) {
        return context.getDatabasePath(dbName).getAbsolutePath();
    }

    @Override
    public void createTable(Class clazz) throws DBException {
        // IF NOT EXISTS lets every operation call this again and again, and an existing table is
        // never altered, so a column added to the class later is not added to an old table.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (");
        List<Field> fields = fields(clazz);
        for (Field field : fields) {
            // The separator goes before every field except the first, compared by identity.
            if (field != fields.get(0)) {
                sql.append(", ");
            }
            sql.append(columnName(field));
            Column column = field.getAnnotation(Column.class);
            // fields() keeps only @Id or @Column fields, so a field without @Column is the id and
            // becomes the autoincrement rowid key.
            if (column == null) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                continue;
            }
            // For User this gives "user_name TEXT NOT NULL", "age INTEGER NOT NULL" and "height
            // REAL", because only height sets nullable.
            sql.append(' ').append(sqlType(field.getType()));
            if (!column.nullable()) {
                sql.append(" NOT NULL");
            }
            if (field.isAnnotationPresent(Unique.class)) {
                sql.append(" UNIQUE");
            }
        }
        getDatabase().execSQL(sql.append(')').toString());
    }

    @Override
    public boolean isTableExist(String tableName) throws DBException {
        // Looks the name up as a bound argument and does not call createTable, so an unused
        // class's table reports false.
        return DatabaseUtils.longForQuery(getDatabase(),
                "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{tableName}) > 0;
    }

    //数据存储
    @Override
    public void save(T entity) throws DBException {
        createTable(entity.getClass());
        // insertOrThrow raises SQLiteConstraintException on a UNIQUE or NOT NULL failure instead
        // of returning -1.
        long rowId = getDatabase().insertOrThrow(tableName(entity.getClass()), null, values(entity));
        // The new rowid becomes the entity's id, which delete(T) and update(T) later match against
        // rowid.
        entity.setIncrementId((int) rowId);
    }

    @Override
    public void saveAll(List<T> entities) throws DBException {
        SQLiteDatabase db = getDatabase();
        // One transaction for the whole list: if any save throws, setTransactionSuccessful is
        // skipped and endTransaction rolls every insert back.
        db.beginTransaction();
        try {
            for (T entity : entities) {
                save(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //数据查询
    @Override
    public List<T> findAll(Class<T> clazz) throws DBException {
        // A null where adds no clause, so every row comes back.
        return find(clazz, (String) null);
    }

    @Override
    public List<T> find(Class<T> clazz, String where) throws DBException {
        return query(clazz, where, false);
    }

    @Override
    public List<T> find(Class<T> clazz, ORMMapper mapper) throws DBException {
        return find(clazz, mapper.generateSql());
    }

    @Override
    public T findFirst(Class<T> clazz, String where) throws DBException {
        // firstOnly stops reading after one row; the SQL itself gets no LIMIT.
        List<T> found = query(clazz, where, true);
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public T findFirst(Class<T> clazz, ORMMapper mapper) throws DBException {
        return findFirst(clazz, mapper.generateSql());
    }

    //数据删除
    @Override
    public void delete(T entity) throws DBException {
        createTable(entity.getClass());
        // Matches the row by the rowid that save stored in the entity.
        getDatabase().delete(tableName(entity.getClass()), "rowid = ?", new String[]{String.valueOf(entity.getIncrementId())});
    }

    @Override
    public void delete(T[] entities) throws DBException {
        for (T entity : entities) {
            delete(entity);
        }
    }

    @Override
    public void delete(Class<T> clazz, String where) throws DBException {
        createTable(clazz);
        // A null where gives "rowid IN (SELECT rowid FROM T)", which matches every row, and
        // deleteAll relies on this.
        getDatabase().delete(tableName(clazz), rows(clazz, where), null);
    }

    @Override
    public void delete(Class<T> clazz, ORMMapper mapper) throws DBException {
        delete(clazz, mapper.generateSql());
    }

    @Override
    public void deleteAll(Class<T> clazz) throws DBException {
        delete(clazz, (String) null);
    }

    //数据更新
    @Override
    public void update(T entity) throws DBException {
        // Writes every @Column value of the entity into the row whose rowid equals the entity's
        // id.
        updateRows(entity.getClass(), values(entity), "rowid = ?", new String[]{String.valueOf(entity.getIncrementId())});
    }

    @Override
    public void update(T entity, String where) throws DBException {
        updateRows(entity.getClass(), values(entity), rows(entity.getClass(), where), null);
    }

    @Override
    public void update(T entity, ORMMapper mapper) throws DBException {
        update(entity, mapper.generateSql());
    }

    @Override
    public void update(T entity, String column, String where, String whereValue) throws DBException {
        ContentValues values = new ContentValues();
        // Copies only the field whose column name equals column; if no field matches, values stays
        // empty and SQLiteDatabase.update rejects it with IllegalArgumentException.
        for (Field field : fields(entity.getClass())) {
            if (columnName(field).equals(column)) {
                putValue(values, column, get(field, entity));
            }
        }
        // where is a column name here, not a clause: update(e, "age", "user_name", "Ann") writes
        // e's age where user_name = 'Ann'.
        updateRows(entity.getClass(), values, where + " = ?", new String[]{whereValue});
    }

    @Override
    public void update(T entity, String column, String where, int whereValue) throws DBException {
        // The int is bound as its decimal text, which SQLite compares after applying the INTEGER
        // column's affinity.
        update(entity, column, where, String.valueOf(whereValue));
    }

    @Override
    @SuppressWarnings("unchecked")
    public int update(T entity, String whereClause, Map<String, Object> whereValueMaps) throws DBException {
        // The entity only picks the table through its runtime class; its field values are not
        // written, only the map.
        return update((Class<T>) entity.getClass(), whereClause, whereValueMaps);
    }

    @Override
    public int update(T entity, ORMMapper mapper, Map<String, Object> whereValueMaps) throws DBException {
        return update(entity, mapper.generateSql(), whereValueMaps);
    }

    @Override
    public int update(Class<T> clazz, String whereClause, Map<String, Object> whereValues) throws DBException {
        ContentValues values = new ContentValues();
        // Each map entry becomes one column to write, with its value converted by putValue; the
        // rows changed are counted by SQLite and returned.
        for (Map.Entry<String, Object> entry : whereValues.entrySet()) {
            putValue(values, entry.getKey(), entry.getValue());
        }
        return updateRows(clazz, values, rows(clazz, whereClause), null);
    }

    @Override
    public int update(Class<T> clazz, ORMMapper mapper, Map<String, Object> whereValues) throws DBException {
        return update(clazz, mapper.generateSql(), whereValues);
    }

    //数据更新或存储
    @Override
    public void updateOrSave(T entity, String whereClause) throws DBException {
        // Saves only when the update matched no row, so a matching row is overwritten and no
        // second row is added.
        if (updateRows(entity.getClass(), values(entity), rows(entity.getClass(), whereClause), null) == 0) {
            save(entity);
        }
    }

    @Override
    public void updateOrSave(T entity, ORMMapper mapper) throws DBException {
        updateOrSave(entity, mapper.generateSql());
    }

    @Override
    public long getCount(Class<T> clazz) throws DBException {
        createTable(clazz);
        return DatabaseUtils.queryNumEntries(getDatabase(), tableName(clazz));
    }

    @Override
    public void dropDb() throws DBException {
        // Closes before deleting so the file is not held open; a later getDatabase reopens it
        // because the stored database reports closed.
        closeDb();
        deleteDatabase(daoConfig.getDbName());
    }

    @Override
    public void closeDb() throws DBException {
        helper.close();
    }

    private int updateRows(Class<?> clazz, ContentValues values, String whereClause, String[] whereArgs) throws DBException {
        createTable(clazz);
        // whereArgs is null when the clause is built text with no placeholders.
        return getDatabase().update(tableName(clazz), values, whereClause, whereArgs);
    }

    private List<T> query(Class<T> clazz, String where, boolean firstOnly) throws DBException {
        createTable(clazz);
        List<T> entities = new ArrayList<>();
        List<Field> fields = fields(clazz);
        // The where text goes into the SQL as written, so any quoting must already be in it, as a
        // mapper does for 'O''Brien'; try-with-resources closes the cursor even when reflection
        // fails.
        try (Cursor cursor = getDatabase().rawQuery("SELECT * FROM " + tableName(clazz) + clause(where), null)) {
            while ((!firstOnly || entities.isEmpty()) && cursor.moveToNext()) {
                // Needs a no-argument constructor that can be called; otherwise the
                // ReflectiveOperationException becomes a DBException.
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    // Throws IllegalArgumentException if the table has no column for a field.
                    int index = cursor.getColumnIndexOrThrow(columnName(field));
                    // A NULL column leaves the field at its constructor value, so a missing height
                    // stays null.
                    if (!cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                entities.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new DBException("cannot create " + clazz.getName() + ": " + e);
        }
        return entities;
    }

    /**
     * A where text or a mapper's text, which may begin with ORDER BY or LIMIT, after the table name.
     */
    private static String clause(String where) {
        // Null or blank text gives no clause at all.
        if (where == null || where.trim().isEmpty()) {
            return "";
        }
        String text = where.trim();
        // The prefix test is case-sensitive: "age > 20" becomes " WHERE age > 20", while " ORDER
        // BY age DESC" is trimmed and kept without WHERE.
        return (text.startsWith("ORDER BY") || text.startsWith("LIMIT") ? " " : " WHERE ") + text;
    }

    /**
     * The rows that a where text matches, for UPDATE and DELETE, which take no ORDER BY or LIMIT.
     */
    private static String rows(Class<?> clazz, String where) {
        // For "ORDER BY age DESC LIMIT 1" this gives "rowid IN (SELECT rowid FROM User ORDER BY
        // age DESC LIMIT 1)", so update and delete still honor order and limit.
        return "rowid IN (SELECT rowid FROM " + tableName(clazz) + clause(where) + ")";
    }

    private static String tableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        // A tableName of "className" is treated like having no @Table and gives the simple class
        // name, so Book maps to t_book and User maps to User.
        return table == null || "className".equals(table.tableName()) ? clazz.getSimpleName() : table.tableName();
    }

    /**
     * The @Id and @Column fields of the class and its superclasses, superclasses first.
     */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            List<Field> declared = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                // Static fields are skipped, and setAccessible lets private fields be read and
                // set.
                if (!Modifier.isStatic(field.getModifiers())
                        && (field.isAnnotationPresent(Id.class) || field.isAnnotationPresent(Column.class))) {
                    field.setAccessible(true);
                    declared.add(field);
                }
            }
            // Inserting each class's fields at the front puts superclass fields before subclass
            // fields.
            fields.addAll(0, declared);
        }
        return fields;
    }

    private static String columnName(Field field) {
        Id id = field.getAnnotation(Id.class);
        // A field with both @Id and @Column takes the @Id name.
        return id != null ? id.id() : field.getAnnotation(Column.class).name();
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        // Integer types, char and boolean, primitive or boxed, map to INTEGER, float and double
        // map to REAL, and anything else, such as String, maps to TEXT.
        return type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class ? "INTEGER" : "TEXT";
    }

    /**
     * The entity's column values, without its id, which SQLite gives.
     */
    private static ContentValues values(BaseEntity entity) throws DBException {
        ContentValues values = new ContentValues();
        for (Field field : fields(entity.getClass())) {
            // An @Id field without @Column is left out, so on insert SQLite assigns the id.
            if (field.isAnnotationPresent(Column.class)) {
                putValue(values, columnName(field), get(field, entity));
            }
        }
        return values;
    }

    private static Object get(Field field, Object entity) throws DBException {
        try {
            // A primitive field comes back boxed, which putValue then dispatches on.
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DBException("cannot read " + field.getName() + ": " + e);
        }
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            // ContentValues stores a Boolean as 1 or 0, which read turns back with getInt != 0.
            values.put(column, (Boolean) value);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            // Every other Number, such as Integer or Short, is written as its longValue.
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        // Each branch mirrors a sqlType mapping; byte is narrowed from getInt, and any type not
        // listed is read as text.
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getString(index);
    }
}
