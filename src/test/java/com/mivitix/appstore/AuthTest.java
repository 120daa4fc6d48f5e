/*
 * Opens AuthActivity under StubRunner, where the device is refused, and checks the refusal screen:
 * blocked status, expired hint, renew button and the device id label. It then presses retry and
 * checks that the check runs again and ends refused once more, without leaving the screen.
 */
package com.mivitix.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.mivitix.appstore.ui.auth.AuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(StubRunner.class)
public class AuthTest {

    @Test
    public void showsRefusalAndRetryAsksAgain() throws Exception {
        AuthActivity a = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The check finishes asynchronously; the retry button appearing marks its end.
        UiWait.until(() -> a.findViewById(R.id.btnRetry).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.auth_status_blocked), MyCenterTest.text(a, R.id.tvAuthStatus));
        assertEquals(a.getString(R.string.auth_expired_hint), MyCenterTest.text(a, R.id.tvAuthHint));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnCardRenew).getVisibility());
        // The expected label is built from App's stored id, so it holds for whatever random id
        // this run generated.
        assertEquals("设备 ID：" + App.get().getClientDeviceId(), MyCenterTest.text(a, R.id.tvDeviceId));

        a.findViewById(R.id.btnRetry).performClick();
        // Checked at once after the click, before waiting: the status switches to checking and
        // retry hides synchronously.
        assertEquals(a.getString(R.string.auth_checking), MyCenterTest.text(a, R.id.tvAuthStatus));
        assertEquals(View.GONE, a.findViewById(R.id.btnRetry).getVisibility());
        UiWait.until(() -> a.findViewById(R.id.btnRetry).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.auth_status_blocked), MyCenterTest.text(a, R.id.tvAuthStatus));
        // Neither refusal may start another activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
