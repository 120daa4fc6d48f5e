package com.mivitix.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInstaller;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitix.appstore.ui.home.HomeActivity;
import com.mivitix.appstore.ui.my.MyCenterActivity;
import com.mivitix.appstore.ui.share.ShareAppsActivity;
import com.mivitix.appstore.util.AppUpdateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(StubRunner.class)
public class UpdateAndShareTest {

    @Test
    public void selfUpdateDownloadsAndHandsOverTheNewVersion() throws Exception {
        // the check HomeActivity runs at launch, on a screen that the licence poll doesn't close
        MyCenterActivity host = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        AppUpdateHelper.checkOnLaunch(host);
        UiWait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("当前版本 1.0.0，最新版本 1.2.0", ((TextView) d.findViewById(R.id.tvUpdateVersion)).getText().toString());
        assertEquals("新增推送功能，修复已知问题", ((TextView) d.findViewById(R.id.tvUpdateContent)).getText().toString());

        d.findViewById(R.id.btnUpdateNow).performClick();
        PackageInstaller pi = host.getPackageManager().getPackageInstaller();
        UiWait.until(() -> !pi.getAllSessions().isEmpty());
        assertEquals(host.getString(R.string.installing), ((TextView) d.findViewById(R.id.tvUpdateProgress)).getText().toString());
        byte[] apk = Files.readAllBytes(new File(host.getCacheDir(), "apk/store_update.apk").toPath());
        assertEquals("PK", new String(apk, 0, 2));

        AppUpdateHelper.checkOnLaunch(host);
        UiWait.until(() -> ShadowDialog.getLatestDialog() != d);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUpdateLater).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sharingAnInstalledAppGivesACodeThatUnlocksItElsewhere() throws Exception {
        Installed.app("com.example.mytool", "我的工具", "3.1");
        ShareAppsActivity a = Robolectric.buildActivity(ShareAppsActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.listView);
        UiWait.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("我的工具"), HomeTest.names(list, R.id.appName));
        HomeTest.click(list, 0, R.id.installedAppCard);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定分享“我的工具”吗？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UiWait.until(() -> ShadowDialog.getLatestDialog() != ask
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        Dialog progress = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.progressText) != null) progress = d;
        }
        assertEquals("正在上传 100%", ((TextView) progress.findViewById(R.id.progressText)).getText().toString());
        assertFalse(progress.isShowing());
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.matches("分享成功，分享码：\\d{6}"));
        String code = message.substring(message.length() - 6);

        // another device types the code on its Share tab
        java.lang.reflect.Field id = App.class.getDeclaredField("clientDeviceId");
        id.setAccessible(true);
        id.set(App.get(), "another-device");
        HomeActivity home = HomeTest.home();
        HomeTest.tab(home, 2);
        HomeTest.type(home.findViewById(R.id.keypad), code);
        home.findViewById(R.id.btnConfirm).performClick();
        RecyclerView unlocked = home.findViewById(R.id.unlockedList);
        UiWait.until(() -> unlocked.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("我的工具"), HomeTest.names(unlocked, R.id.appName));
    }
}
