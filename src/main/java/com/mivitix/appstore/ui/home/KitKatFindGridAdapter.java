/*
 * Adapter for a three-column GridView of app cards, where the first row can be a different height
 * from the rest. Each bound card gets its text, a cover or icon image through KitKatImageLoader, a
 * click handler, and a key listener that moves D-pad focus between cards itself. That listener
 * works out row and column from the position, then finds the attached card for the target
 * position. Clicks and confirm keys go to the Listener's onAppClick, and left in the first column
 * calls onFocusBackToSidebar. getView casts its parent to GridView, so the adapter has to be
 * attached to one.
 */
package com.mivitix.appstore.ui.home;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.AppInfo;
import com.mivitix.appstore.util.KitKatImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现 Tab 应用网格（每行 3 列）。
 */
public class KitKatFindGridAdapter extends BaseAdapter {

    /**
     * Callbacks set through setListener; both are skipped while no listener is set.
     */
    public interface Listener {
        void onAppClick(AppInfo app);

        void onFocusBackToSidebar();
    }

    private static final int GRID_COLUMNS = 3;

    private final LayoutInflater inflater;
    private final List<AppInfo> data = new ArrayList<>();
    private Listener listener;
    /**
     * Pixel heights for row 0 and for later rows. A value <= 0 falls back to fallbackRowHeight,
     * which is read from find_grid_item_height in the constructor.
     */
    private int topRowHeight;
    private int bottomRowHeight;
    private int fallbackRowHeight;

    public KitKatFindGridAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        this.fallbackRowHeight = Math.round(inflater.getContext().getResources()
                .getDimension(R.dimen.find_grid_item_height));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** 设置首行与其余行的高度；未设置（<=0）时使用默认行高。 */
    public void setRowHeights(int topHeight, int bottomHeight) {
        this.topRowHeight = topHeight;
        this.bottomRowHeight = bottomHeight;
    }

