/*
 * Keeps training records in a local SQLite database with one train table, created on first open.
 * Rows are written with insert or update and read back as cursors from getAll or getById. The
 * getter methods then read columns by position, relying on the column order that those two SELECT
 * statements share.
 */
package com.elvanix.patient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 训练数据
 * @ClassName: TrainDataHelper
 *
 */
public class TrainDataHelper extends SQLiteOpenHelper{

    private static final int SCHEMA_VERSION=1;//数据库版本号
    private static final String DATABASE_NAME = "train.db";//数据库名称

    public TrainDataHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
    }

    /**
     * init
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every value column is TEXT, so durations, angles and counts are stored and returned as
        // strings.
        String sql = "CREATE TABLE train (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "direction TEXT,train_min TEXT,angle TEXT,ache_count TEXT)";
        db.execSQL(sql);
    }

    /**
     * 升级
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {

    }

    /**
     *
     * @param where
     * @param orderBy
     * @return
     */
    public Cursor getAll(String where, String orderBy) {
        // where and orderBy are appended verbatim rather than bound as arguments, and a null skips
        // its clause. For example, getAll("direction='L'", "_id DESC") runs SELECT ... FROM train
        // WHERE direction='L' ORDER BY _id DESC.
        StringBuilder buf = new StringBuilder("SELECT _id, " +
                "direction,train_min, angle,  ache_count FROM train");
        if (where != null) {
            buf.append(" WHERE ");
            buf.append(where);
        }
        if (orderBy != null) {
            buf.append(" ORDER BY ");
            buf.append(orderBy);
        }
        return (getReadableDatabase().rawQuery(buf.toString(), null));
    }

    /**
     *
     * @param id
     * @return
     */
    public Cursor getById(String id) {
        // The id is bound as an argument; _ID matches the _id column because SQLite column names
        // are case-insensitive.
        String[] args = { id };
        return (getReadableDatabase().rawQuery(
                "SELECT _id, direction,train_min, angle,  ache_count FROM train WHERE _ID=?",
                args));
    }


    /**
     *
     * @param direction
     * @param train_min
     * @param angle
     * @param  ache_count
     */
    public void insert(String direction, String train_min, String angle, String ache_count) {
        ContentValues cv = new ContentValues();

        cv.put("direction", direction);
        cv.put("train_min", train_min);
        cv.put("angle", angle);
        cv.put("ache_count", ache_count);
        // The nullColumnHack only matters for empty ContentValues, which cannot occur here because
        // all four keys are always put, even when their values are null.
        getWritableDatabase().insert("train", "direction", cv);
    }

    /**
     * Overwrites all four value columns of the row with this id, so pass the current values for
     * any fields that should not change.
     */
    public void update(String id, String direction, String train_min, String angle, String ache_count) {
        ContentValues cv = new ContentValues();
        String[] args = { id };

        cv.put("direction", direction);
        cv.put("train_min", train_min);
        cv.put("angle", angle);
        cv.put("ache_count", ache_count);
        getWritableDatabase().update("train", cv, "_ID=?", args);
    }

    /**
     *
     * @param c
     * @return
     */
    public String getDirection(Cursor c) {
        // Index 1 is direction in the shared column order _id, direction, train_min, angle,
        // ache_count; the cursor must already be moved onto a row.
        return (c.getString(1));
    }

    /**
     * 时长
     *
     * @param c
     * @return
     */
    public String getTrain_min(Cursor c) {
        return (c.getString(2));
    }

    /**
     *
     * @param c
     * @return
     */
    public String getAngle(Cursor c) {
        return (c.getString(3));
    }


    public String getAche_count(Cursor c) {
        return (c.getString(4));
    }

}
