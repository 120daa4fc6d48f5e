/*
 * Wraps an inflated item_app layout, exposing an icon ImageView and three TextViews for name, size
 * and version under a FrameLayout root. The inflate overloads inflate the layout unattached and
 * pass it to bind. bind finds each view by ID in a fixed order and either builds the binding
 * through the private constructor or throws, naming the first view it could not find.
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
 * {@link ViewBinding} for {@code item_app.xml}.
 */
public final class ItemAppBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSize;

  @NonNull
  public final TextView tvVersion;

  private ItemAppBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivIcon,
      @NonNull TextView tvName, @NonNull TextView tvSize, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.tvName = tvName;
    this.tvSize = tvSize;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded here, so parent only provides layout params. The returned
    // view is therefore always the layout root, which bind needs.
    View root = inflater.inflate(R.layout.item_app, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws a NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAppBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block lets every failed lookup jump to one shared error path, with id recording
    // which lookup failed.
    missingId: {
      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvSize;
      TextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The layout root must be a FrameLayout, or the cast throws a ClassCastException.
      return new ItemAppBinding((FrameLayout) rootView, ivIcon, tvName, tvSize, tvVersion);
    }
    // For example, if ivIcon and tvName are found but tvSize is missing, the message names tvSize
    // and tvVersion is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
