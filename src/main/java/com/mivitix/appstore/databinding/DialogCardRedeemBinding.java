/*
 * Binds the dialog_card_redeem layout. Its FrameLayout root holds a code field, confirm and cancel
 * buttons, two included keypads, a keypad row and a panel. bind checks each child in order and
 * wraps the digit keypad with ShareKeypadBinding and the letter keypad with
 * LayoutSearchKeypadBinding. It builds the instance only when all seven were found; any gap ends
 * in one NullPointerException naming the first missing id.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

public final class DialogCardRedeemBinding implements ViewBinding {
  /**
   * bind casts the root to FrameLayout, so the layout's root must stay a FrameLayout or binding
   * throws ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnCardCancel;

  @NonNull
  public final Button btnCardConfirm;

  @NonNull
  public final TextView cardCodeInput;

  /**
   * The two keypads have different binding types, and each is built by the binding class for its
   * include rather than held as a raw view.
   */
  @NonNull
  public final ShareKeypadBinding cardKeypadDigits;

  @NonNull
  public final LayoutSearchKeypadBinding cardKeypadLetters;

  @NonNull
  public final LinearLayout cardKeypadRow;

  @NonNull
  public final LinearLayout cardRedeemPanel;

  private DialogCardRedeemBinding(@NonNull FrameLayout rootView, @NonNull Button btnCardCancel,
      @NonNull Button btnCardConfirm, @NonNull TextView cardCodeInput,
      @NonNull ShareKeypadBinding cardKeypadDigits,
      @NonNull LayoutSearchKeypadBinding cardKeypadLetters, @NonNull LinearLayout cardKeypadRow,
      @NonNull LinearLayout cardRedeemPanel) {
    this.rootView = rootView;
    this.btnCardCancel = btnCardCancel;
    this.btnCardConfirm = btnCardConfirm;
    this.cardCodeInput = cardCodeInput;
    this.cardKeypadDigits = cardKeypadDigits;
    this.cardKeypadLetters = cardKeypadLetters;
    this.cardKeypadRow = cardKeypadRow;
    this.cardRedeemPanel = cardRedeemPanel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCardRedeemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCardRedeemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params; a true attachToParent with a null parent makes
    // addView throw.
    View root = inflater.inflate(R.layout.dialog_card_redeem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCardRedeemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnCardCancel;
      Button btnCardCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCardCancel == null) {
        break missingId;
      }

      id = R.id.btnCardConfirm;
      Button btnCardConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnCardConfirm == null) {
        break missingId;
      }

      id = R.id.cardCodeInput;
      TextView cardCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (cardCodeInput == null) {
        break missingId;
      }

      // Includes are looked up as plain View and checked before wrapping, so a missing include
      // reports its own id, such as cardKeypadDigits.
      id = R.id.cardKeypadDigits;
      View cardKeypadDigits = ViewBindings.findChildViewById(rootView, id);
      if (cardKeypadDigits == null) {
        break missingId;
      }
      ShareKeypadBinding binding_cardKeypadDigits = ShareKeypadBinding.bind(cardKeypadDigits);

      id = R.id.cardKeypadLetters;
      View cardKeypadLetters = ViewBindings.findChildViewById(rootView, id);
      if (cardKeypadLetters == null) {
        break missingId;
      }
      LayoutSearchKeypadBinding binding_cardKeypadLetters = LayoutSearchKeypadBinding.bind(cardKeypadLetters);

      id = R.id.cardKeypadRow;
      LinearLayout cardKeypadRow = ViewBindings.findChildViewById(rootView, id);
      if (cardKeypadRow == null) {
        break missingId;
      }

      id = R.id.cardRedeemPanel;
      LinearLayout cardRedeemPanel = ViewBindings.findChildViewById(rootView, id);
      if (cardRedeemPanel == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameters. Because the two keypad bindings
      // are distinct types, swapping them does not compile.
      return new DialogCardRedeemBinding((FrameLayout) rootView, btnCardCancel, btnCardConfirm,
          cardCodeInput, binding_cardKeypadDigits, binding_cardKeypadLetters, cardKeypadRow,
          cardRedeemPanel);
    }
    // Only reached by break. If cardRedeemPanel alone is missing, the message ends in
    // id/cardRedeemPanel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
