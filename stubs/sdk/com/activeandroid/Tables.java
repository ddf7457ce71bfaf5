// Replacement of ActiveAndroid for this app: the table of each Model class (named by @Table, the row's
// "Id" plus one column per @Column field), created in the database when the model is first used, and the
// reading of rows back into models.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Tables {
    // the column fields of each model whose table exists
    private static final Map<Class<?>, List<Field>> columns = new ConcurrentHashMap<>();

    private Tables() {
    }

    static void reset() {
        columns.clear();
    }

    public static String name(Class<? extends Model> type) {
        return type.getAnnotation(Table.class).name();
    }

    // the database, once the table of the model exists
    public static SQLiteDatabase database(Class<? extends Model> type) {
        SQLiteDatabase db = ActiveAndroid.helper.getWritableDatabase();
        // Real ActiveAndroid creates its model tables when the database is created. This stub
        // creates a model's table only the first time that model asks for the database.
        if (!columns.containsKey(type)) {
            List<Field> fields = new ArrayList<>();
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name(type) + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    if (column != null) {
                        field.setAccessible(true);
                        fields.add(field);
                        sql.append(", ").append(column.name()).append(sqlType(field.getType()));
                    }
                }
            }
            db.execSQL(sql.append(")").toString());
            columns.put(type, fields);
        }
        return db;
    }

    static List<Field> columns(Class<? extends Model> type) {
        database(type);
        return columns.get(type);
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return " TEXT";
        }
        if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
            return " REAL";
        }
        return " INTEGER";
    }

    // the models of the rows of a query over the model's table
    public static <T extends Model> List<T> load(Class<? extends Model> type, Cursor cursor) {
        List<T> models = new ArrayList<>();
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Model model = constructor.newInstance();
                model.id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                for (Field field : columns(type)) {
                    int i = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                    if (!cursor.isNull(i)) {
                        field.set(model, value(field.getType(), cursor, i));
                    }
                }
                @SuppressWarnings("unchecked") T t = (T) model;
                models.add(t);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return models;
    }

    private static Object value(Class<?> type, Cursor cursor, int i) {
        if (type == String.class) {
            return cursor.getString(i);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(i) != 0;
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(i);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(i);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(i);
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(i);
        }
        // Real ActiveAndroid also stores other field types, such as dates and related models. This
        // stub throws for any type not listed here.
        throw new IllegalArgumentException("no column type for " + type);
    }
}
