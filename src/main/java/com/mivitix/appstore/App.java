package com.mivitix.appstore;

import android.app.Application;
import android.content.SharedPreferences;

import com.mivitix.appstore.net.ApiClient;

import java.util.UUID;

/** The Application: holds the install's device id and prepares ApiClient at process start. */
public class App extends Application {

    private static App instance;
    private String clientDeviceId;

    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ApiClient.init(this);
    }

    /** A random id made once per install and kept in preferences; sent as X-Device-Id. */
    public synchronized String getClientDeviceId() {
        if (clientDeviceId == null) {
            SharedPreferences prefs = getSharedPreferences("device", MODE_PRIVATE);
            clientDeviceId = prefs.getString("client_device_id", null);
            if (clientDeviceId == null) {
                clientDeviceId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("client_device_id", clientDeviceId).apply();
            }
        }
        return clientDeviceId;
    }
}
