/*
 * Creates the app's SQLite file on first run and, on later runs, raises its schema version to
 * DB_DESIRED_VERSION by executing SQL scripts from the assets folder. The constructor calls
 * createOrUpdate at once, so the schema work finishes before any caller gets the connection.
 * readFromFile splits a script into blocks at delimiter lines and passes each block to
 * insertSQLData. insertSQLData runs the block on the lazily opened connection kept in the database
 * field. Once a script completes, the version stamp written through that connection records how
 * far the schema has gone.
 */
package com.lorrorix.mario.skyeystudio.worddio.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorrorix.mario.skyeystudio.worddio.WApp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WDatabase {

    /**
     * Opened lazily by getConnection and cleared by closeConnection. createDatabase and
     * updateDatabase stamp the version through this field, so it must have been opened by then.
     */
    private SQLiteDatabase database;
    private WApp app;
    /**
     * Raising this makes updateDatabase run sql/update/N.sql for each N above the stored version,
     * up to the new value.
     */
    private final static int DB_DESIRED_VERSION = 1;
    private final static String DB_NAME = "worddio.db";
    /**
     * A line that starts with this text, after trimming, ends the current block and is not itself
     * executed.
     */
    private final static String DB_SQL_DELIMITER = "--BEGIN-TABLE--";
    private static final String DATABASE_TAG = "Database";

    public WDatabase(WApp app) {
        super();

        this.app = app;

        createOrUpdate(app);
    }
    public SQLiteDatabase getConnection() {
        if (this.database == null) {
            database = SQLiteDatabase.openDatabase(this.app.getDatabasePath(
                    DB_NAME ).getPath(), null, 4);
        }
        return database;
    }

    /**
     * Any failure to open the file read-only counts as absent. The test connection is closed at
     * once and not kept.
     */
    public static boolean databaseExists(Context context) {
        boolean result = true;
        try {
            SQLiteDatabase openOrCreateDatabase =
                    SQLiteDatabase.openDatabase(
                            context.getDatabasePath(DB_NAME).getPath(), null,
                            SQLiteDatabase.OPEN_READONLY);
            openOrCreateDatabase.close();
        }
        catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Nulling the field makes the next getConnection open a fresh connection.
     */
    public void closeConnection() throws Throwable {

        if (database != null) {
            database.close();
            database = null;
        }
    }

    public void createOrUpdate(Context context) {
        Boolean dbExists = databaseExists(context);
        if (!dbExists) {
            createDatabase(context);
        } else {
            updateDatabase(context);
        }
    }

    /**
     * The file is created and closed first, then create.sql runs. setVersion uses the connection
     * that insertSQLData opened through getConnection while running the script.
     */
    public void createDatabase(Context context) {
        try {

            SQLiteDatabase db = app.openOrCreateDatabase(DB_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);
            db.close();

            readFromFile("sql/create/create.sql", context);

            database.setVersion(DB_DESIRED_VERSION);

        } catch (Exception ex) {
            System.out.println("Error: " + ex.getMessage());
            // The half-made file goes, so the next start creates it again.
            app.deleteDatabase(DB_NAME);
        }
    }

    public void updateDatabase(Context context) {
        try {
            SQLiteDatabase db = getConnection();
            int version = db.getVersion();

            // Example: a stored version of 0 with a desired version of 1 runs only
            // sql/update/1.sql and then stamps 1. A stored version at or above the desired one
            // runs nothing.
            if (version < DB_DESIRED_VERSION) {
                for (int i = version + 1; i <= DB_DESIRED_VERSION; i++) {
                    readFromFile("sql/update/" + i + ".sql", context);
                }

                database.setVersion(DB_DESIRED_VERSION);
            }
        } catch (Exception ex) {
            System.out.println("Error: " + ex.getMessage());
        }
    }

    /**
     * Lines are appended with no separator, so a block's lines are joined end to end. The last
     * block needs no closing delimiter, because it runs after the loop ends.
     */
    public void readFromFile(String sqlFileName, Context context) {

        InputStream inputStream = null;
        InputStreamReader inputReader = null;
        BufferedReader bufferedReader = null;

        try {
            inputStream = context.getResources().getAssets().open( sqlFileName,  AssetManager.ACCESS_RANDOM);

            inputReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader( inputReader);

            String line;

            StringBuilder stringBuilder = new StringBuilder();

            // statements are separated by delimiter lines; each block is executed on its own
            while ((line = bufferedReader.readLine()) != null) {
                if (line.trim().startsWith(DB_SQL_DELIMITER)) {
                    if (stringBuilder.length() > 0) {
                        insertSQLData(stringBuilder);
                    }
                    stringBuilder.setLength(0); //clear
                }
                else {
                    stringBuilder.append(line);
                }
            }

            insertSQLData(stringBuilder);
        }
        catch (Exception e) {
            // A missing file or a failing block reaches the caller, which then stamps no version.
            throw new RuntimeException(e);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            try {
                if (inputReader != null) inputReader.close();
                if (inputStream != null) inputStream.close();
                if (bufferedReader != null) bufferedReader.close();
            }
            catch (Exception e) {
                e.getMessage();
            }
        }
    }

    public void insertSQLData(StringBuilder stringBuilder) {
        if (stringBuilder.toString().isEmpty()) return;

        SQLiteDatabase db = getConnection();
        // Each block gets its own transaction. A failing block is logged, rolled back and thrown,
        // so later blocks do not run.
        db.beginTransaction();
        try {
            Log.d(DATABASE_TAG, "INSERT: " + stringBuilder.toString());
            db.execSQL(stringBuilder.toString());
            stringBuilder.delete(0,stringBuilder.length());
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("SQL execution error", ex.getMessage());
            throw ex;
        } finally {
            db.endTransaction();
        }
    }
}
