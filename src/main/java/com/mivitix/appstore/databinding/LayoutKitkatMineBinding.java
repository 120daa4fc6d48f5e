/*
 * Binds the layout_kitkat_mine layout: a FrameLayout root holding the GridView mineAppGrid and the
 * TextView tvMineEmpty. inflate passes the parent for layout params, adds the view only on
 * request, and then calls bind. bind requires both children and returns them together, and it
 * leaves to callers which of the two is shown.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

public final class LayoutKitkatMineBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final GridView mineAppGrid;

  @NonNull
  public final TextView tvMineEmpty;

  private LayoutKitkatMineBinding(@NonNull FrameLayout rootView, @NonNull GridView mineAppGrid,
      @NonNull TextView tvMineEmpty) {
    this.rootView = rootView;
    this.mineAppGrid = mineAppGrid;
    this.tvMineEmpty = tvMineEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutKitkatMineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutKitkatMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the view detached; a true attachToParent needs a
    // non-null parent for the addView below.
    View root = inflater.inflate(R.layout.layout_kitkat_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutKitkatMineBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // mineAppGrid is checked before tvMineEmpty. If only the empty-state text is missing, id ends
    // at R.id.tvMineEmpty once the grid has been found, and that id is the one reported.
    missingId: {
      id = R.id.mineAppGrid;
      GridView mineAppGrid = ViewBindings.findChildViewById(rootView, id);
      if (mineAppGrid == null) {
        break missingId;
      }

      id = R.id.tvMineEmpty;
      TextView tvMineEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvMineEmpty == null) {
        break missingId;
      }

      // The root must be a FrameLayout; a different root type throws ClassCastException here.
      return new LayoutKitkatMineBinding((FrameLayout) rootView, mineAppGrid, tvMineEmpty);
    }
    // The resource name of the missing id goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
