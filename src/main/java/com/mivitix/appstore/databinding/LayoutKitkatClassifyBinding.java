/*
 * Binds the layout_kitkat_classify layout: a LinearLayout root containing the ListView
 * categoryList and the GridView classifyAppGrid. Either inflate overload inflates the layout,
 * attaching it only on request, and hands the root to bind. bind finds the list first and then the
 * grid, and it constructs the binding only when both are present. If either is missing, it throws
 * and names that view's id.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

public final class LayoutKitkatClassifyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView categoryList;

  @NonNull
  public final GridView classifyAppGrid;

  private LayoutKitkatClassifyBinding(@NonNull LinearLayout rootView,
      @NonNull ListView categoryList, @NonNull GridView classifyAppGrid) {
    this.rootView = rootView;
    this.categoryList = categoryList;
    this.classifyAppGrid = classifyAppGrid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutKitkatClassifyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutKitkatClassifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; when attachToParent is true it must be non-null
    // so that addView below can run.
    View root = inflater.inflate(R.layout.layout_kitkat_classify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutKitkatClassifyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The list is looked up before the grid. If both are absent, the break happens at categoryList
    // with id equal to R.id.categoryList, so the grid is neither searched for nor reported.
    missingId: {
      id = R.id.categoryList;
      ListView categoryList = ViewBindings.findChildViewById(rootView, id);
      if (categoryList == null) {
        break missingId;
      }

      id = R.id.classifyAppGrid;
      GridView classifyAppGrid = ViewBindings.findChildViewById(rootView, id);
      if (classifyAppGrid == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new LayoutKitkatClassifyBinding((LinearLayout) rootView, categoryList, classifyAppGrid);
    }
    // The id left in id is translated to its resource name, so the exception message identifies
    // the missing child by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
