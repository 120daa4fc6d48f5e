/*
 * Wraps the item_push_sub_tab layout, whose root is itself the one TextView, so getRoot() and
 * pushSubTabTitle return the same object. inflate passes the parent only for layout params, adds
 * the view afterwards if asked to, and then calls bind.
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

public final class ItemPushSubTabBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView pushSubTabTitle;

  private ItemPushSubTabBinding(@NonNull TextView rootView, @NonNull TextView pushSubTabTitle) {
    this.rootView = rootView;
    this.pushSubTabTitle = pushSubTabTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPushSubTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPushSubTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_push_sub_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPushSubTabBinding bind(@NonNull View rootView) {
    // With no child lookup before this point, a null root gets its own check here and throws with
    // the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No search is needed because the title is the root itself; a root that is not a TextView
    // throws ClassCastException at this cast.
    TextView pushSubTabTitle = (TextView) rootView;

    return new ItemPushSubTabBinding((TextView) rootView, pushSubTabTitle);
  }
}
