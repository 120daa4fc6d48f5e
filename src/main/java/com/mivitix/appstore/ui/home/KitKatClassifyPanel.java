/*
 * Drives a two-pane category browser: a ListView of categories on the left, whose rows are built
 * in code, and a GridView of apps on the right, fed by KitKatAppGridAdapter. Construction seeds
 * the list with one id-0 entry, then fetches categories; whichever way that fetch ends, it then
 * fetches apps for the selected category. A category picked by tap, click or confirm key goes
 * through selectCategory, which opens a ClassifyFocusGuard session and suppresses grid item focus.
 * When a changed category's app request returns, finishCategorySelection gives focus back to the
 * picked row, ends the session and lifts the suppression. Network callbacks are moved back onto
 * the UI thread with runOnUiThread before they touch the list, the adapters or focus.
 */
package com.mivitix.appstore.ui.home;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.AppListData;
import com.mivitix.appstore.model.Category;
import com.mivitix.appstore.net.LegacyHttp;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类 Tab：左侧分类列表 + 右侧应用网格。
 */
public final class KitKatClassifyPanel {

    private final AppCompatActivity activity;
    private final ListView categoryList;
    private final GridView appGrid;
    private final CategoryAdapter categoryAdapter;
    private final KitKatAppGridAdapter appAdapter;
    /**
     * Backing list for CategoryAdapter. Index 0 is always the local id-0 entry, because every
     * rebuild goes through ensureDefaultCategory before fetched items are appended.
     */
    private final List<Category> categories = new ArrayList<>();
    /**
     * Id, not position, of the chosen category. It sets the row alpha and the category_id query,
     * and starts at 0 to match the default entry.
     */
    private int selectedCategoryId;
    /**
     * List position whose row should get focus back after an app load; -1 means none. It is set in
     * selectCategory and cleared only in restorePendingCategoryFocus, when focus is already inside
     * the list.
     */
    private int pendingCategoryFocusPos = -1;

    public KitKatClassifyPanel(AppCompatActivity activity, View root) {
        this.activity = activity;
        this.categoryList = root.findViewById(R.id.categoryList);
        this.appGrid = root.findViewById(R.id.classifyAppGrid);

        LayoutInflater inflater = LayoutInflater.from(activity);
        this.categoryAdapter = new CategoryAdapter();
        this.appAdapter = new KitKatAppGridAdapter(inflater);

        // Rows take focus themselves: items may hold focus, the list itself may not, and focus
        // falls to the list only if no row takes it. CHOICE_MODE_NONE leaves the highlighted
        // category to the alpha this class sets, not to the list's checked state.
        categoryList.setItemsCanFocus(true);
        categoryList.setChoiceMode(ListView.CHOICE_MODE_NONE);
        categoryList.setFocusable(false);
        categoryList.setNextFocusUpId(R.id.tabClassifyFocus);
        categoryList.setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
        appGrid.setFocusable(false);
        appGrid.setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);

