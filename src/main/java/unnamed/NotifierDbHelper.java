/*
 * Manages the SQLCipher database file NotifierDB at schema version 35: it creates the tables and
 * seed rows, runs the upgrade path and opens the file for writing. openWritable keys each open
 * with hexKey, built from the controller's database key. If the open fails with "file is not a
 * database", it runs migrateLegacy and retries. onConfigure switches to WAL journaling and onOpen
 * turns on foreign keys before ensureSchema runs. The schema version appears both in the
 * constructor and in the single ARDBINFO row, which onCreate inserts and setSchemaVersion
 * rewrites.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import cloud.dorralio.app.AppMain;

import java.io.File;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class NotifierDbHelper extends SQLiteOpenHelper {

    public final Context context;

    public NotifierDbHelper(final Context context) {
        // Version 35 must match the value inserted into ARDBINFO and the value written by
        // onUpgrade; raising it makes the base helper call onUpgrade on existing files.
        super(context, "NotifierDB", null, 35);
        AppLog.d("AlertnaApp", "DB_Helper constructor");
        this.context = context;
    }

    public boolean isOpen() {
        // Reports the controller's view of the database, not any state kept by this helper.
        return AppMain.getInstance().getController().isOpen();
    }

    public boolean databaseExists() {
        // Checks the same file name that the constructor passes to the base helper.
        return context.getDatabasePath("NotifierDB").exists();
    }

    public void deleteDatabase() {
        context.deleteDatabase("NotifierDB");
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        super.onOpen(db);
        AppLog.d("AlertnaApp", "DB_Helper onOpen");
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys = ON");
        }
        ensureSchema(db);
    }

    /**
     * Runs only when the file has no schema yet, and ensureSchema runs first on the empty
     * database. All statements share one try, so any SQLException aborts creation with an Error
     * that propagates out of the open call.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        AppLog.d("AlertnaApp", "DB_Helper onCreate");
        ensureSchema(db);

        try {
            db.execSQL("pragma foreign_keys = ON");
            db.execSQL("CREATE TABLE MSGCAT ( MSGCATID INTEGER PRIMARY KEY , NAME TEXT );");
            db.execSQL("CREATE TABLE SUBREL ( SUBRELID INTEGER PRIMARY KEY , NAME TEXT );");
            // SQLite accepts a REFERENCES clause naming a table created later, so SUBCERT and
            // SUBONLY can point at each other.
            db.execSQL("create table SUBCERT ( SUBCERTID INTEGER PRIMARY KEY  , SUBONLYID INTEGER REFERENCES SUBONLY ( SUBONLYID )  , CERTDATA BLOB );");
            db.execSQL("Create Table SUBONLY (SUBONLYID Integer Primary key , NICKNAME Text  , TELNO Text  , LOGO Blob  , CERTQRYCOOKIE BLOB  , LASTSUBCERTID INTEGER REFERENCES SUBCERT ( SUBCERTID )  , SUBRELID INTEGER REFERENCES SUBREL ( SUBRELID ) );");
            // Composite key: one row of settings and counters for each pair of subscriber and
            // category.
            db.execSQL("CREATE TABLE SUBMSGCAT ( SUBONLYID INTEGER REFERENCES SUBONLY ( SUBONLYID )  , MSGCATID INTEGER REFERENCES MSGCAT ( MSGCATID )  , INMSGCOUNT INTEGER  , INMSGNUMUNREAD INTEGER  , LASTINMSGID INTEGER  , LASTINMSGDATE INTEGER  , BLOCKED CHAR(1)  , RINGLEVEL INTEGER  , VIBRATE CHAR(1)  , RINGTONE TEXT  , PRIMARY KEY ( SUBONLYID , MSGCATID ) );");
            db.execSQL("Create Table OUTMSGSTATUS (OUTMSGSTATUSID Integer Primary key, NAME Text );");
            // Incoming messages are keyed by sender plus the sender's message id, so the same
            // INMSGID may appear from two senders.
            db.execSQL(
                    "Create Table INMSG(FROMSUBONLYID INTEGER REFERENCES SUBONLY ( SUBONLYID )  , INMSGID Integer, TOSUBONLYID INTEGER REFERENCES SUBONLY ( SUBONLYID )  , FROMSUBCERTID INTEGER REFERENCES SUBCERT ( SUBCERTID )  , TOSUBCERTID INTEGER REFERENCES SUBCERT ( SUBCERTID )  , DIVISIONNAME Text, CONTENT Text, SENTAT Integer, RECEIVEDAT Integer, ISREAD CHAR(1), MSGCAT INTEGER REFERENCES MSGCAT ( MSGCATID )  ,  PRIMARY KEY ( FROMSUBONLYID , INMSGID ) );");
            db.execSQL(
                    "Create Table OUTMSG(FROMSUBONLYID INTEGER REFERENCES SUBONLY ( SUBONLYID )  , OUTMSGID Integer Primary key autoincrement, TOSUBONLYID INTEGER REFERENCES SUBONLY ( SUBONLYID )  , FROMSUBCERTID INTEGER REFERENCES SUBCERT ( SUBCERTID )  , TOSUBCERTID INTEGER REFERENCES SUBCERT ( SUBCERTID )  , CONTENT Text, POSTEDAT Integer, SENTAT Integer, OUTMSGSTATUSID INTEGER REFERENCES OUTMSGSTATUS ( OUTMSGSTATUSID ) );");
            // Holds exactly one row; setSchemaVersion fails unless its update touches one row.
            db.execSQL("create table ARDBINFO(HISTRUCTVER INTEGER );");

            db.execSQL("create table ARSETTINGS ( NAME TEXT    PRIMARY KEY ,VALUE TEXT )");

            db.execSQL("INSERT INTO ARDBINFO VALUES (35)");
            // Seeds status ids 1 to 6; OUTMSG.OUTMSGSTATUSID refers to these rows.
            db.execSQL("INSERT INTO OUTMSGSTATUS VALUES(1,'Queued')");
            db.execSQL("INSERT INTO OUTMSGSTATUS VALUES(2,'Retrying')");
            db.execSQL("INSERT INTO OUTMSGSTATUS VALUES(3,'Failed')");
            db.execSQL("INSERT INTO OUTMSGSTATUS VALUES(4,'Sent')");
            db.execSQL("INSERT INTO OUTMSGSTATUS VALUES(5,'Delivered')");
            db.execSQL("INSERT INTO OUTMSGSTATUS VALUES(6,'Undeliverable')");

            // Seeds category ids 1 to 5; onUpgrade later rewrites the names of some of them from
            // MsgCategory captions.
            db.execSQL("INSERT INTO MSGCAT VALUES (1,'Alert')");
            db.execSQL("INSERT INTO MSGCAT VALUES (2,'Promotion')");
            db.execSQL("INSERT INTO MSGCAT VALUES (3,'Blocked')");
            db.execSQL("INSERT INTO MSGCAT VALUES (4,'Notifications')");
            db.execSQL("INSERT INTO MSGCAT VALUES (5,'Transactions')");

            db.execSQL("INSERT INTO SUBREL VALUES (1,'Me')");
            db.execSQL("INSERT INTO SUBREL VALUES (2,'Senders')");
            db.execSQL("INSERT INTO SUBREL VALUES (3,'Infrastructure')");

            db.execSQL(
                    "CREATE INDEX IF NOT EXISTS IX_SUBONLY_1 ON SUBONLY ( SUBRELID );");
            db.execSQL(
                    "CREATE INDEX IF NOT EXISTS IX_SUBCERT_1 ON SUBCERT ( SUBONLYID );");

            // Indexes the INMSG columns used for unread, date and category lookups.
            db.execSQL("CREATE INDEX IF NOT EXISTS IX_INMSG_1 ON INMSG (ISREAD);");
            db.execSQL("CREATE INDEX IF NOT EXISTS IX_INMSG_2 ON INMSG (RECEIVEDAT);");
            db.execSQL("CREATE INDEX IF NOT EXISTS IX_INMSG_3 ON INMSG (MSGCAT);");

            AppLog.info("aropalog", "database created with all tables");
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw new Error("Error creating database", ex);
        }
    }

    // Hook for additive schema changes; currently does nothing.
    void ensureSchema(final SQLiteDatabase db) {
    }

    /**
     * Matches the row whose MSGCATID equals the category's code string and replaces its NAME with
     * the caption. A code with no matching row updates nothing, and the count of changed rows is
     * ignored.
     */
    private void updateCategory(SQLiteDatabase db, MsgCategory category) {
        ContentValues values = new ContentValues(1);

        String[] whereArgs = {category.getCodeString()};

        values.put("NAME", category.getCaption());
        db.update("MSGCAT", values, "MSGCATID = ?", whereArgs);
    }

    /**
     * Only these four categories are refreshed; other MSGCAT rows keep their seeded names.
     */
    private void updateCategories(SQLiteDatabase db) {
        updateCategory(db, MsgCategory.alert);
        updateCategory(db, MsgCategory.promo);
        updateCategory(db, MsgCategory.block);
        updateCategory(db, MsgCategory.notif);
    }

    /**
     * Runs for any older file version whatever oldVersion is: there are no per-version steps, only
     * the refresh of category names and the rewrite of the stored version to 35.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {
        ensureSchema(db);
        
        updateCategories(db);
        
        setSchemaVersion(db, 35);
    }

    /**
     * An empty override: a downgrade changes nothing in the schema or the data.
     */
    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldv, final int newv) {
    }

    /**
     * Wraps the hex form of the controller's key in x'...', the SQLCipher form for a raw key, so
     * the key bytes are used directly instead of being derived from a passphrase. openWritable and
     * migrateLegacy must both use this same string to open the file.
     */
    private String hexKey() {
        return "x'" 
                + HexCodec.toHex(AppMain.getInstance().getController().getDatabaseKey()) + "'";
    }

    /**
     * Opens the writable database. If the file cannot be read as a database, a migration of the
     * legacy format is attempted and the open is retried.
     * 
     * @return Returns an open writable database
     */
    public SQLiteDatabase openWritable() {
        SQLiteDatabase db = null;
        boolean attemptMigration;
        // Repeats the open once more after each successful migration, and stops on a successful
        // open or on a thrown Error.
        do {
            attemptMigration = false;
            try {
                db = super.getWritableDatabase(hexKey());
            } catch (Throwable e) {
                // Only a failure whose message contains this text leads to migration; any other
                // failure is rethrown wrapped in an Error.
                if (!Strings.nullToEmpty(e.getMessage())
                        .contains("file is not a database")) {
                    throw new Error(e);
                }
                // might be the old-style database - try migration and retry
                attemptMigration = migrateLegacy();
                // A failed migration ends the loop with the original failure, while a successful
                // one retries the open with the same key.
                if (!attemptMigration) {
                    throw new Error(e);
                }
            }
        } while (attemptMigration);
        // ensureSchema runs here after onOpen already ran it, so any change it makes must tolerate
        // a second call.
        if (db != null) {
            ensureSchema(db);
        }
        return db;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        AppLog.d("AlertnaApp", "DB_Helper onConfigure");
        AppLog.d("DB_Helper", "before: PRAGMA journal_mode=WAL;");
        // The pragma runs when its cursor is read, and the cursor is closed after.
        Cursor pragma = db.rawQuery("PRAGMA journal_mode=WAL", new String[] {});
        pragma.moveToFirst();
        pragma.close();
        AppLog.d("DB_Helper", "after: PRAGMA journal_mode=WAL;");
    }

    private void setSchemaVersion(SQLiteDatabase db, int version) {
        ContentValues values = new ContentValues();
        // The version goes in as text; SQLite's INTEGER affinity on the column stores it as a
        // number.
        values.put("HISTRUCTVER", Integer.toString(version));
        // A null where clause updates every row, hence the exactly-one-row check below.
        int changed = db.update("ARDBINFO", values, null, new String[0]);
        if (changed != 1) {
            throw new Error("Update of ARDBINFO affected " + changed
                    + " rows");
        }
    }

    private boolean migrateLegacy() {
        AppLog.d("dbmigrate", "doMigrationOfDB began");
        boolean res = false;
        try {
            File dbPath = context.getDatabasePath("NotifierDB");
            if (dbPath == null) {
                AppLog.d("dbmigrate", "doMigrationOfDB - Could not get database path");
            } else {
                SQLiteDatabase pubDb = null;
                // A one-slot array, so that the anonymous hook can hand its result back to this
                // method.
                final String[] sqlResp = { null };
                SQLiteDatabaseHook dbHook = new SQLiteDatabaseHook() {
                    @Override
                    public void preKey(SQLiteDatabase database) {
                        // do nothing
                    }

                    @Override
                    public void postKey(SQLiteDatabase database) {
                        AppLog.d("dbmigrate", "doMigrationOfDB - pragma command began");
                        Cursor c = database.rawQuery("PRAGMA cipher_migrate", null);
                        AppLog.d("dbmigrate", "doMigrationOfDB - pragma command ended");
                        try {
                            // Only a single-row result is read; otherwise sqlResp stays null and
                            // the method returns false.
                            if (c.getCount() == 1) {
                                c.moveToFirst();
                                String migresp = Strings.nullToEmpty(c
                                        .getString(0));
                                AppLog.d("dbmigrate", "doMigrationOfDB - migresp: " + migresp);
                                sqlResp[0] = migresp;
                            }
                        } finally {
                            c.close();
                        }
                    }
                };
                try {
                    // The database is opened only to trigger the hook and is closed at once;
                    // openWritable then opens it again.
                    pubDb = SQLiteDatabase.openOrCreateDatabase(dbPath.getPath(), hexKey(), null, dbHook);
                } finally {
                    if (pubDb != null) {
                        pubDb.close();
                    }
                }
                res = Strings.nullToEmpty(sqlResp[0])
                        .equals("0");
            }
        } catch (Throwable ee) {
            AppLog.info("dbmigrate", "doMigrationOfDB - Exception while performing migration",
                    ee);
        }
        AppLog.d("dbmigrate", "doMigrationOfDB ended");
        return res;
    }
}
