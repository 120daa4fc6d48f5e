/*
 * Wraps the item_sub_tab layout, whose root is the single TextView subTabTitle, so no child lookup
 * ever happens. inflate uses the parent only for layout params, adds the view when attachToParent
 * is true (which needs a non-null parent), and returns bind(root).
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

public final class ItemSubTabBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView subTabTitle;

  private ItemSubTabBinding(@NonNull TextView rootView, @NonNull TextView subTabTitle) {
    this.rootView = rootView;
    this.subTabTitle = subTabTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSubTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSubTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_sub_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSubTabBinding bind(@NonNull View rootView) {
    // A null root is rejected explicitly with the message "rootView", because no lookup runs first
    // that would fail on it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The title and the root are one view; a root of any other type throws ClassCastException
    // here.
    TextView subTabTitle = (TextView) rootView;

    return new ItemSubTabBinding((TextView) rootView, subTabTitle);
  }
}
