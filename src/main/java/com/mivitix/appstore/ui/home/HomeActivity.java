/*
 * Hosts the store's home screen: a five-tab bar, a content area that swaps in one fragment per
 * tab, and a header filled from the server's config call. On API 19 and below it builds the tab
 * bar with KitKatTabBar; otherwise it uses a RecyclerView with TabAdapter. Every tab change goes
 * through showTab, which keeps currentTab and the bar's highlight in step before replacing the
 * fragment. On newer devices it also polls a web-control check every ten seconds and stops polling
 * once it sends the user to the blocked screen.
 */
package com.mivitix.appstore.ui.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.ConfigData;
import com.mivitix.appstore.model.WebControlResult;
import com.mivitix.appstore.net.ApiClient;
import com.mivitix.appstore.ui.home.fragment.HomeEmptyFragment;
import com.mivitix.appstore.ui.my.MyCenterActivity;
import com.mivitix.appstore.ui.search.SearchActivity;
import com.mivitix.appstore.util.AppUpdateHelper;
import com.mivitix.appstore.util.AuthSessionUtil;
import com.mivitix.appstore.util.MacUtil;
import com.mivitix.appstore.util.WebControlManager;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity {

    private static final String TAG = "HomeActivity";

    /**
     * Index into tabConfig, and also the HomeTabFragments index, of the tab shown on first launch;
     * tabConfig order is mine, find, share, classify, push, so 1 is find.
     */
    private static final int TAB_FIND = 1;
    /**
     * Gap between the end of one web-control check and the start of the next, in milliseconds (10
     * seconds).
     */
    private static final int WEB_CONTROL_POLL_MS = 10_000;

    private TextView noticeTextView;
    private TextView nameTextView;
    private TextView tvAppVersion;
    private TabAdapter tabAdapter;
    private View tabListView;
    private LinearLayout kitKatTabBar;
    /**
     * Chosen once in onCreate; every later branch between KitKatTabBar and tabAdapter reads it.
     */
    private boolean kitKatUi;
    /**
     * -1 means no tab shown yet, so the first showTab call never hits its early return.
     */
    private int currentTab = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable webControlRunnable;
    /**
     * Set once a blocking result arrives, so a later result cannot open the blocked screen a
     * second time.
     */
    private boolean authKickOutInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDK 19 and below get the LinearLayout tab bar and no web-control polling.
        kitKatUi = Build.VERSION.SDK_INT <= 19;
        // Any failure while building the UI ends the activity instead of leaving a half-built
        // screen.
        try {
            initHomeUi(savedInstanceState);
        } catch (Throwable t) {
            Log.e(TAG, "HomeActivity init failed", t);
            finish();
        }
    }

    private void initHomeUi(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);
        noticeTextView = findViewById(R.id.noticeTextView);
        nameTextView = findViewById(R.id.nameTextView);
        tvAppVersion = findViewById(R.id.tvAppVersion);

        tvAppVersion.setText(getString(R.string.app_version_label, "1.0.0"));

        findViewById(R.id.btnSearch).setOnClickListener(v ->
                startActivity(new Intent(HomeActivity.this, SearchActivity.class)));

        findViewById(R.id.btnMyCenter).setOnClickListener(v ->
                startActivity(new Intent(HomeActivity.this, MyCenterActivity.class)));

        List<String> tabConfig = Arrays.asList(
                getString(R.string.tab_mine),
                getString(R.string.tab_find),
                getString(R.string.tab_share),
                getString(R.string.tab_classify),
                getString(R.string.tab_push));

        tabListView = findViewById(R.id.tabListView);
        kitKatTabBar = findViewById(R.id.tabBarLinear);
        View kitKatTabBarScroll = findViewById(R.id.tabBarScroll);

        // Both tab bars exist in the layout; exactly one is made visible, and tabAdapter stays
        // null on the KitKat path.
        if (kitKatUi) {
            tabListView.setVisibility(View.GONE);
            kitKatTabBarScroll.setVisibility(View.VISIBLE);
            KitKatTabBar.bind(this, kitKatTabBar, tabConfig, TAB_FIND,
                    new KitKatTabBar.Listener() {
                        @Override
                        public void onTabSelected(int position) {
                            showTab(position);
                            KitKatTabBar.focusTab(kitKatTabBar, position);
                        }
                    });
        } else {
            kitKatTabBarScroll.setVisibility(View.GONE);
            tabListView.setVisibility(View.VISIBLE);
            RecyclerView tabList = (RecyclerView) tabListView;
            // One span per tab puts all five tabs in a single row.
            tabList.setLayoutManager(new GridLayoutManager(this, tabConfig.size()));
            tabList.setFocusable(false);
            // The list itself never takes focus; D-pad focus lands on the tab items inside it.
            tabList.setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
            tabList.setItemAnimator(null);
            tabAdapter = new TabAdapter(tabConfig, TAB_FIND);
            tabList.setAdapter(tabAdapter);
            tabAdapter.setListener(new TabAdapter.OnTabClick() {
                @Override
                public void onTab(int position) {
                    // setSelected is called here and again inside showTab; the second call keeps
                    // the highlight right when showTab returns early.
                    tabAdapter.setSelected(position);
                    showTab(position);
                    focusTab(position);
                }
            });
        }

        // On a fresh start the find tab is built; after recreation the fragment manager has
        // already restored the content fragment, so only currentTab and the highlight are
        // restored.
        if (savedInstanceState == null) {
            showTab(TAB_FIND);
        } else {
            // Falls back to the find tab if the saved bundle has no tab value.
            currentTab = savedInstanceState.getInt("current_tab", TAB_FIND);
            if (kitKatUi) {
                KitKatTabBar.updateSelection(kitKatTabBar, currentTab);
            } else if (tabAdapter != null) {
                tabAdapter.setSelected(currentTab);
            }
        }

        loadConfig();
        // Posted so the update check runs after onCreate and the first layout finish.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppUpdateHelper.checkOnLaunch(HomeActivity.this);
            }
        });
        if (!kitKatUi) {
            startWebControlPolling();
        }
    }

    /**
     * Shows tab position: updates currentTab and the highlight, builds the fragment from
     * HomeTabFragments and swaps it into contentViewPager, falling back to an empty fragment with
     * a load-failed message.
     */
    private void showTab(int position) {
        Fragment current = getSupportFragmentManager()
                .findFragmentById(R.id.contentViewPager);
        // Re-selecting the showing tab does nothing when a fragment is present; if the container
        // is empty the same tab is built again.
        if (currentTab == position && current != null) {
            return;
        }
        // Set before the fragment is built, so a failed build still records the tab the user
        // picked.
        currentTab = position;

        if (kitKatUi) {
            KitKatTabBar.updateSelection(kitKatTabBar, position);
        } else if (tabAdapter != null) {
            tabAdapter.setSelected(position);
        }

        Fragment fragment = null;
        try {
            fragment = HomeTabFragments.create(position);
        } catch (Throwable t) {
            Log.e(TAG, "create fragment failed index=" + position, t);
        }
        // Covers both a thrown exception and a null result from HomeTabFragments.
        if (fragment == null) {
            fragment = HomeEmptyFragment.create(getString(R.string.load_failed));
        }

        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.contentViewPager, fragment)
                    .commitAllowingStateLoss();
            // Runs the replace now, so a failure inside the fragment's setup is caught by this try
            // rather than later on the main loop.
            getSupportFragmentManager().executePendingTransactions();
        } catch (Throwable t) {
            Log.e(TAG, "showTab transaction failed index=" + position, t);
            // Only the KitKat path retries with a loading placeholder; errors from that retry are
            // ignored.
            if (kitKatUi) {
                try {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.contentViewPager,
                                    HomeEmptyFragment.create(getString(R.string.home_content_loading)))
                            .commitAllowingStateLoss();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Moves D-pad focus onto the tab's selectLayout view so key navigation continues from the
     * chosen tab.
     */
    private void focusTab(int position) {
        if (kitKatUi) {
            KitKatTabBar.focusTab(kitKatTabBar, position);
            return;
        }
        RecyclerView tabList = (RecyclerView) tabListView;
        if (tabList == null || tabAdapter == null) {
            return;
        }
        // Posted so the lookup runs after the list lays out; before that the view holder can be
        // null and focus is skipped.
        tabList.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder =
                        tabList.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    View selectView = holder.itemView.findViewById(R.id.selectLayout);
                    if (selectView != null) {
                        selectView.requestFocus();
                    }
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initHomeUi, with TAB_FIND as the default.
        outState.putInt("current_tab", currentTab);
    }

    @Override
    protected void onDestroy() {
        ClassifyFocusGuard.release(this);
        super.onDestroy();
        // Drops a queued poll; the runnable exists only on the non-KitKat path, hence the null
        // check.
        if (webControlRunnable != null) {
            handler.removeCallbacks(webControlRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the notice back to selected on every resume, as loadConfig does after setting new
        // notice text.
        noticeTextView.setSelected(true);
    }

    private void loadConfig() {
        // Skips the request entirely when ApiClient is not ready; the layout's header text stays
        // as is.
        if (!ApiClient.isReady()) return;
        ApiClient.api().config("config").enqueue(new Callback<ApiResponse<ConfigData>>() {
            @Override
            public void onResponse(Call<ApiResponse<ConfigData>> call,
                                   Response<ApiResponse<ConfigData>> res) {
                // Any failed or empty response, and any network failure below, leaves the header
                // unchanged.
                if (!res.isSuccessful() || res.body() == null || res.body().data == null) return;
                ConfigData cfg = res.body().data;
                // Null or empty fields keep the current text, so a partial config updates only
                // what it carries.
                if (cfg.site_name != null && !cfg.site_name.isEmpty()) {
                    nameTextView.setText(cfg.site_name);
                }
                if (cfg.notice != null && !cfg.notice.isEmpty()) {
                    noticeTextView.setText(cfg.notice);
                    noticeTextView.setSelected(true);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ConfigData>> call, Throwable t) {
            }
        });
    }

    private void startWebControlPolling() {
        // Each run does one check and reschedules itself from its callback, so checks never
        // overlap and the 10-second gap counts from when the result arrives.
        webControlRunnable = new Runnable() {
            @Override
            public void run() {
                String mac = MacUtil.getMacAddress(HomeActivity.this);
                WebControlManager.check(HomeActivity.this, mac, new WebControlManager.Listener() {
                    @Override
                    public void onResult(final WebControlResult result) {
                        // A blocking result ends the loop: no new post is made, and the flag stops
                        // a repeat navigation.
                        if (!WebControlManager.isAllowed(result) && !authKickOutInProgress) {
                            authKickOutInProgress = true;
                            // The Listener may be called off the main thread, so navigation is
                            // moved to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AuthSessionUtil.navigateToBlocked(
                                            HomeActivity.this,
                                            WebControlManager.resolveBlockMessage(result));
                                }
                            });
                            return;
                        }
                        handler.postDelayed(webControlRunnable, WEB_CONTROL_POLL_MS);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Errors keep polling at the same interval instead of stopping the loop.
                        handler.postDelayed(webControlRunnable, WEB_CONTROL_POLL_MS);
                    }
                });
            }
        };
        // The first check runs as soon as the main looper reaches it, with no initial delay.
        handler.post(webControlRunnable);
    }
}
