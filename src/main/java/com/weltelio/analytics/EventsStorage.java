/*
 * Wraps one SQLite table behind synchronized methods, so only one thread uses the helper at a
 * time. Events are added or replaced per session and name. They are read back per session in
 * storage order, keyed by row id, and deleted by those ids. A caller can walk getSids, then
 * getEvents, then removeEvents with the returned keys to drain the store.
 */
package com.weltelio.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Events of every session, kept in SQLite across launches until they are sent. Each row holds the
 * session id, the event name and the event's JSON text.
 */
class EventsStorage extends SQLiteOpenHelper {
    private static final String DB_NAME = "weltelio_events.db";
    /**
     * onUpgrade does nothing, so raising this number keeps the existing table and rows as they
     * are.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "events";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_SID = "sid";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_BODY = "body";

    EventsStorage(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT stops row ids from being reused, so ordering by id follows insertion order
        // even after deletes.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_SID + " TEXT NOT NULL, " + COLUMN_NAME + " TEXT NOT NULL, "
                + COLUMN_BODY + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    synchronized void addEvent(String sid, String name, String body) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SID, sid);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_BODY, body);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Rewrites the session's event of that name in place, keeping its row id, or adds it when the
     * session has none yet.
     */
    synchronized void replaceEvent(String sid, String name, String body) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_BODY, body);
        // Every row with this session and name is rewritten, so if addEvent stored the same name
        // twice, both rows get the new body.
        int updated = getWritableDatabase().update(TABLE, values,
                COLUMN_SID + " = ? AND " + COLUMN_NAME + " = ?", new String[]{sid, name});
        if (updated == 0) {
            // The monitor is reentrant, so calling the synchronized addEvent from here does not
            // block.
            addEvent(sid, name, body);
        }
    }

    /**
     * Row id to event JSON, in the order the events were stored.
     */
    synchronized Map<Long, String> getEvents(String sid) {
        Map<Long, String> events = new LinkedHashMap<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_ID, COLUMN_BODY},
                COLUMN_SID + " = ?", new String[]{sid}, null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                events.put(cursor.getLong(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    synchronized List<String> getSids() {
        List<String> sids = new ArrayList<>();
        // The first argument asks for DISTINCT, so each session id appears once however many
        // events it has; no order is requested.
        Cursor cursor = getReadableDatabase().query(true, TABLE, new String[]{COLUMN_SID},
                null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                sids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return sids;
    }

    synchronized void removeEvents(Collection<Long> ids) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction wraps all the deletes. They are committed together, and if any delete
        // throws, endTransaction without setTransactionSuccessful rolls all of them back.
        db.beginTransaction();
        try {
            for (Long id : ids) {
                // An id with no row deletes nothing and raises no error; an empty collection
                // commits an empty transaction.
                db.delete(TABLE, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
