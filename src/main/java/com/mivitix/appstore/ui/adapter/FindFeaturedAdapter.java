/*
 * Lays out featured apps as a three-column grid. Positions 0 to 2 form the top row, which has its
 * own height, and every later row uses the bottom height. Each item has an inner card that takes
 * focus, and a key listener on the card does D-pad moves itself. It uses the RecyclerView
 * reference kept by attach, detach and setRecyclerView, because off-screen targets must be
 * scrolled to before they can take focus. Left from the first column hands focus to the sidebar
 * callback. Right from the last card in a row keeps focus in place. A focus-border view stands in
 * for the system highlight. Images load only once the card has a size. Changing row heights or gap
 * metrics rebinds every item.
 */
package com.mivitix.appstore.ui.adapter;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mivitix.appstore.R;
import com.mivitix.appstore.model.AppInfo;
import com.mivitix.appstore.ui.detail.AppDetailActivity;

import java.util.ArrayList;
import java.util.List;

/** 发现 Featured 区：三列网格。 */
public class FindFeaturedAdapter extends RecyclerView.Adapter<FindFeaturedAdapter.VH> {

    /**
     * Called on every bind of position 0 with that card's generated id, so it can fire many times.
     */
    public interface OnFirstCardBoundListener {
        void onFirstCardBound(int cardId);
    }

    private final List<AppInfo> data = new ArrayList<>();
    private OnFirstCardBoundListener firstCardBoundListener;
    private RecyclerView recyclerView;
    /** 左边缘按左键时调用，将焦点交给侧栏。 */
    private Runnable sidebarFocusHost;

    public void setOnFirstCardBoundListener(OnFirstCardBoundListener listener) {
        this.firstCardBoundListener = listener;
    }

    public void setSidebarFocusHost(Runnable host) {
        this.sidebarFocusHost = host;
    }

    /**
     * Attaching to a RecyclerView overwrites this reference as well.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * A height of zero or less counts as unset, and applyItemLayout then uses fallbackRowHeight.
     */
    private int topRowHeight;
    private int bottomRowHeight;
    private int cardInset;
    private int colGap;
    private int rowGap;
    private int fallbackRowHeight;
    /**
     * Serves as both the column count and the number of items in the top row. For example,
     * position 4 lies in column 1 of the second row.
     */
    private static final int TOP_ROW_COUNT = 3;

    /**
     * Unchanged values return early so that a repeated call does not rebind every item.
     */
    public void setRowHeights(int topHeight, int bottomHeight) {
        if (topRowHeight == topHeight && bottomRowHeight == bottomHeight) return;
        topRowHeight = topHeight;
        bottomRowHeight = bottomHeight;
        notifyDataSetChanged();
    }

    public void setGridMetrics(int cardInset, int colGap, int rowGap) {
        if (this.cardInset == cardInset
                && this.colGap == colGap
                && this.rowGap == rowGap) {
            return;
        }
        this.cardInset = cardInset;
        this.colGap = colGap;
        this.rowGap = rowGap;
        notifyDataSetChanged();
    }

