/*
 * Binds the activity_share_apps layout, where only the back image is required and the grid, list
 * container and list may each be absent. bind fails only when backImageView is missing. The other
 * three lookups keep whatever they find, null included, so callers must null-check those fields as
 * the @Nullable marks say.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

public final class ActivityShareAppsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backImageView;

  @Nullable
  public final GridView kitKatShareGrid;

  @Nullable
  public final FrameLayout listLayout;

  @Nullable
  public final RecyclerView listView;

  private ActivityShareAppsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backImageView, @Nullable GridView kitKatShareGrid,
      @Nullable FrameLayout listLayout, @Nullable RecyclerView listView) {
    this.rootView = rootView;
    this.backImageView = backImageView;
    this.kitKatShareGrid = kitKatShareGrid;
    this.listLayout = listLayout;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareAppsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching so the root's layout params can be resolved;
    // parent is required when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_share_apps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareAppsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.backImageView;
      ImageView backImageView = ViewBindings.findChildViewById(rootView, id);
      if (backImageView == null) {
        break missingId;
      }

      // These views are optional and may be null.
      id = R.id.kitKatShareGrid;
      GridView kitKatShareGrid = ViewBindings.findChildViewById(rootView, id);

      id = R.id.listLayout;
      FrameLayout listLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.listView;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);

      // id is reassigned above but no break follows those lookups. The labeled block can only be
      // left early from the backImageView check, and all three optional results reach the
      // constructor unchanged.
      return new ActivityShareAppsBinding((LinearLayout) rootView, backImageView, kitKatShareGrid,
          listLayout, listView);
    }
    // Only backImageView's id can reach this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
