/*
 * Shows each screenshot URL as one image in a horizontal list. Each item is an ImageView built in
 * code, and Glide loads the item's URL into it on every bind.
 */
package com.mivitix.appstore.ui.detail;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivitix.appstore.R;

import java.util.List;

public class ScreenshotAdapter extends RecyclerView.Adapter<ScreenshotAdapter.VH> {

    /**
     * Held as passed in; getItemCount and onBindViewHolder read it directly each time.
     */
    private final List<String> urls;

    public ScreenshotAdapter(List<String> urls) {
        this.urls = urls;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView iv = new ImageView(parent.getContext());
        int h = parent.getResources().getDimensionPixelSize(R.dimen.pics_height);
        // Each item is twice as wide as it is tall, so a pics_height of 120 px gives a 240 by 120
        // item.
        iv.setLayoutParams(new ViewGroup.LayoutParams(h * 2, h));
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // These padding values are raw pixels, not density-independent units.
        iv.setPadding(8, 0, 8, 0);
        iv.setBackgroundResource(R.drawable.screenshot_item_bg);
        // The image is clipped to its background's outline only from API 21, where view outlines
        // exist; older versions skip the clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iv.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            iv.setClipToOutline(true);
        }
        return new VH(iv);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Glide.with(holder.iv).load(urls.get(position)).into(holder.iv);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        ImageView iv;

        VH(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder always creates an ImageView as the item
            // view.
            iv = (ImageView) itemView;
        }
    }
}
