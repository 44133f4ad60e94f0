/* Stand-in for the maker's library class cn.com.talvilor.lib.data.db.DataEntity:
 * one table row as an object, read and written by DatabaseDao. */
package cn.com.talvilor.lib.data.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of a table. Subclasses need a public no-arg constructor: {@link DatabaseDao#query}
 * makes one instance per row.
 */
public abstract class DataEntity {

    /**
     * Reads the cursor's current row into this entity and returns it.
     */
    public abstract DataEntity convertCursor(Cursor cursor);

    /**
     * Returns this entity's columns as a row to insert or update.
     */
    public abstract ContentValues makeContentValues();
}
