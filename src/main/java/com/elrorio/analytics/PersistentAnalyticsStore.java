package com.elrorio.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Analytics store on SQLite: one row per hit, its parameters kept as JSON object text, so hits
 * survive until SendAnalyticsDataTask has delivered them.
 */
public class PersistentAnalyticsStore implements AnalyticsStore {

    private static final String DATABASE_NAME = "analytics.db";
    /**
     * Raising this calls onUpgrade, which leaves the existing table as it is.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_HITS = "hits";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_PARAMS = "params";

    private static PersistentAnalyticsStore instance = null;

    private final SQLiteOpenHelper helper;

    private PersistentAnalyticsStore(Context context) {
        // The application context keeps the process-wide store from holding on to an activity.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT never reuses an id, so ids only grow and id order stays insertion
                // order after deletions.
                db.execSQL("CREATE TABLE " + TABLE_HITS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_PARAMS + " TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only one version of the table exists.
            }
        };
    }

    /** Returns the one store of this process, opening it on the application context at first use. */
    public static synchronized PersistentAnalyticsStore get(Context context) {
        if (instance == null) {
            instance = new PersistentAnalyticsStore(context);
        }
        return instance;
    }

    /** Appends a hit; its parameters are stored as JSON object text. */
    @Override
    public void putHit(Map<String, String> params) {
        ContentValues values = new ContentValues();
        // The map {a=1} becomes {"a":"1"}; null values become JSON null.
        values.put(COLUMN_PARAMS, JSONObject.toJSONString(params));
        // Opens or creates the database on the calling thread the first time.
        helper.getWritableDatabase().insert(TABLE_HITS, null, values);
    }

    /** Returns the stored hits, id to parameters, oldest (lowest id) first. */
    public SortedMap<Long, Map<String, String>> getHits() {
        SortedMap<Long, Map<String, String>> hits = new TreeMap<Long, Map<String, String>>();
        JSONParser parser = new JSONParser();
        // Sorted by id in SQL; the TreeMap keeps that order as well.
        Cursor cursor = helper.getReadableDatabase().query(TABLE_HITS, new String[] { COLUMN_ID, COLUMN_PARAMS },
                null, null, null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                JSONObject json = (JSONObject) parser.parse(cursor.getString(1));
                Map<String, String> params = new HashMap<String, String>();
                for (Object key : json.keySet()) {
                    Object value = json.get(key);
                    // JSON null comes back as null, anything else as its toString text.
                    params.put(key.toString(), value == null ? null : value.toString());
                }
                hits.put(cursor.getLong(0), params);
            }
        } catch (ParseException e) {
            // A single bad row fails the whole read, and no hits are returned.
            throw new IllegalStateException("Stored hit is not a JSON object", e);
        } finally {
            // The cursor is closed even when parsing fails.
            cursor.close();
        }
        return hits;
    }

    /** Deletes the hit with the given id. */
    public void deleteHit(long id) {
        // An unknown id deletes nothing.
        helper.getWritableDatabase().delete(TABLE_HITS, COLUMN_ID + " = ?", new String[] { Long.toString(id) });
    }
}
