/*
 * Maps database rows to objects of a subclass, using static helpers that query the connection held
 * by WApp.inst.database. A subclass fills its fields from one row in byDb and may override the
 * four related-data hooks, which do nothing here. Each query helper runs its SQL and wraps each
 * cursor row in a WDbCursor. It then builds an instance through the class's no-argument
 * constructor, calls byDb, and calls loadRelatedData unless a WithoutRelatedData variant is used.
 * Query failures are logged or printed and come back as an empty list, null or zero rather than an
 * exception.
 */
package com.lorrorix.mario.skyeystudio.worddio.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorrorix.mario.skyeystudio.worddio.WApp;

import java.util.ArrayList;

public abstract class DbRecord {

    /**
     * Key of this record, typed as Object so each subclass chooses its own key type.
     */
    public abstract Object getId();

    /**
     * Reads this record's fields from the cursor's current row; the factories call it once per
     * row, always before loadRelatedData.
     */
    public abstract void byDb(WDbCursor cursor);

    public abstract long insert();

    public abstract long update();

    public abstract long delete();

    /**
     * Hook run right after byDb by the factories that include related data; it is empty unless a
     * subclass overrides it.
     */
    public void loadRelatedData() {
    }

    public void saveRelatedData() {

    }

    public void updateRelatedData() {
    }

    public void deleteRelatedData() {

    }


    /**
     * Every helper below goes through this one connection, so they all read and write the same
     * open database.
     */
    public static SQLiteDatabase getDatabase () {
        return WApp.inst.database.getConnection();
    };

    /**
     * newInstance needs an accessible no-argument constructor on T. The cursor must already sit on
     * the row to read; this method does not move it.
     */
    public static <T extends DbRecord> T createByDbCursor (Cursor cursor, Class<T> genericClass) throws IllegalAccessException, java.lang.InstantiationException {
        T newInst = genericClass.newInstance();
        newInst.byDb(new WDbCursor(cursor));
        newInst.loadRelatedData();
        return newInst;
    };

    public static <T extends DbRecord> T createByDbCursorWithoutRelatedData (Cursor cursor, Class<T> genericClass) throws IllegalAccessException, java.lang.InstantiationException {
        T newInst = genericClass.newInstance();
        newInst.byDb(new WDbCursor(cursor));
        return newInst;
    };

    /**
     * Walks from the first row until past the last, building one instance per row with related
     * data loaded. An empty cursor gives an empty list. The cursor is left past its last row.
     */
    public static <T extends DbRecord> ArrayList<T> createArrayByDbCursor (Cursor cursor, Class<T> genericClass) throws java.lang.InstantiationException, IllegalAccessException {
        ArrayList<T> arr = new ArrayList<>();
        cursor.moveToFirst();

        // moveToNext at the end of each pass pushes the cursor past the final row, which ends the
        // loop.
        while ( cursor.isAfterLast() == false) {
            T newInst = createByDbCursor(cursor, genericClass);
            arr.add(newInst);
            cursor.moveToNext();
        }

        return arr;
    };

    public static <T extends DbRecord> ArrayList<T> createArrayByDbCursorWithoutRelatedData (Cursor cursor, Class<T> genericClass) throws java.lang.InstantiationException, IllegalAccessException {
        ArrayList<T> arr = new ArrayList<>();
        cursor.moveToFirst();

        while ( cursor.isAfterLast() == false) {
            T newInst = createByDbCursorWithoutRelatedData(cursor, genericClass);
            arr.add(newInst);
            cursor.moveToNext();
        }

        return arr;
    };

    /**
     * tableName is placed in the SQL text as is. A failure leaves the result empty, because rows
     * are added only after the whole cursor has been read.
     */
    public static <T extends DbRecord> ArrayList<T> getAllByDb(Class<T> genericClass, String tableName) {
        String getAllQuery = "SELECT * FROM " + tableName;
        ArrayList<T> arr = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = getDatabase().rawQuery(getAllQuery, null);
            arr.addAll(createArrayByDbCursor(cur, genericClass));
        } catch (Exception e) {
            Log.e("query execution error: ", e.getMessage());
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }

