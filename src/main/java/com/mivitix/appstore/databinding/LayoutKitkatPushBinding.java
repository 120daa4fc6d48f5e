/*
 * Binds the layout_kitkat_push layout: a LinearLayout root with the ImageView ivIpAddress, the
 * ListView kitKatRemoteFileList and the TextView tvIpAddress. Both inflate overloads inflate the
 * layout, attach it only on request, and go through bind. bind finds all three children by id and
 * returns a binding only when none is missing.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

public final class LayoutKitkatPushBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivIpAddress;

  @NonNull
  public final ListView kitKatRemoteFileList;

  @NonNull
  public final TextView tvIpAddress;

  private LayoutKitkatPushBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivIpAddress,
      @NonNull ListView kitKatRemoteFileList, @NonNull TextView tvIpAddress) {
    this.rootView = rootView;
    this.ivIpAddress = ivIpAddress;
    this.kitKatRemoteFileList = kitKatRemoteFileList;
    this.tvIpAddress = tvIpAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutKitkatPushBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutKitkatPushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; adding the view to it happens below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_kitkat_push, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutKitkatPushBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The layout ids for the image and the text use snake case (iv_ip_address, tv_ip_address)
      // while their fields are camelCase, so a rename in the layout must update these R.id
      // references, not the field names.
      id = R.id.iv_ip_address;
      ImageView ivIpAddress = ViewBindings.findChildViewById(rootView, id);
      if (ivIpAddress == null) {
        break missingId;
      }

      id = R.id.kitKatRemoteFileList;
      // The ListView is searched for only after the image was found; if the image is missing, the
      // list and the text are never checked.
      ListView kitKatRemoteFileList = ViewBindings.findChildViewById(rootView, id);
      if (kitKatRemoteFileList == null) {
        break missingId;
      }

      id = R.id.tv_ip_address;
      TextView tvIpAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvIpAddress == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new LayoutKitkatPushBinding((LinearLayout) rootView, ivIpAddress, kitKatRemoteFileList,
          tvIpAddress);
    }
    // The message names the first id in lookup order whose view was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
