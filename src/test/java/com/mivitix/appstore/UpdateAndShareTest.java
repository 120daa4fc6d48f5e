package com.mivitix.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitix.appstore.model.ShareUploadResult;
import com.mivitix.appstore.net.ApiClient;
import com.mivitix.appstore.net.ShareUploadClient;
import com.mivitix.appstore.ui.home.HomeActivity;
import com.mivitix.appstore.ui.my.MyCenterActivity;
import com.mivitix.appstore.ui.share.ShareAppsActivity;
import com.mivitix.appstore.util.ApkDownloadInstaller;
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
        PackageInfo self = shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName());
        self.versionName = "1.1.0";
        self.setLongVersionCode(2);
        AppUpdateHelper.checkOnLaunch(host);
        UiWait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("当前版本 1.1.0，最新版本 1.2.0", ((TextView) d.findViewById(R.id.tvUpdateVersion)).getText().toString());
        assertEquals("新增推送功能，修复已知问题", ((TextView) d.findViewById(R.id.tvUpdateContent)).getText().toString());

        d.findViewById(R.id.btnUpdateNow).performClick();
        PackageInstaller pi = host.getPackageManager().getPackageInstaller();
        UiWait.until(() -> !pi.getAllSessions().isEmpty());
        assertEquals(host.getString(R.string.installing), ((TextView) d.findViewById(R.id.tvUpdateProgress)).getText().toString());
        byte[] apk = Files.readAllBytes(new File(host.getCacheDir(), "apk/store_update.apk").toPath());
        assertEquals("PK", new String(apk, 0, 2));

        AppUpdateHelper.checkOnLaunch(host);
        UiWait.until(() -> ShadowDialog.getLatestDialog() != d);
        Dialog later = ShadowDialog.getLatestDialog();
        later.findViewById(R.id.btnUpdateLater).performClick();
        assertFalse(later.isShowing());

        // once the new version is installed, the server is told so and no dialog comes
        self.versionName = "1.2.0";
        self.setLongVersionCode(3);
        AppUpdateHelper.checkOnLaunch(host);
        UiWait.until(() -> ApiClient.httpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(later, ShadowDialog.getLatestDialog());

        // a malformed download address is reported, not thrown on the download thread
        String[] error = new String[1];
        new ApkDownloadInstaller().startUrl("no address", new File(host.getCacheDir(), "apk/none.apk"), new ApkDownloadInstaller.Listener() {
            @Override public void onProgress(int percent) {}
            @Override public void onDownloadComplete(File apkFile) {}
            @Override public void onError(String message) { error[0] = message; }
        });
        UiWait.until(() -> error[0] != null);
        assertTrue(error[0], error[0].startsWith("下载失败："));
    }

    @Test
    public void uploadAnswersGiveTheShareCode() throws Exception {
        java.lang.reflect.Method parse = ShareUploadClient.class.getDeclaredMethod("parseSuccessBody", String.class);
        parse.setAccessible(true);
        // a plain data value is the code itself
        assertEquals("778899", ((ShareUploadResult) parse.invoke(null, "{\"code\":0,\"data\":\"778899\"}")).shareCode);
        try {
            parse.invoke(null, "{\"code\":1,\"msg\":\"文件过大\"}");
            throw new AssertionError("a refusal was taken as a share code");
        } catch (java.lang.reflect.InvocationTargetException e) {
            assertEquals("文件过大", e.getCause().getMessage());
        }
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
