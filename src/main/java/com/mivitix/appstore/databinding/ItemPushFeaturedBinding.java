/*
 * Wraps an inflated item_push_featured layout rooted in a RelativeLayout, exposing two ImageViews
 * and two TextViews. Both inflate overloads inflate the layout and pass its root to bind. bind
 * resolves the four IDs in order and either builds the binding through the private constructor or
 * throws, naming the first view it could not find. These IDs are the same R.id constants that
 * ItemFindAppBinding looks up, but each lookup searches only the given root.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

/**
 * {@link ViewBinding} for {@code item_push_featured.xml}.
 */
public final class ItemPushFeaturedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView appImageView;

  @NonNull
  public final ImageView backgroundImageView;

  @NonNull
  public final TextView detailsTextView;

  @NonNull
  public final TextView nameTextView;

  /**
   * Private, so only bind creates instances, after confirming that all four views exist.
   */
  private ItemPushFeaturedBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView appImageView, @NonNull ImageView backgroundImageView,
      @NonNull TextView detailsTextView, @NonNull TextView nameTextView) {
    this.rootView = rootView;
    this.appImageView = appImageView;
    this.backgroundImageView = backgroundImageView;
    this.detailsTextView = detailsTextView;
    this.nameTextView = nameTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPushFeaturedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPushFeaturedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the RelativeLayout root that bind casts.
    View root = inflater.inflate(R.layout.item_push_featured, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPushFeaturedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A labelled block gives every failed lookup one shared exit, with id naming the failed view.
    missingId: {
      id = R.id.appImageView;
      // The local's declared type decides the cast, so a view with this ID but a different class
      // throws a ClassCastException here.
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

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout. The image and text pairs share types, so their argument
      // order must match the constructor's parameter order.
      return new ItemPushFeaturedBinding((RelativeLayout) rootView, appImageView, backgroundImageView,
          detailsTextView, nameTextView);
    }
    // For example, if detailsTextView is missing, the message names it and nameTextView is never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
