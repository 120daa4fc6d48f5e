/*
 * Builds and manages a tab strip made of item_tab views inside a plain LinearLayout. bind clears
 * the container and adds one child per tab in list order, so a child's index equals its tab index.
 * updateSelection, focusTab and getTabFocusView all rely on that match. Clicking a tab updates the
 * selected state of every child first and then notifies the Listener. preloadClasses is separate
 * and only loads a fixed set of classes on API 19 and below.
 */
package com.mivitix.appstore.ui.home;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitix.appstore.R;

import java.util.List;

/**
 * 基于 LinearLayout 的标签栏。
 */
public final class KitKatTabBar {

    interface Listener {
        void onTabSelected(int index);
    }

    private static final String TAG = "KitKatTabBar";

    private KitKatTabBar() {
    }

    /**
     * Content-width layout is the default; see the six-argument overload.
     */
    static void bind(Context context, LinearLayout container, List<String> tabs,
                     int selectedIndex, final Listener listener) {
        bind(context, container, tabs, selectedIndex, listener, false);
    }

    /**
     * 绑定标签按钮。
     *
     * @param weightEqual true=等宽均分；false=按内容宽
     */
    static void bind(Context context, LinearLayout container, List<String> tabs,
                     int selectedIndex, final Listener listener, boolean weightEqual) {
        // Earlier tabs are removed, so calling bind again rebuilds the whole strip instead of
        // appending to it.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            View item = inflater.inflate(R.layout.item_tab, container, false);
            final TextView tabView = item.findViewById(R.id.selectLayout);
            tabView.setText(tabs.get(i));
            // A selectedIndex outside 0 to size minus 1 leaves every tab unselected.
            tabView.setSelected(index == selectedIndex);
            // 标签未设置 id 时分配一个生成的 id
            if (tabView.getId() == View.NO_ID) {
                tabView.setId(View.generateViewId());
            }
            LinearLayout.LayoutParams lp;
            // Equal mode uses width 0 with weight 1, so each of n tabs gets 1/n of the container
            // width. Content mode uses wrap_content and adds the margin dimension only before the
            // second and later tabs, so there is no leading gap.
            if (weightEqual) {
                lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            } else {
                lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    lp.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.margin);
                }
            }
            item.setLayoutParams(lp);

            // One listener serves both the text view and its item root, so a tap anywhere on the
            // item selects the tab. The visual selection changes before the callback, so a
            // listener that reads the strip sees the new state.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelection(container, index);
                    if (listener != null) {
                        listener.onTabSelected(index);
                    }
                }
            };
            tabView.setOnClickListener(clickListener);
            item.setOnClickListener(clickListener);

            container.addView(item);
        }
    }

    /**
     * Children are matched by index, which assumes they are exactly the tabs added by bind. A
     * child with no tab view is skipped.
     */
    static void updateSelection(LinearLayout container, int selectedIndex) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View tabView = findTab(container.getChildAt(i));
            if (tabView != null) {
                tabView.setSelected(i == selectedIndex);
            }
        }
    }

    /**
     * An out-of-range index does nothing.
     */
    static void focusTab(LinearLayout container, int index) {
        View tabView = getTabFocusView(container, index);
        if (tabView != null) {
            tabView.requestFocus();
        }
    }

    /**
     * Returns null for an index out of range or an item with no tab view, so callers must check
     * the result before using it.
     */
    static View getTabFocusView(LinearLayout container, int index) {
        if (index < 0 || index >= container.getChildCount()) {
            return null;
        }
        View item = container.getChildAt(index);
        return item != null ? findTab(item) : null;
    }

    /** A tab's text view, under its own id or under the one ClassifyFocusGuard gives the Classify tab. */
    private static View findTab(View item) {
        View tab = item.findViewById(R.id.selectLayout);
        return tab != null ? tab : item.findViewById(R.id.tabClassifyFocus);
    }

    /** 在 API 19 及以下预加载首页常用类 */
    public static void preloadClasses() {
        // On newer releases this returns at once; only API 19 and below do the loading.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return;
        }
        final String[] classes = new String[]{
                "com.mivitix.appstore.ui.home.KitKatHomeActivity",
                "com.mivitix.appstore.ui.home.KitKatFindGridAdapter",
                "com.mivitix.appstore.ui.home.KitKatMineGridAdapter",
                "com.mivitix.appstore.util.KitKatImageLoader",
                "com.mivitix.appstore.ui.home.HomeTabFragments",
                "com.mivitix.appstore.ui.home.fragment.FindFragment",
                "androidx.fragment.app.FragmentActivity",
                "androidx.fragment.app.FragmentManager",
                "androidx.fragment.app.FragmentTransaction",
                "androidx.recyclerview.widget.RecyclerView",
                "androidx.recyclerview.widget.GridLayoutManager",
                "androidx.swiperefreshlayout.widget.SwipeRefreshLayout"
        };
        // Class.forName loads and initializes each class. If one class fails, the failure is
        // logged as a warning and the rest still load, so this method never throws to its caller.
        for (String cls : classes) {
            try {
                Class.forName(cls);
            } catch (Throwable t) {
                Log.w(TAG, "preload failed: " + cls, t);
            }
        }
    }
}
