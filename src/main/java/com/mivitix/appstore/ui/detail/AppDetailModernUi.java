/*
 * Renders the detail page's media on newer devices. Glide loads the icon into the shared icon
 * view, and when screenshot URLs exist a horizontal RecyclerView gets a ScreenshotAdapter and is
 * made visible.
 */
package com.mivitix.appstore.ui.detail;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivitix.appstore.R;
import com.mivitix.appstore.model.AppInfo;

/** 非 KitKat 设备的详情页媒体区渲染（图标与截图）。 */
public final class AppDetailModernUi {

    private AppDetailModernUi() {
    }

    public static void bindMedia(AppCompatActivity activity, AppInfo app) {
        ImageView iv = activity.findViewById(R.id.appImageView);
        Glide.with(activity).load(app.icon).into(iv);

        // With a null or empty list the screenshot view is not touched, so it keeps the visibility
        // the layout gives it.
        if (app.screenshots != null && !app.screenshots.isEmpty()) {
            RecyclerView pics = activity.findViewById(R.id.picListView);
            pics.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            pics.setAdapter(new ScreenshotAdapter(app.screenshots));
            pics.setVisibility(View.VISIBLE);
        }
    }
}
