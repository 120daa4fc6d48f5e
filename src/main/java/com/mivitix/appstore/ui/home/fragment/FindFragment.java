/*
 * Builds a screen with a column of four sidebar buttons beside a three-column grid showing at most
 * six featured apps fetched from the API. onCreateView wires the sidebar, sets up the grid and its
 * adapter, starts loadApps, and hooks layout listeners that resize the two grid rows to match the
 * sidebar's height. D-pad focus is shared through two pieces of state. lastSidebarFocusId records
 * the sidebar button focused last, so the adapter can send focus back to it, and the id of the
 * first bound card becomes every sidebar button's Right target. When data arrives, applyFeed posts
 * a row-height update and, on a later post, forces focus onto the first card.
 */
package com.mivitix.appstore.ui.home.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.AppInfo;
import com.mivitix.appstore.model.AppListData;
import com.mivitix.appstore.net.ApiClient;
import com.mivitix.appstore.ui.adapter.FindFeaturedAdapter;
import com.mivitix.appstore.ui.list.AppListActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FindFragment extends Fragment {

    /**
     * Column count for the GridLayoutManager; with GRID_APP_COUNT at six this gives two rows of
     * three cards, matching the two row heights set in updateGridRowHeights.
     */
    private static final int GRID_COLUMNS = 3;
    /**
     * Page size requested from the API and also the cap applyFeed puts on the list, so a longer
     * response still shows six cards.
     */
    private static final int GRID_APP_COUNT = 6;

    private SwipeRefreshLayout swipe;
    private RecyclerView findAppGrid;
    private FindFeaturedAdapter gridAdapter;
    /**
     * Id of the sidebar button that last gained focus; it starts at the first button so
     * focusLastSidebarItem has a target before the sidebar was ever focused.
     */
    private int lastSidebarFocusId = R.id.btnAppUpdate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_find, container, false);
        bindSidebar(root);
        findAppGrid = root.findViewById(R.id.findAppGrid);
        swipe = root.findViewById(R.id.swipeRefresh);

        gridAdapter = new FindFeaturedAdapter();
        // The adapter runs this to hand focus back to the sidebar, landing on the button recorded
        // in lastSidebarFocusId.
        gridAdapter.setSidebarFocusHost(new Runnable() {
            @Override
            public void run() {
                focusLastSidebarItem();
            }
        });
        gridAdapter.setRecyclerView(findAppGrid);
        // Once the adapter binds the first card, its id becomes the Right target of every sidebar
        // button, so D-pad Right from the sidebar lands on that card.
        gridAdapter.setOnFirstCardBoundListener(new FindFeaturedAdapter.OnFirstCardBoundListener() {
            @Override
            public void onFirstCardBound(int cardId) {
                linkSidebarToCardId(cardId);
            }
        });
        findAppGrid.setLayoutManager(new GridLayoutManager(getContext(), GRID_COLUMNS));
        findAppGrid.setAdapter(gridAdapter);
        findAppGrid.setItemAnimator(null);
        findAppGrid.setHasFixedSize(false);
        // The grid never takes focus itself; FOCUS_AFTER_DESCENDANTS lets its cards take focus
        // first, and the grid only if none can.
        findAppGrid.setFocusable(false);
        findAppGrid.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Cards may draw beyond their own bounds and over the grid padding.
        findAppGrid.setClipChildren(false);
        findAppGrid.setClipToPadding(false);
        // Row heights depend on the grid height and on the sidebar button positions, so they are
        // recomputed after every grid layout.
        findAppGrid.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateGridRowHeights();
            }
        });
        View firstSidebarButton = root.findViewById(R.id.btnAppUpdate);
        // The sidebar's container is watched too, because the span from the first to the last
        // button can change without the grid being laid out again.
        if (firstSidebarButton != null && firstSidebarButton.getParent() instanceof View) {
            ((View) firstSidebarButton.getParent()).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    updateGridRowHeights();
                }
            });
        }

        // The refresh layout is kept out of D-pad focus while its children can still take it; a
        // pull to refresh reloads the feed.
        swipe.setFocusable(false);
        swipe.setFocusableInTouchMode(false);
        swipe.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadApps();
            }
        });

        // On API 19 and below the first load is posted to the refresh layout's message queue
        // instead of running at once, so it starts after onCreateView returns; newer versions load
        // right away.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            swipe.post(new Runnable() {
                @Override
                public void run() {
                    loadApps();
                }
            });
        } else {
            loadApps();
        }
        // Posted so the first height calculation runs once the grid has been laid out and has a
        // non-zero height.
        findAppGrid.post(new Runnable() {
            @Override
            public void run() {
                updateGridRowHeights();
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus moves into the grid on resume only when the tab bar does not hold it; force false
        // leaves focus alone if a card already has it.
        if (!isTabBarFocused()) {
            focusFirstGridItem(false);
        }
    }

    /**
     * True only when the activity's focused view is the view with id tabListView or lies inside
     * it; false when there is no activity, no focused view or no such view.
     */
    private boolean isTabBarFocused() {
        if (getActivity() == null) {
            return false;
        }
        View hostFocus = getActivity().getCurrentFocus();
        if (hostFocus == null) {
            return false;
        }
        View tabList = getActivity().findViewById(R.id.tabListView);
        return tabList != null && isDescendantOf(hostFocus, tabList);
    }

    /**
     * 右侧网格高度与左侧按钮区域一致；首行约占 2/3、次行约占 1/3
     */
    private void updateGridRowHeights() {
        if (findAppGrid == null || gridAdapter == null) {
            return;
        }
        View root = getView();
        if (root == null) {
            return;
        }
        View btnAppUpdate = root.findViewById(R.id.btnAppUpdate);
        View btnRecommend = root.findViewById(R.id.btnRecommend);
        // The grid's own height is the fallback; when both end buttons are measured, the span from
        // the top of btnAppUpdate to the bottom of btnRecommend replaces it, so the grid matches
        // the sidebar.
        int gridHeight = findAppGrid.getHeight();
        if (btnAppUpdate != null && btnRecommend != null
                && btnAppUpdate.getHeight() > 0 && btnRecommend.getHeight() > 0) {
            int gap = btnRecommend.getBottom() - btnAppUpdate.getTop();
            if (gap > 0) {
                gridHeight = gap;
            }
        }
        // Before the first layout every height is zero, so nothing is set and a later layout
        // callback tries again.
        if (gridHeight <= 0) {
            return;
        }
        // Worked example: a span of 600 px and a row gap of 24 px leave 576 px. The first row's
        // card gets round(576 × 2/3) = 384 and its slot adds half the gap for 396. The second slot
        // takes the rest, 204, which is a 192 px card plus the other 12 px of gap. Taking the
        // second slot as the remainder keeps the two slots summing to exactly the span despite
        // rounding.
        int rowGap = Math.round(getResources().getDimension(R.dimen.find_grid_row_gap));
        int availableHeight = Math.max(0, gridHeight - rowGap);
        int firstRowCardHeight = Math.round(availableHeight * 2f / 3f);
        int firstRowSlotHeight = firstRowCardHeight + rowGap / 2;
        int secondRowSlotHeight = gridHeight - firstRowSlotHeight;
        int itemGap = Math.round(getResources().getDimension(R.dimen.find_grid_item_gap));
        gridAdapter.setGridMetrics(0, itemGap, rowGap);
        gridAdapter.setRowHeights(firstRowSlotHeight, secondRowSlotHeight);
    }

    private void bindSidebar(View root) {
        View btnAppUpdate = root.findViewById(R.id.btnAppUpdate);
        View btnLatest = root.findViewById(R.id.btnLatest);
        View btnRanking = root.findViewById(R.id.btnRanking);
        View btnRecommend = root.findViewById(R.id.btnRecommend);

        // Shows a checking toast only; unlike the other three buttons, this one opens no list.
        btnAppUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), R.string.app_update_checking, Toast.LENGTH_SHORT).show();
            }
        });
        btnLatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other three buttons open AppListActivity with a fixed type key and the
                // matching localized title.
                openList("latest", getString(R.string.latest_release));
            }
        });
        btnRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList("ranking", getString(R.string.ranking));
            }
        });
        btnRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openList("recommend", getString(R.string.recommend));
            }
        });

        // Array order sets the vertical focus chain. Up goes to the previous button, or to the tab
        // bar from the first one. Down goes to the next button, and the last button points Down at
        // itself so focus stops there.
        final View[] menuButtons = {btnAppUpdate, btnLatest, btnRanking, btnRecommend};
        for (int i = 0; i < menuButtons.length; i++) {
            final View btn = menuButtons[i];
            if (btn == null) {
                continue;
            }
            // On API 26 and up the system default focus highlight is turned off for these buttons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                btn.setDefaultFocusHighlightEnabled(false);
            }
            btn.setFocusable(true);
            btn.setClickable(true);
            btn.setNextFocusLeftId(btn.getId());
            // Right starts at the grid and is later replaced with the first card's id by
            // linkSidebarToCardId.
            btn.setNextFocusRightId(R.id.findAppGrid);
            int upId = i == 0 ? R.id.tabListView : menuButtons[i - 1].getId();
            int downId = i == menuButtons.length - 1 ? btn.getId() : menuButtons[i + 1].getId();
            btn.setNextFocusUpId(upId);
            btn.setNextFocusDownId(downId);
            // Records each sidebar button as it gains focus, for focusLastSidebarItem.
            btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        lastSidebarFocusId = v.getId();
                    }
                }
            });
            btn.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down events are handled; key-up events fall through unhandled.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                    // Left re-requests focus on the same button and consumes the key, so focus
                    // cannot leave the sidebar to the left.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        v.requestFocus();
                        return true;
                    }
                    // Right is consumed and forces focus onto the first grid card even when
                    // another card already has focus. All other keys fall through to the default
                    // navigation set from the ids above.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        focusFirstGridItem(true);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Restores focus to the last-focused sidebar button, falling back to the first button when
     * that id is not found in the view; does nothing once the view is gone.
     */
    private void focusLastSidebarItem() {
        View root = getView();
        if (root == null) {
            return;
        }
        View target = root.findViewById(lastSidebarFocusId);
        if (target == null) {
            target = root.findViewById(R.id.btnAppUpdate);
        }
        if (target != null) {
            target.requestFocus();
        }
    }

    /**
     * Starts AppListActivity with the list type and its display title as the "type" and "title"
     * extras.
     */
    private void openList(String type, String title) {
        Intent i = new Intent(getContext(), AppListActivity.class);
        i.putExtra("type", type);
        i.putExtra("title", title);
        startActivity(i);
    }

    private void loadApps() {
        // Without a ready client no request is sent: the spinner is stopped and a load-failed
        // toast is shown.
        if (!ApiClient.isReady()) {
            swipe.setRefreshing(false);
            Toast.makeText(getContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        swipe.setRefreshing(true);
        // Asks for GRID_APP_COUNT apps in one request; the spinner stays on until either callback
        // runs.
        ApiClient.api().apps("apps", 0, "home", 1, GRID_APP_COUNT)
                .enqueue(new Callback<ApiResponse<AppListData>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<AppListData>> c,
                                           Response<ApiResponse<AppListData>> res) {
                        swipe.setRefreshing(false);
                        // Only a successful response with a body and a data object reaches
                        // applyFeed; any other response just stops the spinner and leaves the grid
                        // as it was.
                        if (res.isSuccessful() && res.body() != null && res.body().data != null) {
                            applyFeed(res.body().data.list);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<AppListData>> c, Throwable t) {
                        swipe.setRefreshing(false);
                        // A failure that arrives after the fragment left its activity shows nothing.
                        if (getContext() == null) {
                            return;
                        }
                        Toast.makeText(getContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows the first GRID_APP_COUNT items of the fetched list; a null list is treated as empty,
     * which clears the grid. For example, 10 items show 6 and 4 items show 4.
     */
    private void applyFeed(List<AppInfo> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        int count = Math.min(GRID_APP_COUNT, list.size());
        // subList is a view backed by the response list, not a copy.
        gridAdapter.setData(list.subList(0, count));
        if (findAppGrid != null) {
            // Two nested posts: row heights are set after the new data is posted, and focus moves
            // to the first card only on the post after that. force true takes focus even from the
            // sidebar or the tab bar.
            findAppGrid.post(new Runnable() {
                @Override
                public void run() {
                    updateGridRowHeights();
                    findAppGrid.post(new Runnable() {
                        @Override
                        public void run() {
                            focusFirstGridItem(true);
                        }
                    });
                }
            });
        }
    }

    /** 焦点移到第一个 App 卡片；force 为 false 时若网格内已有焦点则不动 */
    private void focusFirstGridItem(boolean force) {
        // With no cards there is nothing to focus, so the call returns without scrolling.
        if (findAppGrid == null || gridAdapter == null || gridAdapter.getDataCount() == 0) {
            return;
        }
        // Scroll first, then post, so the view holder for position 0 has a chance to be laid out
        // before focus is requested.
        findAppGrid.scrollToPosition(0);
        findAppGrid.post(new Runnable() {
            @Override
            public void run() {
                attemptFocusGridPosition(0, force);
            }
        });
    }

    private void attemptFocusGridPosition(final int position, boolean force) {
        if (findAppGrid == null || gridAdapter == null) {
            return;
        }
        // Without force, focus that already sits anywhere inside the grid is kept.
        if (!force) {
            View current = findAppGrid.findFocus();
            if (current != null && isDescendantOf(current, findAppGrid)) {
                return;
            }
        }
        // When the card's holder exists and takes focus, the sidebar's Right target is linked to
        // it for position 0 and the method ends.
        RecyclerView.ViewHolder holder = findAppGrid.findViewHolderForAdapterPosition(position);
        if (holder != null && FindFeaturedAdapter.requestCardFocus(holder)) {
            if (position == 0) {
                linkSidebarToFirstCard(holder);
            }
            return;
        }
        // Otherwise one more layout is requested and a single retry runs on the next post; nothing
        // further is tried after it.
        findAppGrid.requestLayout();
        findAppGrid.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder retry = findAppGrid.findViewHolderForAdapterPosition(position);
                FindFeaturedAdapter.focusCard(retry);
                if (position == 0) {
                    linkSidebarToFirstCard(retry);
                }
            }
        });
    }

    /**
     * Reads the card id from the holder through the adapter and hands it to linkSidebarToCardId.
     */
    private void linkSidebarToFirstCard(RecyclerView.ViewHolder holder) {
        int cardId = FindFeaturedAdapter.getCardId(holder);
        linkSidebarToCardId(cardId);
    }

    private void linkSidebarToCardId(int cardId) {
        // NO_ID means the adapter has no card id, and the sidebar targets stay as they are.
        if (cardId == View.NO_ID) {
            return;
        }
        View root = getView();
        if (root == null) {
            return;
        }
        // All four buttons get the same Right target, so Right from any sidebar button lands on
        // the same card.
        int[] sidebarIds = {
                R.id.btnAppUpdate,
                R.id.btnLatest,
                R.id.btnRanking,
                R.id.btnRecommend
        };
        for (int sidebarId : sidebarIds) {
            View btn = root.findViewById(sidebarId);
            if (btn != null) {
                btn.setNextFocusRightId(cardId);
            }
        }
    }

    /**
     * Walks up the parent chain from child, counting child itself, and stops at the first parent
     * that is not a View, such as the view root; returns true as soon as parent is reached.
     */
    private boolean isDescendantOf(View child, View parent) {
        View current = child;
        while (current != null) {
            if (current == parent) {
                return true;
            }
            if (current.getParent() instanceof View) {
                current = (View) current.getParent();
            } else {
                break;
            }
        }
        return false;
    }
}
