/*
 * Binds the fragment_home_empty layout: one required TextView, tvHomeEmpty, under a FrameLayout
 * root. Either inflate path ends in bind, which throws a NullPointerException naming tvHomeEmpty
 * if that view is missing.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

public final class FragmentHomeEmptyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvHomeEmpty;

  /**
   * Private; instances come only from bind.
   */
  private FragmentHomeEmptyBinding(@NonNull FrameLayout rootView, @NonNull TextView tvHomeEmpty) {
    this.rootView = rootView;
    this.tvHomeEmpty = tvHomeEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; attachToParent true with a null parent throws from
    // addView.
    View root = inflater.inflate(R.layout.fragment_home_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeEmptyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvHomeEmpty;
      TextView tvHomeEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeEmpty == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a FrameLayout.
      return new FragmentHomeEmptyBinding((FrameLayout) rootView, tvHomeEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
