/*
 * Exercises the landscape home screen and the screens it opens. Each test builds HomeActivity,
 * switches content with tab(), waits for data, and then checks the attached fragment, list rows,
 * focus or the next started intent. The shared helpers idle the main looper before touching
 * RecyclerView rows, because rows that are not yet bound have no view holder. Other helpers tap
 * the on-screen keypad by character and describe started activities; KitKatHomeTest reuses several
 * of them. One test points ApiClient at a socket that never answers, to check that tabs left
 * mid-request survive the failures.
 */
package com.mivitix.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitix.appstore.net.ApiClient;
import com.mivitix.appstore.ui.auth.AuthActivity;
import com.mivitix.appstore.ui.home.ClassifyFocusGuard;
import com.mivitix.appstore.ui.home.TabAdapter;
import com.mivitix.appstore.ui.home.HomeActivity;
import com.mivitix.appstore.ui.home.fragment.FindFragment;
import com.mivitix.appstore.ui.my.MyCenterActivity;
import com.mivitix.appstore.ui.search.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.robolectric.RuntimeEnvironment;
import com.mivitix.appstore.ui.list.AppListActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Every test runs at 960 by 540 dp in landscape at xhdpi, so resources resolve for that
 * configuration.
 */
@RunWith(StubRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class HomeTest {

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * The fragment currently in the content container, used to tell which tab is active.
     */
    static Fragment content(HomeActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.contentViewPager);
    }

    /**
     * Idling first lets the tab list bind its rows, since findViewHolderForAdapterPosition gives
     * null for an unbound position. The click goes to the row's selectLayout, not to the row
     * itself.
     */
    static void tab(HomeActivity a, int position) {
        RecyclerView tabs = a.findViewById(R.id.tabListView);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tabs.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.selectLayout).performClick();
    }

    @Test
    public void headerTabsAndWebControl() throws Exception {
        HomeActivity a = home();
        assertTrue(content(a) instanceof FindFragment);
        UiWait.until(() -> "测试应用商店".equals(MyCenterTest.text(a, R.id.nameTextView)));
        assertEquals("欢迎使用测试商店，本公告来自替身服务器", MyCenterTest.text(a, R.id.noticeTextView));
        // Tab positions 0 to 4 map to these fragments in this order; Find, at 1, is the one shown
        // at start.
        String[] names = {"MineFragment", "FindFragment", "ShareFragment", "ClassifyFragment", "PushFragment"};
        for (int i = 0; i < names.length; i++) {
            tab(a, i);
            assertEquals(names[i], content(a).getClass().getSimpleName());
        }
        a.findViewById(R.id.btnSearch).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btnMyCenter).performClick();
        assertEquals(MyCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Opening My Center also ends with the home finishing and starting AuthActivity with the
        // server's refusal, so the test waits for the finish and then searches the queued intents.
        UiWait.until(a::isFinishing);
        Intent blocked = shadowOf(a).getNextStartedActivity();
        // Intents started for other screens are skipped. If no AuthActivity intent was queued,
        // blocked ends as null and the assertion below throws.
        while (blocked != null && !AuthActivity.class.getName().equals(blocked.getComponent().getClassName())) {
            blocked = shadowOf(a).getNextStartedActivity();
        }
        assertEquals("本设备未获得使用许可（替身服务器）", blocked.getStringExtra("auth_message"));
    }

    @Test
    public void tabsLeftWhileTheirRequestsHangSurviveTheFailure() throws Exception {
        // The current base URL is kept so the finally block can put it back.
        String stub = System.getProperty("appstore.base_url");
        // ApiClient keeps its API in a static field named api. Setting it to null before init
        // makes init build a client against the changed base URL.
        java.lang.reflect.Field api = ApiClient.class.getDeclaredField("api");
        api.setAccessible(true);
        okhttp3.Dispatcher calls;
        // a server that takes the requests and never answers; closing it fails them all
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            // Port 0 lets the system choose a free port, so the test needs no fixed one.
            System.setProperty("appstore.base_url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            api.set(null, null);
            ApiClient.init(App.get());
            // The dispatcher is kept outside the try block so the test can still count its running
            // calls after the socket is closed.
            calls = ApiClient.httpClient().dispatcher();
            HomeActivity a = home();
            // Classify and then Share each start requests. Typing 91 and confirming sends a verify
            // call, and moving to Mine leaves all of these calls in flight.
            tab(a, 3);
            tab(a, 2);
            type(a.findViewById(R.id.keypad), "91");
            a.findViewById(R.id.btnConfirm).performClick();
            tab(a, 0);
        } finally {
            System.setProperty("appstore.base_url", stub);
            // Clearing api again stops later code from reusing the client aimed at the closed
            // socket.
            api.set(null, null);
        }
        // Find's feed, Classify's categories and Share's verify fail after their tabs have gone
        UiWait.until(() -> calls.runningCallsCount() == 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void classifyFocusRulesRestoreWhatTheyLock() throws Exception {
        HomeActivity a = home();
        View search = a.findViewById(R.id.btnSearch);
        // The test reads beginCategorySession as making the given views unfocusable, and
        // endCategorySession as giving them back.
        ClassifyFocusGuard guard = ClassifyFocusGuard.of(a);
        // a session on a page whose guard is off gives the headers back
        guard.beginCategorySession(search, search);
        assertFalse(search.isFocusable());
        guard.endCategorySession();
        assertTrue(search.isFocusable());
        // on Classify the tab carries its guard id; a session still locks it
        tab(a, 3);
        RecyclerView cats = a.findViewById(R.id.categoryList);
        // The test waits for all four categories, so the list's first child exists when the
        // session starts.
        UiWait.until(() -> cats.getAdapter().getItemCount() == 4);
        View classifyTab = a.findViewById(R.id.tabClassifyFocus);
        guard.beginCategorySession(cats.getChildAt(0), cats);
        assertFalse(classifyTab.isFocusable());
        guard.endCategorySession();

        // disable ends nested sessions whole, and the outer session's grid is the one unlocked
        RecyclerView grid = a.findViewById(R.id.appListView);
        // The third argument is a grid whose descendant focusability the session changes. After
        // disable it must be FOCUS_AFTER_DESCENDANTS again, even though a second session was
        // opened over a different view.
        guard.beginCategorySession(search, search, grid);
        guard.beginCategorySession(search, search, new android.widget.FrameLayout(a));
        guard.disable();
        assertTrue(search.isFocusable());
        assertEquals(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS, grid.getDescendantFocusability());

        // a hidden group is passed over when a down target hands focus to a child
        android.widget.LinearLayout target = new android.widget.LinearLayout(a);
        target.setId(View.generateViewId());
        android.widget.FrameLayout hidden = new android.widget.FrameLayout(a);
        hidden.setVisibility(View.GONE);
        TextView inHidden = new TextView(a);
        TextView shown = new TextView(a);
        for (TextView t : new TextView[]{inHidden, shown}) t.setFocusableInTouchMode(true);
        hidden.addView(inHidden);
        target.addView(hidden);
        target.addView(shown);
        ((android.view.ViewGroup) a.findViewById(R.id.contentViewPager)).addView(target);
        // The GONE frame is the first child, so focus must skip its focusable text view and land
        // on the shown one.
        assertTrue(TabAdapter.requestFocusForId(a.getWindow().getDecorView(), target.getId()));
        assertTrue(shown.isFocused());
    }

    /**
     * An id of 0 clicks the row itself, and any other id clicks that child of the row. The looper
     * is idled first so the row is bound.
     */
    static void click(RecyclerView list, int position, int id) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? item : item.findViewById(id)).performClick();
    }

    /**
     * Formats the next started activity as its short class name plus app_id if present, else the
     * type extra, for example ".ui.detail.AppDetailActivity 3". It throws if nothing was started.
     */
    static String started(android.app.Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent().getShortClassName() + " " + (i.hasExtra("app_id") ? i.getIntExtra("app_id", -1) : i.getStringExtra("type"));
    }

    /**
     * Rows without a view holder are skipped, so the result can be shorter than the adapter's
     * count. A nameId of 0 reads the row view itself as a TextView.
     */
    static List<String> names(RecyclerView list, int nameId) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null) out.add(((TextView) (nameId == 0 ? h.itemView : h.itemView.findViewById(nameId))).getText().toString());
        }
        return out;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void findShowsFeaturedAppsAndOpensListsAndDetail() throws Exception {
        HomeActivity a = home();
        RecyclerView grid = a.findViewById(R.id.findAppGrid);
        UiWait.until(() -> grid.getAdapter().getItemCount() == 6);
        assertEquals(Arrays.asList("极光影视", "MusicBox", "直播中心", "贪吃蛇大作战", "文件管理", "清理大师"),
                names(grid, R.id.nameTextView));
        // Once loaded, the first card holds focus.
        assertTrue(grid.findViewHolderForAdapterPosition(0).itemView.hasFocus());
        // each cover is the stand-in's solid PNG in the app's colour, not the placeholder
        int[] covers = {0xE74C3C, 0x8E44AD, 0xD35400, 0x27AE60, 0x2980B9, 0x7F8C8D};
        for (int i = 0; i < covers.length; i++) {
            android.widget.ImageView cover = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.backgroundImageView);
            // getPixel returns ARGB, so the alpha byte is added to each listed value: 0xE74C3C
            // becomes 0xFFE74C3C.
            int colour = 0xFF000000 | covers[i];
            // Covers load asynchronously, so each check waits for a bitmap drawable whose corner
            // pixel has the expected colour.
            UiWait.until(() -> cover.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                    && ((android.graphics.drawable.BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0) == colour);
        }
        // the card's id is replaced by a generated one; it is the item's only child
        ((android.view.ViewGroup) grid.findViewHolderForAdapterPosition(2).itemView).getChildAt(0).performClick();
        // The third card belongs to app 3.
        assertEquals(".ui.detail.AppDetailActivity 3", started(a));
        // Each header button opens AppListActivity with its own type extra, which started() prints
        // after the class name.
        a.findViewById(R.id.btnLatest).performClick();
        assertEquals(".ui.list.AppListActivity latest", started(a));
        a.findViewById(R.id.btnRanking).performClick();
        assertEquals(".ui.list.AppListActivity ranking", started(a));
        a.findViewById(R.id.btnRecommend).performClick();
        assertEquals(".ui.list.AppListActivity recommend", started(a));
    }

    @Test
    public void appListShowsItsTypeAndOpensDetail() throws Exception {
        // The list is built directly with type and title extras, as the Find buttons would start
        // it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AppListActivity.class)
                .putExtra("type", "ranking").putExtra("title", "排行榜");
        AppListActivity a = Robolectric.buildActivity(AppListActivity.class, i).setup().get();
        assertEquals("排行榜", MyCenterTest.text(a, R.id.pageTitle));
        RecyclerView list = a.findViewById(R.id.listView);
        // At least ten rows are required, but only the order of the first three is checked.
        UiWait.until(() -> list.getAdapter().getItemCount() >= 10);
        // The first three rows of the ranking are fixed by the server's data.
        assertEquals(Arrays.asList("直播中心", "文件管理", "极光影视"), names(list, R.id.tvName).subList(0, 3));
        // Row 1 of the ranking is app 7.
        click(list, 1, 0);
        assertEquals(".ui.detail.AppDetailActivity 7", started(a));
    }

    @Test
    public void classifyListsCategoriesAndTheirApps() throws Exception {
        HomeActivity a = home();
        tab(a, 3);
        RecyclerView cats = a.findViewById(R.id.categoryList);
        RecyclerView apps = a.findViewById(R.id.appListView);
        // Both lists load when the tab opens: four categories, and at least ten apps for the whole
        // store.
        UiWait.until(() -> cats.getAdapter().getItemCount() == 4 && apps.getAdapter().getItemCount() >= 10);
        assertEquals(Arrays.asList("全部", "影音", "游戏", "工具"), names(cats, 0));
        // Category 2 narrows the list to three games.
        click(cats, 2, 0);
        UiWait.until(() -> apps.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("贪吃蛇大作战", "Chess Master", "赛车"), names(apps, R.id.tvName));
        click(cats, 3, 0);
        // The wait is on content rather than count, because the size of this category isn't
        // pinned.
        UiWait.until(() -> names(apps, R.id.tvName).contains("Speed Test"));
        click(apps, 0, 0);
        assertEquals(".ui.detail.AppDetailActivity 7", started(a));

        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefresh);
        // The refresh listener is called directly through SwipeRefreshLayout's private mListener
        // field, since no swipe gesture is simulated. Refreshing must be on at once and clear when
        // the reload ends.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(swipe.isRefreshing());
        UiWait.until(() -> !swipe.isRefreshing());
        // The reload keeps the category chosen last, so Speed Test is still listed.
        assertEquals(Arrays.asList("文件管理", "Speed Test", "清理大师"), names(apps, R.id.tvName));
    }

    @Test
    public void shareTabUnlocksAppsWithACode() throws Exception {
        HomeActivity a = home();
        tab(a, 2);
        TextView code = a.findViewById(R.id.codeInput);
        RecyclerView unlocked = a.findViewById(R.id.unlockedList);
        // Confirming with nothing typed only shows the share_input_empty toast.
        a.findViewById(R.id.btnConfirm).performClick();
        assertEquals(a.getString(R.string.share_input_empty), ShadowToast.getTextOfLatestToast());
        // The keys 9, 9, delete, 1 leave 91, because delete drops the last digit.
        press(a, R.id.key9, R.id.key9, R.id.keyDel, R.id.key1);
        assertEquals("91", code.getText().toString());
        a.findViewById(R.id.btnConfirm).performClick();
        // String.valueOf lets the wait compare safely while no toast has been shown yet.
        UiWait.until(() -> "分享码不存在或已失效".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        press(a, R.id.keyClear);
        assertEquals("", code.getText().toString());
        // 246810 is the code that unlocks app 10.
        type(a.findViewById(R.id.keypad), "246810");
        a.findViewById(R.id.btnConfirm).performClick();
        UiWait.until(() -> unlocked.getAdapter().getItemCount() == 1);
        assertEquals("已解锁 1 个应用", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("私享片库"), names(unlocked, R.id.appName));
        click(unlocked, 0, R.id.installedAppCard);
        assertEquals(".ui.detail.AppDetailActivity 10", started(a));
        a.findViewById(R.id.btnShare).performClick();
        assertEquals(".ui.share.ShareAppsActivity", shadowOf(a).getNextStartedActivity().getComponent().getShortClassName());
    }

    /**
     * Clicks each view id in order, looking every one up from the activity.
     */
    static void press(android.app.Activity a, int... keys) {
        for (int k : keys) a.findViewById(k).performClick();
    }

    /** Taps the keypad keys named key0..key9 / keyA..keyZ under root, one per character. */
    static void type(View root, String keys) {
        // The key id is resolved by name at run time. A character with no matching key resource
        // gives id 0, which matches no view, and the click then throws.
        for (char c : keys.toCharArray()) {
            root.findViewById(root.getResources().getIdentifier("key" + c, "id", root.getContext().getPackageName())).performClick();
        }
    }

    @Test
    public void mineListsInstalledAppsAndLaunchesOne() throws Exception {
        // Both packages are installed before the activity starts, so the Mine tab lists them at
        // its first load.
        Installed.app("com.example.alpha", "Alpha 播放器", "1.0");
        Installed.app("com.example.beta", "Beta 工具", "2.0");
        HomeActivity a = home();
        tab(a, 0);
        RecyclerView list = a.findViewById(R.id.installedAppList);
        UiWait.until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Alpha 播放器", "Beta 工具"), names(list, R.id.appName));
        // a press that slides off the item before lifting opens nothing
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        long t = android.os.SystemClock.uptimeMillis();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. The press
        // goes down at x 1 and then moves and lifts at x -300, outside the item, so no click
        // fires.
        for (int[] e : new int[][]{{android.view.MotionEvent.ACTION_DOWN, 1}, {android.view.MotionEvent.ACTION_MOVE, -300},
                {android.view.MotionEvent.ACTION_UP, -300}}) {
            item.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, e[0], e[1], 1, 0));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Installed.nextStarted returning null means no ACTION_MAIN launch was queued by the
        // slide.
        assertEquals(null, Installed.nextStarted(a, Intent.ACTION_MAIN));
        click(list, 1, R.id.installedAppCard);
        // A real click on row 1 launches the second package.
        Intent launched = Installed.nextStarted(a, Intent.ACTION_MAIN);
        assertEquals("com.example.beta", launched.getComponent().getPackageName());
    }
}
