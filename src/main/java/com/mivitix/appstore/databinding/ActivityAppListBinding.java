/*
 * Exposes the views of the activity_app_list layout as typed fields. inflate builds the tree and
 * hands its root to bind, which fills the fields that screen code then uses. The back image and
 * page title are required, and bind throws if either is absent. The grid view and the recycler
 * list may each be missing and are then stored as null.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
 * 应用列表页 ViewBinding 类
 *
 * 作用说明：
 * - 该类是使用 ViewBinding 为布局 `activity_app_list.xml` 自动生成的绑定类，
 *   通过 inflate / bind 方法可以方便地获取布局中的视图引用（例如 RecyclerView 等）。
 *
 * 使用示例：
 * ActivityAppListBinding binding = ActivityAppListBinding.inflate(getLayoutInflater());
 * binding.listView.setAdapter(new MyAdapter(...));
 *
 * setContentView(binding.getRoot());
 */
public final class ActivityAppListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView backImageView;
    /**
     * Null when the bound tree has no kitKatGridView. Callers must check before use, and the same
     * holds for listView below.
     */
    @Nullable
    public final GridView kitKatGridView;
    @Nullable
    public final RecyclerView listView;
    @NonNull
    public final TextView pageTitle;

    private ActivityAppListBinding(@NonNull LinearLayout rootView, @NonNull ImageView backImageView,
            @Nullable GridView kitKatGridView, @Nullable RecyclerView listView, @NonNull TextView pageTitle) {
        this.rootView = rootView;
        this.backImageView = backImageView;
        this.kitKatGridView = kitKatGridView;
        this.listView = listView;
        this.pageTitle = pageTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * 使用 LayoutInflater 填充布局并返回绑定实例。
     *
     * @param inflater LayoutInflater
     * @return ActivityAppListBinding 实例
     */
    @NonNull
    public static ActivityAppListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * 填充布局并指定父容器与是否附加。
     *
     * @param inflater LayoutInflater
     * @param parent 父视图
     * @param attachToParent 是否附加到父容器
     * @return ActivityAppListBinding 实例
     */
    @NonNull
    public static ActivityAppListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent only supplies layout params for the root. Attaching happens separately, so the
        // view handed to bind is the layout root itself.
        View root = inflater.inflate(R.layout.activity_app_list, parent, false);
        // Needs a non-null parent when attachToParent is true, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * 根据已有根视图绑定实例。
     *
     * @param rootView 根视图
     * @return ActivityAppListBinding 实例
     */
    @NonNull
    public static ActivityAppListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.backImageView;
            ImageView backImageView = ViewBindings.findChildViewById(rootView, id);
            if (backImageView == null) {
                break missingId;
            }

            // kitKatGridView 与 listView 为可选，允许缺失
            id = R.id.kitKatGridView;
            // A missing grid or list leaves its field null. id moves on to pageTitle before any
            // break, so the error can only name backImageView or pageTitle.
            GridView kitKatGridView = ViewBindings.findChildViewById(rootView, id);

            id = R.id.listView;
            RecyclerView listView = ViewBindings.findChildViewById(rootView, id);

            id = R.id.pageTitle;
            TextView pageTitle = ViewBindings.findChildViewById(rootView, id);
            if (pageTitle == null) {
                break missingId;
            }

            // Reached only when both required views were found. The cast throws ClassCastException
            // if the layout root is not a LinearLayout.
            return new ActivityAppListBinding((LinearLayout) rootView, backImageView, kitKatGridView, listView,
                    pageTitle);
        }
        // id still holds the failed lookup, so the message gives the resource name of the missing
        // view. The thrown type is NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
