/*
 * Searches a locally held app catalog with a letter-only on-screen keypad. onCreate starts
 * loadCatalog at once. It requests the catalog in pages of CATALOG_PAGE_SIZE, through LegacyHttp
 * on KitKat or older and through the Retrofit ApiClient otherwise, and appends each page to
 * catalog until a short page marks the end. Each key press edits queryBuilder and calls runSearch.
 * That filters catalog with PinyinSearchHelper.matches once catalogReady is set, and otherwise
 * starts the load or waits for it. The catalogLoading and catalogReady flags are the state shared
 * by the load chain and the search; when a load fails, the current query goes to server search
 * instead.
 */
package com.mivitix.appstore.ui.search;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.AppInfo;
import com.mivitix.appstore.model.AppListData;
import com.mivitix.appstore.net.ApiClient;
import com.mivitix.appstore.net.LegacyHttp;
import com.mivitix.appstore.ui.KitKatPagePreloader;
import com.mivitix.appstore.ui.adapter.AppAdapter;
import com.mivitix.appstore.util.PinyinSearchHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends AppCompatActivity {

    /**
     * Number of columns in the results grid.
     */
    private static final int SEARCH_GRID_SPAN = 3;
    /**
     * Used both as the limit sent with each request and as the test for more pages: a page with at
     * least this many items triggers the next request. With 450 apps, pages 1 and 2 return 200
     * each and page 3 returns 50, which ends the chain.
     */
    private static final int CATALOG_PAGE_SIZE = 200;

    /**
     * Display only; the query itself lives in queryBuilder and updateQueryDisplay copies it here.
     */
    private TextView etSearch;
    private View emptyPanel;
    private RecyclerView searchList;
    private AppAdapter adapter;

    /**
     * The current query, built only from keypad letters; appendLetter caps it at 32 characters.
     */
    private final StringBuilder queryBuilder = new StringBuilder();
    /**
     * Every app from every page of the current load, in page order; runSearch filters this list
     * instead of asking the server.
     */
    private final List<AppInfo> catalog = new ArrayList<>();
    /**
     * True while a page chain is in flight; it keeps loadCatalog from starting a second chain.
     */
    private boolean catalogLoading;
    /**
     * True only after the last page has arrived; until then runSearch does not filter. Both flags
     * are false before the first load and after a failure.
     */
    private boolean catalogReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat or older the preloader runs before the layout is inflated.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            KitKatPagePreloader.preloadIfNeeded();
        }
        setContentView(R.layout.activity_search);

        View back = findViewById(R.id.backImageView);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etSearch = findViewById(R.id.etSearch);
        emptyPanel = findViewById(R.id.emptyPanel);
        searchList = findViewById(R.id.searchList);
        final Button btnRefresh = findViewById(R.id.btnRefresh);

        adapter = new AppAdapter();
        searchList.setLayoutManager(new GridLayoutManager(this, SEARCH_GRID_SPAN));
        searchList.setAdapter(adapter);

        View keypad = findViewById(R.id.searchKeypad);
        bindKeypad(keypad);

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshSearch();
            }
        });

        // Start with an empty query: blank text with the hint, the empty panel shown, and the
        // catalog load begun so it may be ready before the first key press.
        updateQueryDisplay();
        updateResultVisibility(false);
        loadCatalog();
    }

    private void bindKeypad(View keypad) {
        // Letter keys are found by resource name, keyA to keyZ, so the layout only needs ids that
        // follow that pattern; a letter whose key is not found is skipped by the null check.
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            int id = getResources().getIdentifier(
                    "key" + letter, "id", getPackageName());
            View key = keypad.findViewById(id);
            if (key != null) {
                setupLetterKey(key, String.valueOf(letter));
            }
        }

        View keyClear = keypad.findViewById(R.id.keyClear);
        if (keyClear != null) {
            keyClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clear empties the query and the results directly instead of calling
                    // runSearch; the loaded catalog is kept, so the next letter filters it at
                    // once.
                    queryBuilder.setLength(0);
                    updateQueryDisplay();
                    updateResultVisibility(false);
                    adapter.setData(null);
                }
            });
        }

        View keyDel = keypad.findViewById(R.id.keyDel);
        if (keyDel != null) {
            keyDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete on an empty query does nothing; otherwise runSearch re-filters, and
                    // if this removed the last letter it clears the results.
                    if (queryBuilder.length() > 0) {
                        queryBuilder.deleteCharAt(queryBuilder.length() - 1);
                        updateQueryDisplay();
                        runSearch();
                    }
                }
            });
        }
    }

    private void setupLetterKey(View key, final String letter) {
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendLetter(letter);
            }
        });
        key.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of DPAD center or Enter appends a letter, for remote or D-pad
                // use. Returning true on that event keeps the view's own key handling from also
                // turning it into a click, so one press adds one letter.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER) {
                    appendLetter(letter);
                    return true;
                }
                return false;
            }
        });
    }

    private void appendLetter(String letter) {
        // A 33rd letter is ignored without any feedback.
        if (queryBuilder.length() < 32) {
            queryBuilder.append(letter);
            updateQueryDisplay();
            runSearch();
        }
    }

    private void updateQueryDisplay() {
        // Empty text lets the hint show.
        if (queryBuilder.length() == 0) {
            etSearch.setText("");
            etSearch.setHint(R.string.search_pinyin_hint);
        } else {
            etSearch.setText(queryBuilder.toString());
        }
    }

    private void refreshSearch() {
        // With no query there is nothing to refresh, so the results are cleared.
        if (queryBuilder.length() == 0) {
            updateResultVisibility(false);
            adapter.setData(null);
            return;
        }
        // runSearch starts the catalog load when none is running; the search then runs when the
        // last page arrives.
        runSearch();
    }

    private void loadCatalog() {
        if (catalogLoading) {
            return;
        }
        // The catalogLoading guard above allows one page chain at a time. Every load starts at
        // page 1 on an empty catalog, dropping pages that a failed load left, and appends into it.
        catalogLoading = true;
        catalogReady = false;
        catalog.clear();
        loadCatalogPage(1);
    }

    // A full page means more pages may follow; keep loading until a short page arrives.
    private void loadCatalogPage(final int page) {
        // Both branches send the same request: route apps, category 0, type all, page and limit.
        // KitKat or older goes through LegacyHttp with a query string, newer versions through the
        // Retrofit interface.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            LegacyHttp.getAppList(
                    "route=apps&category_id=0&type=all&page=" + page + "&limit="
                            + CATALOG_PAGE_SIZE,
                    new LegacyHttp.Callback<com.mivitix.appstore.model.ApiResponse<AppListData>>() {
                        @Override
                        public void onSuccess(
                                com.mivitix.appstore.model.ApiResponse<AppListData> body) {
                            // LegacyHttp answers on its own thread; the page is handled on the UI
                            // thread, where the catalog and the views are used.
                            runOnUiThread(() -> {
                                // A page that arrives after the screen was closed ends the chain.
                                if (isFinishing()) {
                                    return;
                                }
                                // A missing body or data aborts the whole load, and pages already
                                // added stay in catalog until the next load starts.
                                if (body == null || body.data == null) {
                                    onCatalogLoadFailed();
                                    return;
                                }
                                // A null list counts as an empty page: nothing is added and the
                                // chain ends.
                                List<AppInfo> pageList = body.data.list;
                                if (pageList != null) {
                                    catalog.addAll(pageList);
                                }
                                int count = pageList != null ? pageList.size() : 0;
                                // Each full page asks for the next one from inside this callback,
                                // so pages arrive one after another. If the catalog holds exactly
                                // 400 apps, page 3 comes back empty and that ends the chain.
                                if (count >= CATALOG_PAGE_SIZE) {
                                    loadCatalogPage(page + 1);
                                } else {
                                    catalogLoading = false;
                                    catalogReady = true;
                                    // With no query typed, the catalog is only marked ready; the
                                    // next key press filters it.
                                    if (queryBuilder.length() > 0) {
                                        runSearch();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(String message) {
                            // onError also switches to the UI thread before the failure handling
                            // touches flags and views.
                            runOnUiThread(() -> onCatalogLoadFailed());
                        }
                    });
            return;
        }

        ApiClient.api().apps("apps", 0, "all", page, CATALOG_PAGE_SIZE).enqueue(
                new Callback<com.mivitix.appstore.model.ApiResponse<AppListData>>() {
                    @Override
                    public void onResponse(
                            Call<com.mivitix.appstore.model.ApiResponse<AppListData>> call,
                            Response<com.mivitix.appstore.model.ApiResponse<AppListData>> res) {
                        // As in the legacy branch, a response that arrives after the screen closed
                        // ends the chain.
                        if (isFinishing()) {
                            return;
                        }
                        // An HTTP error status or a missing body or data aborts the load the same
                        // way a transport failure does.
                        if (!res.isSuccessful() || res.body() == null
                                || res.body().data == null) {
                            onCatalogLoadFailed();
                            return;
                        }
                        List<AppInfo> pageList = res.body().data.list;
                        if (pageList != null) {
                            catalog.addAll(pageList);
                        }
                        int count = pageList != null ? pageList.size() : 0;
                        if (count >= CATALOG_PAGE_SIZE) {
                            loadCatalogPage(page + 1);
                        } else {
                            catalogLoading = false;
                            catalogReady = true;
                            if (queryBuilder.length() > 0) {
                                runSearch();
                            }
                        }
                    }

                    @Override
                    public void onFailure(
                            Call<com.mivitix.appstore.model.ApiResponse<AppListData>> call,
                            Throwable t) {
                        onCatalogLoadFailed();
                    }
                });
    }

    /**
     * Clearing both flags lets a later key press or refresh start a new load. Meanwhile the
     * current query goes to server search. A screen already closed shows nothing.
     */
    private void onCatalogLoadFailed() {
        if (isFinishing()) {
            return;
        }
        catalogLoading = false;
        catalogReady = false;
        Toast.makeText(this, R.string.load_failed, Toast.LENGTH_SHORT).show();
        if (queryBuilder.length() > 0) {
            searchRemote(queryBuilder.toString());
        }
    }

    /**
     * Three cases. An empty query clears the results. A catalog not yet ready starts a load if
     * none is running and returns, leaving the previous results on screen until the last page
     * calls runSearch again. A ready catalog is filtered locally and the matches shown: typing W
     * then X gives the query wx, and only apps that PinyinSearchHelper.matches accepts for wx are
     * listed.
     */
    private void runSearch() {
        if (queryBuilder.length() == 0) {
            updateResultVisibility(false);
            adapter.setData(null);
            return;
        }
        if (!catalogReady) {
            if (!catalogLoading) {
                loadCatalog();
            }
            return;
        }
        // Locale.ROOT keeps the lowercasing of keypad capitals the same on every device locale.
        String query = queryBuilder.toString().trim().toLowerCase(Locale.ROOT);
        List<AppInfo> matched = new ArrayList<>();
        for (AppInfo app : catalog) {
            if (PinyinSearchHelper.matches(app, query)) {
                matched.add(app);
            }
        }
        // Replaces the whole list with the new matches; an empty match list shows the empty panel.
        adapter.setData(matched);
        updateResultVisibility(!matched.isEmpty());
    }

    /**
     * Used only as the fallback after a failed catalog load. It sends the trimmed query to the
     * server's search route and shows whatever list comes back; an empty query sends nothing.
     */
    private void searchRemote(String q) {
        String trimmed = q.trim();
        if (trimmed.isEmpty()) {
            return;
        }
        ApiClient.api().search("search", trimmed).enqueue(
                new Callback<com.mivitix.appstore.model.ApiResponse<AppListData>>() {
                    @Override
                    public void onResponse(
                            Call<com.mivitix.appstore.model.ApiResponse<AppListData>> call,
                            Response<com.mivitix.appstore.model.ApiResponse<AppListData>> res) {
                        // A successful response with a null or empty list clears the results and
                        // shows the empty panel.
                        if (res.isSuccessful() && res.body() != null && res.body().data != null) {
                            List<AppInfo> list = res.body().data.list;
                            adapter.setData(list);
                            updateResultVisibility(list != null && !list.isEmpty());
                        } else {
                            adapter.setData(null);
                            updateResultVisibility(false);
                        }
                    }

                    @Override
                    public void onFailure(
                            Call<com.mivitix.appstore.model.ApiResponse<AppListData>> call,
                            Throwable t) {
                        // On transport failure the old adapter data is left in place but hidden
                        // behind the empty panel.
                        Toast.makeText(SearchActivity.this, R.string.load_failed,
                                Toast.LENGTH_SHORT).show();
                        updateResultVisibility(false);
                    }
                });
    }

    /**
     * After each call exactly one of the results grid and the empty panel is visible.
     */
    private void updateResultVisibility(boolean hasResults) {
        if (hasResults) {
            searchList.setVisibility(View.VISIBLE);
            emptyPanel.setVisibility(View.GONE);
        } else {
            searchList.setVisibility(View.GONE);
            emptyPanel.setVisibility(View.VISIBLE);
        }
    }
}
