/* Stand-in for the maker's library class cn.com.talvilor.lib.data.db.DatabaseDao:
 * reads and writes DataEntity rows in the SQLiteDatabase it is given. */
package cn.com.talvilor.lib.data.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Table access over one database. Values always go in as where-arguments or ContentValues.
 * With a null database every call does nothing: query returns null, add -1, the rest 0.
 */
public class DatabaseDao {

    private static final String TAG = "DatabaseDao";

    private final SQLiteDatabase mDb;

    public DatabaseDao(SQLiteDatabase db) {
        mDb = db;
    }

    /**
     * What {@link #query} reads: table, optional where clause with '?' and its arguments, order.
     */
    public class QueryArguments {
        private String mTableName;
        private String mSelection;
        private String[] mSelectionArgs;
        private String mOrderBy;

        public void setTableName(String tableName) {
            mTableName = tableName;
        }

        public void setSelection(String selection) {
            mSelection = selection;
        }

        public void setSelectionArgs(String[] selectionArgs) {
            mSelectionArgs = selectionArgs;
        }

        public void setOrderBy(String orderBy) {
            mOrderBy = orderBy;
        }
    }

    /**
     * Selects all columns of the matching rows and returns one new entity of the given class per
     * row, filled by convertCursor; empty for no rows, null when the query fails.
     */
    public List<DataEntity> query(QueryArguments args, Class<? extends DataEntity> entityClass) {
        if (mDb == null) {
            return null;
        }
        List<DataEntity> list = new ArrayList<>();
        try (Cursor c = mDb.query(args.mTableName, null, args.mSelection, args.mSelectionArgs,
                null, null, args.mOrderBy)) {
            while (c.moveToNext()) {
                DataEntity entity = entityClass.getDeclaredConstructor().newInstance();
                list.add(entity.convertCursor(c));
            }
        } catch (SQLException e) {
            Log.e(TAG, "query " + args.mTableName + ": " + e);
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot make " + entityClass.getName(), e);
        }
        return list;
    }

    /**
     * Inserts the entity's row; nullColumnHack as in SQLiteDatabase.insert. Returns the row id, -1
     * on failure.
     */
    public long add(String table, String nullColumnHack, DataEntity entity) {
        if (mDb == null) {
            return -1;
        }
        return mDb.insert(table, nullColumnHack, entity.makeContentValues());
    }

    /**
     * Writes the entity's row over the rows matching the where clause; returns the number changed.
     */
    public int update(String table, DataEntity entity, String whereClause, String[] whereArgs) {
        if (mDb == null) {
            return 0;
        }
        return mDb.update(table, entity.makeContentValues(), whereClause, whereArgs);
    }

    /**
     * Deletes the rows matching the where clause; returns the number deleted.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        if (mDb == null) {
            return 0;
        }
        return mDb.delete(table, whereClause, whereArgs);
    }

    /**
     * Deletes every row of the table; returns the number deleted.
     */
    public int deleteAll(String table) {
        return delete(table, null, null);
    }
}
