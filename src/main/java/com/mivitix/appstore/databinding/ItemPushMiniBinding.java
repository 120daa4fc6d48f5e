/*
 * Gives typed access to the views of the item_push_mini layout: a RelativeLayout root holding two
 * ImageViews and two TextViews. Both inflate overloads end in bind, and bind can also take a view
 * that was already inflated. bind looks up each child by id and builds an instance only when all
 * four are found, so every final field is non-null from construction on.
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

public final class ItemPushMiniBinding implements ViewBinding {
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

  private ItemPushMiniBinding(@NonNull RelativeLayout rootView, @NonNull ImageView appImageView,
      @NonNull ImageView backgroundImageView, @NonNull TextView detailsTextView,
      @NonNull TextView nameTextView) {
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
  public static ItemPushMiniBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPushMiniBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so LayoutInflater can build layout params from it, but attachToRoot
    // stays false; adding the view to the parent is left to the next lines.
    View root = inflater.inflate(R.layout.item_push_mini, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPushMiniBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is stored before its lookup, so a break leaves id at the first absent view. If
    // appImageView and backgroundImageView are found but detailsTextView is not, id stays
    // R.id.detailsTextView and nameTextView is never searched for.
    missingId: {
      id = R.id.appImageView;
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

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ItemPushMiniBinding((RelativeLayout) rootView, appImageView, backgroundImageView,
          detailsTextView, nameTextView);
    }
    // getResourceName gives the full name of the id in package:id/entry form, so the message ends
    // in something like ":id/detailsTextView" and not a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
