/*
 * Builds a SQLite database by running one SQL script read from the classpath. Creation, upgrade
 * and downgrade all take the same path: a before hook, the full script, then an after hook. The
 * script therefore runs in full whatever the old and new versions are. Statements run in one
 * transaction, and a script that cannot be read or holds no statements ends in SQLiteException.
 */
package com.torneren.V3.car.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.IoUtils;
import com.torneren.V3.car.util.text.Lists;
import com.torneren.V3.car.util.text.Preconditions;
import com.torneren.V3.car.util.text.Streams;
import com.torneren.V3.car.util.text.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SqlScriptOpenHelper extends SQLiteOpenHelper {

    private final String assetPath;

    /**
     * Kept because onCreate receives no version, so it passes this value as both old and new.
     */
    private final int version;

    public SqlScriptOpenHelper(Context context, String name, int version, String assetPath) {
        super(context, name, null, version);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(assetPath));
        this.assetPath = assetPath;
        this.version = version;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        runMigration(db, version, version);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        runMigration(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        runMigration(db, oldVersion, newVersion);
    }

    private void runMigration(SQLiteDatabase db, int oldVersion, int newVersion) {
        onBeforeScripts(db, oldVersion, newVersion);
        executeScript(db, assetPath);
        onAfterScripts(db, oldVersion, newVersion);
    }

    /**
     * Empty hooks for subclasses; they run around the script on every create, upgrade and
     * downgrade.
     */
    protected void onBeforeScripts(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    protected void onAfterScripts(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void executeScript(SQLiteDatabase db, String scriptPath) {
        List<String> statements;
        try {
            statements = readStatements(scriptPath);
        } catch (IOException e) {
            throw new SQLiteException();
        }
        if (DataUtil.isListEmpty(statements)) {
            throw new SQLiteException();
        }
        // One transaction covers the whole script. If any statement throws, endTransaction runs
        // without success and none of the statements are kept.
        db.beginTransaction();
        try {
            for (String statement : statements) {
                db.execSQL(statement);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static List<String> readStatements(String scriptPath) throws IOException {
        // Resolved on the classpath relative to this class, so a leading slash makes the path
        // absolute.
        InputStream inputStream = SqlScriptOpenHelper.class.getResourceAsStream(scriptPath);
        Preconditions.checkNotNull(inputStream);
        List<String> statements;
        try {
            statements = Lists.newArrayList();
            String buffer = IoUtils.readToString(inputStream);
            // Splits on every ';', so the script may use ';' only as a statement terminator. E.g.
            // "CREATE TABLE a(x);\n INSERT INTO a VALUES(1);\n" gives two trimmed statements, each
            // ending in ';'. The blank piece after the last ';' is dropped.
            for (String statement : buffer.split(";")) {
                if (statement != null) {
                    statement = statement.trim();

                }
                if (!Strings.isNullOrEmpty(statement)) {
                    statements.add(statement + ";");
                }
            }
        } finally {
            Streams.closeQuietly(inputStream, true);
        }
        return statements;
    }

}
