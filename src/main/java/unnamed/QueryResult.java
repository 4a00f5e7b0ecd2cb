/*
 * Pairs a query cursor with the database it came from, so both can be released together. The
 * static helpers pass their arguments to MessageStore, which returns the filled QueryResult.
 * Callers read getCursor and must call releaseCursor when done.
 */
package unnamed;

import cloud.dorralio.app.AppMain;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class QueryResult {
    private SQLiteDatabase database;
    private Cursor cursor;

    public QueryResult(Cursor c, SQLiteDatabase db) {
        database = db;
        cursor = c;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Closing sets cursor to null, so a second call skips the close; the database reference is
     * replaced by whatever closeDatabase returns.
     */
    public void releaseCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        database = AppMain.getInstance().closeDatabase(database);
    }

    public static QueryResult query(String sql, String... args) {
        return MessageStore.rawQueryArgs(sql, args);
    }

    public static QueryResult queryDetailed(boolean distinct, String table, String[] columns,
            String selection, String[] selectionArgs, String groupBy, String having, String orderBy,
            String limit) {
        return MessageStore.queryTable(distinct, table, columns, selection, selectionArgs, groupBy,
                having, orderBy, limit);
    }

}
