// Replacement of ActiveAndroid for this app: opens the app's SQLite database (name from the manifest
// meta-data AA_DB_NAME) and runs transactions on it. See Tables for the tables of the models.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

public final class ActiveAndroid {
    static volatile SQLiteOpenHelper helper;

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        Bundle meta = null;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: the defaults below
        }
        String name = meta == null ? null : meta.getString("AA_DB_NAME");
        int version = meta == null ? 1 : meta.getInt("AA_DB_VERSION", 1);
        Tables.reset();
        helper = new SQLiteOpenHelper(context, name == null ? "Application.db" : name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created when their model is first used
            }

            // This stub runs nothing on an upgrade; ActiveAndroid applies the assets/migrations
            // SQL scripts up to the new version.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static void beginTransaction() {
        helper.getWritableDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        helper.getWritableDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        helper.getWritableDatabase().endTransaction();
    }
}
