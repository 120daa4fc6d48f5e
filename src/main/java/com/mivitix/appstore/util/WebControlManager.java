/*
 * Asks a remote control endpoint, given a device MAC, whether use is allowed, and reports the
 * answer through a Listener. check runs the Retrofit call asynchronously; isAllowed and
 * resolveBlockMessage then read the returned WebControlResult.
 */
package com.mivitix.appstore.util;

import android.content.Context;
import android.text.TextUtils;

import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.WebControlResult;
import com.mivitix.appstore.net.WebControlClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 网络管控：调用中控接口检查。
 */
public final class WebControlManager {

    private WebControlManager() {
    }

    public interface Listener {
        void onResult(WebControlResult result);
        void onError(Throwable t);
    }

    /**
     * When no client is configured, onError fires synchronously on the caller's thread. Otherwise
     * exactly one callback arrives later through enqueue.
     */
    public static void check(Context context, String mac, final Listener listener) {
        WebControlClient client = WebControlClient.getInstance(context);
        if (client == null) {
            listener.onError(new IllegalStateException("web control not configured"));
            return;
        }
        client.getService().check(mac).enqueue(new Callback<ApiResponse<WebControlResult>>() {
            @Override
            public void onResponse(Call<ApiResponse<WebControlResult>> call,
                                   Response<ApiResponse<WebControlResult>> response) {
                // Success needs an HTTP 2xx status, a body, a body code of 200 and non-null data.
                // For example, HTTP 200 carrying code 500 becomes a bad-response error.
                if (response.isSuccessful()
                        && response.body() != null
                        && response.body().code == 200
                        && response.body().data != null) {
                    listener.onResult(response.body().data);
                } else {
                    listener.onError(new IllegalStateException("web control bad response"));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<WebControlResult>> call, Throwable t) {
                listener.onError(t);
            }
        });
    }

    public static boolean isAllowed(WebControlResult result) {
        // A null result counts as blocked.
        return result != null && result.allowed;
    }

    /** 禁止时应展示的提示（服务端 message 优先，否则 null 由调用方用默认文案）。 */
    public static String resolveBlockMessage(WebControlResult result) {
        // A whitespace-only message passes isEmpty and is returned as an empty string, not null.
        if (result != null && !TextUtils.isEmpty(result.message)) {
            return result.message.trim();
        }
        return null;
    }
}
