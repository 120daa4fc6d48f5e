/*
 * Shows installed apps, one item each with its label and a ready-made icon drawable. Clicks go
 * only to the registered listener, and both the inner card and the item root send them there. The
 * card is the only focusable view, and confirm keys on it act when the key is released. With no
 * listener set, clicks and confirm keys do nothing beyond being consumed.
 */
package com.mivitix.appstore.ui.adapter;

import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppAdapter extends RecyclerView.Adapter<InstalledAppAdapter.VH> {

    public interface OnItemClickListener {
        void onClick(InstalledAppInfo app);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    private final List<InstalledAppInfo> data = new ArrayList<>();

    public void setData(List<InstalledAppInfo> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_installed_app, parent, false);
        VH holder = new VH(v);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            holder.card.setDefaultFocusHighlightEnabled(false);
        }
        // The root cannot take focus, so D-pad focus lands on the card. Because the card is not
        // focusable in touch mode, a tap does not move focus onto it.
        holder.itemView.setFocusable(false);
        holder.card.setFocusable(true);
        holder.card.setFocusableInTouchMode(false);
        holder.card.setClickable(true);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final VH h, int position) {
        final InstalledAppInfo app = data.get(position);
        h.appName.setText(app.label);
        // The icon is a drawable already in memory, so no image loader is needed.
        h.ivApps.setImageDrawable(app.icon);
        final View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when a click happens, so one set after binding still
                // applies.
                if (listener != null) {
                    listener.onClick(app);
                }
            }
        };
        h.card.setOnClickListener(click);
        // Both the card and the item root trigger the same click. A touch on the item root is left
        // to the view's own handling: it clicks only when the finger lifts inside the item, and
        // it clears the pressed state.
        h.itemView.setOnClickListener(click);
        h.card.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Down events return false so the system's own handling of them still runs, and
                // the action fires once, on release.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    // The card itself is passed as the clicked view, the same as with a touch
                    // click.
                    click.onClick(v);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        View card;
        ImageView ivApps;
        TextView appName;

        VH(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.installedAppCard);
            ivApps = itemView.findViewById(R.id.ivApps);
            appName = itemView.findViewById(R.id.appName);
        }
    }
}
