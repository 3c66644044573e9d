/*
 * Exposes the game tables through one content authority. A static UriMatcher maps each URI to a
 * numeric code, and getTableName turns that code into a table name. query, insert, update, delete
 * and bulkInsert then run against that table on the helper's writable database. Collection paths
 * (1xx), numeric item paths (2xx) and the two update paths (3xx) all resolve to the same table, so
 * the item id never narrows the rows; filtering comes only from the caller's selection. Successful
 * writes call notifyChange on the caller's URI, which reaches cursors that query registered for
 * that URI.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ConcurrentModificationException;

public class GameContentProvider extends ContentProvider {

    private static final String TAG = GameContentProvider.class.getSimpleName();
    private static final String AUTHORITY = "com.pelnenix.app8kIYDKFLOR.game.provider";
    /**
     * Assigned in onCreate and held statically, so every instance of this provider in the process
     * uses the last helper created.
     */
    private static GameDatabaseHelper database;
    private static final UriMatcher uriMatcher;

    static {
        // NO_MATCH is the code returned for the root and for any unregistered path, and
        // getTableName rejects that code.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(AUTHORITY, getBasePath("achievements"), 100);
        // '#' matches one numeric segment, so game/achievements/5 gives 200 while
        // game/achievements gives 100. The trailing slash from getBasePath is dropped when the
        // path is split into segments.
        uriMatcher.addURI(AUTHORITY, getItemBasePath("achievements"), 200);

        uriMatcher.addURI(AUTHORITY, getBasePath("categories"), 101);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("categories"), 201);

        uriMatcher.addURI(AUTHORITY, getBasePath("game_info"), 102);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("game_info"), 202);

        uriMatcher.addURI(AUTHORITY, getBasePath("rule_actions"), 103);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("rule_actions"), 203);

        uriMatcher.addURI(AUTHORITY, getBasePath("player_progress"), 104);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("player_progress"), 204);
        // separate update uri, reported with its own type by getType
        uriMatcher.addURI(AUTHORITY, getUpdateBasePath("player_progress"), 304);

        uriMatcher.addURI(AUTHORITY, getBasePath("player"), 105);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("player"), 205);
        // separate update uri, reported with its own type by getType
        uriMatcher.addURI(AUTHORITY, getUpdateBasePath("player"), 305);

        uriMatcher.addURI(AUTHORITY, getBasePath("player_actions"), 106);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("player_actions"), 206);
    }

    private static String getBasePath(String name) {
        return "game/" + name + "/";
    }

    private static String getItemBasePath(String name) {
        return getBasePath(name) + "#";
    }

    private static String getUpdateBasePath(String name) {
        return "game/update/" + name + "/";
    }

    public static Uri getUri(String tableName) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + getBasePath(tableName));
    }

    /**
     * Yields a 3xx URI only for player and player_progress. It maps to the same table as getUri,
     * but writes through it notify observers on the update path, which is not a descendant of the
     * collection URI.
     */
    public static Uri getUpdateUri(String tableName) {
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + getUpdateBasePath(tableName));
    }

    @Override
    public boolean onCreate() {
        database = new GameDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String tableName = getTableName(uri);

        SQLiteDatabaseHolder queryDb = database.getWritableDatabase();
        Cursor cursor;
        // The Object cast allows the instanceof test whatever SQLiteDatabaseHolder is declared as.
        // A real SQLiteDatabase goes through the instrumentation wrapper, and anything else goes
        // through the holder's own method with the same arguments. Every data method below uses
        // the same split.
        if ((Object) queryDb instanceof SQLiteDatabase) {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) queryDb, tableName, projection, selection, selectionArgs,
                    null, null, sortOrder);
        } else {
            cursor = queryDb.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        }

        // Ties the cursor to the request URI, so a later notifyChange on that URI marks it for
        // reload. This is skipped when the provider has no context yet.
        if (cursor != null) {
            ContentResolver contentResolver = getContentResolver();
            if (contentResolver != null) {
                cursor.setNotificationUri(contentResolver, uri);
            }
        }

        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Only the two update URIs report a type; every other URI, including unknown ones, gets
        // null.
        switch (uriMatcher.match(uri)) {
            case 304:
                return "playerProgressUpdateType";
            case 305:
                return "playerUpdateType";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        String tableName = getTableName(uri);

        SQLiteDatabaseHolder writeDb = database.getWritableDatabase();
        long id;
        if ((Object) writeDb instanceof SQLiteDatabase) {
            id = SQLiteInstrumentation.insert((SQLiteDatabase) (Object) writeDb, tableName, null, values);
        } else {
            id = writeDb.insert(tableName, null, values);
        }

        // SQLite insert returns -1 on failure, in which case Uri.EMPTY is returned and nothing is
        // notified. The result is built from the table's collection URI, not the caller's, so
        // inserting id 7 through game/update/player/ still returns the player collection URI with
        // 7 appended.
        Uri result = Uri.EMPTY;
        if (id >= 0) {
            result = ContentUris.withAppendedId(getUri(tableName), id);
            notifyChange(uri);
        }

        return result;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);

        SQLiteDatabaseHolder deleteDb = database.getWritableDatabase();

        // Any exception from the delete is logged and swallowed, leaving rowsAffected at 0, so the
        // caller sees 0 and no notification is sent. update has no such guard and lets errors
        // propagate.
        int rowsAffected = 0;
        try {
            if ((Object) deleteDb instanceof SQLiteDatabase) {
                rowsAffected = SQLiteInstrumentation.delete((SQLiteDatabase) (Object) deleteDb, tableName, selection, selectionArgs);
            } else {
                rowsAffected = deleteDb.delete(tableName, selection, selectionArgs);
            }
        } catch (Exception e) {
            CCLogger.error(TAG, e.getMessage());
        }

        if (rowsAffected > 0) {
            notifyChange(uri);
        }

        return rowsAffected;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);

        SQLiteDatabaseHolder updateDb = database.getWritableDatabase();

        int rowsAffected;
        if ((Object) updateDb instanceof SQLiteDatabase) {
            rowsAffected = SQLiteInstrumentation.update((SQLiteDatabase) (Object) updateDb, tableName, values, selection, selectionArgs);
        } else {
            rowsAffected = updateDb.update(tableName, values, selection, selectionArgs);
        }

        if (rowsAffected > 0) {
            notifyChange(uri);
        }

        return rowsAffected;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder db = database.getWritableDatabase();

        int rowsAffected = 0;
        long id;
        // All rows go in one transaction. insertOrThrow throws on a failed row, so
        // setTransactionSuccessful is skipped and endTransaction in the finally block rolls back
        // the whole batch before the exception reaches the caller.
        db.beginTransaction();

        try {
            for (ContentValues cv : values) {
                if ((Object) db instanceof SQLiteDatabase) {
                    id = SQLiteInstrumentation.insertOrThrow((SQLiteDatabase) (Object) db, tableName, null, cv);
                } else {
                    id = db.insertOrThrow(tableName, null, cv);
                }
                if (id < 0) {
                    break;
                }
                rowsAffected++;
            }
            // This holds whenever the loop finishes. The batch is therefore committed and
            // observers notified even for an empty array, which returns 0.
            if(rowsAffected >= 0) {
                db.setTransactionSuccessful();
                notifyChange(uri);
            }
        } finally {
            db.endTransaction();
        }

        return rowsAffected;
    }

    /**
     * Every data method calls this first, so an unregistered URI throws IllegalArgumentException
     * before any database work.
     */
    private String getTableName(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 100:
            case 200:
                return "achievements";
            case 101:
            case 201:
                return "categories";
            case 102:
            case 202:
                return "game_info";
            case 103:
            case 203:
                return "rule_actions";
            case 104:
            case 204:
            case 304:
                return "player_progress";
            case 105:
            case 205:
            case 305:
                return "player";
            case 106:
            case 206:
                return "player_actions";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Nullable
    private ContentResolver getContentResolver() {
        // Null before the provider is attached to a context, in which case callers skip cursor
        // registration and notification.
        Context context = getContext();
        if (context == null){
            return null;
        }
        return getContext().getContentResolver();
    }

    private void notifyChange(@NonNull Uri uri){
        ContentResolver contentResolver = getContentResolver();
        if (contentResolver == null){
            return;
        }
        // A ConcurrentModificationException raised while notifying observers is dropped, so a
        // write that already succeeded still returns its result normally.
        try {
            contentResolver.notifyChange(uri, null);
        } catch (ConcurrentModificationException e){
            /* ignore */
        }
    }

}