    public void setData(List<AppInfo> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    public int getDataCount() {
        return data.size();
    }

    /**
     * Unlike requestCardFocus, this drops the result of the focus request.
     */
    public static void focusCard(@Nullable RecyclerView.ViewHolder holder) {
        if (holder instanceof VH) {
            ((VH) holder).card.requestFocus();
        }
    }

    public static boolean requestCardFocus(@Nullable RecyclerView.ViewHolder holder) {
        if (holder instanceof VH) {
            return ((VH) holder).card.requestFocus();
        }
        return false;
    }

    /**
     * The id is generated per holder, not per position, so it follows the view when it is
     * recycled.
     */
    public static int getCardId(@Nullable RecyclerView.ViewHolder holder) {
        if (holder instanceof VH) {
            return ((VH) holder).card.getId();
        }
        return View.NO_ID;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Read here so that layout still has a row height before any heights are set.
        fallbackRowHeight = Math.round(
                recyclerView.getResources().getDimension(R.dimen.find_grid_item_height));
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The reference is cleared only if it points to the list being detached, so a newer list
        // set through setRecyclerView is kept.
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_app, parent, false);
        final VH holder = new VH(v);
        holder.itemView.setFocusable(false);
        // Each card gets its own unique id, which lets setNextFocusRightId point a card at itself.
        holder.card.setId(View.generateViewId());
        holder.card.setFocusable(true);
        holder.card.setFocusableInTouchMode(true);
        holder.card.setClickable(true);
        // The built-in focus highlight is turned off because focusBorder shows focus instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            holder.card.setDefaultFocusHighlightEnabled(false);
        }
        // Clips the content to its background's outline, so images follow the background's shape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.content.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            holder.content.setClipToOutline(true);
            holder.card.setElevation(0f);
        }
        holder.focusBorder.setVisibility(View.GONE);
        holder.card.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateFocusBorder(holder, hasFocus);
            }
        });
        return holder;
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        // Pending image loads are cancelled so that a late result cannot land in a holder already
        // reused for another app.
        Glide.with(holder.itemView).clear(holder.background);
        Glide.with(holder.itemView).clear(holder.icon);
        holder.focusBorder.setVisibility(View.GONE);
        super.onViewRecycled(holder);
    }

    private static void updateFocusBorder(@NonNull VH holder, boolean cardHasFocus) {
        holder.focusBorder.setVisibility(cardHasFocus ? View.VISIBLE : View.GONE);
    }

    private void bindImages(final VH h, final AppInfo app) {
        // An app with an empty cover uses its icon as the card background.
        String cardUrl = !TextUtils.isEmpty(app.cover) ? app.cover : app.icon;
        // Before layout the view has no size, so loading is retried after the next layout pass.
        // The retry is skipped if the holder no longer has an adapter position.
        if (h.background.getWidth() <= 0 || h.background.getHeight() <= 0) {
            h.background.post(new Runnable() {
                @Override
                public void run() {
                    if (h.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        bindImages(h, app);
                    }
                }
            });
            return;
        }
        // The background is cropped to fill the card, while the icon below is fitted whole. Both
        // show the launcher icon while loading and on error.
        Glide.with(h.itemView)
                .load(cardUrl)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_launcher)
                .error(R.drawable.ic_launcher)
                .into(h.background);

        Glide.with(h.itemView)
                .load(app.icon)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_launcher)
                .error(R.drawable.ic_launcher)
                .into(h.icon);
    }

    @Override
    public void onBindViewHolder(@NonNull final VH h, final int position) {
        // The metrics must be loaded before applyItemLayout reads the gaps.
        ensureGridMetrics(h.itemView);
        applyItemLayout(h, position);
        final AppInfo app = data.get(position);
        h.name.setText(app.name);
        if (!TextUtils.isEmpty(app.description)) {
            h.details.setText(app.description);
        } else {
            // An app with no description shows the editor's-pick string instead.
            h.details.setText(h.itemView.getContext().getString(R.string.find_editor_pick));
        }
        bindImages(h, app);
        View.OnClickListener openDetail = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), AppDetailActivity.class);
                i.putExtra("app_id", app.id);
                v.getContext().startActivity(i);
            }
        };
        h.card.setOnClickListener(openDetail);
        // 右列右键停留；左列左键回侧栏
        final boolean rightEdge = isRightEdge(position);
        // Column 0 is the left edge. For example, positions 0 and 3 both have leftEdge true.
        final boolean leftEdge = position % TOP_ROW_COUNT == 0;
        // A right-edge card names itself as its right neighbor, so the system's own search also
        // leaves focus where it is.
        h.card.setNextFocusRightId(rightEdge ? h.card.getId() : View.NO_ID);
        h.card.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // On a left-edge card with no sidebar callback, the event falls through
                        // and the system moves focus.
                        if (!leftEdge) {
                            return focusCardAt(position - 1);
                        }
                        if (sidebarFocusHost != null) {
                            sidebarFocusHost.run();
                            return true;
                        }
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (rightEdge) {
                            v.requestFocus();
                            return true;
                        }
                        // For example, position 2 has no right neighbor because 3/3 is 1 while 2/3
                        // is 0. That card is already a right edge, though.
                        if (hasHorizontalNeighbor(position, 1)) {
                            return focusCardAt(position + 1);
                        }
                    }
                    // Only the top row handles Down here. With four items, position 1 would target
                    // 4, which does not exist, so the system handles the key.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                            && position < TOP_ROW_COUNT && position + TOP_ROW_COUNT < getItemCount()) {
                        return focusCardAt(position + TOP_ROW_COUNT);
                    }
                    // Any row below the top one moves up by exactly one row, for example from 7 to
                    // 4.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                            && position >= TOP_ROW_COUNT) {
                        return focusCardAt(position - TOP_ROW_COUNT);
                    }
                }
                // Confirm fires on key up. Numpad enter is accepted along with center and enter.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Down events for these keys fall through to the final return false. Only the
                    // release opens the detail screen.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                            || keyCode == KeyEvent.KEYCODE_ENTER
                            || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                        openDetail.onClick(v);
                        return true;
                    }
                }
                return false;
            }
        });
        // A recycled holder can be rebound while its card holds focus, so the border is matched to
        // the card's actual state.
        updateFocusBorder(h, h.card.hasFocus());
        if (position == 0 && firstCardBoundListener != null) {
            firstCardBoundListener.onFirstCardBound(h.card.getId());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns true only if position + delta exists and lies in the same row of three.
     */
    private boolean hasHorizontalNeighbor(int position, int delta) {
        int next = position + delta;
        if (next < 0 || next >= getItemCount()) {
            return false;
        }
        return next / TOP_ROW_COUNT == position / TOP_ROW_COUNT;
    }

    /**
     * Returns true once the scroll and the deferred focus are scheduled, even though that focus
     * request might not succeed.
     */
    private boolean focusCardAt(int position) {
        if (recyclerView == null || position < 0 || position >= getItemCount()) {
            return false;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof VH && ((VH) holder).card.requestFocus()) {
            return true;
        }
        // An off-screen item has no holder yet, so scroll to it first and request focus after the
        // next layout. The list is kept here, since a detach in between clears the field.
        final RecyclerView list = recyclerView;
        list.scrollToPosition(position);
        list.post(new Runnable() {
            @Override
            public void run() {
                focusCard(list.findViewHolderForAdapterPosition(position));
            }
        });
        return true;
    }

    /**
     * A position is a right edge when it is in the last column, is the last item, or its next item
     * starts a new row. With five items, position 4 qualifies as the last item.
     */
    private boolean isRightEdge(int position) {
        if (position < 0 || position >= getItemCount()) {
            return false;
        }
        if (position % TOP_ROW_COUNT == TOP_ROW_COUNT - 1) {
            return true;
        }
        return position + 1 >= getItemCount()
                || (position + 1) / TOP_ROW_COUNT != position / TOP_ROW_COUNT;
    }

    private void ensureGridMetrics(View itemView) {
        // cardInset greater than zero marks the metrics as loaded. Values set through
        // setGridMetrics are therefore kept, but a zero inset means the resources are read again
        // on every bind.
        if (cardInset > 0) return;
        cardInset = Math.round(itemView.getResources().getDimension(R.dimen.find_grid_card_inset));
        colGap = Math.round(itemView.getResources().getDimension(R.dimen.find_grid_item_gap));
        rowGap = Math.round(itemView.getResources().getDimension(R.dimen.find_grid_row_gap));
        if (fallbackRowHeight <= 0) {
            fallbackRowHeight = Math.round(
                    itemView.getResources().getDimension(R.dimen.find_grid_item_height));
        }
    }

    /**
     * For example, with colGap 10, rowGap 8 and a top-row height of 200, column 0 gets left 0,
     * right 5, top 0 and bottom 4. Its height becomes 200 - 4 = 196. The Math.max keeps the height
     * at least 1 pixel.
     */
    private void applyItemLayout(VH h, int position) {
        ViewGroup.LayoutParams lp = h.itemView.getLayoutParams();
        // Without margin parameters the gaps cannot be applied, so the item keeps its layout from
        // the XML.
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        final int col = position % TOP_ROW_COUNT;
        final boolean topRow = position < TOP_ROW_COUNT;
        int rowHeight = topRow ? topRowHeight : bottomRowHeight;
        if (rowHeight <= 0) {
            rowHeight = fallbackRowHeight;
        }
        mlp.leftMargin = col == 0 ? 0 : colGap / 2;
        mlp.rightMargin = col == TOP_ROW_COUNT - 1 ? 0 : colGap / 2;
        if (topRow) {
            mlp.topMargin = 0;
            mlp.bottomMargin = rowGap / 2;
        } else {
            mlp.topMargin = rowGap / 2;
            mlp.bottomMargin = 0;
        }
        int innerHeight = mlp.topMargin + mlp.bottomMargin;
        mlp.height = Math.max(1, rowHeight - innerHeight);
        h.itemView.setLayoutParams(mlp);
    }

    static class VH extends RecyclerView.ViewHolder {
        View card;
        View content;
        View focusBorder;
        ImageView background;
        ImageView icon;
        TextView name;
        TextView details;

        VH(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.findAppCard);
            content = itemView.findViewById(R.id.findAppCardContent);
            focusBorder = itemView.findViewById(R.id.findAppFocusBorder);
            background = itemView.findViewById(R.id.backgroundImageView);
            icon = itemView.findViewById(R.id.appImageView);
            name = itemView.findViewById(R.id.nameTextView);
            details = itemView.findViewById(R.id.detailsTextView);
        }
    }
}
