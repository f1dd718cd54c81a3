/*
 * Creates and versions the SQLite file holding scheduled recordings, one row per schedule.
 * ServiceRecorder receives a row's auto-incremented id and later marks that row recorded.
 */
package com.calranor.multipurposeaudiorecorder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of scheduled recordings. C_STATE is 0 while scheduled, 1 once recorded and 3 once
 * cancelled; C_TRIGGER_VALUE is unique, so two recordings cannot share a start time.
 */
public class TriggerDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "triggers.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing databases.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_NAME = "triggers";
    public static final String C_ID = "_id";
    public static final String C_STATE = "state";
    public static final String C_DURATION = "duration";
    public static final String C_TRIGGER_VALUE = "trigger_value";
    public static final String C_NAME = "name";
    public static final String C_COMPLETED = "completed";

    public TriggerDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT stops SQLite from reusing ids after deletes, so an id held by a pending
        // stop cannot point to a newer row. An insert that repeats an existing trigger value fails
        // the UNIQUE constraint.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + C_STATE + " INTEGER, " + C_DURATION + " INTEGER, " + C_TRIGGER_VALUE + " TEXT UNIQUE, "
                + C_NAME + " TEXT, " + C_COMPLETED + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade throws away every stored schedule and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
