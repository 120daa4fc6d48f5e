/*
 * Builds a Retrofit client for the web control API and caches one instance of it. The base URL
 * comes from the appstore.webcontrol_url system property when set, otherwise from the Base64
 * string resource apibase_url. getInstance returns null when no URL resolves and builds a new
 * instance whenever the resolved URL changes. An interceptor adds device_id, app_name and
 * app_domain query parameters to every request made through getService.
 */
package com.mivitix.appstore.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.mivitix.appstore.App;
import com.mivitix.appstore.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 服务器 Web 控制 API 客户端。
 */
public final class WebControlClient {

    /**
     * Read and replaced only while holding the class lock in getInstance.
     */
    private static WebControlClient instance;

    private final WebControlService service;
    private final String baseUrl;

    /** Base64 编码的 apibase_url 是否有效 */
    public static boolean isConfigured(Context context) {
        // Resolves the URL again on each call; nothing is cached here.
        return !TextUtils.isEmpty(resolveBaseUrl(context));
    }

    /**
     * Returns either an empty string, meaning not configured, or a URL ending in '/', with a slash
     * appended when one is missing. The resource counts as unset when it is empty or "none", fails
     * to decode, or decodes to blank text.
     */
    public static String resolveBaseUrl(Context context) {
        // Setting appstore.webcontrol_url (a plain URL) points the check at another server.
        String override = System.getProperty("appstore.webcontrol_url");
        if (override != null && !override.trim().isEmpty()) {
            override = override.trim();
            return override.endsWith("/") ? override : override + "/";
        }
        String encoded = context.getString(R.string.apibase_url);
        if (encoded == null) {
            return "";
        }
        encoded = encoded.trim();
        if (encoded.isEmpty() || "none".equalsIgnoreCase(encoded)) {
            return "";
        }
        try {
            // An invalid Base64 string makes decode throw IllegalArgumentException, which is
            // turned into an empty string.
            String url = new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8").trim();
            if (url.isEmpty()) {
                return "";
            }
            return url.endsWith("/") ? url : url + "/";
        } catch (IllegalArgumentException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Returns null when no URL is configured. A change in the resolved URL, for example through
     * the system property, replaces the cached instance on the next call.
     */
    public static WebControlClient getInstance(Context context) {
        synchronized (WebControlClient.class) {
            if (!isConfigured(context)) {
                return null;
            }
            String baseUrl = resolveBaseUrl(context);
            if (instance == null || !instance.baseUrl.equals(baseUrl)) {
                instance = new WebControlClient(baseUrl, context.getApplicationContext());
            }
            return instance;
        }
    }

    private WebControlClient(String baseUrl, final Context context) {
        // The trailing slash is kept because Retrofit requires a base URL that ends in '/'.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        // These values are captured once here; later changes reach requests only after the
        // instance is rebuilt.
        final String deviceId = App.get().getClientDeviceId();
        final String appName = context.getString(R.string.app_name).trim();
        final String appDomain = ApiConfig.getBaseUrl();

        OkHttpClient client = OkHttpCompat.newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();
                        // The three parameters are added to the request's existing query
                        // parameters, which are kept.
                        HttpUrl url = original.url().newBuilder()
                                .addQueryParameter("device_id", deviceId)
                                .addQueryParameter("app_name", appName)
                                .addQueryParameter("app_domain", appDomain)
                                .build();
                        return chain.proceed(original.newBuilder().url(url).build());
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(WebControlService.class);
    }

    public WebControlService getService() {
        return service;
    }
}