        return arr;
    };

    /**
     * The query may hold ? placeholders, bound in order from selectionArgs; pass null when there
     * are none.
     */
    public static <T extends DbRecord> ArrayList<T> getAllByQuery(Class<T> genericClass, String query, String[] selectionArgs) {
        ArrayList<T> arr = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = getDatabase().rawQuery(query, selectionArgs);
            arr.addAll(createArrayByDbCursor(cur, genericClass));
        } catch (Exception e) {
            Log.e("query execution error: ", e.getMessage());
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }

        return arr;
    };

    public static <T extends DbRecord> ArrayList<T> getAllByQueryWithoutRelatedData(Class<T> genericClass, String query, String[] selectionArgs) {
        ArrayList<T> arr = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = getDatabase().rawQuery(query, selectionArgs);
            arr.addAll(createArrayByDbCursorWithoutRelatedData(cur, genericClass));
        } catch (Exception e) {
            Log.e("query execution error: ", e.getMessage());
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }

        return arr;
    };

    /**
     * The count is read in the finally block, so it stays 0 only when rawQuery throws. Example:
     * table "t", condition "a = ?" and args {"2"} run SELECT COUNT(*) FROM t WHERE a = ? with 2
     * bound.
     */
    public static int getCount(String table, String condition, String[] selectionArgs) {
        String getAllQuery = "SELECT COUNT(*) FROM " + table + " WHERE " + condition;
        int count = 0;
        Cursor cur = null;
        try {
            cur = getDatabase().rawQuery(getAllQuery, selectionArgs);

        } catch (Exception e) {
            Log.e("query execution error: ", e.getMessage());
        }
        finally {
            if (cur != null) {
                cur.moveToFirst();
                count = cur.getInt(0);
                cur.close();
            }
        }

        return count;
    };

    /**
     * Same as the other getCount but with no WHERE clause, so it counts every row in the table.
     */
    public static int getCount(String table) {
        String getAllQuery = "SELECT COUNT(*) FROM " + table;
        int count = 0;
        Cursor cur = null;
        try {
            cur = getDatabase().rawQuery(getAllQuery, null);

        } catch (Exception e) {
            Log.e("query execution error: ", e.getMessage());
        }
        finally {
            if (cur != null) {
                cur.moveToFirst();
                count = cur.getInt(0);
                cur.close();
            }
        }

        return count;
    };

    /**
     * The key is bound as text through String.valueOf, so 42 becomes "42". Only the first matching
     * row is read. An exception while reading is printed and leaves result null.
     */
    public static <T extends DbRecord> T getById(Class<T> genericClass, String tableName, String idColumnName, Object id) {
        String getByQuery = "SELECT * FROM " + tableName + " WHERE " + idColumnName + " = ?";
        T result = null;
        Cursor cur = null;
        try {
            cur = getDatabase().rawQuery(getByQuery, new String[] {String.valueOf(id)});
            if (cur == null) {
                return null;
            }
            cur.moveToFirst();
            result = createByDbCursor(cur, genericClass);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    };

    /**
     * Builds instances, with related data, for every row the query returns and then keeps only the
     * first. A LIMIT 1 in the query keeps that work to one row.
     */
    public static <T extends DbRecord> T getFirstByQuery(Class<T> genericClass, String query, String[] selectionArgs) {
        ArrayList<T> arr = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = getDatabase().rawQuery(query, selectionArgs);
            arr.addAll(createArrayByDbCursor(cur, genericClass));
        } catch (Exception e) {
            Log.e("query execution error: ", e.getMessage());
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }

        T res = null;
        if (arr.size() > 0) {
            res = arr.get(0);
        }

        return res;
    };

    public static <T extends DbRecord> T getFirstByQueryWithoutRelatedData(Class<T> genericClass, String query, String[] selectionArgs) {
        ArrayList<T> arr = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = getDatabase().rawQuery(query, selectionArgs);
            arr.addAll(createArrayByDbCursorWithoutRelatedData(cur, genericClass));
        } catch (Exception e) {
            Log.e("query execution error: ", e.getMessage());
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }

        T res = null;
        if (arr.size() > 0) {
            res = arr.get(0);
        }

        return res;
    };

    /**
     * LIMIT 1 with no ORDER BY, so this query does not fix which row SQLite returns.
     */
    public static<T extends DbRecord> T getFirst(Class<T> genericClass, String tableName) {
        String getByQuery = "SELECT * FROM " + tableName + " LIMIT 1";
        T result = null;
        Cursor cur = null;
        try {
            cur = getDatabase().rawQuery(getByQuery, null);
            if (cur == null) {
                return null;
            }
            cur.moveToFirst();
            result = createByDbCursor(cur, genericClass);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    /**
     * Removes all rows but keeps the table; errors are printed, not thrown.
     */
    public static void deleteAll (String tableName) {
        String deleteQuery = "DELETE FROM " + tableName;
        try {
            SQLiteDatabase cn = getDatabase();

            cn.execSQL(deleteQuery);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
