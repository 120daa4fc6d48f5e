/*
 * Backs an AdapterView grid or list on API 19 with InstalledAppInfo cells drawn in
 * item_installed_app, showing label and drawable icon. setData replaces the contents; getView
 * rebinds a recycled cell and installs a click listener and a key listener on its card. Both route
 * to the single Listener, which is looked up at event time, so setListener may be called before or
 * after the data is set.
 */
package com.mivitix.appstore.ui.home;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Installed apps for the API 19 Mine grid and share list. Each cell's card is focusable and calls
 * onAppClick once for a tap or a confirm key.
 */
public class KitKatMineGridAdapter extends BaseAdapter {

    public interface Listener {
        void onAppClick(InstalledAppInfo app);
    }

    private final LayoutInflater inflater;
    private final List<InstalledAppInfo> data = new ArrayList<>();
    private Listener listener;

    public KitKatMineGridAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries into the adapter's own list; null empties it.
     */
    public void setData(List<InstalledAppInfo> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public InstalledAppInfo getItem(int position) {
        // Bounds-checked, unlike getView: a position such as -1 or one past the end returns null
        // instead of throwing.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused cell keeps its old listeners until they are replaced just below, so every bind
        // must set both again for the current app.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_installed_app, parent, false);
        }
        final InstalledAppInfo app = data.get(position);
        View card = convertView.findViewById(R.id.installedAppCard);
        ((TextView) convertView.findViewById(R.id.appName)).setText(app.label);
        ((ImageView) convertView.findViewById(R.id.ivApps)).setImageDrawable(app.icon);
        // With no listener set, a tap does nothing.
        card.setOnClickListener(v -> {
            if (listener != null) listener.onAppClick(app);
        });
        // Confirm keys act on key up only, so one press gives one call.
        card.setOnKeyListener((v, keyCode, event) -> {
            // Any other key returns false so D-pad navigation still moves focus between cells.
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER
                    && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP && listener != null) {
                listener.onAppClick(app);
            }
            // The press is consumed on key down as well, so View's own confirm-key handling never
            // sees it and cannot fire a second click.
            return true;
        });
        return convertView;
    }
}
