package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's SMS inbox (authority "sms", content://sms/inbox), written from the calls
 * SmsReader makes: a query of ADDRESS, BODY, DATE_SENT and DATE with "DATE > ?" or "DATE < ?" and
 * "DATE DESC". The messages are the ones a run or test inserts (address, body, date, date_sent in
 * ms), kept in an in-memory table. The app's manifest does not declare it: a run registers it,
 * e.g. Robolectric.setupContentProvider(SmsProvider.class, "sms").
 */
public class SmsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT,"
                + " date INTEGER, date_sent INTEGER, read INTEGER DEFAULT 0, type INTEGER DEFAULT 1)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Across processes the caller gets a cursor that finds columns whatever their case, as
        // SmsReader reads them ("ADDRESS" ...); in-process SQLiteCursor would not.
        return new CursorWrapper(db.query("inbox", projection, selection, selectionArgs, null, null, sortOrder)) {
            @Override
            public int getColumnIndex(String name) {
                String[] names = getColumnNames();
                for (int i = 0; i < names.length; i++) {
                    if (names[i].equalsIgnoreCase(name)) return i;
                }
                return -1;
            }
        };
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("inbox", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("inbox", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("inbox", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android-dir/mms-sms";
    }
}
