/*
 * Gives the app one shared ORMLite helper for the region database. getHelper creates it lazily
 * from the application context, and getRegionDao caches the Region DAO on top of it. Both are
 * synchronized, so concurrent first calls still build a single helper and a single DAO. The
 * version stays 1 and onUpgrade does nothing, so raising the version alone changes no tables.
 */
package com.elvanix.patient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elvanix.patient.config.Configer;
import com.elvanix.patient.entity.Region;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 省市区数据库 pcc2.db 的 ORMLite 帮助类。按文件名打开，即 FileUtil.copyDBFromAssets 拷贝到的
 * context.getDatabasePath(pcc2.db)
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    /**
     * Process-wide singleton. It holds the application context, so no screen is kept alive by it.
     */
    private static DatabaseHelper instance;
    private Dao<Region, Integer> regionDao;

    private DatabaseHelper(Context context) {
        super(context, Configer.DATABASE_PCC_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 拷贝来的数据库已有 t_region，此时不再创建
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Wrapping the checked SQLException keeps the framework's signature; a failure aborts
            // opening the database.
            TableUtils.createTableIfNotExists(connectionSource, Region.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public synchronized Dao<Region, Integer> getRegionDao() throws SQLException {
        if (regionDao == null) {
            // getDao runs only once; later calls reuse the cached DAO.
            regionDao = getDao(Region.class);
        }
        return regionDao;
    }
}
