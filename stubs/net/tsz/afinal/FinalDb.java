// Stand-in for afinal's FinalDb (not served here): stores entities in real SQLite tables made
// from their fields (the class's and its superclasses'). The table is the @Table name of the
// class itself (else its class name); the key is the @Id
// field (else "id" or "_id"), an auto-increment integer when the field is an int: save() lets
// SQLite give the id when it is 0 and keeps it otherwise.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * With no listener, an upgrade leaves every table as it is in this stub, whereas afinal's FinalDb
 * drops all its tables when it has no listener.
 */
public class FinalDb {
    private static final Map<String, FinalDb> INSTANCES = new HashMap<>();
    private final SQLiteDatabase db;
    private final Set<Class<?>> checked = new HashSet<>();

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private FinalDb(Context context, String dbName, int version, final DbUpdateListener listener) {
        db = new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        }.getWritableDatabase();
    }

    /**
     * isDebug is ignored in this stub, while afinal logs each SQL statement it runs when the flag
     * is true.
     */
    public static synchronized FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
                                              DbUpdateListener listener) {
        FinalDb finalDb = INSTANCES.get(dbName);
        if (finalDb == null || !finalDb.db.isOpen()) {
            finalDb = new FinalDb(context.getApplicationContext(), dbName, dbVersion, listener);
            INSTANCES.put(dbName, finalDb);
        }
        return finalDb;
    }

    public void save(Object entity) {
        checkTable(entity.getClass());
        ContentValues values = values(entity);
        Field id = idField(entity.getClass());
        if (isAutoIncrement(id) && ((Number) get(id, entity)).intValue() == 0) {
            values.remove(id.getName());
        }
        db.insert(tableName(entity.getClass()), null, values);
    }

    public void update(Object entity) {
        checkTable(entity.getClass());
        Field id = idField(entity.getClass());
        db.update(tableName(entity.getClass()), values(entity), id.getName() + "=?",
                new String[]{String.valueOf(get(id, entity))});
    }

    public void delete(Object entity) {
        checkTable(entity.getClass());
        Field id = idField(entity.getClass());
        db.delete(tableName(entity.getClass()), id.getName() + "=?", new String[]{String.valueOf(get(id, entity))});
    }

    public void deleteAll(Class<?> clazz) {
        checkTable(clazz);
        db.delete(tableName(clazz), null, null);
    }

    public void deleteByWhere(Class<?> clazz, String strWhere) {
        checkTable(clazz);
        db.delete(tableName(clazz), strWhere, null);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return find(clazz, null, null);
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return find(clazz, null, orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        return find(clazz, strWhere, null);
    }

    private <T> List<T> find(Class<T> clazz, String where, String orderBy) {
        checkTable(clazz);
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db.query(tableName(clazz), null, where, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field f : columns(clazz)) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i >= 0 && !cursor.isNull(i)) {
                        f.set(entity, read(cursor, i, f.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private void checkTable(Class<?> clazz) {
        if (!checked.add(clazz)) {
            return;
        }
        Field id = idField(clazz);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (");
        for (Field f : columns(clazz)) {
            sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
            if (f.equals(id)) {
                sql.append(isAutoIncrement(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            sql.append(',');
        }
        sql.setCharAt(sql.length() - 1, ')');
        db.execSQL(sql.toString());
    }

    private static String tableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        return table != null ? table.name() : clazz.getName().replace('.', '_');
    }

    private static Field idField(Class<?> clazz) {
        Field byName = null;
        for (Field f : columns(clazz)) {
            if (f.getAnnotation(Id.class) != null) {
                return f;
            }
            if (f.getName().equals("id") || f.getName().equals("_id")) {
                byName = f;
            }
        }
        if (byName == null) {
            throw new IllegalStateException(clazz + " has no id field");
        }
        return byName;
    }

    private static boolean isAutoIncrement(Field id) {
        return id.getType() == int.class || id.getType() == Integer.class;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == short.class || t == Short.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return t == String.class ? "TEXT" : null;
    }

    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        for (Field f : columns(entity.getClass())) {
            Object v = get(f, entity);
            if (v == null) {
                values.putNull(f.getName());
            } else if (v instanceof Boolean) {
                values.put(f.getName(), (Boolean) v ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                values.put(f.getName(), ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                values.put(f.getName(), ((Number) v).longValue());
            } else {
                values.put(f.getName(), v.toString());
            }
        }
        return values;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        return c.getString(i);
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
