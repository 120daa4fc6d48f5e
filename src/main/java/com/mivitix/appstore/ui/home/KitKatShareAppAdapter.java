/*
 * Lists AppInfo entries on API 19 using the item_installed_app layout, with the name set as text
 * and the icon loaded through KitKatImageLoader.loadFitCenter. setData replaces the contents and
 * redraws; a tap on a cell's card starts AppDetailActivity with the app's id in the "app_id"
 * extra.
 */
package com.mivitix.appstore.ui.home;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.AppInfo;
import com.mivitix.appstore.ui.detail.AppDetailActivity;
import com.mivitix.appstore.util.KitKatImageLoader;

import java.util.ArrayList;
import java.util.List;

/** Apps unlocked by a share code on the API 19 Share panel; a tap opens the detail page. */
public class KitKatShareAppAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<AppInfo> data = new ArrayList<>();

    public KitKatShareAppAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Copies the entries into the adapter's own list; null empties it.
     */
    public void setData(List<AppInfo> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AppInfo getItem(int position) {
        // Not bounds-checked: a position outside the list throws IndexOutOfBoundsException.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused cells get their text, icon and click listener set again, so a recycled cell never
        // opens the app it showed before.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_installed_app, parent, false);
        }
        final AppInfo app = data.get(position);
        ((TextView) convertView.findViewById(R.id.appName)).setText(app.name);
        KitKatImageLoader.loadFitCenter(convertView.findViewById(R.id.ivApps), app.icon);
        // Reads the context from the clicked view, which comes from the AdapterView's context.
        convertView.findViewById(R.id.installedAppCard).setOnClickListener(v -> {
            Intent i = new Intent(v.getContext(), AppDetailActivity.class);
            i.putExtra("app_id", app.id);
            v.getContext().startActivity(i);
        });
        return convertView;
    }
}
