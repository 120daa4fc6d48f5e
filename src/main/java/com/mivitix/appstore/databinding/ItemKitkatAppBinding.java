/*
 * Wraps an item_kitkat_app layout whose root is itself a TextView, so binding needs no ID lookups:
 * the single field and the root are the same view object.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mivitix.appstore.R;

/**
 * {@link ViewBinding} for {@code item_kitkat_app.xml}.
 */
public final class ItemKitkatAppBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Always refers to the same object as rootView, so changes made through either reference affect
   * the same widget.
   */
  @NonNull
  public final TextView tvAppName;

  private ItemKitkatAppBinding(@NonNull TextView rootView, @NonNull TextView tvAppName) {
    this.rootView = rootView;
    this.tvAppName = tvAppName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemKitkatAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemKitkatAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so bind receives the TextView root, not parent.
    View root = inflater.inflate(R.layout.item_kitkat_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemKitkatAppBinding bind(@NonNull View rootView) {
    // bind performs no lookups that would fail first, so a null root is rejected explicitly here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view itself is the app name text view
    TextView tvAppName = (TextView) rootView;

    // The inflated root must be a TextView, or this cast throws a ClassCastException.
    return new ItemKitkatAppBinding((TextView) rootView, tvAppName);
  }
}
