package com.mivitix.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.mivitix.appstore.ui.my.MyCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(StubRunner.class)
public class MyCenterTest {

    @Test
    public void showsDeviceVersionAndExpiryFromDeviceAuth() throws Exception {
        ActivityController<MyCenterActivity> c = Robolectric.buildActivity(MyCenterActivity.class).setup();
        MyCenterActivity a = c.get();
        TextView expire = a.findViewById(R.id.tvExpireAt);
        UiWait.until(() -> expire.getText().toString().contains("2026-01-01"));
        assertEquals("设备 ID：" + App.get().getClientDeviceId(), text(a, R.id.tvDeviceId));
        assertEquals("软件版本：1.0.0", text(a, R.id.tvVersion));
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
