/*
 * Exposes the views of the activity_auth layout as typed fields: status and hint texts, device id
 * and MAC texts, a progress bar, an action bar and two buttons. inflate builds the tree without
 * attaching it itself and passes the root to bind. bind looks up all eight child views in a fixed
 * order and throws at the first one that is absent. Every field is required, so a constructed
 * instance never holds a null view.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

/**
 * MAC 认证页 ViewBinding 类
 *
 * 作用说明：
 * - 由 ViewBinding 生成，用于方便地访问 `activity_auth.xml` 中的视图。
 * - 使用该类可以直接调用 binding.tvMac 等字段来操作视图。
 *
 * 使用示例：
 * ActivityAuthBinding binding = ActivityAuthBinding.inflate(getLayoutInflater());
 * binding.tvAuthStatus.setText(...);
 *
 * 注意：请确保未修改本自动生成文件，以免编译错误。
 */
public final class ActivityAuthBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the given view to LinearLayout, so the layout root must be
   * one.
   */
  @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout authActionBar;

    @NonNull
    public final Button btnCardRenew;

    @NonNull
    public final Button btnRetry;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView tvAuthHint;

    @NonNull
    public final TextView tvAuthStatus;

    @NonNull
    public final TextView tvDeviceId;

    @NonNull
    public final TextView tvMac;

    private ActivityAuthBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout authActionBar, @NonNull Button btnCardRenew, @NonNull Button btnRetry, @NonNull ProgressBar progressBar, @NonNull TextView tvAuthHint, @NonNull TextView tvAuthStatus, @NonNull TextView tvDeviceId, @NonNull TextView tvMac) {
      this.rootView = rootView;
      this.authActionBar = authActionBar;
      this.btnCardRenew = btnCardRenew;
      this.btnRetry = btnRetry;
      this.progressBar = progressBar;
      this.tvAuthHint = tvAuthHint;
      this.tvAuthStatus = tvAuthStatus;
      this.tvDeviceId = tvDeviceId;
      this.tvMac = tvMac;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
      return rootView;
    }

    /**
     * Inflate by layout inflater with default (no parent, false) behavior.
     * @param inflater the layout inflater
     * @return a `ActivityAuthBinding` instance
     */
    @NonNull
    public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater) {
      // Delegates with parent null and attachToParent false. The root therefore carries no
      // parent-derived layout params, and the caller must add it to a window or container.
      return inflate(inflater, null, false);
    }

    /**
     * Inflate `activity_auth.xml` with optional parent container and attach flag.
     * @param inflater LayoutInflater
     * @param parent optional parent
     * @param attachToParent whether to attach to parent
     * @return ActivityAuthBinding instance
     */
    @NonNull
    public static ActivityAuthBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Always inflates with attachToRoot false so the returned view is the layout root. parent is
      // used only to build the root's layout params.
      View root = inflater.inflate(R.layout.activity_auth, parent, false);
      // parent must be non-null here; a null parent with attachToParent true makes addView throw
      // NullPointerException.
      if (attachToParent) {
        parent.addView(root);
      }
      return bind(root);
    }

    /**
     * Bind an existing root view to generated binding.
     * @param rootView the root view of `activity_auth.xml`
     * @return ActivityAuthBinding
     */
    @NonNull
    public static ActivityAuthBinding bind(@NonNull View rootView) {
      // Set before each lookup so that, on failure, it still holds the id that was not found.
      int id;
      // Any null lookup breaks out of this block. The lookups run in order, so if both btnRetry
      // and tvMac are missing, the error names btnRetry.
      missingId: {
        id = R.id.authActionBar;
        LinearLayout authActionBar = ViewBindings.findChildViewById(rootView, id);
        if (authActionBar == null) {
          break missingId;
        }

        id = R.id.btnCardRenew;
        Button btnCardRenew = ViewBindings.findChildViewById(rootView, id);
        if (btnCardRenew == null) {
          break missingId;
        }

        id = R.id.btnRetry;
        Button btnRetry = ViewBindings.findChildViewById(rootView, id);
        if (btnRetry == null) {
          break missingId;
        }

        id = R.id.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
          break missingId;
        }

        id = R.id.tvAuthHint;
        TextView tvAuthHint = ViewBindings.findChildViewById(rootView, id);
        if (tvAuthHint == null) {
          break missingId;
        }

        id = R.id.tvAuthStatus;
        TextView tvAuthStatus = ViewBindings.findChildViewById(rootView, id);
        if (tvAuthStatus == null) {
          break missingId;
        }

        id = R.id.tvDeviceId;
        TextView tvDeviceId = ViewBindings.findChildViewById(rootView, id);
        if (tvDeviceId == null) {
          break missingId;
        }

        id = R.id.tvMac;
        TextView tvMac = ViewBindings.findChildViewById(rootView, id);
        if (tvMac == null) {
          break missingId;
        }

        return new ActivityAuthBinding((LinearLayout) rootView, authActionBar, btnCardRenew, btnRetry, progressBar, tvAuthHint, tvAuthStatus, tvDeviceId, tvMac);
      }
      // Turns the failed id into its resource name for the message; the exception raised is
      // NullPointerException.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
