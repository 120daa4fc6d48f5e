/*
 * Binds the layout_kitkat_find layout: a LinearLayout root with four LinearLayout children whose
 * names start with btn, plus a GridView findAppGrid. The two inflate overloads inflate the layout,
 * optionally attach it and delegate to bind. bind checks the five children in a fixed order and
 * produces a binding only when all are found; otherwise it throws with the first missing id.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

public final class LayoutKitkatFindBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The four btn fields are LinearLayouts, not Buttons, so any Button-specific calls do not apply
   * to them.
   */
  @NonNull
  public final LinearLayout btnAppUpdate;

  @NonNull
  public final LinearLayout btnLatest;

  @NonNull
  public final LinearLayout btnRanking;

  @NonNull
  public final LinearLayout btnRecommend;

  @NonNull
  public final GridView findAppGrid;

  private LayoutKitkatFindBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnAppUpdate, @NonNull LinearLayout btnLatest,
      @NonNull LinearLayout btnRanking, @NonNull LinearLayout btnRecommend,
      @NonNull GridView findAppGrid) {
    this.rootView = rootView;
    this.btnAppUpdate = btnAppUpdate;
    this.btnLatest = btnLatest;
    this.btnRanking = btnRanking;
    this.btnRecommend = btnRecommend;
    this.findAppGrid = findAppGrid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutKitkatFindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutKitkatFindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the view is added to it separately below, and
    // only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_kitkat_find, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutKitkatFindBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The order is btnAppUpdate, btnLatest, btnRanking, btnRecommend, findAppGrid. Suppose
    // btnRanking is absent. Then the first two are found, id becomes R.id.btnRanking, and the
    // block exits, so btnRecommend and findAppGrid are never looked up or reported.
    missingId: {
      id = R.id.btnAppUpdate;
      LinearLayout btnAppUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnAppUpdate == null) {
        break missingId;
      }

      id = R.id.btnLatest;
      LinearLayout btnLatest = ViewBindings.findChildViewById(rootView, id);
      if (btnLatest == null) {
        break missingId;
      }

      id = R.id.btnRanking;
      LinearLayout btnRanking = ViewBindings.findChildViewById(rootView, id);
      if (btnRanking == null) {
        break missingId;
      }

      id = R.id.btnRecommend;
      LinearLayout btnRecommend = ViewBindings.findChildViewById(rootView, id);
      if (btnRecommend == null) {
        break missingId;
      }

      id = R.id.findAppGrid;
      GridView findAppGrid = ViewBindings.findChildViewById(rootView, id);
      if (findAppGrid == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout for this cast.
      return new LayoutKitkatFindBinding((LinearLayout) rootView, btnAppUpdate, btnLatest,
          btnRanking, btnRecommend, findAppGrid);
    }
    // The exception text carries the resource name of the first missing child, not its raw integer
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
