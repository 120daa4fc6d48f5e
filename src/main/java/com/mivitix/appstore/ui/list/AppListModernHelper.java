/*
 * Builds the RecyclerView list that AppListActivity uses above API 19: a 4-column grid with gap
 * decoration, filled by one Retrofit request for page 1, 20 items, category 0 of the given type.
 * init must run after the activity's layout is set, because it looks up listView right away.
 */
package com.mivitix.appstore.ui.list;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.AppListData;
import com.mivitix.appstore.net.ApiClient;
import com.mivitix.appstore.ui.adapter.AppAdapter;
import com.mivitix.appstore.ui.widget.GridSpacingItemDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * AppListActivity 在 SDK_INT > 19 时使用的路径：用 RecyclerView + GridLayoutManager 渲染。
 */
public final class AppListModernHelper {

    /**
     * Used for both the layout manager span count and the spacing decoration, so the gaps line up
     * with the columns.
     */
    private static final int GRID_COLUMNS = 4;

    private AppListModernHelper() {}

    public static void init(final AppCompatActivity activity, final String listType) {
        RecyclerView list = activity.findViewById(R.id.listView);
        final AppAdapter adapter = new AppAdapter();
        list.setLayoutManager(new GridLayoutManager(activity, GRID_COLUMNS));
        int gridGap = activity.getResources()
                .getDimensionPixelSize(R.dimen.classify_app_grid_gap);
        list.addItemDecoration(new GridSpacingItemDecoration(GRID_COLUMNS, gridGap));
        // Lets items scroll through the list's padding area instead of being clipped at it.
        list.setClipToPadding(false);
        list.setAdapter(adapter);

        ApiClient.api().apps("apps", 0, listType, 1, 20)
                .enqueue(new Callback<ApiResponse<AppListData>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<AppListData>> call,
                                           Response<ApiResponse<AppListData>> res) {
                        // An unsuccessful status or a body without data is dropped silently: the
                        // list stays empty with no toast, unlike onFailure.
                        if (!res.isSuccessful() || res.body() == null || res.body().data == null) return;
                        adapter.setData(res.body().data.list);
                    }
                    @Override
                    public void onFailure(Call<ApiResponse<AppListData>> call, Throwable t) {
                        Toast.makeText(activity, R.string.load_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
