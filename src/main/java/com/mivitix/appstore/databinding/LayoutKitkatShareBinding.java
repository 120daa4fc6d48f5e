/*
 * Binds the layout_kitkat_share layout, which has a FrameLayout root. It holds two Buttons, the
 * TextView codeInput, the LinearLayout shareLeftPanel, the GridView unlockedGrid, and a keypad
 * view that is wrapped in its own ShareKeypadBinding. inflate attaches the view only on request
 * and calls bind. bind resolves the children in order and nests the keypad binding, and it
 * constructs this binding only after every lookup succeeds.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

public final class LayoutKitkatShareBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnShare;

  @NonNull
  public final TextView codeInput;

  /**
   * This field is a nested binding, not a view; it is built from the view found under id keypad,
   * and the keypad's own children are reached through it.
   */
  @NonNull
  public final ShareKeypadBinding keypad;

  @NonNull
  public final LinearLayout shareLeftPanel;

  @NonNull
  public final GridView unlockedGrid;

  private LayoutKitkatShareBinding(@NonNull FrameLayout rootView, @NonNull Button btnConfirm,
      @NonNull Button btnShare, @NonNull TextView codeInput, @NonNull ShareKeypadBinding keypad,
      @NonNull LinearLayout shareLeftPanel, @NonNull GridView unlockedGrid) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnShare = btnShare;
    this.codeInput = codeInput;
    this.keypad = keypad;
    this.shareLeftPanel = shareLeftPanel;
    this.unlockedGrid = unlockedGrid;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutKitkatShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutKitkatShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; if attachToParent is true, it must be non-null
    // for the addView below.
    View root = inflater.inflate(R.layout.layout_kitkat_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutKitkatShareBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The order is btnConfirm, btnShare, codeInput, keypad, shareLeftPanel, unlockedGrid. If
    // codeInput is absent, id stays at R.id.codeInput, and the keypad is never bound.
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

      id = R.id.keypad;
      // The keypad is fetched as a plain View because its typed children are resolved by
      // ShareKeypadBinding.bind on the next step.
      View keypad = ViewBindings.findChildViewById(rootView, id);
      if (keypad == null) {
        break missingId;
      }
      // Any exception thrown by the nested bind propagates out of this method before
      // shareLeftPanel and unlockedGrid are looked up.
      ShareKeypadBinding binding_keypad = ShareKeypadBinding.bind(keypad);

      id = R.id.shareLeftPanel;
      LinearLayout shareLeftPanel = ViewBindings.findChildViewById(rootView, id);
      if (shareLeftPanel == null) {
        break missingId;
      }

      id = R.id.unlockedGrid;
      GridView unlockedGrid = ViewBindings.findChildViewById(rootView, id);
      if (unlockedGrid == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast.
      return new LayoutKitkatShareBinding((FrameLayout) rootView, btnConfirm, btnShare, codeInput,
          binding_keypad, shareLeftPanel, unlockedGrid);
    }
    // The id of the first absent child is reported by resource name; a failure inside the nested
    // keypad bind never reaches this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
