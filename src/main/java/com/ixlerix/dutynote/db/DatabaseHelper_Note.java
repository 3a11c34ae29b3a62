/*
 * Creates the SQLite database file holding a single Note table, built in onCreate by concatenating
 * the column definitions into one create statement.
 */
package com.ixlerix.dutynote.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper_Note extends SQLiteOpenHelper {

    private static final String DB_NAME = "note.db";
    /**
     * SQLiteOpenHelper calls onCreate only when no database file exists yet.
     */
    private static final int  DB_VER = 1;

    public DatabaseHelper_Note(Context context) {
        super(context, DB_NAME, null, DB_VER);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String subSQL = "";
        subSQL += "create table " + "Note" + "(";
        // Because date is the primary key, the table holds at most one row per date value.
        subSQL += " date int primary key";
        subSQL += ",week text";
        subSQL += ",time int";
        subSQL += ",data text";
        subSQL += ")";

        db.execSQL(subSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
