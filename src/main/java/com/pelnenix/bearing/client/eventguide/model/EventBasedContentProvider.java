/*
 * Base for content providers that keep many events' rows in one SQLite table but show each caller
 * only one event's rows. The event oid is always the first path segment of the URI. Insert writes
 * that oid into the oid column. Query, update and delete add an oid match to the caller's
 * selection and pass the oid as the last argument. Each write that changes rows notifies observers
 * of the same URI, which query cursors watch.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * Serves the rows of one table that belong to one event. The URI is
 * content://authority/eventOid/path, and the event oid is kept in the subclass's oid column.
 */
public abstract class EventBasedContentProvider extends ContentProvider {

    /**
     * Set in onCreate, which the framework calls before any query or write reaches this provider.
     */
    private SQLiteOpenHelper openHelper;

    protected static Uri.Builder getUri(@NonNull String authority, @NonNull String eventOid, @NonNull String path) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(eventOid).appendPath(path);
    }

    public abstract String getOidColumn();

    public abstract String getTableName();

    @Override
    public boolean onCreate() {
        // Only the http_retry table is created. The file and table are made on the first
        // getReadableDatabase or getWritableDatabase call, not here.
        openHelper = new SQLiteOpenHelper(getContext(), "event_content.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE http_retry"
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT NOT NULL, url TEXT, body TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = openHelper.getReadableDatabase().query(getTableName(), projection,
                getEventSelection(selection), getEventSelectionArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Copies the caller's values before adding the oid, so their object is left unchanged; an
        // oid the caller supplied is replaced by the one from the URI.
        ContentValues row = new ContentValues(values);
        row.put(getOidColumn(), getEventOid(uri));
        long id = openHelper.getWritableDatabase().insert(getTableName(), null, row);
        // SQLiteDatabase.insert returns -1 on failure, so no row URI is built and no one is
        // notified.
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int rows = openHelper.getWritableDatabase().delete(getTableName(),
                getEventSelection(selection), getEventSelectionArgs(uri, selectionArgs));
        if (rows > 0) {
            notifyChange(uri);
        }
        return rows;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = openHelper.getWritableDatabase().update(getTableName(), values,
                getEventSelection(selection), getEventSelectionArgs(uri, selectionArgs));
        if (rows > 0) {
            notifyChange(uri);
        }
        return rows;
    }

    private String getEventOid(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** The caller's selection, narrowed to the event's rows. */
    private String getEventSelection(String selection) {
        String eventSelection = getOidColumn() + " = ?";
        // Example: selection "url = ?" with oid column "oid" becomes "(url = ?) AND oid = ?". The
        // parentheses keep an OR in the caller's text from loosening the oid match.
        return TextUtils.isEmpty(selection) ? eventSelection : "(" + selection + ") AND " + eventSelection;
    }

    /** The caller's arguments, then the event oid for the last placeholder. */
    private String[] getEventSelectionArgs(Uri uri, String[] selectionArgs) {
        // Example: args {"/a"} on a URI for event2 become {"/a", "event2"}, which matches the
        // placeholder order getEventSelection produces.
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, count);
        }
        args[count] = getEventOid(uri);
        return args;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

}
