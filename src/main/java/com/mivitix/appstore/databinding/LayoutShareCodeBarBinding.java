/*
 * Wraps an inflated layout whose LinearLayout root holds two Buttons, a TextView and a
 * RecyclerView, so callers use typed fields instead of id lookups. Both inflate overloads end in
 * bind, which checks all four ids and builds the binding through the private constructor.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

public final class LayoutShareCodeBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnShare;

  @NonNull
  public final TextView codeInput;

  @NonNull
  public final RecyclerView unlockedList;

  private LayoutShareCodeBarBinding(@NonNull LinearLayout rootView, @NonNull Button btnConfirm,
      @NonNull Button btnShare, @NonNull TextView codeInput, @NonNull RecyclerView unlockedList) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnShare = btnShare;
    this.codeInput = codeInput;
    this.unlockedList = unlockedList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutShareCodeBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutShareCodeBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so the inflater can make matching layout params; attaching happens in
    // the next step so bind gets the layout root, not the parent.
    View root = inflater.inflate(R.layout.layout_share_code_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutShareCodeBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run btnConfirm, btnShare, codeInput, unlockedList; the first null breaks out with id
    // still set to that view, so only that id is named in the exception.
    missingId: {
      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnShare;
      Button btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.codeInput;
      TextView codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.unlockedList;
      // The list is only located here; this binding sets no adapter or layout manager on it.
      RecyclerView unlockedList = ViewBindings.findChildViewById(rootView, id);
      if (unlockedList == null) {
        break missingId;
      }

      return new LayoutShareCodeBarBinding((LinearLayout) rootView, btnConfirm, btnShare, codeInput,
          unlockedList);
    }
    // The message ends with the resource name, for example id/codeInput when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
