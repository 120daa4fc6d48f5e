/*
 * Restricts D-pad focus on one Activity's classify page, with one guard per Activity handed out by
 * of and dropped by release. Page-level enable makes the header controls focusable and sends their
 * DOWN navigation to whichever view carries R.id.tabClassifyFocus, which it assigns to the
 * classify tab in both the RecyclerView tab list and the KitKat tab bar; disable writes the
 * recorded values back. A category session is a nested begin/end pair: the outermost begin makes
 * headers, tabs and the app grid unfocusable, points the anchor's RIGHT navigation at itself and
 * adds a window-wide focus listener that pulls focus outside the allowed root back to the anchor.
 * Only the matching outermost end undoes these steps. Call enable before starting sessions,
 * because ending a session restores the page-level header settings only while the page guard is
 * on, and disable ends any open sessions before its own restore.
 */
package com.mivitix.appstore.ui.home;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivitix.appstore.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 分类焦点约束。
 * <p>
 * <b>核心原则：</b>在 APK/类目 焦点体系内，焦点不得离开引入键所在视图（anchor）所属的类目区域，
 * 不得跳到页眉 / 分类 Tab / TabBar。直到会话结束。
 * <p>
 * <b>双层防护：</b>
 * <ol>
 *   <li><b>焦点体系内禁用</b>：对焦点系统公布不可聚焦（setFocusable(false) 等）。</li>
 *   <li><b>焦点兜底</b>：通过 {@link ViewTreeObserver.OnGlobalFocusChangeListener} 监听，
 *       焦点一旦离开类目区域，立即拉回 anchor。</li>
 * </ol>
 * <p>
 * <b>兼容性</b><br/>
 * 仅在会话期内 setFocusable(false)，会话结束后恢复相关焦点属性。
 */
public final class ClassifyFocusGuard {

    /** 分类 Tab 索引。 */
    public static final int TAB_CLASSIFY_INDEX = 3;

    /** 需要拦截的页眉控件 ID。 */
    private static final int[] HEADER_IDS = {
            R.id.btnSearch,
            R.id.btnMyCenter,
            R.id.noticeTextView,
            R.id.nameTextView
    };

    /**
     * One guard per Activity, keyed by the Activity instance; an entry and the Activity it holds
     * stay in the map until release is called for that Activity.
     */
    private static final Map<Activity, ClassifyFocusGuard> INSTANCES = new HashMap<Activity, ClassifyFocusGuard>();

    private final Activity activity;

    /** 页面级防护启用前页眉的原始焦点属性。 */
    private final FocusState[] headerStates = new FocusState[HEADER_IDS.length];

    /** 会话锁定前页眉的焦点属性（页面级防护未启用时据此恢复）。 */
    private final FocusState[] sessionHeaderStates = new FocusState[HEADER_IDS.length];

    /** KitKat Tab 原始焦点属性。 */
    private final FocusState[] kitKatTabStates = new FocusState[5];

    /** 页面级：分类 Tab ↔ 页眉 的最小拦截（enable/disable 整个分类页时生效）。 */
    private boolean pageGuardEnabled;

    /** 类目体系会话：焦点兜底时拉回的 anchor。 */
    private View categorySessionAnchor;

    /** 类目体系会话：允许焦点停留的类目列表根视图。 */
    private View categorySessionRoot;

    /**
     * Nesting count of beginCategorySession calls not yet matched by endCategorySession;
     * properties are locked only on the 0→1 step and unlocked only on the 1→0 step.
     */
    private int categorySessionDepth;

    private boolean sessionTabLocked;

    /**
     * App grid chosen by the outermost session; null means no grid was found, so grid locking and
     * the grid branch of the focus listener are skipped.
     */
    private ViewGroup sessionAppGrid;

    /**
     * Value written back on unlock; it is overwritten from the grid each time a lock starts, so
     * the initial constant is used only if unlock runs without a prior lock.
     */
    private int savedAppGridDescendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS;

    /**
     * View whose nextFocusRight was changed; null means there is nothing to restore.
     */
    private View sessionAnchorView;

