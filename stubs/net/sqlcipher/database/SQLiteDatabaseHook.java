/*
 * Stand-in for SQLCipher's hook around keying a database: preKey runs before the key would be applied,
 * postKey after.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
