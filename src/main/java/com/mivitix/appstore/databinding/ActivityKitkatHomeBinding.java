/*
 * Exposes the activity_kitkat_home layout: a tab bar, a content host frame, several text views and
 * five panels. bind looks up each required view by id in a fixed order. For each panel it finds
 * the panel's root view and hands it to that panel's own binding class, so this instance holds
 * nested bindings rather than raw panel views. If any view or panel root is absent, bind stops at
 * the first one and throws with its resource name. inflate supplies the root, and getRoot returns
 * it as a LinearLayout.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

/**
 * KitKat 主界面 ViewBinding 类
 */
public final class ActivityKitkatHomeBinding implements ViewBinding {
    /**
     * bind casts the received view to LinearLayout, so the layout root must be of that type.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnMyCenter;
    @NonNull
    public final TextView btnSearch;
    @NonNull
    public final FrameLayout kitKatContentHost;
    @NonNull
    public final LinearLayout kitKatTabBar;
    @NonNull
    public final TextView nameTextView;
    @NonNull
    public final TextView noticeTextView;
    /**
     * One nested binding per panel, each wrapping the view found under its panel id. A panel's
     * inner views are reached through these fields, not directly on this class.
     */
    @NonNull
    public final LayoutKitkatClassifyBinding panelClassify;
    @NonNull
    public final LayoutKitkatFindBinding panelFind;
    @NonNull
    public final LayoutKitkatMineBinding panelMine;
    @NonNull
    public final LayoutKitkatPushBinding panelPush;
    @NonNull
    public final LayoutKitkatShareBinding panelShare;
    @NonNull
    public final TextView tvAppVersion;
    @NonNull
    public final TextView tvKitKatPlaceholder;

    /**
     * Called only from bind after every view and nested binding was obtained, so no argument here
     * is null.
     */
    private ActivityKitkatHomeBinding(@NonNull LinearLayout rootView,
            @NonNull TextView btnMyCenter, @NonNull TextView btnSearch,
            @NonNull FrameLayout kitKatContentHost, @NonNull LinearLayout kitKatTabBar,
            @NonNull TextView nameTextView, @NonNull TextView noticeTextView,
            @NonNull LayoutKitkatClassifyBinding panelClassify,
            @NonNull LayoutKitkatFindBinding panelFind,
            @NonNull LayoutKitkatMineBinding panelMine,
            @NonNull LayoutKitkatPushBinding panelPush,
            @NonNull LayoutKitkatShareBinding panelShare,
            @NonNull TextView tvAppVersion,
            @NonNull TextView tvKitKatPlaceholder) {
        this.rootView = rootView;
        this.btnMyCenter = btnMyCenter;
        this.btnSearch = btnSearch;
        this.kitKatContentHost = kitKatContentHost;
        this.kitKatTabBar = kitKatTabBar;
        this.nameTextView = nameTextView;
        this.noticeTextView = noticeTextView;
        this.panelClassify = panelClassify;
        this.panelFind = panelFind;
        this.panelMine = panelMine;
        this.panelPush = panelPush;
        this.panelShare = panelShare;
        this.tvAppVersion = tvAppVersion;
        this.tvKitKatPlaceholder = tvKitKatPlaceholder;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    // ========================================
    // 工厂方法
    // ========================================

    @NonNull
    public static ActivityKitkatHomeBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attachment; the caller is responsible for placing the
        // returned root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityKitkatHomeBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false so the result is the layout root that bind expects. parent
        // only provides layout params.
        View root = inflater.inflate(R.layout.activity_kitkat_home, parent, false);
        // parent must be non-null when attachToParent is true, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityKitkatHomeBinding bind(@NonNull View rootView) {
        // Holds the id of the latest lookup, so after a break it names the view or panel that was
        // missing.
        int id;
        missingId: {
            id = R.id.btnMyCenter;
            TextView btnMyCenter = ViewBindings.findChildViewById(rootView, id);
            if (btnMyCenter == null) break missingId;

            id = R.id.btnSearch;
            TextView btnSearch = ViewBindings.findChildViewById(rootView, id);
            if (btnSearch == null) break missingId;

            id = R.id.kitKatContentHost;
            FrameLayout kitKatContentHost = ViewBindings.findChildViewById(rootView, id);
            if (kitKatContentHost == null) break missingId;

            id = R.id.kitKatTabBar;
            LinearLayout kitKatTabBar = ViewBindings.findChildViewById(rootView, id);
            if (kitKatTabBar == null) break missingId;

            id = R.id.nameTextView;
            TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
            if (nameTextView == null) break missingId;

            id = R.id.noticeTextView;
            TextView noticeTextView = ViewBindings.findChildViewById(rootView, id);
            if (noticeTextView == null) break missingId;

            id = R.id.panelClassify;
            // Fetched as a plain View. Only its presence is checked here; which views it must
            // contain is up to the panel's binding class.
            View panelClassify = ViewBindings.findChildViewById(rootView, id);
            LayoutKitkatClassifyBinding binding_panelClassify;
            if (panelClassify != null) {
                // The nested bind runs before any later lookup in this method, so if it throws,
                // the remaining views of this layout are not checked.
                binding_panelClassify = LayoutKitkatClassifyBinding.bind(panelClassify);
            } else {
                // A missing panel root breaks with id still set to the panel id, so the message
                // names the panel rather than one of its inner views.
                break missingId;
            }

            id = R.id.panelFind;
            View panelFind = ViewBindings.findChildViewById(rootView, id);
            LayoutKitkatFindBinding binding_panelFind;
            if (panelFind != null) {
                binding_panelFind = LayoutKitkatFindBinding.bind(panelFind);
            } else {
                break missingId;
            }

            id = R.id.panelMine;
            View panelMine = ViewBindings.findChildViewById(rootView, id);
            LayoutKitkatMineBinding binding_panelMine;
            if (panelMine != null) {
                binding_panelMine = LayoutKitkatMineBinding.bind(panelMine);
            } else {
                break missingId;
            }

            id = R.id.panelPush;
            View panelPush = ViewBindings.findChildViewById(rootView, id);
            LayoutKitkatPushBinding binding_panelPush;
            if (panelPush != null) {
                binding_panelPush = LayoutKitkatPushBinding.bind(panelPush);
            } else {
                break missingId;
            }

            id = R.id.panelShare;
            View panelShare = ViewBindings.findChildViewById(rootView, id);
            LayoutKitkatShareBinding binding_panelShare;
            if (panelShare != null) {
                binding_panelShare = LayoutKitkatShareBinding.bind(panelShare);
            } else {
                break missingId;
            }

            id = R.id.tvAppVersion;
            TextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
            if (tvAppVersion == null) break missingId;

            id = R.id.tvKitKatPlaceholder;
            TextView tvKitKatPlaceholder = ViewBindings.findChildViewById(rootView, id);
            if (tvKitKatPlaceholder == null) break missingId;

            // Reached only when every required view and all five panel bindings exist.
            return new ActivityKitkatHomeBinding(
                    (LinearLayout) rootView,
                    btnMyCenter, btnSearch,
                    kitKatContentHost, kitKatTabBar,
                    nameTextView, noticeTextView,
                    binding_panelClassify, binding_panelFind,
                    binding_panelMine, binding_panelPush,
                    binding_panelShare, tvAppVersion,
                    tvKitKatPlaceholder);
        }
        // Converts the saved id into its resource name. For example, a missing panelPush yields a
        // message ending in id/panelPush.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
