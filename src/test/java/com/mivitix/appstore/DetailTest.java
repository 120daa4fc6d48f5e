/*
 * Drives the app detail screen through Robolectric. Each test opens AppDetailActivity with an
 * app_id extra, waits for the fetched name to appear, and then checks buttons, toasts and started
 * intents. The first test walks the whole lifecycle: download, handing the APK to the system
 * installer, open, and an uninstall that the test completes by replaying a success status to the
 * uninstall receiver. The other two tests cover a 404 for an unknown id, and a locked app that
 * becomes installable once its share code is verified through ApiClient.
 */
package com.mivitix.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.mivitix.appstore.net.ApiClient;
import com.mivitix.appstore.ui.detail.AppDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(StubRunner.class)
public class DetailTest {

    /**
     * Builds the activity with the app_id extra and runs it through setup (create, start, resume),
     * so its views exist on return while the data load is still running; callers wait on the UI
     * before asserting.
     */
    static ActivityController<AppDetailActivity> controller(int id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("app_id", id);
        return Robolectric.buildActivity(AppDetailActivity.class, i).setup();
    }

    /**
     * Same as controller, for tests that never pause or resume the activity.
     */
    static AppDetailActivity detail(int id) {
        return controller(id).get();
    }

    @Test
    public void downloadInstallOpenAndUninstall() throws Exception {
        // Cleared first because the download hands the APK on through a FileProvider, whose roots
        // cached by an earlier test would point at a data folder that no longer exists.
        Installed.clearFileProviderCache();
        ActivityController<AppDetailActivity> c = controller(4);
        AppDetailActivity a = c.get();
        // The name arrives asynchronously, and every assertion below depends on the loaded data,
        // so the test waits for it first.
        UiWait.until(() -> "贪吃蛇大作战".equals(MyCenterTest.text(a, R.id.nameTextView)));
        // The pattern accepts any size with one decimal, such as 12.3 KB, because the exact size
        // isn't pinned. The failure message shows the actual text.
        assertTrue(MyCenterTest.text(a, R.id.infoTextView), MyCenterTest.text(a, R.id.infoTextView).matches("大小：\\d+\\.\\d KB 版本：1\\.0\\.0"));
        assertEquals("经典休闲游戏", MyCenterTest.text(a, R.id.detailTextView));
        RecyclerView shots = a.findViewById(R.id.picListView);
        assertEquals(2, shots.getAdapter().getItemCount());
        Button install = a.findViewById(R.id.installButton);
        assertEquals("下载", install.getText().toString());

        // The label switches to the progress text right after the click, but a PackageInstaller
        // session appears only later, so the test waits for one.
        install.performClick();
        assertTrue(install.getText().toString().startsWith("下载中"));
        PackageInstaller pi = a.getPackageManager().getPackageInstaller();
        UiWait.until(() -> !pi.getAllSessions().isEmpty());
        // Robolectric's installer ends the session with no status, which the app takes as a
        // failure and hands the APK to the system installer screen instead
        Intent view = Installed.nextStarted(a, Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(a.getString(R.string.install_open_system_ui), ShadowToast.getTextOfLatestToast());

        // Registering the package and then pausing and resuming the activity makes it show open
        // and uninstall in place of the install button.
        Installed.app("com.example.snake", "贪吃蛇大作战", "1.0.0");
        c.pause().resume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.openButton).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.uninstallButton).getVisibility());
        assertEquals(View.GONE, install.getVisibility());

        a.findViewById(R.id.openButton).performClick();
        assertEquals("com.example.snake", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());

        a.findViewById(R.id.uninstallButton).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要卸载“贪吃蛇大作战”吗？", ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work started by the confirm click before the toast is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.uninstall_in_progress), ShadowToast.getTextOfLatestToast());
        // The package is deleted from the shadow package manager by hand, and then the receiver
        // gets the success status that the system would send.
        shadowOf(a.getPackageManager()).deletePackage("com.example.snake");
        Intent result = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
        shadowOf(pi).getLastUninstalledStatusReceiver("com.example.snake").sendIntent(a, 0, result, null, null);
        // The status is handled on the main thread, so the test waits for the install button to
        // come back before reading the toast.
        UiWait.until(() -> install.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.uninstall_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.openButton).getVisibility());
    }

    @Test
    public void missingAppShowsTheError() throws Exception {
        // The load for id 999 fails with HTTP 404, and the toast appends that status on a new line
        // after load_failed.
        AppDetailActivity a = detail(999);
        UiWait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.load_failed) + "\nHTTP 404", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockedAppNeedsTheShareCode() throws Exception {
        // App 10 is locked, so its button shows need_unlock and stays disabled until a share code
        // has been verified.
        AppDetailActivity a = detail(10);
        Button install = a.findViewById(R.id.installButton);
        UiWait.until(() -> "私享片库".equals(MyCenterTest.text(a, R.id.nameTextView)));
        assertEquals(a.getString(R.string.need_unlock), install.getText().toString());
        assertFalse(install.isEnabled());

        // Verifies code 246810 directly through the API; a body code of 0 means the code was
        // accepted. A new activity is then built so that the detail loads again after the unlock.
        assertEquals(0, ApiClient.api().verifyShare("share/verify", Collections.singletonMap("code", "246810"))
                .execute().body().code);
        AppDetailActivity again = detail(10);
        Button install2 = again.findViewById(R.id.installButton);
        UiWait.until(() -> "私享片库".equals(MyCenterTest.text(again, R.id.nameTextView)));
        assertEquals("下载", install2.getText().toString());
        assertTrue(install2.isEnabled());
    }
}
