/*
 * Exposes the views of the activity_app_detail layout as typed fields, so screen code needs no
 * lookups of its own. inflate builds the view tree and passes its root to bind. bind looks up each
 * child id in a fixed order, throws on the first required view that is absent, and otherwise hands
 * every view it found to the private constructor. Eight child views are required. The three
 * picture views may be missing and are stored as null.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

/**
 * 应用详情页 ViewBinding 类
 *
 * 作用说明：
 * - 该类是使用 ViewBinding 为布局 `activity_app_detail.xml` 自动生成的绑定类。
 * - 通过 `ActivityAppDetailBinding.inflate(...)` 或 `ActivityAppDetailBinding.bind(view)`
 *   可以直接获取布局中各个视图的引用，从而在代码中更安全、简洁地操作 UI。
 *
 * 使用示例：
 * ActivityAppDetailBinding binding = ActivityAppDetailBinding.inflate(getLayoutInflater());
 * binding.nameTextView.setText("应用名称");
 *
 * setContentView(binding.getRoot());
 */
public final class ActivityAppDetailBinding implements ViewBinding {
    /**
     * Root of the bound tree, returned by getRoot. bind casts the incoming view to LinearLayout,
     * so the layout root must be of that type.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView appImageView;
    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final TextView detailTextView;
    @NonNull
    public final TextView infoTextView;
    @NonNull
    public final Button installButton;
    @NonNull
    public final TextView nameTextView;
    @NonNull
    public final Button openButton;
    /**
     * May be null, as may picListView and picScrollView below: bind stores whatever these three
     * lookups return without checking. Callers must test each of them for null before use.
     */
    @Nullable
    public final LinearLayout picContainer;
    @Nullable
    public final RecyclerView picListView;
    @Nullable
    public final HorizontalScrollView picScrollView;
    @NonNull
    public final Button uninstallButton;

    private ActivityAppDetailBinding(@NonNull LinearLayout rootView, @NonNull ImageView appImageView,
            @NonNull ImageView btnBack, @NonNull TextView detailTextView, @NonNull TextView infoTextView,
            @NonNull Button installButton, @NonNull TextView nameTextView, @NonNull Button openButton,
            @Nullable LinearLayout picContainer, @Nullable RecyclerView picListView,
            @Nullable HorizontalScrollView picScrollView, @NonNull Button uninstallButton) {
        this.rootView = rootView;
        this.appImageView = appImageView;
        this.btnBack = btnBack;
        this.detailTextView = detailTextView;
        this.infoTextView = infoTextView;
        this.installButton = installButton;
        this.nameTextView = nameTextView;
        this.openButton = openButton;
        this.picContainer = picContainer;
        this.picListView = picListView;
        this.picScrollView = picScrollView;
        this.uninstallButton = uninstallButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * 使用 LayoutInflater 快速填充（inflate）视图并返回绑定实例。
     *
     * @param inflater LayoutInflater
     * @return ActivityAppDetailBinding 实例
     */
    @NonNull
    public static ActivityAppDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root gets no layout params from a container and stays
        // unattached until the caller places it, for example with setContentView.
        return inflate(inflater, null, false);
    }

    /**
     * 填充（inflate）视图并可指定父容器与是否附加到父容器。
     *
     * @param inflater LayoutInflater
     * @param parent 父视图，可为 null
     * @param attachToParent 是否将子视图附加到父容器
     * @return ActivityAppDetailBinding 实例
     */
    @NonNull
    public static ActivityAppDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent is passed only so LayoutInflater can build layout params for the root.
        // attachToRoot is always false, so the call returns the layout's own root, which bind
        // needs, rather than parent.
        View root = inflater.inflate(R.layout.activity_app_detail, parent, false);
        // With attachToParent true, parent must be non-null; otherwise addView is invoked on null
        // and throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * 根据已经存在的根视图绑定视图引用。
     *
     * @param rootView 布局的根视图
     * @return ActivityAppDetailBinding 实例
     */
    @NonNull
    public static ActivityAppDetailBinding bind(@NonNull View rootView) {
        // Rewritten before every lookup, so after a break it still holds the id of the first
        // required view that was not found.
        int id;
        // A null required lookup breaks out of this labelled block, skipping the constructor and
        // reaching the exception below. If no break happens, the block ends in the return.
        missingId: {
            id = R.id.appImageView;
            ImageView appImageView = ViewBindings.findChildViewById(rootView, id);
            if (appImageView == null) {
                break missingId;
            }

            id = R.id.btnBack;
            ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            id = R.id.detailTextView;
            TextView detailTextView = ViewBindings.findChildViewById(rootView, id);
            if (detailTextView == null) {
                break missingId;
            }

            id = R.id.infoTextView;
            TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
            if (infoTextView == null) {
                break missingId;
            }

            id = R.id.installButton;
            Button installButton = ViewBindings.findChildViewById(rootView, id);
            if (installButton == null) {
                break missingId;
            }

            id = R.id.nameTextView;
            TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
            if (nameTextView == null) {
                break missingId;
            }

            id = R.id.openButton;
            Button openButton = ViewBindings.findChildViewById(rootView, id);
            if (openButton == null) {
                break missingId;
            }

            // 以下三个视图为可选，允许缺失
            id = R.id.picContainer;
            // The three optional views get no null check. The id set here is overwritten by the
            // next lookup before any break, so an absent optional view is never named in the
            // error.
            LinearLayout picContainer = ViewBindings.findChildViewById(rootView, id);

            id = R.id.picListView;
            RecyclerView picListView = ViewBindings.findChildViewById(rootView, id);

            id = R.id.picScrollView;
            HorizontalScrollView picScrollView = ViewBindings.findChildViewById(rootView, id);

            id = R.id.uninstallButton;
            Button uninstallButton = ViewBindings.findChildViewById(rootView, id);
            if (uninstallButton == null) {
                break missingId;
            }

            return new ActivityAppDetailBinding((LinearLayout) rootView, appImageView, btnBack, detailTextView,
                    infoTextView, installButton, nameTextView, openButton, picContainer, picListView, picScrollView,
                    uninstallButton);
        }
        // For example, if appImageView and btnBack are found but detailTextView is not, id still
        // equals R.id.detailTextView here, and the message ends in id/detailTextView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
