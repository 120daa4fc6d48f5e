/*
 * Shows a list of apps chosen by the "type" intent extra, with one of two rendering paths picked
 * by SDK level. onCreate reads the extras, sets the title and back button, then on API 19 and
 * below builds a GridView whose adapter is filled by loadKitKatData over LegacyHttp. Newer
 * versions hand the activity and type to AppListModernHelper.init. Both paths request only the
 * first page of 20 items. KitKat load errors go through showLoadError, and a throwable during
 * setup is toasted and closes the activity; formatErrorMessage builds both messages.
 */
package com.mivitix.appstore.ui.list;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.AppListData;
import com.mivitix.appstore.net.LegacyHttp;
import com.mivitix.appstore.ui.KitKatPagePreloader;
import com.mivitix.appstore.ui.home.KitKatAppGridAdapter;

/**
 * 列表页。
 * - KitKat(≤19)：使用布局中的 GridView + KitKatAppGridAdapter，经 LegacyHttp 拉取第一页。
 * - 其它版本：交给 AppListModernHelper 的 RecyclerView 实现。
 */
public class AppListActivity extends AppCompatActivity {

    /**
     * Value of the "type" extra, sent as the type query parameter; loadKitKatData refuses to load
     * when it is null or empty.
     */
    private String listType;

    // KitKat 路径
    private KitKatAppGridAdapter kitKatAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                // Preloading is triggered only on the KitKat path, and before the layout is
                // inflated.
                KitKatPagePreloader.preloadIfNeeded();
            }
            setContentView(R.layout.activity_app_list);

            // 读取 type，接口以此区分榜单
            listType = getIntent().getStringExtra("type");
            String title = getIntent().getStringExtra("title");
            TextView pageTitle = findViewById(R.id.pageTitle);
            // Without a non-empty title extra, the title text from the layout stays.
            if (title != null && !title.isEmpty()) pageTitle.setText(title);
            findViewById(R.id.backImageView).setOnClickListener(v -> finish());

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                initKitKatList();
            } else {
                AppListModernHelper.init(this, listType);
            }
        } catch (Throwable t) {
            Log.e("AppListActivity", "onCreate failed", t);
            Toast.makeText(this, formatError(t), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    // ==================== KitKat 路径 ====================

    private void initKitKatList() {
        final GridView grid = findViewById(R.id.kitKatGridView);
        final LayoutInflater inflater = LayoutInflater.from(this);

        // Kept in a field because both tap listeners and the load callbacks check or fill it.
        kitKatAdapter = new KitKatAppGridAdapter(inflater);
        grid.setAdapter(kitKatAdapter);

        // 列表为空时点击网格重新加载
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (kitKatAdapter.getCount() == 0) {
                    loadKitKatData();
                }
            }
        });
        // An empty grid has no items to click, so there a tap on the grid itself reloads.
        grid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the GridView, so scrolling still works; the
                // reload fires only on finger-up, so one tap on an empty grid gives one request.
                if (event.getAction() == MotionEvent.ACTION_UP && kitKatAdapter.getCount() == 0) {
                    loadKitKatData();
                }
                return false;
            }
        });

        loadKitKatData();
    }

    /**
     * Always asks for page 1, limit 20, category 0; for listType "top" the query is
     * route=apps&category_id=0&type=top&page=1&limit=20.
     */
    private void loadKitKatData() {
        // With no type there is nothing to ask for, so only the error toast is shown; each retry
        // tap repeats it.
        if (listType == null || listType.isEmpty()) {
            showLoadError("列表类型无效");
            return;
        }
        String queryString = "route=apps&category_id=0&type=" + listType + "&page=1&limit=20";
        LegacyHttp.getAppList(queryString, new LegacyHttp.Callback<ApiResponse<AppListData>>() {
            @Override
            public void onSuccess(final ApiResponse<AppListData> body) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response can arrive after the user has left, so the adapter is not
                        // touched once the activity is finishing.
                        if (AppListActivity.this.isFinishing()) {
                            return;
                        }
                        if (body != null && body.data != null && body.data.list != null) {
                            kitKatAdapter.setData(body.data.list);
                        } else {
                            kitKatAdapter.setData(null);
                        }
                    }
                });
            }

            @Override
            public void onError(final String message) {
                // onError is moved to the UI thread as well, because showLoadError creates a
                // Toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadError(message);
                    }
                });
            }
        });
    }

    /**
     * Logs the raw detail, then toasts it under the load_failed text.
     */
    private void showLoadError(String detail) {
        Log.e("AppListActivity", "load failed: " + detail);
        Toast.makeText(this, formatErrorMessage(detail), Toast.LENGTH_LONG).show();
    }

    private String formatError(Throwable t) {
        // A null throwable or null message falls back to the word "unknown".
        String msg = t != null && t.getMessage() != null ? t.getMessage() : "unknown";
        return formatErrorMessage(msg);
    }

    private String formatErrorMessage(String detail) {
        String msg = getString(R.string.load_failed);
        // Blank detail gives the load_failed text alone; otherwise the detail goes on a second
        // line, e.g. load_failed text, newline, "timeout".
        if (detail == null || detail.trim().isEmpty()) {
            return msg;
        }
        return msg + "\n" + detail;
    }
}
