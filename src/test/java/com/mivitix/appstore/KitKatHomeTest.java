/*
 * Tests the home screen used on Android 4.4 by starting KitKatHomeActivity directly. home()
 * returns once the Find panel is visible, and tab() clicks a child of the tab bar and idles the
 * looper. This home switches panels by visibility within one layout and fills AdapterView grids,
 * so names() reads laid-out children instead of view holders. The tests cover the header, tab
 * switching, and the Mine, Share, Classify and Push panels against the same server data as
 * HomeTest. They also check KitKatImageLoader's handling of one address loaded at two sizes.
 * HomeTest.started, HomeTest.type and Installed are reused.
 */
package com.mivitix.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitix.appstore.ui.home.KitKatHomeActivity;
import com.mivitix.appstore.util.KitKatImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Android 4.4 home, launched directly at sdk 35 (AuthActivity opens it on API 19 only). */
@RunWith(StubRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class KitKatHomeTest {

    /**
     * Runs setup and then waits, so callers get an activity whose starting panel, Find, is already
     * visible.
     */
    static KitKatHomeActivity home() throws InterruptedException {
        KitKatHomeActivity a = Robolectric.buildActivity(KitKatHomeActivity.class).setup().get();
        UiWait.until(() -> a.findViewById(R.id.panelFind).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * The index counts children of the tab bar, 0 for Mine through 4 for Push. Idling runs the
     * panel switch before the caller checks it.
     */
    static void tab(KitKatHomeActivity a, int index) {
        LinearLayout bar = a.findViewById(R.id.kitKatTabBar);
        bar.getChildAt(index).findViewById(R.id.selectLayout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void imageLoaderKeepsCropsApartAndClearsReusedViews() throws Exception {
        KitKatHomeActivity a = home();
        android.view.ViewGroup content = a.findViewById(android.R.id.content);
        android.widget.ImageView small = new android.widget.ImageView(a);
        android.widget.ImageView full = new android.widget.ImageView(a);
        // small is 10 by 20 px and full is 200 by 200 px, so the two loads of one address need
        // different results.
        content.addView(small, new android.widget.FrameLayout.LayoutParams(10, 20));
        content.addView(full, new android.widget.FrameLayout.LayoutParams(200, 200));
        String url = System.getProperty("appstore.base_url") + "img/123456.png";
        KitKatImageLoader.loadCenterCrop(small, url);
        UiWait.until(() -> small.getDrawable() != null);
        // The centre crop for small comes out 10 px wide, matching the view.
        assertEquals(10, ((android.graphics.drawable.BitmapDrawable) small.getDrawable()).getBitmap().getWidth());
        // the same address shown whole is not the crop made for the small view
        KitKatImageLoader.loadFitCenter(full, url);
        UiWait.until(() -> full.getDrawable() != null);
        // A 48 px bitmap shows that the fit-centre load was made separately rather than reusing
        // the 10 px crop.
        assertEquals(48, ((android.graphics.drawable.BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
        // a view given another address shows nothing until that one arrives
        KitKatImageLoader.loadFitCenter(full, System.getProperty("appstore.base_url") + "img/654321.png");
        // Checked at once, with no wait, so the earlier bitmap must already be gone when the call
        // returns.
        assertEquals(null, full.getDrawable());
    }

    /** Lays out an adapter view's children and reads the text of nameId in each. */
    static List<String> names(AdapterView<?> grid, int nameId) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        // Only children that have been laid out are read, so items past the visible area are left
        // out.
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((TextView) grid.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return out;
    }

    @Test
    public void headerTabsAndFindPanel() throws Exception {
        KitKatHomeActivity a = home();
        UiWait.until(() -> "测试应用商店".equals(MyCenterTest.text(a, R.id.nameTextView)));
        assertEquals("欢迎使用测试商店，本公告来自替身服务器", MyCenterTest.text(a, R.id.noticeTextView));
        // The panels are listed in tab order. Each tab must show its own panel and hide the other
        // four.
        int[] panels = {R.id.panelMine, R.id.panelFind, R.id.panelShare, R.id.panelClassify, R.id.panelPush};
        for (int i = 0; i < panels.length; i++) {
            tab(a, i);
            for (int j = 0; j < panels.length; j++) {
                assertEquals(i == j ? View.VISIBLE : View.GONE, a.findViewById(panels[j]).getVisibility());
            }
        }
        LinearLayout bar = a.findViewById(R.id.kitKatTabBar);
        // The loop above ended on tab 4, so only the Push tab's first child is selected.
        for (int j = 0; j < panels.length; j++) {
            assertEquals("tab " + j, j == 4, ((android.view.ViewGroup) bar.getChildAt(j)).getChildAt(0).isSelected());
        }
        tab(a, 1);
        AdapterView<?> grid = a.findViewById(R.id.findAppGrid);
        UiWait.until(() -> grid.getAdapter().getCount() == 6);
        assertEquals(Arrays.asList("极光影视", "MusicBox", "直播中心", "贪吃蛇大作战", "文件管理", "清理大师"),
                names(grid, R.id.nameTextView));
        // The fifth card, at index 4, opens app 7.
        grid.getChildAt(4).findViewById(R.id.findAppCard).performClick();
        assertEquals(".ui.detail.AppDetailActivity 7", HomeTest.started(a));
        a.findViewById(R.id.btnRanking).performClick();
        assertEquals(".ui.list.AppListActivity ranking", HomeTest.started(a));
    }

    @Test
    public void minePanelLaunchesAnInstalledApp() throws Exception {
        // The package is installed before the activity starts, so the Mine panel finds it at its
        // first load.
        Installed.app("com.example.gamma", "Gamma", "1.0");
        KitKatHomeActivity a = home();
        tab(a, 0);
        AdapterView<?> grid = a.findViewById(R.id.mineAppGrid);
        UiWait.until(() -> grid.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Gamma"), names(grid, R.id.appName));
        grid.getChildAt(0).findViewById(R.id.installedAppCard).performClick();
        assertEquals("com.example.gamma", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void sharePanelUnlocksWithACode() throws Exception {
        KitKatHomeActivity a = home();
        tab(a, 2);
        View panel = a.findViewById(R.id.panelShare);
        for (int k : new int[]{R.id.key1, R.id.key2}) panel.findViewById(k).performClick();
        panel.findViewById(R.id.btnConfirm).performClick();
        // LegacyHttp turns a refusal (code != 0) into an error after one retry: the panel says load_failed
        UiWait.until(() -> a.getString(R.string.load_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The failed verify leaves the unlocked grid empty.
        assertEquals(0, ((AdapterView<?>) a.findViewById(R.id.unlockedGrid)).getAdapter().getCount());
        // Cleared first, because the new code would otherwise be appended to 12.
        panel.findViewById(R.id.keyClear).performClick();
        HomeTest.type(panel, "246810");
        panel.findViewById(R.id.btnConfirm).performClick();
        AdapterView<?> grid = a.findViewById(R.id.unlockedGrid);
        UiWait.until(() -> grid.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("私享片库"), names(grid, R.id.appName));
        grid.getChildAt(0).findViewById(R.id.installedAppCard).performClick();
        assertEquals(".ui.detail.AppDetailActivity 10", HomeTest.started(a));
        panel.findViewById(R.id.btnShare).performClick();
        assertEquals(".ui.share.ShareAppsActivity", shadowOf(a).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void classifyPanelShowsCategoriesAndApps() throws Exception {
        KitKatHomeActivity a = home();
        tab(a, 3);
        AdapterView<?> cats = a.findViewById(R.id.categoryList);
        AdapterView<?> apps = a.findViewById(R.id.classifyAppGrid);
        // Categories and the full app grid load together when the panel opens.
        UiWait.until(() -> cats.getAdapter().getCount() == 4 && apps.getAdapter().getCount() >= 10);
        List<String> catNames = new ArrayList<>();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Category rows are plain TextViews, so their text is read directly instead of through
        // names().
        for (int i = 0; i < cats.getChildCount(); i++) catNames.add(((TextView) cats.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList("全部", "影音", "游戏", "工具"), catNames);
        // Category 1 narrows the grid to four apps.
        cats.getChildAt(1).performClick();
        UiWait.until(() -> apps.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("极光影视", "MusicBox", "直播中心", "私享片库"), names(apps, R.id.tvName));
    }

    @Test
    public void pushPanelListsOpensAndDeletesFiles() throws Exception {
        // Roots cached by an earlier test are dropped, because this panel opens a file with
        // ACTION_VIEW later on.
        Installed.clearFileProviderCache();
        KitKatHomeActivity a = home();
        // A file placed in files/remote before the panel opens is expected in its list, along with
        // one uploaded afterwards.
        File folder = new File(a.getFilesDir(), "remote");
        folder.mkdirs();
        Files.write(new File(folder, "song.mp3").toPath(), new byte[100]);
        tab(a, 4);
        String url = MyCenterTest.text(a, R.id.tv_ip_address);
        // The panel shows its address. The pattern keeps the digits between the last colon and the
        // trailing slash, so text ending in :8080/ gives 8080.
        int port = Integer.parseInt(url.replaceAll(".*:(\\d+)/", "$1"));
        // The upload adds clip.mp4 through the panel's server, which brings the list to two
        // entries.
        PushTest.upload(port, "clip.mp4", new byte[10]);
        AdapterView<?> list = a.findViewById(R.id.kitKatRemoteFileList);
        UiWait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("clip.mp4", "song.mp3"), names(list, R.id.tvFileName));
        // The uploaded .mp4 row is labelled FILE.
        assertEquals("FILE", ((TextView) list.getChildAt(0).findViewById(R.id.tvFileType)).getText().toString());
        // Opening song.mp3 starts a view intent typed audio/mpeg.
        list.getChildAt(1).findViewById(R.id.btnOpen).performClick();
        Intent view = Installed.nextStarted(a, Intent.ACTION_VIEW);
        assertEquals("audio/mpeg", view.getType());
        // Deleting the first row removes clip.mp4 from disk as well as from the list.
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        UiWait.until(() -> list.getAdapter().getCount() == 1);
        assertTrue(!new File(folder, "clip.mp4").exists());
    }
}
