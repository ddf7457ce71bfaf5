// Replacement of ActiveAndroid for this app: a row of a table; its @Column fields are stored by save().
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {
    Long id;

    public final Long getId() {
        return id;
    }

    // inserts the row, or updates it once it has an id; returns the id (-1 when the insert failed)
    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : Tables.columns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        SQLiteDatabase db = Tables.database(getClass());
        if (id == null) {
            id = db.insert(Tables.name(getClass()), null, values);
        } else {
            db.update(Tables.name(getClass()), values, "Id = ?", new String[]{id.toString()});
        }
        return id;
    }

    public final void delete() {
        Tables.database(getClass()).delete(Tables.name(getClass()), "Id = ?", new String[]{String.valueOf(id)});
    }
}
