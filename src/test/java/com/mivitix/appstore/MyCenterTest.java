package com.mivitix.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mivitix.appstore.net.ApiClient;
import com.mivitix.appstore.ui.my.MyCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;

@RunWith(StubRunner.class)
public class MyCenterTest {

    @Test
    public void showsDeviceVersionAndExpiryFromDeviceAuth() throws Exception {
        MyCenterActivity a = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        TextView expire = a.findViewById(R.id.tvExpireAt);
        UiWait.until(() -> expire.getText().toString().contains("2026-01-01"));
        assertEquals("设备 ID：" + App.get().getClientDeviceId(), text(a, R.id.tvDeviceId));
        assertEquals("软件版本：1.0.0", text(a, R.id.tvVersion));
        a.findViewById(R.id.btnCardRenew).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.cardCodeInput) != null);
    }

    @Test
    public void expiryIsUnknownWithNoBackEnd() throws Exception {
        String stub = System.getProperty("appstore.base_url");
        Field api = ApiClient.class.getDeclaredField("api");
        api.setAccessible(true);
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        try {
            System.setProperty("appstore.base_url", "http://127.0.0.1:" + closed + "/");
            api.set(null, null);
            ApiClient.init(App.get());
            MyCenterActivity a = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
            UiWait.until(() -> a.getString(R.string.my_center_expire_unknown).equals(text(a, R.id.tvExpireAt)));
        } finally {
            System.setProperty("appstore.base_url", stub);
            api.set(null, null);
        }
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
