/*
 * Wraps an inflated fragment_share layout whose FrameLayout root holds two buttons, a code
 * TextView, two panels, a RecyclerView and an included keypad. The two inflate overloads inflate
 * the layout and pass the root to bind. bind resolves each ID in order and throws on the first
 * missing one. The keypad is the exception: after its root view is found, it is wrapped in its own
 * ShareKeypadBinding. Callers therefore reach the keypad's views through a second binding object,
 * not through fields of this one.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

/**
 * {@link ViewBinding} for {@code fragment_share.xml}.
 */
public final class FragmentShareBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnShare;

  @NonNull
  public final TextView codeInput;

  /**
   * Holds the nested binding for the included keypad rather than its root View. Callers go through
   * keypad to reach the keypad's own views.
   */
  @NonNull
  public final ShareKeypadBinding keypad;

  @NonNull
  public final LinearLayout shareCodePanel;

  @NonNull
  public final LinearLayout shareLeftPanel;

  @NonNull
  public final RecyclerView unlockedList;

  private FragmentShareBinding(@NonNull FrameLayout rootView, @NonNull Button btnConfirm,
      @NonNull Button btnShare, @NonNull TextView codeInput, @NonNull ShareKeypadBinding keypad,
      @NonNull LinearLayout shareCodePanel, @NonNull LinearLayout shareLeftPanel,
      @NonNull RecyclerView unlockedList) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnShare = btnShare;
    this.codeInput = codeInput;
    this.keypad = keypad;
    this.shareCodePanel = shareCodePanel;
    this.shareLeftPanel = shareLeftPanel;
    this.unlockedList = unlockedList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the FrameLayout root that bind expects.
    View root = inflater.inflate(R.layout.fragment_share, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShareBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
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
      // Looked up as a plain View because the nested binding, not this class, decides the keypad
      // root's type.
      View keypad = ViewBindings.findChildViewById(rootView, id);
      if (keypad == null) {
        break missingId;
      }
      // Runs before the shareCodePanel, shareLeftPanel and unlockedList lookups. Any exception
      // raised by ShareKeypadBinding.bind leaves this method at once, so later missing IDs go
      // unreported in that case.
      ShareKeypadBinding binding_keypad = ShareKeypadBinding.bind(keypad);

      id = R.id.shareCodePanel;
      LinearLayout shareCodePanel = ViewBindings.findChildViewById(rootView, id);
      if (shareCodePanel == null) {
        break missingId;
      }

      id = R.id.shareLeftPanel;
      LinearLayout shareLeftPanel = ViewBindings.findChildViewById(rootView, id);
      if (shareLeftPanel == null) {
        break missingId;
      }

      id = R.id.unlockedList;
      RecyclerView unlockedList = ViewBindings.findChildViewById(rootView, id);
      if (unlockedList == null) {
        break missingId;
      }

      // Receives binding_keypad, not the raw keypad view found above.
      return new FragmentShareBinding((FrameLayout) rootView, btnConfirm, btnShare, codeInput,
          binding_keypad, shareCodePanel, shareLeftPanel, unlockedList);
    }
    // id still holds the ID of the first view that came back null; the error message turns it into
    // a resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