    private int savedAnchorNextFocusRight = View.NO_ID;

    /**
     * Non-null exactly while a listener is registered on the decor view, which keeps install and
     * remove from acting twice.
     */
    private ViewTreeObserver.OnGlobalFocusChangeListener globalFocusListener;

    private ClassifyFocusGuard(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the existing guard for this Activity or creates and stores one, so repeated calls
     * share the same page and session state.
     */
    public static ClassifyFocusGuard of(Activity activity) {
        ClassifyFocusGuard guard = INSTANCES.get(activity);
        if (guard == null) {
            guard = new ClassifyFocusGuard(activity);
            INSTANCES.put(activity, guard);
        }
        return guard;
    }

    /**
     * Removes the map entry first and then disables, so closing sessions and restoring page-level
     * focus properties still runs on the removed guard.
     */
    public static void release(Activity activity) {
        ClassifyFocusGuard guard = INSTANCES.remove(activity);
        if (guard != null) {
            guard.disable();
        }
    }

    // ==================== 页面级：分类页整体激活/释放 ====================

    /**
     * 页面级 enable：页眉 down → 分类 Tab（进入时生效）。
     * <p>
     * 焦点锁定到 APK/类目 时由 {@link #beginCategorySession(View, View)} 独立控制。
     */
    public void enable() {
        // Repeated enable calls are ignored, so the originals in headerStates are captured only
        // once per enable/disable cycle and are never overwritten with already-guarded values.
        if (pageGuardEnabled) {
            return;
        }
        pageGuardEnabled = true;
        // Headers are handled before tabs, but either order works because each step only records
        // and sets properties and does not move focus.
        applyHeaderGuard(true);
        applyTabGuard(true);
    }

    /** 页面级 disable：结束会话并释放所有防护，恢复原始焦点导航。 */
    public void disable() {
        if (!pageGuardEnabled && categorySessionDepth == 0) {
            return;
        }
        // Every session level is ended while pageGuardEnabled is still true, so the session unlock
        // first puts the headers back to page-level settings. applyHeaderGuard(false) then
        // restores the recorded originals.
        while (categorySessionDepth > 0) {
            endCategorySession();
        }
        // Reached when only sessions were open without a page guard; they were ended above and no
        // page-level values were recorded that need restoring.
        if (!pageGuardEnabled) {
            return;
        }
        pageGuardEnabled = false;
        applyTabGuard(false);
        applyHeaderGuard(false);
    }

    // ==================== 类目/APK 焦点会话 ====================

    /**
     * 进入 APK/类目 焦点体系。
     * <p>
     * 会话期间（最外层会话开始时设置）：
     * <ul>
     *   <li>appGrid（APK 网格）阻止子项获得焦点，可见子项 setFocusable(false)</li>
     *   <li>页眉、Tab 全部 setFocusable(false)</li>
     *   <li>anchor.setNextFocusRight → 自己 → RIGHT 不可达</li>
     *   <li>全局焦点监听 → 兜底，焦点离开类目列表立即拉回 anchor</li>
     * </ul>
     *
     * @param anchor           焦点兜底始终指向此视图
     * @param categoryListRoot 允许焦点停留的类目列表根视图
     */
    public void beginCategorySession(View anchor, View categoryListRoot) {
        beginCategorySession(anchor, categoryListRoot, null);
    }

    /**
     * 进入 APK/类目 焦点体系，附带 APK 网格根（用于禁用子项可聚焦性）。
     *
     * @param appGridRoot APK 网格 ViewGroup；null 时尝试从当前布局自动查找
     */
    public void beginCategorySession(View anchor, View categoryListRoot, ViewGroup appGridRoot) {
        // Both views are required; a call with a null anchor or root leaves the depth unchanged,
        // so it needs no matching endCategorySession.
        if (anchor == null || categoryListRoot == null) {
            return;
        }
        // Anchor and root are replaced on every call, nested ones included, so the fallback always
        // pulls focus back to the most recent anchor. The app grid is the one the outermost
        // session locked, so that its end unlocks that grid.
        categorySessionAnchor = anchor;
        categorySessionRoot = categoryListRoot;
        // The grid is picked only at depth 0; a nested call with a different appGridRoot neither
        // replaces it nor changes what the outer end unlocks.
        if (categorySessionDepth == 0) {
            sessionAppGrid = appGridRoot != null ? appGridRoot : findAppGridRoot();
        }
        categorySessionDepth++;

        // Locking only on the first level means the saved originals come from the state before any
        // session began; a nested level re-saving would record the already-locked values.
        if (categorySessionDepth == 1) {
            // ─── APK/类目 焦点体系：整体禁用聚焦 ───
            lockHeaderForSession(true);
            // Tabs and the grid are locked after the headers but before the listener exists, so
            // focus moves caused by making views unfocusable are not pulled back yet.
            lockAllTabsForSession(true);
            lockAppGridForSession(true);

            // ─── anchor 横向导航锁死 ───
            lockAnchorNextFocusRight(anchor);

            // Added last so that it is active only once everything else is locked; holdFocus below
            // then moves focus to the anchor inside the guarded state.
            installGlobalFocusListener();
        }

        // Runs for every level, nested ones included, so each begin puts focus on its own anchor.
        holdFocus(anchor);
    }

    /** 从进入点返回一级时调用，恢复焦点属性（仅最外层会话结束时生效）。 */
    public void endCategorySession() {
        // Extra end calls at depth 0 do nothing, so the count never goes negative.
        if (categorySessionDepth <= 0) {
            return;
        }
        categorySessionDepth--;
        if (categorySessionDepth == 0) {
            // The listener is removed before any property is restored, so focus moves that happen
            // while views become focusable again are no longer sent back to the anchor.
            removeGlobalFocusListener();
            unlockAnchorNextFocusRight();
            // Header unlock checks pageGuardEnabled: with the page guard on it reapplies the
            // page-level settings, otherwise it restores the values saved at lock time.
            lockHeaderForSession(false);
            lockAppGridForSession(false);
            lockAllTabsForSession(false);
            categorySessionAnchor = null;
            categorySessionRoot = null;
            sessionAppGrid = null;
        }
    }

    /**
     * 将焦点稳定持有在 anchor 上，并在下一帧复查，避免异步/布局造成的焦点丢失。
     */
    public void holdFocus(final View anchor) {
        // requestFocus is tried at once and again on the view's next message-queue turn, since
        // focus can be lost to layout work that follows the first request.
        if (anchor == null) {
            return;
        }
        anchor.requestFocus();
        // Runs later on the UI thread; it requests only when the anchor is still visible and does
        // not already hold focus, so a deliberate move to one of the anchor's children is kept.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (anchor.isShown() && !anchor.hasFocus()) {
                    anchor.requestFocus();
                }
            }
        });
    }

    // ==================== 内部：焦点锁定 ====================

    /**
     * 给分类 Tab 打上 tabClassifyFocus ID，并令其向上导航到搜索按钮。
     */
    static void markClassifyTabFocus(View tabRoot) {
        // Assigning this id lets the headers' nextFocusDownId resolve to this tab and lets
        // findViewById(R.id.tabClassifyFocus) locate it; the tab's previous id is not kept.
        tabRoot.setId(R.id.tabClassifyFocus);
        tabRoot.setNextFocusUpId(R.id.btnSearch);
    }

    /**
     * 会话期：整体禁用 APK 网格的焦点能力。
     * <p>
     * 原理：
     * <ol>
     *   <li>ViewGroup 设为 FOCUS_BLOCK_DESCENDANTS → 子项无法获得焦点</li>
     *   <li>子项 setFocusable(false) + touchMode 同理 → 子项也无法自聚焦</li>
     * </ol>
     * 会话结束后恢复 descendantFocusability，并将子项重新设为可聚焦。
     */
    private void lockAppGridForSession(boolean lock) {
        if (sessionAppGrid == null) {
            return;
        }
        if (lock) {
            // Read at lock time, so unlock returns the grid to the setting it had just before the
            // outermost session began.
            savedAppGridDescendantFocusability = sessionAppGrid.getDescendantFocusability();
            // FOCUS_BLOCK_DESCENDANTS 阻止子项获得焦点
            sessionAppGrid.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Only children attached at this moment are changed; item views attached later while
            // the session is open are still held back by FOCUS_BLOCK_DESCENDANTS.
            setVisibleAppItemsFocusable(sessionAppGrid, false);
        } else {
            // Unlock makes every current child focusable, whatever it was before the lock, and
            // leaves children that were detached in the meantime unchanged.
            sessionAppGrid.setDescendantFocusability(savedAppGridDescendantFocusability);
            setVisibleAppItemsFocusable(sessionAppGrid, true);
        }
    }

    /** 遍历 APK 网格当前子项，设置可聚焦性。 */
    private void setVisibleAppItemsFocusable(ViewGroup appGrid, boolean focusable) {
        // Covers the grid's direct children only; nested focusable views inside an item are
        // handled by the descendant-focusability setting alone.
        for (int i = 0; i < appGrid.getChildCount(); i++) {
            View child = appGrid.getChildAt(i);
            child.setFocusable(focusable);
            child.setFocusableInTouchMode(focusable);
        }
    }

    /** 锁死 anchor 的横向导航（RIGHT → 自己），并记录原值。 */
    private void lockAnchorNextFocusRight(View anchor) {
        if (anchor == null) {
            return;
        }
        sessionAnchorView = anchor;
        // The original is saved before the override, and unlockAnchorNextFocusRight writes it back
        // to this same view even if later nested sessions moved the anchor field.
        savedAnchorNextFocusRight = anchor.getNextFocusRightId();
        anchor.setNextFocusRightId(anchor.getId());
    }

    private void unlockAnchorNextFocusRight() {
        // A null view means no lock is active, so a second unlock does nothing.
        if (sessionAnchorView != null) {
            sessionAnchorView.setNextFocusRightId(savedAnchorNextFocusRight);
            sessionAnchorView = null;
            savedAnchorNextFocusRight = View.NO_ID;
        }
    }

    /** 尝试在当前 Activity 中自动查找 APK 网格根（appListView / classifyAppGrid）。 */
    private ViewGroup findAppGridRoot() {
        // Looks up appListView first and falls back to classifyAppGrid; a match that is not a
        // ViewGroup counts as absent.
        View root = activity.findViewById(R.id.appListView);
        if (root instanceof ViewGroup) {
            return (ViewGroup) root;
        }
        root = activity.findViewById(R.id.classifyAppGrid);
        if (root instanceof ViewGroup) {
            return (ViewGroup) root;
        }
        return null;
    }

    /** 会话期：禁用/恢复所有分类 Tab 的焦点能力。 */
    private void lockAllTabsForSession(boolean lock) {
        // The RecyclerView tab list is handled through its TabAdapter, which controls future
        // bindings via setSuppressAllTabFocus, and its visible rows are updated directly because
        // they are already bound.
        sessionTabLocked = lock;

        RecyclerView tabList = activity.findViewById(R.id.tabListView);
        // If the list has a different adapter type, its tabs keep their focus settings and the
        // session depends on the global listener alone.
        if (tabList != null && tabList.getAdapter() instanceof TabAdapter) {
            TabAdapter adapter = (TabAdapter) tabList.getAdapter();
            adapter.setSuppressAllTabFocus(lock);
            applyVisibleModernTabFocus(tabList, adapter);
        }

        // Every KitKat bar child is toggled here with no count limit, and unlock sets them
        // focusable whatever their earlier values were.
        LinearLayout kitKatTabBar = activity.findViewById(R.id.kitKatTabBar);
        if (kitKatTabBar != null) {
            for (int i = 0; i < kitKatTabBar.getChildCount(); i++) {
                View tab = KitKatTabBar.getTabFocusView(kitKatTabBar, i);
                if (tab != null) {
                    tab.setFocusable(!lock);
                    tab.setFocusableInTouchMode(!lock);
                }
            }
        }
    }

    private void applyVisibleModernTabFocus(RecyclerView tabList, TabAdapter adapter) {
        // Applies the adapter's per-position decision to rows already on screen, looking for the
        // tab view under either of its two possible ids.
        for (int i = 0; i < tabList.getChildCount(); i++) {
            View child = tabList.getChildAt(i);
            TextView tabView = child.findViewById(R.id.selectLayout);
            // The classify tab may already carry the id that markClassifyTabFocus gave it.
            if (tabView == null) {
                tabView = child.findViewById(R.id.tabClassifyFocus);
            }
            if (tabView == null) {
                continue;
            }
            // A negative position means the row has no adapter position, for example while it is
            // being removed, so it is skipped.
            int pos = tabList.getChildAdapterPosition(child);
            if (pos < 0) {
                continue;
            }
            // The adapter decides, so after setSuppressAllTabFocus(false) the tabs return to
            // whatever the adapter allows rather than all becoming focusable.
            boolean focusable = adapter.isTabFocusable(pos);
            tabView.setFocusable(focusable);
            tabView.setFocusableInTouchMode(focusable);
            // Re-marks the classify tab after unlock while the page guard is on, so the header
            // DOWN target id is kept on the visible tab.
            if (pageGuardEnabled && pos == TAB_CLASSIFY_INDEX && focusable) {
                markClassifyTabFocus(tabView);
            }
        }
    }

    /**
     * 页面级：记录页眉原始焦点属性，并将 nextFocusDown 指向 {@code R.id.tabClassifyFocus}；
     * 关闭时恢复原始属性。
     * 会话期通过 {@link #lockHeaderForSession(boolean)} 临时禁用。
     */
    private void applyHeaderGuard(boolean enable) {
        for (int i = 0; i < HEADER_IDS.length; i++) {
            View header = activity.findViewById(HEADER_IDS[i]);
            if (header == null) {
                continue;
            }
            if (enable) {
                // The holder object is reused across enable cycles, and its fields are refreshed
                // below from the live view.
                if (headerStates[i] == null) {
                    headerStates[i] = new FocusState();
                }
                FocusState state = headerStates[i];
                // Recorded before any change; disable restores these three values exactly, while
                // views that were missing at enable time have no entry and are skipped.
                state.nextFocusDown = header.getNextFocusDownId();
                state.focusable = header.isFocusable();
                state.focusableInTouchMode = header.isFocusableInTouchMode();

                header.setNextFocusDownId(R.id.tabClassifyFocus);
                header.setFocusable(true);
                header.setFocusableInTouchMode(true);
            } else {
                // A null state means this header was never found during enable, so its properties
                // are left as they are.
                FocusState state = headerStates[i];
                if (state != null) {
                    header.setNextFocusDownId(state.nextFocusDown);
                    header.setFocusable(state.focusable);
                    header.setFocusableInTouchMode(state.focusableInTouchMode);
                }
            }
        }
    }

    /** 会话期：页眉不可聚焦；解锁时若页面级防护开启，则恢复页面级设置，否则恢复锁定前的属性。 */
    private void lockHeaderForSession(boolean lock) {
        for (int i = 0; i < HEADER_IDS.length; i++) {
            View header = activity.findViewById(HEADER_IDS[i]);
            if (header == null) {
                continue;
            }
            // Only focusability is saved and cleared; nextFocusDown is not touched during a
            // session.
            if (lock) {
                if (sessionHeaderStates[i] == null) {
                    sessionHeaderStates[i] = new FocusState();
                }
                // If the page guard is already on, the saved values are the page-level ones
                // (focusable true), not the originals kept in headerStates.
                sessionHeaderStates[i].focusable = header.isFocusable();
                sessionHeaderStates[i].focusableInTouchMode = header.isFocusableInTouchMode();
                header.setFocusable(false);
                header.setFocusableInTouchMode(false);
            } else if (pageGuardEnabled) {
                header.setFocusable(true);
                header.setFocusableInTouchMode(true);
                header.setNextFocusDownId(R.id.tabClassifyFocus);
            } else if (sessionHeaderStates[i] != null) {
                header.setFocusable(sessionHeaderStates[i].focusable);
                header.setFocusableInTouchMode(sessionHeaderStates[i].focusableInTouchMode);
            }
        }
    }

    // ==================== 分类 Tab 防护 ====================

    private void applyTabGuard(boolean enable) {
        // The container is made non-focusable on both enable and disable, so focus goes to the tab
        // items rather than to the list itself.
        RecyclerView tabListView = activity.findViewById(R.id.tabListView);
        if (tabListView != null) {
            // RecyclerView 容器不抢焦点，焦点只落在各 Tab 项
            tabListView.setFocusable(false);
            tabListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            if (enable) {
                // Only the enable path marks the tab; disable leaves ids set by
                // markClassifyTabFocus on the views in place.
                markModernClassifyTab(tabListView);
            }
        }

        LinearLayout kitKatTabBar = activity.findViewById(R.id.kitKatTabBar);
        if (kitKatTabBar != null) {
            applyKitKatTabGuard(kitKatTabBar, enable);
        }
    }

    private void markModernClassifyTab(RecyclerView tabListView) {
        // Returns null when position 3 has no bound holder, for example when it is scrolled off or
        // not yet laid out, so the loop below also checks the attached children.
        RecyclerView.ViewHolder holder =
                tabListView.findViewHolderForAdapterPosition(TAB_CLASSIFY_INDEX);
        if (holder != null) {
            TextView tab = holder.itemView.findViewById(R.id.selectLayout);
            if (tab != null) {
                markClassifyTabFocus(tab);
            }
        }
        // 兜底：当前可见 ViewHolder 中定位分类 Tab
        for (int i = 0; i < tabListView.getChildCount(); i++) {
            View child = tabListView.getChildAt(i);
            int pos = tabListView.getChildAdapterPosition(child);
            if (pos == TAB_CLASSIFY_INDEX) {
                TextView tab = child.findViewById(R.id.selectLayout);
                if (tab != null) {
                    markClassifyTabFocus(tab);
                }
            }
        }
    }

    private void applyKitKatTabGuard(LinearLayout tabBar, boolean enable) {
        // The bound on the state array limits this to the first five tabs; any tab past index 4 is
        // neither guarded nor restored.
        for (int i = 0; i < tabBar.getChildCount() && i < kitKatTabStates.length; i++) {
            View tab = KitKatTabBar.getTabFocusView(tabBar, i);
            if (tab == null) {
                continue;
            }
            if (enable) {
                if (kitKatTabStates[i] == null) {
                    kitKatTabStates[i] = new FocusState();
                }
                FocusState state = kitKatTabStates[i];
                state.nextFocusDown = tab.getNextFocusDownId();
                state.focusable = tab.isFocusable();
                state.focusableInTouchMode = tab.isFocusableInTouchMode();

                tab.setFocusable(true);
                tab.setFocusableInTouchMode(true);

                // Only the classify tab gets the id, a DOWN target of categoryList and a key
                // listener.
                if (i == TAB_CLASSIFY_INDEX) {
                    markClassifyTabFocus(tab);
                    tab.setNextFocusDownId(R.id.categoryList);
                    tab.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Only key-down events are handled; returning false for key-up passes
                            // it to the default handling.
                            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                return false;
                            }
                            // UP is consumed only when the search button exists and accepts focus;
                            // otherwise the key falls through to normal navigation.
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                View search = activity.findViewById(R.id.btnSearch);
                                return search != null && search.requestFocus();
                            }
                            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                // DOWN looks up categoryList from this tab's root view, and the
                                // helper's result decides whether the event is consumed.
                                return TabAdapter.requestFocusForId(v.getRootView(), R.id.categoryList);
                            }
                            return false;
                        }
                    });
                }
            } else {
                // Restores only tabs that had a state recorded by enable and clears the key
                // listener set on those tabs.
                FocusState state = kitKatTabStates[i];
                if (state != null) {
                    tab.setNextFocusDownId(state.nextFocusDown);
                    tab.setFocusable(state.focusable);
                    tab.setFocusableInTouchMode(state.focusableInTouchMode);
                    tab.setOnKeyListener(null);
                }
            }
        }
    }

    private void focusClassifyTab() {
        View sentinel = activity.findViewById(R.id.tabClassifyFocus);
        if (sentinel != null && sentinel.requestFocus()) {
            return;
        }

        LinearLayout kitKatTabBar = activity.findViewById(R.id.kitKatTabBar);
        if (kitKatTabBar != null && kitKatTabBar.isShown()) {
            KitKatTabBar.focusTab(kitKatTabBar, TAB_CLASSIFY_INDEX);
            return;
        }

        RecyclerView tabListView = activity.findViewById(R.id.tabListView);
        if (tabListView != null) {
            RecyclerView.ViewHolder holder =
                    tabListView.findViewHolderForAdapterPosition(TAB_CLASSIFY_INDEX);
            if (holder != null) {
                View tab = holder.itemView.findViewById(R.id.selectLayout);
                if (tab != null) {
                    tab.requestFocus();
                    return;
                }
            }
            TabAdapter.requestFocusForId(activity.getWindow().getDecorView(), R.id.tabListView);
        }
    }

    // ==================== 全局焦点监听：类目/APK 会话生效 ====================

    private void installGlobalFocusListener() {
        // A listener already present means a session is open, so a second one is not stacked.
        if (globalFocusListener != null) {
            return;
        }
        globalFocusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                // 会话结束后 anchor 清空，兜底逻辑自动停止
                if (categorySessionAnchor == null || categorySessionRoot == null) {
                    return;
                }
                // 焦点落到类目体系内 → 放行
                if (newFocus != null && isDescendantOf(newFocus, categorySessionRoot)) {
                    return;
                }
                // APK 网格子项被系统抢到焦点 → 立即拉回 anchor
                if (newFocus != null && sessionAppGrid != null && isDescendantOf(newFocus, sessionAppGrid)) {
                    categorySessionAnchor.requestFocus();
                    return;
                }
                // 任何其它视图（页眉、Tab、TabBar、背景等）→ 拉回 anchor
                categorySessionAnchor.requestFocus();
            }
        };

        // Registered on the decor view's observer, so focus changes anywhere in the window reach
        // it, including a null newFocus when focus is cleared, which is also sent back to the
        // anchor.
        View decor = activity.getWindow().getDecorView();
        ViewTreeObserver observer = decor.getViewTreeObserver();
        observer.addOnGlobalFocusChangeListener(globalFocusListener);
    }

    private void removeGlobalFocusListener() {
        if (globalFocusListener == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        ViewTreeObserver observer = decor.getViewTreeObserver();
        // A ViewTreeObserver that is no longer alive throws on removal, so it is skipped; the
        // field is cleared in either case so that a later session can install a new listener.
        if (observer.isAlive()) {
            observer.removeOnGlobalFocusChangeListener(globalFocusListener);
        }
        globalFocusListener = null;
    }

    /**
     * Counts the view itself as its own descendant, so focus on the category root or the grid root
     * matches too.
     */
    private static boolean isDescendantOf(View child, View ancestor) {
        View current = child;
        while (current != null) {
            if (current == ancestor) {
                return true;
            }
            // The walk stops at the first parent that is not a View, such as the view root above
            // the decor view, and returns false if the ancestor was not met.
            if (current.getParent() instanceof View) {
                current = (View) current.getParent();
            } else {
                break;
            }
        }
        return false;
    }

    // ==================== 内部状态 ====================

    private static final class FocusState {
        /**
         * Session header states use only the two booleans; nextFocusDown is filled in only for the
         * page-level header and KitKat tab states.
         */
        int nextFocusDown = View.NO_ID;
        boolean focusable;
        boolean focusableInTouchMode;
    }
}
