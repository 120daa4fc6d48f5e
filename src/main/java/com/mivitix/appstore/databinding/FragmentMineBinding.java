/*
 * Wraps an inflated fragment_mine layout so callers can reach its FrameLayout root, one TextView
 * and one RecyclerView through typed final fields instead of repeated lookups. Both inflate
 * overloads inflate the layout and pass its root to bind. bind resolves each child by ID and
 * builds the instance through the private constructor. bind can also be called on a view tree that
 * was inflated elsewhere, and the fields stay tied to that tree.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

/**
 * {@link ViewBinding} for {@code fragment_mine.xml}.
 * 绑定 "我的应用" 页面布局的 ViewBinding 类
 * 包含一个已安装应用列表和一个空白提示文本
 */
public final class FragmentMineBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView emptyText;

    @NonNull
    public final RecyclerView installedAppList;

    private FragmentMineBinding(@NonNull FrameLayout rootView, @NonNull TextView emptyText,
            @NonNull RecyclerView installedAppList) {
        this.rootView = rootView;
        this.emptyText = emptyText;
        this.installedAppList = installedAppList;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is passed as false so that parent only supplies layout params for the
        // root; inflating with true would return the parent instead of the layout root, and bind
        // needs the root.
        View root = inflater.inflate(R.layout.fragment_mine, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, or this call throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMineBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // The lookups run in order and stop at the first null, while id still holds that view's
        // ID. For example, if emptyText is found but installedAppList is not, the error names
        // installedAppList.
        missingId: {
            id = R.id.emptyText;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            id = R.id.installedAppList;
            RecyclerView installedAppList = ViewBindings.findChildViewById(rootView, id);
            if (installedAppList == null) {
                break missingId;
            }

            // The root must be a FrameLayout, or this cast throws a ClassCastException.
            return new FragmentMineBinding((FrameLayout) rootView, emptyText, installedAppList);
        }
        // getResourceName turns the numeric ID into its readable resource name for the error
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
