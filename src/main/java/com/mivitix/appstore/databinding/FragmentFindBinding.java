/*
 * Binds the fragment_find layout: four LinearLayouts (btnAppUpdate, btnLatest, btnRanking,
 * btnRecommend), the findAppGrid RecyclerView and a SwipeRefreshLayout. bind checks the six
 * children in field order and creates the binding only when all are present. Otherwise it throws a
 * NullPointerException whose message names the first child it could not find. Both inflate
 * overloads end in bind, so a binding from either path has the same guarantees.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

public final class FragmentFindBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed LinearLayout rather than Button; a view of another class under this id would make bind
   * throw ClassCastException at the assignment.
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
  public final RecyclerView findAppGrid;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private FragmentFindBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnAppUpdate,
      @NonNull LinearLayout btnLatest, @NonNull LinearLayout btnRanking,
      @NonNull LinearLayout btnRecommend, @NonNull RecyclerView findAppGrid,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.btnAppUpdate = btnAppUpdate;
    this.btnLatest = btnLatest;
    this.btnRanking = btnRanking;
    this.btnRecommend = btnRecommend;
    this.findAppGrid = findAppGrid;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFindBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with parent null and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached; addView attaches it when attachToParent is true, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_find, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFindBinding bind(@NonNull View rootView) {
    int id;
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
      RecyclerView findAppGrid = ViewBindings.findChildViewById(rootView, id);
      if (findAppGrid == null) {
        break missingId;
      }

      // The same id name is used in the classify layout's binding, but this lookup searches only
      // inside this root, so the two never clash.
      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      return new FragmentFindBinding((LinearLayout) rootView, btnAppUpdate, btnLatest, btnRanking,
          btnRecommend, findAppGrid, swipeRefresh);
    }
    // For example, with only findAppGrid absent, the first four checks pass and the message ends
    // in id/findAppGrid.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
