package com.mivitix.appstore.net;

import okhttp3.OkHttpClient;

/** Hands out OkHttp builders; each caller sets its own timeouts and interceptors. */
public final class OkHttpCompat {

    private OkHttpCompat() {}

    public static OkHttpClient.Builder newBuilder() {
        return new OkHttpClient.Builder();
    }
}
