/*
 * Binds the home tab strip in a RecyclerView and controls where D-pad focus goes from each tab.
 * selected marks the highlighted tab, while focusDownOverride and suppressAllTabFocus shape focus.
 * setSelected and the focus-down setters trigger a full rebind so onBindViewHolder reapplies these
 * values; setSuppressAllTabFocus does not rebind by itself. Taps and confirm keys only call
 * OnTabClick, and the highlight moves only when the caller then calls setSelected.
 * requestFocusForId looks up a target by id from the root view and falls back to the target's
 * first visible focusable descendant.
 */
package com.mivitix.appstore.ui.home;

import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitix.appstore.R;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.VH> {

    /** 分享标签索引 */
    private static final int TAB_SHARE = 2;

    public interface OnTabClick { void onTab(int position); }

    private final List<String> tabs;
    /**
     * Index of the highlighted tab. It is not range-checked, so a value outside the list
     * highlights nothing.
     */
    private int selected;
    private OnTabClick listener;
    /** 非 NO_ID 时覆盖标签的下键焦点目标 */
    private int focusDownOverride = View.NO_ID;
    /** 开启后所有标签均不可聚焦 */
    private boolean suppressAllTabFocus;

    public TabAdapter(List<String> tabs, int selected) {
        this.tabs = tabs;
        this.selected = selected;
    }

    public void setListener(OnTabClick l) { this.listener = l; }

    /**
     * Passing the current value returns early, so no rebind happens.
     */
    public void setSelected(int pos) {
        if (selected == pos) return;
        selected = pos;
        notifyDataSetChanged();
    }

    public int getSelected() { return selected; }

    /** 设置标签下键焦点目标 id */
    public void setFocusDownOverride(int nextFocusDownId) {
        // This always rebinds, even when the value is unchanged. Passing View.NO_ID works like
        // clearFocusDownOverride.
        focusDownOverride = nextFocusDownId;
        notifyDataSetChanged();
    }

    public void clearFocusDownOverride() {
        if (focusDownOverride == View.NO_ID) {
            return;
        }
        focusDownOverride = View.NO_ID;
        notifyDataSetChanged();
    }

    /** 空操作 */
    public void setExclusiveFocusTab(int tabPosition) {
    }

    /**
     * Only forces a rebind; this class keeps no exclusive-tab state.
     */
    public void clearExclusiveFocusTab() {
        notifyDataSetChanged();
    }

    /** 为 true 时所有标签不可聚焦 */
    public void setSuppressAllTabFocus(boolean suppress) {
        // Nothing is rebound here, so existing tab views keep their focusability until the next
        // notify, for example from setSelected or setFocusDownOverride.
        suppressAllTabFocus = suppress;
    }

    /**
     * The position is ignored, so every tab shares one focusable state.
     */
    public boolean isTabFocusable(int position) {
        return !suppressAllTabFocus;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab, parent, false);
        VH vh = new VH(v);
        // setDefaultFocusHighlightEnabled exists only from API 26 onward, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vh.tabView.setDefaultFocusHighlightEnabled(false);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, final int position) {
        h.tabView.setText(tabs.get(position));
        h.tabView.setSelected(position == selected);
        // This is set on every bind because the override or the tab position can change the down
        // target. For example, with no override tab 2 gets key1 and tab 0 gets contentViewPager.
        h.tabView.setNextFocusDownId(resolveNextFocusDownId(position));
        // Both focusable flags take the same value, so a tab cannot stay focusable in touch mode
        // while focus is suppressed.
        boolean tabFocusable = isTabFocusable(position);
        h.tabView.setFocusable(tabFocusable);
        h.tabView.setFocusableInTouchMode(tabFocusable);
        // Only the classify tab is marked, and only while the down target is categoryList and tabs
        // are focusable.
        if (position == ClassifyFocusGuard.TAB_CLASSIFY_INDEX
                && focusDownOverride == R.id.categoryList
                && tabFocusable) {
            ClassifyFocusGuard.markClassifyTabFocus(h.tabView);
        }
        h.tabView.refreshDrawableState();

        // The listener captures the bound position, and each rebind installs a new one.
        final View.OnClickListener selectTab = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTab(position);
                }
            }
        };
        h.tabView.setOnClickListener(selectTab);
        // 方向键上/下跳转焦点；确认键抬起等同点击
        h.tabView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The classify tab with the categoryList override sends Up to btnSearch. If that
                    // request fails, false lets the default Up handling run.
                    if (position == ClassifyFocusGuard.TAB_CLASSIFY_INDEX
                            && focusDownOverride == R.id.categoryList
                            && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return requestFocusForId(v.getRootView(), R.id.btnSearch);
                    }
                    // For contentViewPager the key is left to default handling through
                    // nextFocusDownId. Other targets, such as key1 on the share tab or an override
                    // id, are requested directly, and a failed request falls through to return
                    // false.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        int downId = resolveNextFocusDownId(position);
                        if (downId != R.id.contentViewPager
                                && requestFocusForId(v.getRootView(), downId)) {
                            return true;
                        }
                    }
                }
                // Confirm is acted on at key-up, so holding the key does not repeat the click.
                // Key-down of these keys falls through to false.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    selectTab.onClick(v);
                    return true;
                }
                return false;
            }
        });
        // Redraws the tab's drawable state each time it gains or loses focus.
        h.tabView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.refreshDrawableState();
            }
        });
    }

    @Override
    public int getItemCount() { return tabs.size(); }

    /**
     * 下键目标：优先使用覆盖 id；分享标签进入数字键盘首键；其余进入内容页。
     */
    private int resolveNextFocusDownId(int position) {
        // Example: with the override set to categoryList, every tab, the share tab included, goes
        // down to categoryList. Clearing the override gives tab 2 key1 again.
        if (focusDownOverride != View.NO_ID) {
            return focusDownOverride;
        }
        if (position == TAB_SHARE) {
            return R.id.key1;
        }
        return R.id.contentViewPager;
    }

    /** 请求目标 view 焦点；目标不可聚焦时转发其首个可聚焦子项。 */
    public static boolean requestFocusForId(View root, int viewId) {
        // A missing or not-shown target fails at once, so a hidden page is never given focus.
        View target = root.findViewById(viewId);
        if (target == null || !target.isShown()) {
            return false;
        }
        // If the view is focusable but refuses focus, the descendant search still runs.
        if (target.isFocusable() && target.requestFocus()) {
            return true;
        }
        // For a group that does not take focus, the first visible focusable descendant gets focus.
        // The search is depth-first in child order and skips hidden groups.
        if (target instanceof ViewGroup) {
            View child = findFocusableDescendant((ViewGroup) target);
            if (child != null) {
                return child.requestFocus();
            }
        }
        return false;
    }

    /**
     * Returns the first match or null. A visible focusable child is returned before its own
     * children are examined.
     */
    private static View findFocusableDescendant(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child.isFocusable()) {
                return child;
            }
            if (child instanceof ViewGroup && child.getVisibility() == View.VISIBLE) {
                View nested = findFocusableDescendant((ViewGroup) child);
                if (nested != null) {
                    return nested;
                }
            }
        }
        return null;
    }

    /**
     * Holds the tab text view found by selectLayout; onCreateViewHolder and onBindViewHolder use
     * it without a null check.
     */
    static class VH extends RecyclerView.ViewHolder {
        TextView tabView;
        VH(View v) { super(v); tabView = v.findViewById(R.id.selectLayout); }
    }
}
