/*
 * Drives a TV-style home screen with five tabs (mine, find, share, classify, push), of which
 * showTab keeps only one panel visible and starts that tab's loading. The find tab fetches up to
 * six apps from LegacyHttp into a grid. Its two row heights are derived from the sidebar button
 * span, and D-pad key and focus handlers pass focus between the sidebar buttons and the first grid
 * card. The mine tab scans installed apps on a background thread, the push panel is built on first
 * visit and destroyed in onDestroy, and the selected tab is restored through the "current_tab"
 * bundle key. Network and thread results are applied on the UI thread and dropped once the
 * activity is finishing.
 */
package com.mivitix.appstore.ui.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.AppInfo;
import com.mivitix.appstore.model.AppListData;
import com.mivitix.appstore.model.ConfigData;
import com.mivitix.appstore.model.InstalledAppInfo;
import com.mivitix.appstore.net.LegacyHttp;
import com.mivitix.appstore.ui.detail.AppDetailActivity;
import com.mivitix.appstore.ui.list.AppListActivity;
import com.mivitix.appstore.ui.my.MyCenterActivity;
import com.mivitix.appstore.ui.search.SearchActivity;
import com.mivitix.appstore.util.AppLaunchUtil;
import com.mivitix.appstore.util.InstalledAppsLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KitKatHomeActivity extends AppCompatActivity {

    private static final String TAG = "KitKatHomeActivity";
    /**
     * Sent as the request's limit and also used to cap the returned list before it reaches the
     * find grid.
     */
    private static final int GRID_APP_COUNT = 6;

    /**
     * These indices follow the order of the labels built in bindTabs, so reordering one means
     * reordering the other.
     */
    private static final int TAB_MINE = 0;
    private static final int TAB_FIND = 1;
    private static final int TAB_SHARE = 2;
    private static final int TAB_CLASSIFY = 3;
    private static final int TAB_PUSH = 4;

    private TextView noticeTextView;
    private TextView nameTextView;
    private TextView tvPlaceholder;
    private View panelFind;
    private View panelMine;
    private View panelShare;
    private View panelClassify;
    private View panelPush;
    private GridView findAppGrid;
    private GridView mineAppGrid;
    private TextView tvMineEmpty;
    private LinearLayout tabBar;

    private KitKatFindGridAdapter findAdapter;
    private KitKatMineGridAdapter mineAdapter;
    private KitKatSharePanel sharePanel;
    private KitKatClassifyPanel classifyPanel;
    private KitKatPushPanel pushPanel;

    /**
     * Written by showTab and saved under "current_tab" in onSaveInstanceState.
     */
    private int currentTab = TAB_FIND;
    /**
     * Id of the sidebar button that last gained focus; focusLastSidebarItem returns focus here
     * when the grid hands it back.
     */
    private int lastSidebarFocusId = R.id.btnAppUpdate;
    /**
     * Set to true on the UI thread only after the installed-app list has been shown; until then
     * each switch to the mine tab starts a new scan.
     */
    private boolean mineLoaded;
    /**
     * Last row heights given to the find adapter; updateGridRowHeights compares against them to
     * skip needless adapter refreshes.
     */
    private int topRowHeight;
    private int bottomRowHeight;

    /**
     * Main-looper handler used to defer the first showTab and config load until after onCreate
     * returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while building the UI, including the bind check in initUi, is logged, shown
        // as a toast and closes the activity.
        try {
            initUi(savedInstanceState);
        } catch (Throwable t) {
            Log.e(TAG, "init failed", t);
            Toast.makeText(this, formatError(t), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void initUi(Bundle savedInstanceState) {
        setContentView(R.layout.activity_kitkat_home);

        noticeTextView = findViewById(R.id.noticeTextView);
        nameTextView = findViewById(R.id.nameTextView);
        tvPlaceholder = findViewById(R.id.tvKitKatPlaceholder);
        panelFind = findViewById(R.id.panelFind);
        panelMine = findViewById(R.id.panelMine);
        panelShare = findViewById(R.id.panelShare);
        panelClassify = findViewById(R.id.panelClassify);
        panelPush = findViewById(R.id.panelPush);
        findAppGrid = findViewById(R.id.findAppGrid);
        mineAppGrid = findViewById(R.id.mineAppGrid);
        tvMineEmpty = findViewById(R.id.tvMineEmpty);
        tabBar = findViewById(R.id.kitKatTabBar);
        // Only these views are required; the other panels and grids are null-checked where they
        // are used, so the layout may omit them.
        if (noticeTextView == null || nameTextView == null || panelFind == null
                || findAppGrid == null || tabBar == null) {
            throw new IllegalStateException("home layout bind failed");
        }
        ((TextView) findViewById(R.id.tvAppVersion)).setText(
                getString(R.string.app_version_label, "1.0.0"));

        findViewById(R.id.btnSearch).setOnClickListener(v ->
                startActivity(new Intent(KitKatHomeActivity.this, SearchActivity.class)));
        findViewById(R.id.btnMyCenter).setOnClickListener(v ->
                startActivity(new Intent(KitKatHomeActivity.this, MyCenterActivity.class)));

        LayoutInflater inflater = LayoutInflater.from(this);
        findAdapter = new KitKatFindGridAdapter(inflater);
        findAdapter.setListener(new KitKatFindGridAdapter.Listener() {
            @Override
            public void onAppClick(AppInfo app) {
                openAppDetail(app);
            }

            @Override
            public void onFocusBackToSidebar() {
                focusLastSidebarItem();
            }
        });
        findAppGrid.setAdapter(findAdapter);
        // The grid itself does not take focus, so D-pad focus lands on the card views inside its
        // items.
        findAppGrid.setFocusable(false);
        findAppGrid.setDescendantFocusability(GridView.FOCUS_AFTER_DESCENDANTS);
        findAppGrid.setOnItemClickListener((parent, view, position, id) -> {
            AppInfo app = findAdapter.getItem(position);
            if (app != null) openAppDetail(app);
        });
        // Any relayout of the grid recomputes the row split; updateGridRowHeights returns early
        // when the heights are unchanged, so the adapter refresh it triggers does not loop.
        findAppGrid.addOnLayoutChangeListener((v, left, top, right, bottom,
                oldLeft, oldTop, oldRight, oldBottom) -> updateGridRowHeights());

        mineAdapter = new KitKatMineGridAdapter(inflater);
        mineAdapter.setListener(new KitKatMineGridAdapter.Listener() {
            @Override
            public void onAppClick(InstalledAppInfo app) {
                AppLaunchUtil.launch(KitKatHomeActivity.this, app.packageName);
            }
        });
        if (mineAppGrid != null) {
            mineAppGrid.setAdapter(mineAdapter);
        }

        // The sidebar buttons live inside the find panel, so lookups here and in the focus helpers
        // go through panelFind.
        bindSidebar(panelFind);

        if (panelShare != null) {
            sharePanel = new KitKatSharePanel(this, panelShare);
        }
        if (panelClassify != null) {
            classifyPanel = new KitKatClassifyPanel(this, panelClassify);
        }

        bindTabs(savedInstanceState);

        // Uses the same key and default as bindTabs, so after recreation the tab bar selection and
        // the visible panel agree.
        int restoreTab = savedInstanceState != null
                ? savedInstanceState.getInt("current_tab", TAB_FIND) : TAB_FIND;
        // Runs on a later main-loop turn, and the isFinishing check skips it if the activity was
        // closed in the meantime.
        handler.post(() -> {
            if (isFinishing()) {
                return;
            }
            showTab(restoreTab);
            loadConfig();
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_tab", currentTab);
    }

    @Override
    protected void onDestroy() {
        ClassifyFocusGuard.release(this);
        if (pushPanel != null) {
            pushPanel.destroy();
            pushPanel = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (noticeTextView != null) {
            noticeTextView.setSelected(true);
        }
    }

    /**
     * Builds the toast text as the load_failed string plus a second line holding the exception
     * message, or the exception's simple class name when the message is null or blank, e.g.
     * "…\nNullPointerException".
     */
    private String formatError(Throwable t) {
        String detail = t.getMessage();
        if (detail == null || detail.trim().isEmpty()) {
            detail = t.getClass().getSimpleName();
        }
        return getString(R.string.load_failed) + "\n" + detail;
    }

    private void bindTabs(Bundle savedInstanceState) {
        List<String> tabs = Arrays.asList(
                getString(R.string.tab_mine),
                getString(R.string.tab_find),
                getString(R.string.tab_share),
                getString(R.string.tab_classify),
                getString(R.string.tab_push));
        int initialTab = savedInstanceState != null
                ? savedInstanceState.getInt("current_tab", TAB_FIND) : TAB_FIND;
        // On selection the panel switches first, then focus is moved onto that tab in the bar.
        KitKatTabBar.bind(this, tabBar, tabs, initialTab, new KitKatTabBar.Listener() {
            @Override
            public void onTabSelected(int index) {
                showTab(index);
                KitKatTabBar.focusTab(tabBar, index);
            }
        }, true);
    }

    /**
     * Each call with TAB_FIND reloads the find apps, even if that tab is already showing. The mine
     * tab loads only until mineLoaded is set, and the push panel is created only once. Panels
     * missing from the layout are skipped, and the classify focus guard ends up enabled only while
     * the classify tab is shown.
     */
    private void showTab(int index) {
        currentTab = index;
        KitKatTabBar.updateSelection(tabBar, index);

        panelFind.setVisibility(index == TAB_FIND ? View.VISIBLE : View.GONE);
        if (panelMine != null) {
            panelMine.setVisibility(index == TAB_MINE ? View.VISIBLE : View.GONE);
        }
        if (panelShare != null) {
            panelShare.setVisibility(index == TAB_SHARE ? View.VISIBLE : View.GONE);
        }
        if (panelClassify != null) {
            panelClassify.setVisibility(index == TAB_CLASSIFY ? View.VISIBLE : View.GONE);
        }
        if (panelPush != null) {
            panelPush.setVisibility(index == TAB_PUSH ? View.VISIBLE : View.GONE);
        }
        tvPlaceholder.setVisibility(View.GONE);

        if (index == TAB_FIND) {
            loadFindApps();
            // Posted so that the grid has a measured height after becoming visible.
            findAppGrid.post(() -> updateGridRowHeights());
        } else if (index == TAB_MINE) {
            if (!mineLoaded) {
                loadInstalledApps();
            }
        } else if (index == TAB_PUSH) {
            if (pushPanel == null && panelPush != null) {
                pushPanel = new KitKatPushPanel(this, panelPush);
            }
        }
        applyClassifyFocusGuard(index == TAB_CLASSIFY);
    }

    private void applyClassifyFocusGuard(boolean enable) {
        ClassifyFocusGuard guard = ClassifyFocusGuard.of(this);
        if (enable) {
            guard.enable();
        } else {
            guard.disable();
        }
    }

    /**
     * Update shows a toast, and the other three buttons open AppListActivity with a list type and
     * title. Each button records itself in lastSidebarFocusId when focused. It consumes D-pad left
     * by keeping focus, and on D-pad right it calls focusFirstFindItem instead of using default
     * focus search.
     */
    private void bindSidebar(View root) {
        View btnAppUpdate = root.findViewById(R.id.btnAppUpdate);
        View btnLatest = root.findViewById(R.id.btnLatest);
        View btnRanking = root.findViewById(R.id.btnRanking);
        View btnRecommend = root.findViewById(R.id.btnRecommend);

        if (btnAppUpdate != null) {
            btnAppUpdate.setOnClickListener(v -> Toast.makeText(this, R.string.app_update_checking, Toast.LENGTH_SHORT).show());
        }
        if (btnLatest != null) {
            btnLatest.setOnClickListener(v -> openList("latest", getString(R.string.latest_release)));
        }
        if (btnRanking != null) {
            btnRanking.setOnClickListener(v -> openList("ranking", getString(R.string.ranking)));
        }
        if (btnRecommend != null) {
            btnRecommend.setOnClickListener(v -> openList("recommend", getString(R.string.recommend)));
        }

        View[] sidebarButtons = {btnAppUpdate, btnLatest, btnRanking, btnRecommend};
        for (View btn : sidebarButtons) {
            if (btn == null) {
                continue;
            }
            btn.setFocusable(true);
            btn.setClickable(true);
            // Pointing left focus at itself keeps left presses from leaving the sidebar.
            btn.setNextFocusLeftId(btn.getId());
            // The initial right target is the grid; linkSidebarToFirstCard later retargets it at
            // the first card's own id.
            btn.setNextFocusRightId(R.id.findAppGrid);
            btn.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    lastSidebarFocusId = v.getId();
                }
            });
            btn.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    v.requestFocus();
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    focusFirstFindItem();
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * Passes the list key and the display title as the "type" and "title" extras.
     */
    private void openList(String type, String title) {
        Intent intent = new Intent(this, AppListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Only the app id is passed, under "app_id".
     */
    private void openAppDetail(AppInfo app) {
        Intent intent = new Intent(this, AppDetailActivity.class);
        intent.putExtra("app_id", app.id);
        startActivity(intent);
    }

    private void focusLastSidebarItem() {
        // If the saved id is not found in the find panel, focus falls back to btnAppUpdate.
        View target = panelFind.findViewById(lastSidebarFocusId);
        if (target == null) {
            target = panelFind.findViewById(R.id.btnAppUpdate);
        }
        if (target != null) {
            target.requestFocus();
        }
    }

    /**
     * Does nothing while the adapter is empty. Otherwise it tries to focus position 0 after the
     * next layout, retries once more a post later if that item is not attached yet, and then gives
     * up. On success each sidebar button's right-focus target is pointed at that card.
     */
    private void focusFirstFindItem() {
        if (findAdapter.getCount() == 0) {
            return;
        }
        findAppGrid.post(() -> {
            if (requestFocusAtGridPosition(0)) {
                linkSidebarToFirstCardFromGrid();
                return;
            }
            findAppGrid.post(() -> {
                if (requestFocusAtGridPosition(0)) {
                    linkSidebarToFirstCardFromGrid();
                }
            });
        });
    }

    /**
     * Looks only at attached child views, so it returns false when the position is off screen, has
     * no card, or the card refuses focus.
     */
    private boolean requestFocusAtGridPosition(int targetPosition) {
        for (int i = 0; i < findAppGrid.getChildCount(); i++) {
            View item = findAppGrid.getChildAt(i);
            if (findAppGrid.getPositionForView(item) == targetPosition) {
                View card = item.findViewById(R.id.findAppCard);
                return card != null && card.requestFocus();
            }
        }
        return false;
    }

    /**
     * Passes on the id of position 0's card; does nothing if that item is not currently attached.
     */
    private void linkSidebarToFirstCardFromGrid() {
        for (int i = 0; i < findAppGrid.getChildCount(); i++) {
            View item = findAppGrid.getChildAt(i);
            if (findAppGrid.getPositionForView(item) == 0) {
                View card = item.findViewById(R.id.findAppCard);
                if (card != null) {
                    linkSidebarToFirstCard(card.getId());
                }
                return;
            }
        }
    }

    private void linkSidebarToFirstCard(int cardId) {
        // A card without an id cannot be a focus target, so the default grid target is kept.
        if (panelFind == null || cardId == View.NO_ID) {
            return;
        }
        int[] sidebarIds = {R.id.btnAppUpdate, R.id.btnLatest, R.id.btnRanking, R.id.btnRecommend};
        for (int sidebarId : sidebarIds) {
            View btn = panelFind.findViewById(sidebarId);
            if (btn != null) {
                btn.setNextFocusRightId(cardId);
            }
        }
    }

    /**
     * Splits the height into two rows so that the top row's content gets two thirds. The height is
     * the span from the top of btnAppUpdate to the bottom of btnRecommend when both are laid out,
     * so the rows line up with the sidebar; otherwise it is the grid's own height. Nothing happens
     * before layout. Example: span 600 and rowGap 20 give content 580, topContent round(386.67) =
     * 387, topSlot 10 + 387 = 397 and bottomSlot 203.
     */
    private void updateGridRowHeights() {
        if (findAppGrid == null || panelFind == null || findAdapter == null) {
            return;
        }
        View topBtn = panelFind.findViewById(R.id.btnAppUpdate);
        View bottomBtn = panelFind.findViewById(R.id.btnRecommend);
        int gridHeight = findAppGrid.getHeight();
        if (topBtn != null && bottomBtn != null
                && topBtn.getHeight() > 0 && bottomBtn.getHeight() > 0) {
            int sidebarSpan = bottomBtn.getBottom() - topBtn.getTop();
            if (sidebarSpan > 0) {
                gridHeight = sidebarSpan;
            }
        }
        if (gridHeight <= 0) {
            return;
        }
        int rowGap = Math.round(getResources().getDimension(R.dimen.find_grid_row_gap));
        int contentHeight = Math.max(0, gridHeight - rowGap);
        // 上行内容占 2/3：上行整卡 topSlot = 上行内容 + rowGap/2，下行整卡 = gridHeight - topSlot。
        int topContentH = Math.round(contentHeight * 2f / 3f);
        int topSlot = rowGap / 2 + topContentH;
        int bottomSlot = gridHeight - topSlot;
        // Skipping unchanged heights avoids an adapter refresh, and with it a fresh layout change,
        // on every pass.
        if (topRowHeight == topSlot && bottomRowHeight == bottomSlot) {
            return;
        }
        topRowHeight = topSlot;
        bottomRowHeight = bottomSlot;
        findAdapter.setRowHeights(topRowHeight, bottomRowHeight);
        findAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the default site name and notice only with non-empty values; on error both defaults
     * stay.
     */
    private void loadConfig() {
        LegacyHttp.getConfig(new LegacyHttp.Callback<ApiResponse<ConfigData>>() {
            @Override
            public void onSuccess(ApiResponse<ConfigData> body) {
                runOnUiThread(() -> {
                    if (isFinishing() || body == null || body.data == null) {
                        return;
                    }
                    if (body.data.site_name != null && !body.data.site_name.isEmpty()) {
                        nameTextView.setText(body.data.site_name);
                    }
                    if (body.data.notice != null && !body.data.notice.isEmpty()) {
                        noticeTextView.setText(body.data.notice);
                        noticeTextView.setSelected(true);
                    }
                });
            }

            @Override
            public void onError(String message) {
                // 配置加载失败时保留默认名称与公告
            }
        });
    }

    /**
     * Requests the home list with GRID_APP_COUNT as the limit. A missing list clears the grid.
     * Otherwise at most that many items are shown, the row heights are recomputed and focus moves
     * to the first card. Errors only show a toast.
     */
    private void loadFindApps() {
        LegacyHttp.getAppList(
                "route=apps&category_id=0&type=home&page=1&limit=" + GRID_APP_COUNT,
                new LegacyHttp.Callback<ApiResponse<AppListData>>() {
                    @Override
                    public void onSuccess(ApiResponse<AppListData> body) {
                        runOnUiThread(() -> {
                            if (isFinishing()) {
                                return;
                            }
                            if (body == null || body.data == null || body.data.list == null) {
                                findAdapter.setData(new ArrayList<>());
                                return;
                            }
                            List<AppInfo> list = body.data.list;
                            // Trims in case the server returns more items than the requested
                            // limit.
                            int count = Math.min(GRID_APP_COUNT, list.size());
                            findAdapter.setData(list.subList(0, count));
                            // Row heights are recomputed once the new data has laid out, and the
                            // first-card focus waits one more turn so that the resized items are
                            // attached.
                            findAppGrid.post(() -> {
                                updateGridRowHeights();
                                findAppGrid.post(() -> focusFirstFindItem());
                            });
                        });
                    }

                    @Override
                    public void onError(String message) {
                        runOnUiThread(() -> {
                            if (!isFinishing()) {
                                Toast.makeText(KitKatHomeActivity.this, R.string.load_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * Scans on a plain background thread, passing this app's own package name to the loader, and
     * applies the result on the UI thread unless the activity is finishing.
     */
    private void loadInstalledApps() {
        new Thread(() -> {
            PackageManager pm = getPackageManager();
            List<InstalledAppInfo> apps = InstalledAppsLoader.load(pm, getPackageName());
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                mineLoaded = true;
                mineAdapter.setData(apps);
                if (tvMineEmpty != null) {
                    tvMineEmpty.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
        }).start();
    }
}
