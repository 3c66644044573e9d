/*
 * Binds the inherited event-based provider to the http_retry table keyed by oid, and builds
 * per-event URIs under its own authority.
 */
package com.pelnenix.bearing.net.httpclient;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

public final class HttpRetryContentProvider extends EventBasedContentProvider {

    public static Uri.Builder getUri(@NonNull String eventOid) {
        return getUri("com.pelnenix.app8kIYDKFLOR.httpretry.provider", eventOid, "httpRetry");
    }

    @Override
    public String getOidColumn() {
        return "oid";
    }

    @Override
    public String getTableName() {
        return "http_retry";
    }

}
