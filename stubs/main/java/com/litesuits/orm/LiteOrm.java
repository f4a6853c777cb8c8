// Stand-in for the LiteOrm library (not served by any registry here): stores plain entities, one
// table a class, in an SQLite database through Android's database API. Columns are the class's
// instance fields; the @PrimaryKey field is an auto-increment id.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps each entity class in its own SQLite table, created on first use from the class's instance
 * fields. Unlike the library's cascade instance, it follows no relations between entities, and
 * query fills only long, int, float, double, boolean and String fields, leaving any other field at
 * its default.
 */
public class LiteOrm {
    private final SQLiteDatabase db;
    private final Set<Class<?>> created = new HashSet<>();

    private LiteOrm(Context context, String name) {
        db = new SQLiteOpenHelper(context.getApplicationContext(), name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static LiteOrm newCascadeInstance(Context context, String name) {
        return new LiteOrm(context, name);
    }

    public long save(Object entity) {
        String table = table(entity.getClass());
        ContentValues values = new ContentValues();
        Field key = null;
        try {
            for (Field f : fields(entity.getClass())) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    key = f;
                    if (((Number) f.get(entity)).longValue() == 0) {
                        continue;
                    }
                }
                Object v = f.get(entity);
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
            long id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (key != null && key.getType() == long.class) {
                key.setLong(entity, id);
            } else if (key != null) {
                key.setInt(entity, (int) id);
            }
            return id;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T> ArrayList<T> query(Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        try (Cursor c = db.query(table(type), null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                T item = type.getDeclaredConstructor().newInstance();
                for (Field f : fields(type)) {
                    int i = c.getColumnIndex(f.getName());
                    Class<?> t = f.getType();
                    if (t == long.class) f.setLong(item, c.getLong(i));
                    else if (t == int.class) f.setInt(item, c.getInt(i));
                    else if (t == float.class) f.setFloat(item, c.getFloat(i));
                    else if (t == double.class) f.setDouble(item, c.getDouble(i));
                    else if (t == boolean.class) f.setBoolean(item, c.getInt(i) != 0);
                    else if (t == String.class) f.set(item, c.getString(i));
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    public int delete(Object entity) {
        try {
            for (Field f : fields(entity.getClass())) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    return db.delete(table(entity.getClass()), f.getName() + "=?", new String[]{String.valueOf(f.get(entity))});
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }

    public int deleteAll(Class<?> type) {
        return db.delete(table(type), null, null);
    }

    private String table(Class<?> type) {
        Table t = type.getAnnotation(Table.class);
        String name = t != null ? t.value() : type.getSimpleName();
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
            List<Field> fields = fields(type);
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                Class<?> ft = f.getType();
                String col = ft == float.class || ft == double.class ? "REAL" : ft == String.class ? "TEXT" : "INTEGER";
                sql.append(i > 0 ? ", " : "").append(f.getName()).append(' ').append(col);
                // The annotation's AssignType is ignored, so every key column becomes
                // AUTOINCREMENT and save writes the new id back, whereas the library leaves a
                // BY_MYSELF key for the caller to set.
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    sql.append(" PRIMARY KEY AUTOINCREMENT");
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return name;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }
}