        categoryList.setAdapter(categoryAdapter);
        appGrid.setAdapter(appAdapter);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCategory(position);
            }
        });

        // The default entry must exist before loadCategories, so the list has a row while the
        // request is outstanding or if it fails.
        ensureDefaultCategory();
        loadCategories();
    }

    /**
     * Resets the list to just the id-0 entry and selects it, dropping any fetched categories;
     * callers append fetched data afterwards.
     */
    private void ensureDefaultCategory() {
        categories.clear();
        Category all = new Category();
        all.id = 0;
        all.name = "全部";
        categories.add(all);
        selectedCategoryId = 0;
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Positions out of range are ignored. When the category changes, the guard session and grid
     * focus suppression started here stay open across the network round trip and are closed by
     * finishCategorySelection from loadApps' callback. Picking the category that is already
     * selected closes them at once, with no reload.
     */
    private void selectCategory(int position) {
        if (position < 0 || position >= categories.size()) {
            return;
        }
        Category c = categories.get(position);
        pendingCategoryFocusPos = position;
        // Null when the row is scrolled off screen; the guard is handed the null as is.
        View focusView = findCategoryViewAt(position);
        ClassifyFocusGuard guard = ClassifyFocusGuard.of(activity);
        appAdapter.setSuppressItemFocus(true);
        guard.beginCategorySession(focusView, categoryList, appGrid);
        if (c.id != selectedCategoryId) {
            selectedCategoryId = c.id;
            updateCategorySelectionVisual();
            guard.holdFocus(focusView);
            loadApps();
        } else {
            guard.holdFocus(focusView);
            appAdapter.setSuppressItemFocus(false);
            guard.endCategorySession();
        }
    }

    /**
     * Repaints only the rows attached to the list: the selected row at full alpha, the others at
     * 0.6. Rows off screen get the same alpha from getView when they are bound. Positions are read
     * from the list because attached children are recycled.
     */
    private void updateCategorySelectionVisual() {
        for (int i = 0; i < categoryList.getChildCount(); i++) {
            View child = categoryList.getChildAt(i);
            if (child instanceof TextView) {
                int pos = categoryList.getPositionForView(child);
                if (pos < 0 || pos >= categories.size()) {
                    continue;
                }
                Category item = categories.get(pos);
                TextView tv = (TextView) child;
                tv.setAlpha(item.id == selectedCategoryId ? 1f : 0.6f);
                tv.setSelected(false);
            }
        }
    }

    /**
     * Maps an adapter position to its attached child, e.g. first visible 3 and position 5 give
     * child index 2. Returns null for positions not on screen, including -1.
     */
    private View findCategoryViewAt(int position) {
        int first = categoryList.getFirstVisiblePosition();
        int childIndex = position - first;
        if (childIndex >= 0 && childIndex < categoryList.getChildCount()) {
            return categoryList.getChildAt(childIndex);
        }
        return null;
    }

    private void retainCategoryFocus(View focusView, int position) {
        ClassifyFocusGuard guard = ClassifyFocusGuard.of(activity);
        guard.holdFocus(focusView != null ? focusView : findCategoryViewAt(position));
    }

    /**
     * The focus move is posted so it runs after the current event has finished. Without force it
     * does nothing if some row already holds focus; every caller in this class passes true.
     */
    private void focusCategoryAt(final int position, final boolean force) {
        if (position < 0 || categoryList == null) {
            return;
        }
        categoryList.post(new Runnable() {
            @Override
            public void run() {
                if (!force) {
                    View focused = categoryList.findFocus();
                    if (focused != null && isDescendantOf(focused, categoryList)) {
                        return;
                    }
                }
                requestFocusOnListPosition(position);
            }
        });
    }

    /**
     * Tries the attached row first. If the row is off screen or refuses focus, setSelection
     * scrolls it into view and one more try is posted, which works out the child index again from
     * the new first visible position.
     */
    private void requestFocusOnListPosition(final int position) {
        int first = categoryList.getFirstVisiblePosition();
        int childIndex = position - first;
        if (childIndex >= 0 && childIndex < categoryList.getChildCount()) {
            View child = categoryList.getChildAt(childIndex);
            if (child != null && child.requestFocus()) {
                return;
            }
        }
        categoryList.setSelection(position);
        categoryList.post(new Runnable() {
            @Override
            public void run() {
                int first = categoryList.getFirstVisiblePosition();
                int childIndex = position - first;
                if (childIndex >= 0 && childIndex < categoryList.getChildCount()) {
                    View child = categoryList.getChildAt(childIndex);
                    if (child != null) {
                        child.requestFocus();
                    }
                }
            }
        });
    }

    /**
     * Walks up the parent chain and returns false at the first parent that is not a View, such as
     * the view root.
     */
    private static boolean isDescendantOf(View child, View parent) {
        View current = child;
        while (current != null) {
            if (current == parent) {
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
     * Both outcomes rebuild the list from the default entry on the UI thread, then load apps for
     * selectedCategoryId, which ensureDefaultCategory has reset to 0. A failure also shows a toast
     * and leaves only the default entry.
     */
    private void loadCategories() {
        LegacyHttp.getCategories(new LegacyHttp.Callback<ApiResponse<List<Category>>>() {
            @Override
            public void onSuccess(final ApiResponse<List<Category>> body) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ensureDefaultCategory();
                        if (body != null && body.data != null) {
                            categories.addAll(body.data);
                        }
                        categoryAdapter.notifyDataSetChanged();
                        loadApps();
                    }
                });
            }

            @Override
            public void onError(String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ensureDefaultCategory();
                        categoryAdapter.notifyDataSetChanged();
                        loadApps();
                        Toast.makeText(activity, R.string.load_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Fetches page 1, at most 20 apps, for the current selection. The id is captured before the
     * request so that a late reply for a category that is no longer selected cannot overwrite the
     * grid. Success and failure both end by posting finishCategorySelection to the list instead of
     * calling it inside the callback.
     */
    private void loadApps() {
        ClassifyFocusGuard guard = ClassifyFocusGuard.of(activity);
        // On the first load pendingCategoryFocusPos is -1, so this passes null.
        guard.holdFocus(findCategoryViewAt(pendingCategoryFocusPos));
        final int requestedCategoryId = selectedCategoryId;
        String params = "route=apps&category_id=" + selectedCategoryId + "&type=all&page=1&limit=20";
        LegacyHttp.getAppList(params, new LegacyHttp.Callback<ApiResponse<AppListData>>() {
            @Override
            public void onSuccess(final ApiResponse<AppListData> body) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null body, data or list is shown as an empty grid. A reply for a
                        // category that is no longer selected leaves the grid alone; it still
                        // ends the session its request began.
                        if (requestedCategoryId == selectedCategoryId) {
                            if (body == null || body.data == null || body.data.list == null) {
                                appAdapter.setData(new ArrayList<>());
                            } else {
                                appAdapter.setData(body.data.list);
                            }
                        }
                        categoryList.post(new Runnable() {
                            @Override
                            public void run() {
                                finishCategorySelection();
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(String message) {
                // On failure the grid keeps what it already showed; only the toast and the closing
                // of the session run.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.load_failed, Toast.LENGTH_SHORT).show();
                        categoryList.post(new Runnable() {
                            @Override
                            public void run() {
                                finishCategorySelection();
                            }
                        });
                    }
                });
            }
        });
    }

    /** 应用列表加载完成后：恢复分类焦点，解除 item 焦点抑制。 */
    private void finishCategorySelection() {
        restorePendingCategoryFocus();
        ClassifyFocusGuard.of(activity).endCategorySession();
        appAdapter.setSuppressItemFocus(false);
    }

    /**
     * If focus already sits inside the list, the pending position is just cleared. Otherwise a
     * forced focus move to that row is posted and the position stays recorded.
     */
    private void restorePendingCategoryFocus() {
        if (pendingCategoryFocusPos < 0) {
            return;
        }
        View focused = categoryList.findFocus();
        if (focused != null && isDescendantOf(focused, categoryList)) {
            pendingCategoryFocusPos = -1;
            return;
        }
        focusCategoryAt(pendingCategoryFocusPos, true);
    }

    /**
     * Left points at the row's own id so D-pad left cannot leave the list, right goes to the app
     * grid and up to the classify tab. The self-reference needs the row to have a real id, which
     * getView makes sure of.
     */
    private void bindCategoryFocusChain(TextView tv) {
        tv.setNextFocusLeftId(tv.getId());
        tv.setNextFocusRightId(R.id.classifyAppGrid);
        tv.setNextFocusUpId(R.id.tabClassifyFocus);
    }

    /**
     * The tab is looked up on the whole activity because it sits outside this panel's root;
     * nothing happens if it is not found.
     */
    private void focusClassifyTab() {
        View tabFocus = activity.findViewById(R.id.tabClassifyFocus);
        if (tabFocus != null) {
            tabFocus.requestFocus();
        }
    }

    /**
     * Builds plain TextView rows in code; an item's id is its position.
     */
    private final class CategoryAdapter extends BaseAdapter {

        @Override public int getCount() { return categories.size(); }
        @Override public Category getItem(int position) { return categories.get(position); }
        @Override public long getItemId(int position) { return position; }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final TextView tv;
            // Only TextViews are reused; any other convertView is replaced by a new row.
            if (convertView instanceof TextView) {
                tv = (TextView) convertView;
            } else {
                tv = new TextView(activity);
                // A TextView built in code has no id, so one is generated; the focus chain refers
                // to the row's own id.
                if (tv.getId() == View.NO_ID) {
                    tv.setId(View.generateViewId());
                }
                int padH = activity.getResources().getDimensionPixelSize(R.dimen.classify_category_padding_h);
                int padV = activity.getResources().getDimensionPixelSize(R.dimen.classify_category_padding_v);
                tv.setPadding(padH, padV, padH, padV);
                tv.setTextColor(0xFFFFFFFF);
                // setTextSize without a unit takes sp, so the pixel dimension is divided by
                // scaledDensity: 36px at scaledDensity 2 gives 18sp, which draws back at 36px.
                tv.setTextSize(activity.getResources().getDimension(R.dimen.classify_app_text_size)
                        / activity.getResources().getDisplayMetrics().scaledDensity);
                tv.setBackgroundResource(R.drawable.classify_item_bg);
                tv.setFocusable(true);
                // Rows take focus from the D-pad only; touch does not move focus to them.
                tv.setFocusableInTouchMode(false);
                tv.setClickable(true);
            }
            final Category c = categories.get(position);
            // The position is stored on the view under the categoryList id key. The listeners read
            // this tag first and use the position captured when they were set only if the tag is
            // missing.
            tv.setTag(R.id.categoryList, position);
            tv.setText(c.name);
            tv.setAlpha(c.id == selectedCategoryId ? 1f : 0.6f);
            tv.setSelected(false);
            bindCategoryFocusChain(tv);
            final View.OnClickListener select = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tagPos = v.getTag(R.id.categoryList);
                    int clickPos = tagPos instanceof Integer ? (Integer) tagPos : position;
                    selectCategory(clickPos);
                }
            };
            tv.setOnClickListener(select);
            // Returning true on ACTION_UP keeps the view's own touch handling from also performing
            // the click, so one tap selects once.
            tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // 触摸抬起时直接触发选中。
                        select.onClick(v);
                        return true;
                    }
                    return false;
                }
            });
            tv.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                    // Key-down navigation is done here instead of by the list's focus search. Left
                    // is swallowed. Up and down move one row, except that up from the first row
                    // goes to the tab and down from the last row stays. Right goes to the grid
                    // when it has apps.
                    if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                        if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT) {
                            v.requestFocus();
                            return true;
                        }
                        Object tagPos = v.getTag(R.id.categoryList);
                        int keyPos = tagPos instanceof Integer ? (Integer) tagPos : position;
                        if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP) {
                            if (keyPos <= 0) {
                                focusClassifyTab();
                            } else {
                                focusCategoryAt(keyPos - 1, true);
                            }
                            return true;
                        }
                        if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
                            if (keyPos + 1 < getCount()) {
                                focusCategoryAt(keyPos + 1, true);
                            } else {
                                v.requestFocus();
                            }
                            return true;
                        }
                        if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT) {
                            // Takes the grid's first attached child, which is the top visible
                            // item, not position 0, when the grid is scrolled. If no child has
                            // been laid out yet it falls back to requestFocusFromTouch on the
                            // grid.
                            if (appGrid != null && appAdapter.getCount() > 0) {
                                View child = appGrid.getChildAt(0);
                                if (child != null) {
                                    child.requestFocus();
                                } else {
                                    appGrid.requestFocusFromTouch();
                                }
                            }
                            return true;
                        }
                    }
                    // 确认键抬起时直接选中分类。
                    if (event.getAction() == android.view.KeyEvent.ACTION_UP
                            && (keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER
                            || keyCode == android.view.KeyEvent.KEYCODE_ENTER
                            || keyCode == android.view.KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                        // The key-up is consumed here, so the view's own key-up handling does not
                        // click the row and select it a second time.
                        Object tagPos = v.getTag(R.id.categoryList);
                        int clickPos = tagPos instanceof Integer ? (Integer) tagPos : position;
                        selectCategory(clickPos);
                        return true;
                    }
                    return false;
                }
            });
            return tv;
        }
    }
}