    /**
     * Copies the given items into the adapter's own list; null leaves it empty.
     */
    public void setData(List<AppInfo> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override public int getCount() { return data.size(); }
    @Override public AppInfo getItem(int position) { return data.get(position); }
    @Override public long getItemId(int position) { return position; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_find_app, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The height is set again on every bind because a recycled view can move between the first
        // row and later rows.
        applyItemHeight(convertView, position);

        final AppInfo app = data.get(position);
        holder.name.setText(app.name != null ? app.name : "");
        if (!TextUtils.isEmpty(app.description)) {
            holder.details.setText(app.description);
        } else {
            holder.details.setText(inflater.getContext().getString(R.string.find_editor_pick));
        }

        // With no cover, the icon is also used as the background image.
        String cover = !TextUtils.isEmpty(app.cover) ? app.cover : app.icon;
        KitKatImageLoader.loadCenterCrop(holder.background, cover);
        KitKatImageLoader.loadFitCenter(holder.icon, app.icon);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAppClick(app);
                }
            }
        });

        // Column is position % 3 and row is position / 3; e.g. position 4 is row 1, column 1.
        final boolean leftEdge = position % GRID_COLUMNS == 0;
        final boolean rightEdge = isRightEdge(position);
        // A right-edge card points next-focus-right at itself, so the default focus search cannot
        // leave the grid to the right.
        if (rightEdge) {
            holder.card.setNextFocusRightId(holder.card.getId());
        } else {
            holder.card.setNextFocusRightId(View.NO_ID);
        }

        final GridView grid = (GridView) parent;
        holder.card.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                    if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (leftEdge) {
                            if (listener != null) {
                                listener.onFocusBackToSidebar();
                            }
                            return true;
                        }
                        // focusCardAt returns false when the target card is not attached, which
                        // leaves the key to the default handling.
                        return focusCardAt(grid, position - 1);
                    }
                    if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (rightEdge) {
                            v.requestFocus();
                            return true;
                        }
                        if (hasHorizontalNeighbor(position, 1)) {
                            return focusCardAt(grid, position + 1);
                        }
                    }
                    // Down is handled here only from the first row; from later rows it falls
                    // through to the grid's own focus search. Up is handled from every row except
                    // the first.
                    if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN
                            && position < GRID_COLUMNS) {
                        int below = position + GRID_COLUMNS;
                        if (below < getCount()) {
                            return focusCardAt(grid, below);
                        }
                    }
                    if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP
                            && position >= GRID_COLUMNS) {
                        return focusCardAt(grid, position - GRID_COLUMNS);
                    }
                }
                if (event.getAction() == android.view.KeyEvent.ACTION_UP
                        && (keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == android.view.KeyEvent.KEYCODE_ENTER
                        || keyCode == android.view.KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    if (listener != null) {
                        listener.onAppClick(app);
                    }
                    return true;
                }
                return false;
            }
        });

        // A recycled view may still show the border from its earlier item, so the border is
        // matched to the card's current focus.
        updateFocusBorder(holder, holder.card.hasFocus());
        return convertView;
    }

    /**
     * True for the last column and for the last item; with 5 items, positions 2 and 4 are right
     * edges and 3 is not. Positions out of range give false.
     */
    private boolean isRightEdge(int position) {
        if (position < 0 || position >= getCount()) {
            return false;
        }
        if (position % GRID_COLUMNS == GRID_COLUMNS - 1) {
            return true;
        }
        if (position + 1 >= getCount()) {
            return true;
        }
        return (position + 1) / GRID_COLUMNS != position / GRID_COLUMNS;
    }

    /**
     * True only when the target exists and is in the same row; e.g. 2 + 1 = 3 is in row 1, so
     * position 2 has no right neighbour.
     */
    private boolean hasHorizontalNeighbor(int position, int offset) {
        int target = position + offset;
        if (target < 0 || target >= getCount()) {
            return false;
        }
        return target / GRID_COLUMNS == position / GRID_COLUMNS;
    }

    /**
     * Searches only attached children, matched by adapter position. It uses the holder's card
     * first and falls back to findViewById. Returns false when the target is off screen or refuses
     * focus.
     */
    private boolean focusCardAt(GridView grid, int targetPosition) {
        if (grid == null || targetPosition < 0 || targetPosition >= getCount()) {
            return false;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (grid.getPositionForView(child) == targetPosition) {
                Object tag = child.getTag();
                if (tag instanceof ViewHolder) {
                    return ((ViewHolder) tag).card.requestFocus();
                }
                View card = child.findViewById(R.id.findAppCard);
                if (card != null) {
                    return card.requestFocus();
                }
            }
        }
        return false;
    }

    /**
     * Each cell is its slot height less half the row gap, and at least 1px; a slot of 300 with a
     * gap of 20 gives 290. Positions 0 to 2 use topRowHeight.
     */
    private void applyItemHeight(View itemView, int position) {
        int slotHeight = position < GRID_COLUMNS ? topRowHeight : bottomRowHeight;
        if (slotHeight <= 0) {
            slotHeight = fallbackRowHeight;
        }
        int rowGap = Math.round(itemView.getResources().getDimension(R.dimen.find_grid_row_gap));
        int height = Math.max(1, slotHeight - rowGap / 2);
        itemView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height));
    }

    private static void updateFocusBorder(ViewHolder holder, boolean focused) {
        holder.focusBorder.setVisibility(focused ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the card takes focus, not the item root; the card's focus listener shows the border
     * while it holds focus.
     */
    private static final class ViewHolder {
        final View card;
        final View focusBorder;
        final ImageView background;
        final ImageView icon;
        final TextView name;
        final TextView details;

        ViewHolder(View root) {
            this.card = root.findViewById(R.id.findAppCard);
            this.focusBorder = root.findViewById(R.id.findAppFocusBorder);
            this.background = root.findViewById(R.id.backgroundImageView);
            this.icon = root.findViewById(R.id.appImageView);
            this.name = root.findViewById(R.id.nameTextView);
            this.details = root.findViewById(R.id.detailsTextView);
            root.setFocusable(false);
            card.setFocusable(true);
            card.setFocusableInTouchMode(true);
            focusBorder.setVisibility(View.GONE);
            card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    updateFocusBorder(ViewHolder.this, hasFocus);
                }
            });
        }
    }
}
