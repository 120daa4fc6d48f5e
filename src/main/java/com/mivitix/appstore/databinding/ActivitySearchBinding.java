/*
 * Holds final references to the views of the activity_search layout so callers read fields instead
 * of searching by id. The inflate methods inflate the layout and pass its root to bind. bind looks
 * up every required child, wraps the keypad child in its own binding, and only then calls the
 * private constructor. An instance therefore exists only when all seven children were found.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

public final class ActivitySearchBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the given view to LinearLayout, so a root of any other type
   * throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backImageView;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final LinearLayout emptyPanel;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView etSearch;

  @NonNull
  public final LayoutSearchKeypadBinding searchKeypad;

  @NonNull
  public final RecyclerView searchList;

  private ActivitySearchBinding(@NonNull LinearLayout rootView, @NonNull ImageView backImageView,
      @NonNull Button btnRefresh, @NonNull LinearLayout emptyPanel, @NonNull TextView emptyText,
      @NonNull TextView etSearch, @NonNull LayoutSearchKeypadBinding searchKeypad,
      @NonNull RecyclerView searchList) {
    this.rootView = rootView;
    this.backImageView = backImageView;
    this.btnRefresh = btnRefresh;
    this.emptyPanel = emptyPanel;
    this.emptyText = emptyText;
    this.etSearch = etSearch;
    this.searchKeypad = searchKeypad;
    this.searchList = searchList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets parent only to resolve the root's layout params and is never told to attach;
   * attaching is done by addView instead. With attachToParent true, parent must be non-null or
   * addView throws.
   */
  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that a break leaves it holding the first missing view's id;
    // checks run in field order and stop at that first miss.
    missingId: {
      id = R.id.backImageView;
      ImageView backImageView = ViewBindings.findChildViewById(rootView, id);
      if (backImageView == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.emptyPanel;
      LinearLayout emptyPanel = ViewBindings.findChildViewById(rootView, id);
      if (emptyPanel == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.etSearch;
      TextView etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.searchKeypad;
      View searchKeypad = ViewBindings.findChildViewById(rootView, id);
      if (searchKeypad == null) {
        break missingId;
      }
      // Wrapping happens only after the null check, so a missing include is reported under the
      // searchKeypad id.
      LayoutSearchKeypadBinding binding_searchKeypad = LayoutSearchKeypadBinding.bind(searchKeypad);

      id = R.id.searchList;
      RecyclerView searchList = ViewBindings.findChildViewById(rootView, id);
      if (searchList == null) {
        break missingId;
      }

      return new ActivitySearchBinding((LinearLayout) rootView, backImageView, btnRefresh,
          emptyPanel, emptyText, etSearch, binding_searchKeypad, searchList);
    }
    // Reached only through break. For example, a missing list gives a NullPointerException whose
    // message ends in id/searchList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
