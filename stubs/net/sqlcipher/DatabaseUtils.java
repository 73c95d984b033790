/*
 * Stand-in for SQLCipher's net.sqlcipher.DatabaseUtils: its InsertHelper hands on to Android's
 * android.database.DatabaseUtils.InsertHelper over the database that the SQLiteDatabase stand-in
 * wraps. Nothing is encrypted.
 */
package net.sqlcipher;

import android.content.ContentValues;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseUtils {
    public static class InsertHelper {
        final android.database.DatabaseUtils.InsertHelper helper;

        public InsertHelper(SQLiteDatabase db, String tableName) {
            helper = new android.database.DatabaseUtils.InsertHelper(db.getAndroidDatabase(), tableName);
        }

        public long replace(ContentValues values) {
            return helper.replace(values);
        }

        public void close() {
            helper.close();
        }
    }
}
