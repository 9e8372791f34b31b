/*
 * Supplies the one helper instance the provider uses for the torneren database. Both hooks only
 * delegate to the empty base hooks, so creating the database or changing its version just runs the
 * whole script.
 */
package com.torneren.V3.car.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database "torneren_data.db", built from one SQL script loaded as a classpath resource at
 * "/assets/torneren_sql.txt".
 */
public class TornerenSQliteOpenHelper extends SqlScriptOpenHelper {

    /**
     * Raising this makes the base helper run the whole script again through onUpgrade on existing
     * databases.
     */
    public static final int VERSION = 1;

    private static final String DATABASE_NAME = "torneren_data.db";

    private static TornerenSQliteOpenHelper instance;

    /**
     * Synchronized lazy creation; the context from the first call is the one kept.
     */
    public static synchronized TornerenSQliteOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TornerenSQliteOpenHelper(context);
        }
        return instance;
    }

    public TornerenSQliteOpenHelper(Context context) {
        super(context, DATABASE_NAME, VERSION,"/assets/torneren_sql.txt");
    }

    @Override
    protected void onBeforeScripts(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onBeforeScripts(db, oldVersion, newVersion);
    }

    @Override
    protected void onAfterScripts(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onAfterScripts(db, oldVersion, newVersion);
    }

}
