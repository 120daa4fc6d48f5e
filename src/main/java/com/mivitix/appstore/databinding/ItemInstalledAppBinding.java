/*
 * Wraps an inflated item_installed_app layout, exposing an app-name TextView, an inner FrameLayout
 * card and an icon ImageView under a FrameLayout root. The inflate overloads inflate the layout
 * and pass its root to bind. bind looks each view up by ID in order and builds the binding only
 * when all three are present; otherwise it throws, naming the first missing one.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

/**
 * {@link ViewBinding} for {@code item_installed_app.xml}.
 * 绑定已安装应用列表中每一项布局的 ViewBinding 类
 */
public final class ItemInstalledAppBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Text view for the app's label; it is found among the root's descendants, not on the root
     * itself.
     */
    @NonNull
    public final TextView appName;

    /**
     * 卡片，用于展示单个应用的信息
     */
    @NonNull
    public final FrameLayout installedAppCard;

    /**
     * 图片组件，展示应用的图标
     */
    @NonNull
    public final ImageView ivApps;

    /**
     * Private, so instances come only from bind, and bind passes the constructor only views it has
     * already checked for null.
     */
    private ItemInstalledAppBinding(@NonNull FrameLayout rootView, @NonNull TextView appName,
            @NonNull FrameLayout installedAppCard, @NonNull ImageView ivApps) {
        this.rootView = rootView;
        this.appName = appName;
        this.installedAppCard = installedAppCard;
        this.ivApps = ivApps;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemInstalledAppBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemInstalledAppBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so the returned view is the layout root; inflating with true would
        // return parent instead.
        View root = inflater.inflate(R.layout.item_installed_app, parent, false);
        if (attachToParent) {
            // A true attachToParent requires a non-null parent, or this call throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemInstalledAppBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // The checks run in the order appName, installedAppCard, ivApps, and the first null breaks
        // out with id still set to that view's ID.
        missingId: {
            id = R.id.appName;
            TextView appName = ViewBindings.findChildViewById(rootView, id);
            if (appName == null) {
                break missingId;
            }

            id = R.id.installedAppCard;
            FrameLayout installedAppCard = ViewBindings.findChildViewById(rootView, id);
            if (installedAppCard == null) {
                break missingId;
            }

            id = R.id.ivApps;
            ImageView ivApps = ViewBindings.findChildViewById(rootView, id);
            if (ivApps == null) {
                break missingId;
            }

            // The root must be a FrameLayout, and installedAppCard is a separate nested
            // FrameLayout, not the root.
            return new ItemInstalledAppBinding((FrameLayout) rootView, appName, installedAppCard,
                    ivApps);
        }
        // getResourceName turns the numeric ID into its resource name for the NullPointerException
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
