/*
 * Shows a category list beside a three-column app grid, both filled from the API, and steers D-pad
 * focus between them and the activity's tab bar. Categories load once when the view is created,
 * with an id-0 entry put in front. Picking a category stores selectedCategoryId, restyles the rows
 * through a payload and fetches the first page of apps for it. Each pick opens a session on the
 * activity's ClassifyFocusGuard and stops grid items from taking focus; the app callback, posted
 * to the category list, restores the pending category focus, ends the session and lets the grid
 * take focus again. onResume and onPause turn the guard on and off, and set or clear the tab bar's
 * down-key override so that down from the tab row lands on the category list.
 */
package com.mivitix.appstore.ui.home.fragment;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.AppListData;
import com.mivitix.appstore.model.Category;
import com.mivitix.appstore.net.ApiClient;
import com.mivitix.appstore.ui.adapter.AppAdapter;
import com.mivitix.appstore.ui.home.ClassifyFocusGuard;
import com.mivitix.appstore.ui.home.TabAdapter;
import com.mivitix.appstore.ui.widget.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassifyFragment extends Fragment {

    /**
     * Adapter position of the tab-bar item this screen belongs to; resolveClassifyTabFocus looks
     * up that holder to find a focus target.
     */
    private static final int TAB_CLASSIFY = 3;

    /**
     * Column count shared by the grid layout manager, the spacing decoration and the first-column
     * test in bindAppGridFocus, so the three stay in step when it changes.
     */
    private static final int APP_GRID_COLUMNS = 3;

    /**
     * Payload passed to notifyItemRangeChanged so that CategoryAdapter rebinds only the text and
     * alpha of each row, not its listeners.
     */
    private static final Object PAYLOAD_SELECTION = "selection";

    private RecyclerView catList, appList;
    private SwipeRefreshLayout swipe;
    private AppAdapter appAdapter;
    private CategoryAdapter catAdapter;

    /**
     * Backing list for CategoryAdapter: the index equals the adapter position, and once loaded,
     * index 0 is the id-0 entry added in loadCategories.
     */
    private final List<Category> categories = new ArrayList<>();
    /**
     * Id of the highlighted category and the one sent with the apps request; it starts at 0, the
     * id given to the entry put in front.
     */
    private int selectedCategoryId = 0;
    /**
     * Adapter position of the category row that should have focus after an app load, or -1 for
     * none. It is set by selectCategory and reset to -1 only by restorePendingCategoryFocus, when
     * focus is already inside the list.
     */
    private int pendingCategoryFocusPos = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_classify, container, false);

        catList = root.findViewById(R.id.categoryList);
        appList = root.findViewById(R.id.appListView);
        swipe = root.findViewById(R.id.swipeRefresh);

        appAdapter = new AppAdapter();
        appList.setLayoutManager(new GridLayoutManager(getContext(), APP_GRID_COLUMNS));
        int appGridGap = getResources().getDimensionPixelSize(R.dimen.classify_app_grid_gap);
        appList.addItemDecoration(new GridSpacingItemDecoration(APP_GRID_COLUMNS, appGridGap));
        appList.setClipToPadding(false);
        // The grid never takes focus itself; FOCUS_AFTER_DESCENDANTS lets its item views take it.
        // The same pair is applied to the category list and the swipe layout.
        appList.setFocusable(false);
        appList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // With no item animator, payload and data changes rebind rows in place without change
        // animations.
        appList.setItemAnimator(null);
        appList.setAdapter(appAdapter);

        catAdapter = new CategoryAdapter();
        catList.setLayoutManager(new LinearLayoutManager(getContext()));
        catList.setFocusable(false);
        catList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        catList.setItemAnimator(null);
        catList.setAdapter(catAdapter);
        // Up from the list container points at the tab bar's focus view; the rows get the same id
        // in onBindViewHolder and refreshCategoryFocusUpChain.
        catList.setNextFocusUpId(R.id.tabClassifyFocus);

        // The left-key handler is decided again each time a grid item attaches, because a recycled
        // view can come back in a different column.
        appList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                bindAppGridFocus(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        // Pull-to-refresh reloads the currently selected category.
        swipe.setOnRefreshListener(() -> loadApps(true));
        swipe.setFocusable(false);
        swipe.setFocusableInTouchMode(false);
        swipe.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // Categories arrive asynchronously; the first app load is started from their response, not
        // from here.
        loadCategories();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab bar is pointed at the category list first. Row up-targets are then refreshed for
        // rows already on screen, and focus moves to the selected category only when the user is
        // not on the tab bar, so coming back from the tab row leaves focus there.
        applyClassifyTabFocusDown(true);
        if (getActivity() != null) {
            focusGuard().enable();
        }
        refreshCategoryFocusUpChain();
        if (!isTabBarFocused()) {
            focusSelectedCategory(false);
        }
    }

    @Override
    public void onPause() {
        // The guard is turned off and the down override cleared before super, so other tabs get
        // the default down target back.
        if (getActivity() != null) {
            focusGuard().disable();
        }
        applyClassifyTabFocusDown(false);
        super.onPause();
    }

    /**
     * Returns null with no activity; every caller either checks the result or checks getActivity
     * first.
     */
    private ClassifyFocusGuard focusGuard() {
        return getActivity() != null ? ClassifyFocusGuard.of(getActivity()) : null;
    }

    /**
     * 进入分类时，一级导航按下键直接指向分类列表；离开时恢复。
     */
    private void applyClassifyTabFocusDown(boolean enter) {
        // Does nothing if the tab list is missing or has a different adapter type.
        if (getActivity() == null) {
            return;
        }
        RecyclerView tabList = getActivity().findViewById(R.id.tabListView);
        if (tabList == null || !(tabList.getAdapter() instanceof TabAdapter)) {
            return;
        }
        TabAdapter tabAdapter = (TabAdapter) tabList.getAdapter();
        if (enter) {
            tabAdapter.setFocusDownOverride(R.id.categoryList);
        } else {
            tabAdapter.clearFocusDownOverride();
        }
    }

    /**
     * Returns the selectLayout view inside the tab-bar item at TAB_CLASSIFY, or null when there is
     * no activity or tab list, or when that item has no laid-out holder.
     */
    private View resolveClassifyTabFocus() {
        if (getActivity() == null) {
            return null;
        }
        RecyclerView tabList = getActivity().findViewById(R.id.tabListView);
        if (tabList == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = tabList.findViewHolderForAdapterPosition(TAB_CLASSIFY);
        if (holder != null) {
            return holder.itemView.findViewById(R.id.selectLayout);
        }
        return null;
    }

    /**
     * Tries three targets in order: the tabClassifyFocus view, then the tab item's selectLayout,
     * then TabAdapter.requestFocusForId on the tab list searched from the decor view. It moves to
     * the next target only when a view is absent or, for the first one, when requestFocus returns
     * false.
     */
    private void focusClassifyTab() {
        if (getActivity() != null) {
            View tabFocus = getActivity().findViewById(R.id.tabClassifyFocus);
            if (tabFocus != null && tabFocus.requestFocus()) {
                return;
            }
        }
        View tabFocus = resolveClassifyTabFocus();
        if (tabFocus != null) {
            tabFocus.requestFocus();
            return;
        }
        if (getActivity() != null) {
            TabAdapter.requestFocusForId(getActivity().getWindow().getDecorView(), R.id.tabListView);
        }
    }

    /**
     * 为当前已显示的分类项设置向上焦点指向分类标签。
     */
    private void refreshCategoryFocusUpChain() {
        // Touches only children that are attached now; rows bound later get the same up id in
        // onBindViewHolder.
        if (catList == null) {
            return;
        }
        for (int i = 0; i < catList.getChildCount(); i++) {
            View child = catList.getChildAt(i);
            child.setNextFocusUpId(R.id.tabClassifyFocus);
        }
    }

    /**
     * Positions out of range are ignored, so callers can pass position - 1 or position + 1 without
     * checking. If the row is not laid out, the list scrolls to it and one retry runs on the next
     * posted turn; if that also misses, the request is dropped.
     */
    private void focusCategoryAt(int position) {
        if (catList == null
                || catAdapter == null
                || position < 0
                || position >= catAdapter.getItemCount()) {
            return;
        }
        RecyclerView.ViewHolder holder = catList.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.requestFocus();
            return;
        }
        catList.scrollToPosition(position);
        catList.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder h = catList.findViewHolderForAdapterPosition(position);
                if (h != null) {
                    h.itemView.requestFocus();
                }
            }
        });
    }

    /**
     * 网格最左列按左键回到分类侧。
     */
    private void bindAppGridFocus(final View itemView) {
        if (appList == null) {
            return;
        }
        RecyclerView.ViewHolder holder = appList.getChildViewHolder(itemView);
        // A holder whose binding position is not known yet gives NO_POSITION (-1), which is
        // handled like an item outside the first column.
        int position = holder.getBindingAdapterPosition();
        // Only first-column items get the left-key handler. With 3 columns these are positions 0,
        // 3, 6 and so on. A reused item in another column loses the handler it had there.
        if (position < 0 || position % APP_GRID_COLUMNS != 0) {
            itemView.setOnKeyListener(null);
            return;
        }
        // Only key-down of left is consumed. force skips the check for focus already in the
        // category list, so focus always jumps to the selected row.
        itemView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                focusSelectedCategory(true);
                return true;
            }
            return false;
        });
    }

    private void loadCategories() {
        // On success the list is rebuilt from scratch with the id-0 entry first, so each server
        // category's adapter position is its index plus one. For example, a reply [A, B] gives [id
        // 0, A, B], with A at position 1.
        ApiClient.api().categories("categories").enqueue(new Callback<ApiResponse<List<Category>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Category>>> call,
                                   Response<ApiResponse<List<Category>>> res) {
                if (res.isSuccessful() && res.body() != null && res.body().data != null) {
                    categories.clear();
                    Category all = new Category();
                    all.id = 0;
                    all.name = "全部";
                    categories.add(all);
                    categories.addAll(res.body().data);
                    if (!categories.isEmpty()) {
                        // A fresh load always resets the selection to the first entry, id 0.
                        selectedCategoryId = categories.get(0).id;
                        // A full refresh with no payload binds listeners on every row. Then the
                        // apps for id 0 are requested, and focus moves only if the tab bar does
                        // not hold it.
                        catAdapter.notifyDataSetChanged();
                        loadApps(true);
                        if (!isTabBarFocused()) {
                            focusSelectedCategory(false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Category>>> call, Throwable t) {
                // On failure the previous category list and selection are left as they were, and
                // no retry is made. A failure after the fragment left its activity shows nothing.
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loadApps(boolean pullRefresh) {
        // Before the request, the guard is asked to hold focus on the row at
        // pendingCategoryFocusPos; that is null when nothing is pending or the row is not laid
        // out.
        ClassifyFocusGuard guard = focusGuard();
        if (guard != null) {
            guard.holdFocus(resolveCategoryAnchor(pendingCategoryFocusPos));
        }
        // The spinner shows for the initial load and for pull-to-refresh; category switches call
        // this with false.
        if (pullRefresh) {
            swipe.setRefreshing(true);
        }
        // The id is captured at call time so the reply can be checked against the selection when
        // it arrives.
        final int requestedCategoryId = selectedCategoryId;
        // Always asks for page 1 with 20 items and the "all" argument; no later pages are
        // requested here.
        ApiClient.api()
                .apps("apps",
                        selectedCategoryId,
                        "all",
                        1,
                        20)
                .enqueue(new Callback<ApiResponse<AppListData>>() {
            @Override
            public void onResponse(Call<ApiResponse<AppListData>> call,
                                   Response<ApiResponse<AppListData>> res) {
                // Cleared on every reply, even when this load never showed the spinner.
                swipe.setRefreshing(false);
                // A reply for a category that is no longer selected leaves the grid alone; it
                // still ends the session its request began.
                if (requestedCategoryId == selectedCategoryId
                        && res.isSuccessful() && res.body() != null && res.body().data != null) {
                    appAdapter.setData(res.body().data.list);
                }
                // finishCategorySelection is posted so it runs on a later main-thread turn, not
                // inside the network callback; it is called directly only when catList is null.
                if (catList != null) {
                    catList.post(new Runnable() {
                        @Override
                        public void run() {
                            finishCategorySelection();
                        }
                    });
                } else {
                    finishCategorySelection();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<AppListData>> call, Throwable t) {
                // On failure the grid keeps its old contents, but the selection session is closed
                // the same way, so grid items can take focus again.
                swipe.setRefreshing(false);
                if (catList != null) {
                    catList.post(new Runnable() {
                        @Override
                        public void run() {
                            finishCategorySelection();
                        }
                    });
                } else {
                    finishCategorySelection();
                }
            }
        });
    }

    /**
     * Focus is restored while the guard session is still open; only after that is the session
     * ended and grid item focus turned back on.
     */
    private void finishCategorySelection() {
        restorePendingCategoryFocus();
        ClassifyFocusGuard guard = focusGuard();
        if (guard != null) {
            guard.endCategorySession();
        }
        appAdapter.setSuppressItemFocus(false);
    }

    /**
     * Returns the attached row view at a position, or null if the position is out of range or the
     * row is not laid out; unlike focusCategoryAt, it never scrolls.
     */
    private View resolveCategoryAnchor(int position) {
        if (catList == null
                || position < 0
                || catAdapter == null
                || position >= catAdapter.getItemCount()) {
            return null;
        }
        RecyclerView.ViewHolder holder = catList.findViewHolderForAdapterPosition(position);
        return holder != null ? holder.itemView : null;
    }

    /**
     * If focus is already inside the category list, the pending position is dropped. Otherwise
     * focus is requested at that position, and pendingCategoryFocusPos stays set.
     */
    private void restorePendingCategoryFocus() {
        if (pendingCategoryFocusPos < 0) {
            return;
        }
        if (catList != null) {
            View focused = catList.findFocus();
            if (focused != null && isDescendantOf(focused, catList)) {
                pendingCategoryFocusPos = -1;
                return;
            }
        }
        focusCategoryAt(pendingCategoryFocusPos);
    }

    /**
     * The view that was clicked is used as the anchor first. With both a guard and an anchor, the
     * guard holds focus there; otherwise the row is focused directly, which may scroll the list.
     */
    private void retainCategoryFocus(View sourceView, int categoryPosition) {
        View anchor = sourceView != null ? sourceView : resolveCategoryAnchor(categoryPosition);
        ClassifyFocusGuard guard = focusGuard();
        if (guard != null && anchor != null) {
            guard.holdFocus(anchor);
        } else {
            focusCategoryAt(categoryPosition);
        }
    }

    /**
     * Linear search by id; the first match wins, and -1 means the id is not in the list.
     */
    private int findCategoryPosition(int categoryId) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).id == categoryId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Example: with id 0 selected, a click on row 2 whose category id is 7 sets pending to 2 and
     * stops grid focus. It opens the session, switches the selection to 7, restyles the rows,
     * keeps focus on row 2 and fetches the apps for 7. The session ends later in
     * finishCategorySelection.
     */
    private void selectCategory(int categoryId, int adapterPos, View sourceView) {
        pendingCategoryFocusPos = adapterPos;
        final View anchor = sourceView != null ? sourceView : resolveCategoryAnchor(adapterPos);
        ClassifyFocusGuard guard = focusGuard();
        appAdapter.setSuppressItemFocus(true);
        // A session is opened only when there is a guard; the calls that end it check for null as
        // well.
        if (guard != null && catList != null) {
            guard.beginCategorySession(anchor, catList, appList);
        }
        // Choosing the already-selected category sends no request; it keeps focus and ends the
        // session at once.
        if (selectedCategoryId == categoryId) {
            retainCategoryFocus(sourceView, adapterPos);
            appAdapter.setSuppressItemFocus(false);
            if (guard != null) {
                guard.endCategorySession();
            }
            return;
        }
        selectedCategoryId = categoryId;
        updateCategorySelectionVisual();
        retainCategoryFocus(sourceView, adapterPos);
        loadApps(false);
    }

    /**
     * 只局部刷新分类项的「选中态」视觉。
     */
    private void updateCategorySelectionVisual() {
        // Every row is rebound, because both the old and the new selection change alpha and the
        // previous position is not tracked.
        if (catAdapter == null || catAdapter.getItemCount() == 0) {
            return;
        }
        catAdapter.notifyItemRangeChanged(0, catAdapter.getItemCount(), PAYLOAD_SELECTION);
    }

    /**
     * 把焦点移到当前选中分类；非强制时若分类列表已有焦点则不动。
     */
    private void focusSelectedCategory(final boolean force) {
        if (catList == null || catAdapter == null || catAdapter.getItemCount() == 0) {
            return;
        }
        // An id that is not in the list falls back to row 0.
        int position = findCategoryPosition(selectedCategoryId);
        if (position < 0) {
            position = 0;
        }
        final int targetPos = position;
        catList.post(new Runnable() {
            @Override
            public void run() {
                // The check for existing focus runs inside the posted runnable, so it sees focus
                // as it is after the work already queued.
                if (!force) {
                    View focused = catList.findFocus();
                    if (focused != null && isDescendantOf(focused, catList)) {
                        return;
                    }
                }
                RecyclerView.ViewHolder holder = catList.findViewHolderForAdapterPosition(targetPos);
                if (holder != null) {
                    holder.itemView.requestFocus();
                    return;
                }
                catList.scrollToPosition(targetPos);
                catList.post(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView.ViewHolder h = catList.findViewHolderForAdapterPosition(targetPos);
                        if (h != null) {
                            h.itemView.requestFocus();
                        }
                    }
                });
            }
        });
    }

    /**
     * 从分类侧按右键进入宫格时，默认落到首个应用项。
     */
    private void focusFirstApp() {
        // Uses the same scroll-and-retry steps as focusCategoryAt, aimed at grid position 0; an
        // empty grid does nothing.
        if (appList == null || appAdapter == null || appAdapter.getItemCount() == 0) {
            return;
        }
        appList.post(() -> {
            RecyclerView.ViewHolder holder =
                    appList.findViewHolderForAdapterPosition(0);
            if (holder != null) {
                holder.itemView.requestFocus();
                return;
            }
            appList.scrollToPosition(0);
            appList.post(() -> {
                RecyclerView.ViewHolder h =
                        appList.findViewHolderForAdapterPosition(0);
                if (h != null) {
                    h.itemView.requestFocus();
                }
            });
        });
    }

    /**
     * Returns false when there is no activity, no focused view or no tab list.
     */
    private boolean isTabBarFocused() {
        if (getActivity() == null) {
            return false;
        }
        View focused = getActivity().getCurrentFocus();
        if (focused == null) {
            return false;
        }
        View tabList = getActivity().findViewById(R.id.tabListView);
        return tabList != null && isDescendantOf(focused, tabList);
    }

    /**
     * Walks up the parents until one is not a View; a view counts as its own descendant.
     */
    private boolean isDescendantOf(View child, View ancestor) {
        View current = child;
        while (current != null) {
            if (current == ancestor) {
                return true;
            }
            if (!(current.getParent() instanceof View)) {
                return false;
            }
            current = (View) current.getParent();
        }
        return false;
    }

    /**
     * Builds each row in code as a TextView, reading categories and selectedCategoryId from the
     * enclosing fragment.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            int padH = parent.getResources().getDimensionPixelSize(R.dimen.classify_category_padding_h);
            int padV = parent.getResources().getDimensionPixelSize(R.dimen.classify_category_padding_v);
            tv.setPadding(padH, padV, padH, padV);
            tv.setTextColor(0xFFFFFFFF);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    parent.getResources().getDimension(R.dimen.classify_app_text_size));
            // A new TextView has no id, so each row gets a generated one; the row's next-left
            // target uses that id, which keeps the left key inside the list.
            if (tv.getId() == View.NO_ID) {
                tv.setId(View.generateViewId());
            }
            tv.setFocusable(true);
            tv.setFocusableInTouchMode(false);
            tv.setClickable(true);
            tv.setBackgroundResource(R.drawable.classify_item_bg);
            // Points the row's next-right target at the app grid; the key listener below also
            // moves focus to the first app when right is released.
            tv.setNextFocusRightId(R.id.appListView);
            tv.setNextFocusLeftId(tv.getId());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 关闭系统默认的焦点高亮，由背景资源表现焦点态。
                tv.setDefaultFocusHighlightEnabled(false);
            }
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = parent.getResources().getDimensionPixelSize(R.dimen.classify_category_gap);
            tv.setLayoutParams(lp);
            return new VH(tv);
        }

        @Override
        public void onBindViewHolder(VH h, int position, List<Object> payloads) {
            // Any non-empty payload list is treated as a selection change: only text and alpha are
            // rebound, and the listeners from the last full bind stay in place.
            if (!payloads.isEmpty()) {
                bindCategoryVisual(h, position);
                return;
            }
            onBindViewHolder(h, position);
        }

        @Override
        public void onBindViewHolder(VH h, final int position) {
            bindCategoryVisual(h, position);
            h.tv.setNextFocusUpId(R.id.tabClassifyFocus);

            // The listeners capture position and category at bind time. The list is replaced only
            // before notifyDataSetChanged, which rebinds every row fully, so the captured values
            // match the list.
            final Category c = categories.get(position);
            View.OnClickListener selectOnce = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCategory(c.id, position, v);
                }
            };
            h.tv.setOnClickListener(selectOnce);
            h.tv.setNextFocusLeftId(h.tv.getId());
            h.tv.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // On key-down, left asks for focus on the row itself, so focus stays put. Up
                    // moves to the previous row, or from row 0 to the classify tab. Down moves to
                    // the next row, or stays on the last one. All three are consumed.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            v.requestFocus();
                            return true;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            if (position == 0) {
                                focusClassifyTab();
                            } else {
                                focusCategoryAt(position - 1);
                            }
                            return true;
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            if (position + 1 < getItemCount()) {
                                focusCategoryAt(position + 1);
                            } else {
                                v.requestFocus();
                            }
                            return true;
                        }
                    }
                    // Key-down of right and of the select keys is not consumed, so the framework's
                    // default handling still gets it; this listener acts when those keys are
                    // released.
                    if (event.getAction() != KeyEvent.ACTION_UP) {
                        return false;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        focusFirstApp();
                        return true;
                    }
                    // Releasing a select key runs the same selection as a click.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                            || keyCode == KeyEvent.KEYCODE_ENTER
                            || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                        selectCategory(c.id, position, v);
                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * The selected row is drawn at full opacity and the others at 0.6. The selected state is
         * always cleared, so only alpha marks the chosen category.
         */
        private void bindCategoryVisual(VH h, int position) {
            Category c = categories.get(position);
            h.tv.setText(c.name);
            boolean active = c.id == selectedCategoryId;
            h.tv.setAlpha(active ? 1f : 0.6f);
            h.tv.setSelected(false);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        /**
         * The row view itself is the TextView, cast once here.
         */
        class VH extends RecyclerView.ViewHolder {
            TextView tv;

            VH(View itemView) {
                super(itemView);
                tv = (TextView) itemView;
            }
        }
    }
}
