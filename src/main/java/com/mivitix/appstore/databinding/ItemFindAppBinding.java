/*
 * Wraps an inflated item_find_app layout with a FrameLayout root, two ImageViews, two TextViews,
 * two nested FrameLayouts and a plain focus-border View. Both inflate overloads inflate the layout
 * and pass its root to bind. bind resolves each required ID in order and stops at the first miss,
 * throwing with that view's resource name. When every view is found, bind passes them to the
 * private constructor in lookup order. This binding and ItemPushFeaturedBinding look up the same
 * appImageView, backgroundImageView, detailsTextView and nameTextView IDs. The lookups are scoped
 * to each root, so the two layouts do not clash.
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
 * {@link ViewBinding} for {@code item_find_app.xml}.
 */
public final class ItemFindAppBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView appImageView;

    @NonNull
    public final ImageView backgroundImageView;

    @NonNull
    public final TextView detailsTextView;

    /**
     * A FrameLayout found among the root's descendants; it is a separate object from the rootView
     * returned by getRoot.
     */
    @NonNull
    public final FrameLayout findAppCard;

    /**
     * A second nested FrameLayout; like findAppCard, it must have exactly this class or a
     * subclass, or the cast in bind fails.
     */
    @NonNull
    public final FrameLayout findAppCardContent;

    /**
     * Held as a plain View, so any widget class with this ID is accepted without a cast failure.
     */
    @NonNull
    public final View findAppFocusBorder;

    @NonNull
    public final TextView nameTextView;

    private ItemFindAppBinding(@NonNull FrameLayout rootView, @NonNull ImageView appImageView,
            @NonNull ImageView backgroundImageView, @NonNull TextView detailsTextView,
            @NonNull FrameLayout findAppCard, @NonNull FrameLayout findAppCardContent,
            @NonNull View findAppFocusBorder, @NonNull TextView nameTextView) {
        this.rootView = rootView;
        this.appImageView = appImageView;
        this.backgroundImageView = backgroundImageView;
        this.detailsTextView = detailsTextView;
        this.findAppCard = findAppCard;
        this.findAppCardContent = findAppCardContent;
        this.findAppFocusBorder = findAppFocusBorder;
        this.nameTextView = nameTextView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFindAppBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFindAppBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so the returned view is the FrameLayout root that bind casts.
        View root = inflater.inflate(R.layout.item_find_app, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null, or this throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFindAppBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // id is assigned before each lookup, so a break always leaves it holding the ID that
        // failed.
        missingId: {
            id = R.id.appImageView;
            // The generic return type is cast to the local's declared type. A view with this ID
            // but the wrong class throws a ClassCastException here instead of reaching the
            // missing-ID path.
            ImageView appImageView = ViewBindings.findChildViewById(rootView, id);
            if (appImageView == null) {
                break missingId;
            }

            id = R.id.backgroundImageView;
            ImageView backgroundImageView = ViewBindings.findChildViewById(rootView, id);
            if (backgroundImageView == null) {
                break missingId;
            }

            id = R.id.detailsTextView;
            TextView detailsTextView = ViewBindings.findChildViewById(rootView, id);
            if (detailsTextView == null) {
                break missingId;
            }

            id = R.id.findAppCard;
            FrameLayout findAppCard = ViewBindings.findChildViewById(rootView, id);
            if (findAppCard == null) {
                break missingId;
            }

            id = R.id.findAppCardContent;
            FrameLayout findAppCardContent = ViewBindings.findChildViewById(rootView, id);
            if (findAppCardContent == null) {
                break missingId;
            }

            id = R.id.findAppFocusBorder;
            View findAppFocusBorder = ViewBindings.findChildViewById(rootView, id);
            if (findAppFocusBorder == null) {
                break missingId;
            }

            id = R.id.nameTextView;
            TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
            if (nameTextView == null) {
                break missingId;
            }

            // findAppCard and findAppCardContent share the FrameLayout type, so swapping them here
            // would compile but bind the wrong views.
            return new ItemFindAppBinding((FrameLayout) rootView, appImageView, backgroundImageView,
                    detailsTextView, findAppCard, findAppCardContent, findAppFocusBorder,
                    nameTextView);
        }
        // For example, if all views except findAppFocusBorder are present, the message names
        // findAppFocusBorder and nameTextView is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
