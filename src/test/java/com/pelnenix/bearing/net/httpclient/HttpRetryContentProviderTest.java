/*
 * Robolectric test showing that HttpRetryContentProvider keeps two events' rows apart, even when
 * they share a url. Rows go in under event1 and event2. Every query, update and delete made
 * through one event's URI must see and change only that event's rows.
 */
package com.pelnenix.bearing.net.httpclient;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRetryContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues retry(String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        return values;
    }

    /**
     * Returns the url of every row under the URI, sorted and joined by spaces, for example "/a
     * /b".
     */
    private String urls(Uri uri) {
        StringBuilder urls = new StringBuilder();
        try (Cursor cursor = resolver.query(uri, new String[]{"url"}, null, null, "url")) {
            while (cursor.moveToNext()) {
                urls.append(cursor.getString(0)).append(' ');
            }
        }
        return urls.toString().trim();
    }

    @Test
    public void keepsEachEventsRowsApart() {
        Uri first = HttpRetryContentProvider.getUri("event1").build();
        Uri second = HttpRetryContentProvider.getUri("event2").build();
        assertEquals("content://com.pelnenix.app8kIYDKFLOR.httpretry.provider/event1/httpRetry/1",
                resolver.insert(first, retry("/a")).toString());
        resolver.insert(first, retry("/b"));
        resolver.insert(second, retry("/a"));

        assertEquals("/a /b", urls(first));
        assertEquals("/a", urls(second));

        // Both events have a /a row, but only event2's is changed.
        assertEquals(1, resolver.update(second, retry("/c"), "url = ?", new String[]{"/a"}));
        assertEquals(1, resolver.delete(first, "url = ?", new String[]{"/b"}));
        assertEquals("/a", urls(first));
        assertEquals("/c", urls(second));

        // A null selection still deletes only event2's row, because the provider always adds the
        // oid match.
        assertEquals(1, resolver.delete(second, null, null));
        assertEquals("/a", urls(first));
    }

}
