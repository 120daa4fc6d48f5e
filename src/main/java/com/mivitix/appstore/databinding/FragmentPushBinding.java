/*
 * Wraps an inflated fragment_push layout rooted in a ConstraintLayout, exposing twelve of its
 * descendant views as typed final fields. Both inflate overloads inflate the layout and pass its
 * root to bind. bind looks up each required ID in a fixed order and stops at the first one it
 * cannot find. It then throws with that view's resource name; otherwise it hands every view to the
 * private constructor in the same order. The fields mix image, container, list, text, spacer and
 * plain View types, so each lookup also fixes the class the found view must have.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;
import com.mivitix.appstore.view.RoundImageView;

/**
 * {@link ViewBinding} for {@code fragment_push.xml}.
 */
public final class FragmentPushBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as the app's own RoundImageView, so the view carrying iv_ip_address must be that class
     * or a subclass.
     */
    @NonNull
    public final RoundImageView ivIpAddress;

    @NonNull
    public final FrameLayout layout;

    @NonNull
    public final LinearLayout layoutBottomTips;

    @NonNull
    public final LinearLayout layoutMobile;

    @NonNull
    public final LinearLayout layoutPc;

    @NonNull
    public final LinearLayout layoutUploadMethods;

    /**
     * Held as a plain View, so any widget class with this ID is accepted.
     */
    @NonNull
    public final View line;

    @NonNull
    public final RecyclerView rvRemoteFiles;

    @NonNull
    public final TextView tvBottom;

    @NonNull
    public final TextView tvIpAddress;

    @NonNull
    public final Space uploadSpacerBottom;

    @NonNull
    public final Space uploadSpacerTop;

    /**
     * Stores the references without checking them; because the constructor is private, the
     * non-null state rests on bind having found every view first.
     */
    private FragmentPushBinding(@NonNull ConstraintLayout rootView, @NonNull RoundImageView ivIpAddress,
            @NonNull FrameLayout layout, @NonNull LinearLayout layoutBottomTips,
            @NonNull LinearLayout layoutMobile, @NonNull LinearLayout layoutPc,
            @NonNull LinearLayout layoutUploadMethods, @NonNull View line,
            @NonNull RecyclerView rvRemoteFiles, @NonNull TextView tvBottom,
            @NonNull TextView tvIpAddress, @NonNull Space uploadSpacerBottom,
            @NonNull Space uploadSpacerTop) {
        this.rootView = rootView;
        this.ivIpAddress = ivIpAddress;
        this.layout = layout;
        this.layoutBottomTips = layoutBottomTips;
        this.layoutMobile = layoutMobile;
        this.layoutPc = layoutPc;
        this.layoutUploadMethods = layoutUploadMethods;
        this.line = line;
        this.rvRemoteFiles = rvRemoteFiles;
        this.tvBottom = tvBottom;
        this.tvIpAddress = tvIpAddress;
        this.uploadSpacerBottom = uploadSpacerBottom;
        this.uploadSpacerTop = uploadSpacerTop;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPushBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPushBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached so the return value is the layout root itself;
        // inflating with true would return parent instead, and the cast in bind would then apply
        // to the wrong view.
        View root = inflater.inflate(R.layout.fragment_push, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPushBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each step first stores the ID in id, then looks the view up. On any miss, the break
        // leaves id naming the failed view, so the exception after the block can report it.
        missingId: {
            id = R.id.iv_ip_address;
            // findChildViewById is generic, so the declared type of the local decides the cast. A
            // view of another class with this ID fails here with a ClassCastException rather than
            // breaking out.
            RoundImageView ivIpAddress = ViewBindings.findChildViewById(rootView, id);
            if (ivIpAddress == null) {
                break missingId;
            }

            // Snake_case and camelCase IDs are both mapped to camelCase fields, for example
            // layout_bottom_tips becomes layoutBottomTips and rvRemoteFiles keeps its name.
            id = R.id.layout;
            FrameLayout layout = ViewBindings.findChildViewById(rootView, id);
            if (layout == null) {
                break missingId;
            }

            id = R.id.layout_bottom_tips;
            LinearLayout layoutBottomTips = ViewBindings.findChildViewById(rootView, id);
            if (layoutBottomTips == null) {
                break missingId;
            }

            id = R.id.layout_mobile;
            LinearLayout layoutMobile = ViewBindings.findChildViewById(rootView, id);
            if (layoutMobile == null) {
                break missingId;
            }

            id = R.id.layout_pc;
            LinearLayout layoutPc = ViewBindings.findChildViewById(rootView, id);
            if (layoutPc == null) {
                break missingId;
            }

            id = R.id.layoutUploadMethods;
            LinearLayout layoutUploadMethods = ViewBindings.findChildViewById(rootView, id);
            if (layoutUploadMethods == null) {
                break missingId;
            }

            id = R.id.line;
            // Declared as View, so this lookup can fail only by returning null, never by a class
            // mismatch.
            View line = ViewBindings.findChildViewById(rootView, id);
            if (line == null) {
                break missingId;
            }

            id = R.id.rvRemoteFiles;
            RecyclerView rvRemoteFiles = ViewBindings.findChildViewById(rootView, id);
            if (rvRemoteFiles == null) {
                break missingId;
            }

            id = R.id.tv_bottom;
            TextView tvBottom = ViewBindings.findChildViewById(rootView, id);
            if (tvBottom == null) {
                break missingId;
            }

            id = R.id.tv_ip_address;
            TextView tvIpAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvIpAddress == null) {
                break missingId;
            }

            id = R.id.uploadSpacerBottom;
            Space uploadSpacerBottom = ViewBindings.findChildViewById(rootView, id);
            if (uploadSpacerBottom == null) {
                break missingId;
            }

            id = R.id.uploadSpacerTop;
            Space uploadSpacerTop = ViewBindings.findChildViewById(rootView, id);
            if (uploadSpacerTop == null) {
                break missingId;
            }

            // Argument order must match the constructor's parameter order. Several neighbours
            // share a type (four LinearLayouts, two TextViews, two Spaces), so swapping them would
            // still compile but bind the wrong views.
            return new FragmentPushBinding((ConstraintLayout) rootView, ivIpAddress, layout,
                    layoutBottomTips, layoutMobile, layoutPc, layoutUploadMethods, line,
                    rvRemoteFiles, tvBottom, tvIpAddress, uploadSpacerBottom, uploadSpacerTop);
        }
        // Only the first missing view is reported. If both spacers are absent, for example, only
        // uploadSpacerBottom is named, because it is checked first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
