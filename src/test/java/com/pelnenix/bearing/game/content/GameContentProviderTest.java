/*
 * Robolectric tests that use GameContentProvider through the application's ContentResolver. The
 * first test covers insert, query, update, delete, bulk insert and type lookup. The second checks
 * that a failing delete or bulk insert keeps the existing rows and that an unknown table is
 * refused. Counts such as 2 after two inserts rely on each test starting with empty tables.
 */
package com.pelnenix.bearing.game.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues row(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    /**
     * Counts the rows that match the selection; try-with-resources closes the cursor.
     */
    private int count(Uri uri, String selection) {
        try (Cursor cursor = resolver.query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void insertsQueriesUpdatesAndDeletesRows() {
        Uri player = GameContentProvider.getUri("player");
        Uri first = resolver.insert(player, row("name", "Ann"));
        resolver.insert(player, row("name", "Bob"));
        // The first insert into an empty table gets _id 1, which is appended to the table URI.
        assertEquals("content://com.pelnenix.app8kIYDKFLOR.game.provider/game/player/1", first.toString());

        // Sorting by name puts Ann first.
        try (Cursor cursor = resolver.query(player, new String[]{"name"}, null, null, "name")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Ann", cursor.getString(0));
        }

        // A null selection on the update URI changes both player rows to Cy.
        assertEquals(2, resolver.update(GameContentProvider.getUpdateUri("player"), row("name", "Cy"), null, null));
        assertEquals(2, count(player, "name = 'Cy'"));

        // Only the row with _id 1 goes, so one row is left.
        assertEquals(1, resolver.delete(player, "_id = ?", new String[]{"1"}));
        assertEquals(1, count(player, null));

        Uri achievements = GameContentProvider.getUri("achievements");
        assertEquals(2, resolver.bulkInsert(achievements, new ContentValues[]{row("name", "One"), row("name", "Two")}));
        assertEquals(2, count(achievements, null));

        // Only the update URIs for player and player_progress have a type; the plain table URI has
        // none.
        assertEquals("playerUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player")));
        assertEquals("playerProgressUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player_progress")));
        assertNull(resolver.getType(player));
    }

    @Test
    public void failedWritesChangeNothing() {
        Uri categories = GameContentProvider.getUri("categories");
        resolver.insert(categories, row("name", "Kept"));

        // A selection naming a missing column must return 0 rather than throw.
        assertEquals(0, resolver.delete(categories, "no_such_column = 1", null));
        assertThrows(SQLiteException.class, () -> resolver.bulkInsert(categories,
                new ContentValues[]{row("name", "Lost"), row("no_such_column", "x")}));
        // One row left means "Lost" was not kept either: when the second row fails, the whole
        // batch is rolled back.
        assertEquals(1, count(categories, null));

        Uri unknown = Uri.parse("content://com.pelnenix.app8kIYDKFLOR.game.provider/game/unknown/");
        // unknown is not one of the provider's tables.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
    }

}
