/*
 * Wraps an Android Cursor and reads typed values by column name from its current row. Each type
 * comes as a pair. The plain reader turns SQL NULL into a default, -1 for numbers and false for
 * Boolean, while the nullable reader returns null. Both first ask columnIsNull for the column's
 * state and, for anything but a NULL value, hand over to a private reader that looks up the column
 * index and fetches the value. Byte and Boolean values are read as text and parsed; dates are read
 * as epoch milliseconds. Nothing here moves the cursor, so the caller must position it first.
 */
package com.lorrorix.mario.skyeystudio.worddio.database;

import android.database.Cursor;
import android.util.Log;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class WDbCursor {

    /**
     * Unknown is only the starting value in columnIsNull; every path there replaces it with one of
     * the other three states.
     */
    public enum ColumnState {

        Unknown,
        ColumnDoesNotExist,
        ColumnValueIsNull,
        ColumnValueIsNotNull
    }

    /**
     * This class never closes the cursor; DbRecord's helpers close it after reading.
     */
    private Cursor cursor;

    public WDbCursor (Cursor cur) {
        cursor = cur;
    }

    /**
     * getColumnIndex returns -1 for a name that is not in the result set, which maps to
     * ColumnDoesNotExist. The public readers treat that state the same as a non-null value.
     */
    private ColumnState columnIsNull(String column) {
        ColumnState result = ColumnState.Unknown;
        int colIndex = cursor.getColumnIndex(column);
        if (colIndex < 0) {
            result = ColumnState.ColumnDoesNotExist;
        }
        else {
            if (cursor.isNull(colIndex)) {
                result = ColumnState.ColumnValueIsNull;
            }
            else {
                result = ColumnState.ColumnValueIsNotNull;
            }
        }
        return result;
    }


    /**
     * Reads the value as text. Empty text or the literal "null" gives null. Text that does not
     * parse as a byte, such as "300", which is above 127, is logged and gives -1, the same value
     * that byteForColumn returns for NULL.
     */
    private Byte getByte(String column) {
        int colIndex = cursor.getColumnIndex(column);
        Byte res = null;
        String strTinyInt = cursor.getString(colIndex);
        if (strTinyInt.equals("") || strTinyInt.equals("null")) {
            res = null;
        }
        else {
            byte tinyInt = -1; // error value
            try {
                tinyInt = Byte.parseByte(strTinyInt);
            }
            catch (Exception e) {
                Log.e("Byte parsing error: ", e.getMessage());
            }
            res = tinyInt;
        }
        return res;
    }

    /**
     * SQL NULL gives -1, so a stored -1 and NULL look the same here; nullableByteForColumn keeps
     * them apart.
     */
    public Byte byteForColumn(String column) {
        Byte res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = (byte)-1;
        }
        else {
            res = getByte(column);
        }

        return res;
    }
    public Byte nullableByteForColumn(String column) {
        Byte res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = null;
        }
        else {
            res = getByte(column);
        }

        return res;
    }

    private Short getShort(String column) {
        int colIndex = cursor.getColumnIndex(column);
        Short res = cursor.getShort(colIndex);
        return res;
    }

    /**
     * Same pattern for short: NULL gives -1, otherwise the cursor's short value.
     */
    public Short shortForColumn(String column) {
        Short res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = (short)-1;
        }
        else {
            res = getShort(column);
        }
        return res;
    }
    public Short nullableShortForColumn(String column) {
        Short res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = null;
        }
        else {
            res = getShort(column);
        }

        return res;
    }

    private Integer getInt(String column) {
        int colIndex = cursor.getColumnIndex(column);
        Integer res = cursor.getInt(colIndex);
        return res;
    }

    /**
     * The int, long, double and float pairs below follow the same rule: the plain reader gives -1
     * of its type for NULL, and the nullable one gives null.
     */
    public Integer intForColumn(String column) {
        Integer res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = -1;
        }
        else {
            res = getInt(column);
        }
        return res;
    }
    public Integer nullableIntForColumn(String column) {
        Integer res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = null;
        }
        else {
            res = getInt(column);
        }

        return res;
    }

    private Long getLong(String column) {
        int colIndex = cursor.getColumnIndex(column);
        Long res = cursor.getLong(colIndex);
        return res;
    }

    public Long longForColumn(String column) {
        Long res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = (long)-1;
        }
        else {
            res = getLong(column);
        }

        return res;
    }
    public Long nullableLongForColumn(String column) {
        Long res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = null;
        }
        else {
            res = getLong(column);
        }

        return res;
    }

    private Double getDouble(String column) {
        int colIndex = cursor.getColumnIndex(column);
        Double res = cursor.getDouble(colIndex);
        return res;
    }

    public Double doubleForColumn(String column) {
        Double res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = (double)-1;
        }
        else {
            res = getDouble(column);
        }

        return res;
    }
    public Double nullableDoubleForColumn(String column) {
        Double res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = null;
        }
        else {
            res = getDouble(column);
        }

        return res;
    }

    private Float getFloat(String column) {
        int colIndex = cursor.getColumnIndex(column);
        Float res = cursor.getFloat(colIndex);
        return res;
    }

    public Float floatForColumn(String column) {
        Float res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = (float)-1;
        }
        else {
            res = getFloat(column);
        }

        return res;
    }
    public Float nullableFloatForColumn(String column) {
        Float res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = null;
        }
        else {
            res = getFloat(column);
        }

        return res;
    }

    /**
     * Text "0" or "false" gives false. Any other non-empty text except "null" gives true, so "1",
     * "2" and "FALSE" all read as true, because the match is case-sensitive.
     */
    private Boolean getBoolean(String column) {
        int colIndex = cursor.getColumnIndex(column);
        Boolean res = null;
        String strBoolean = cursor.getString(colIndex);
        if (strBoolean.equals("") || strBoolean.equals("null")) {
            res = null;
        }
        else {
            boolean boolval = false; // error value
            try {
                if (strBoolean.equals("0") || strBoolean.equals("false")) {
                    boolval = false;
                }
                else {
                    boolval = true;
                }
            }
            catch (Exception e) {
                Log.e("Boolean parsing error: ", e.getMessage());
            }

            res = boolval;
        }
        return res;
    }

    /**
     * SQL NULL reads as false, the same result as a stored 0.
     */
    public Boolean boolForColumn(String column) {
        Boolean res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = false;
        }
        else {
            res = getBoolean(column);
        }

        return res;
    }
    public Boolean nullableBoolForColumn(String column) {
        Boolean res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = null;
        }
        else {
            res = getBoolean(column);
        }

        return res;
    }

    /**
     * NULL gives null, since strings have no default value; there is no separate nullable string
     * reader.
     */
    public String stringForColumn(String column) {
        String res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = null;
        }
        else {
            int colIndex = cursor.getColumnIndex(column);
            res = cursor.getString(colIndex);
        }
        return res;
    }

    /**
     * Treats the value as epoch milliseconds in the default time zone; for example, 1000 gives one
     * second after the epoch. A value of 0 means no date and gives null, so the epoch instant
     * itself cannot be read back. A read that throws is logged and also gives null.
     */
    private DateTime getDateTime(String column) {
        int colIndex = cursor.getColumnIndex(column);
        DateTime res = null;
        try {
            long milliseconds = cursor.getLong(colIndex);
            if (milliseconds == 0) {
                res = null;
            }
            else {
                res = new DateTime(milliseconds);
            }
        }
        catch (Exception e) {
            Log.e("DateTime parsing: ", e.getMessage());
        }

        return res;
    }

    /**
     * Same as getDateTime, but the result carries the UTC zone. The instant is the same, and only
     * its fields, such as hour and day, are expressed in UTC. Unlike the public pairs, it calls
     * getLong without asking columnIsNull first.
     */
    public DateTime dateTimeUTCForColumn(String column) {
        int colIndex = cursor.getColumnIndex(column);
        DateTime res = null;
        try {
            long milliseconds = cursor.getLong(colIndex);
            if (milliseconds == 0) {
                res = null;
            }
            else {
                res = new DateTime( milliseconds, DateTimeZone.UTC);
            }
        }
        catch (Exception e) {
            Log.e("DateTime parsing: ", e.getMessage());
        }

        return res;
    }

    /**
     * Behaves exactly like nullableDateForColumn: NULL, 0 and a read that throws all give null.
     */
    public DateTime dateForColumn(String column) {
        DateTime res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = null;
        }
        else {
            res = getDateTime(column);
        }

        return res;
    }

    public DateTime nullableDateForColumn(String column) {
        DateTime res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = null;
        }
        else {
            res = getDateTime(column);
        }

        return res;
    }

    /**
     * UTC counterpart of nullableDateForColumn; a non-null value goes through
     * dateTimeUTCForColumn.
     */
    public DateTime nullableDateUTCForColumn(String column) {
        DateTime res = null;
        ColumnState colState = columnIsNull(column);
        if (colState == ColumnState.ColumnValueIsNull) {
            res = null;
        }
        else {
            res = dateTimeUTCForColumn(column);
        }

        return res;
    }

}
