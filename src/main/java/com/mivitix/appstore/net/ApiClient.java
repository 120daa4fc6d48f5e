/*
 * Builds one shared OkHttp client and Retrofit ApiService on the first init and hands them out
 * statically. Every request passes through an interceptor that adds an API key header and the
 * device id from App. Retrofit resolves ApiService paths against ApiConfig's base URL, and Gson
 * converts the bodies. api() and httpClient() return null until init has run, which isReady
 * reports. The two URL helpers build download links by hand on the same base.
 */
package com.mivitix.appstore.net;

import android.content.Context;

import com.mivitix.appstore.App;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Retrofit 单例；基地址由 ApiConfig 提供 */
public class ApiClient {

    private static ApiService api;
    private static OkHttpClient httpClient;

    public static void init(Context ctx) {
        // Later calls do nothing, so a base URL that changes after this point does not reach the
        // Retrofit client.
        if (api != null) return;

        httpClient = OkHttpCompat.newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request req = chain.request().newBuilder()
                                .addHeader("X-Api-Key", "YOUR_API_KEY")
                                .addHeader("X-Device-Id", App.get().getClientDeviceId())
                                .build();
                        return chain.proceed(req);
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.getBaseUrl())
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(ApiService.class);
    }

    public static ApiService api() {
        return api;
    }

    public static boolean isReady() {
        return api != null;
    }

    /** OkHttp 客户端（带 API Key） */
    public static OkHttpClient httpClient() {
        return httpClient;
    }

    public static String apkDownloadUrl(int appId) {
        String base = ApiConfig.getBaseUrl();
        return base + "index.php?route=download/apk&id=" + appId;
    }

    public static String appUpdateDownloadUrl() {
        String base = ApiConfig.getBaseUrl();
        return base + "index.php?route=download/update";
    }
}
