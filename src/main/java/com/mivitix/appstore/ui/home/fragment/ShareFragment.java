/*
 * Lets the user type a numeric share code on an on-screen keypad that works by touch or by D-pad
 * remote, sends it for verification, and shows the apps it unlocks in a two-column grid. Every key
 * edits the one codeBuilder and then calls updateCodeDisplay. Confirm runs verifyCode, which posts
 * the code and, on success, fills the adapter, shows the list and moves focus to its first card.
 * onResume points the host activity's tab bar at key 1 as its focus-down target, and onPause
 * removes that target again.
 */
package com.mivitix.appstore.ui.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.ShareVerifyData;
import com.mivitix.appstore.net.ApiClient;
import com.mivitix.appstore.ui.adapter.ShareUnlockedAdapter;
import com.mivitix.appstore.ui.home.TabAdapter;
import com.mivitix.appstore.ui.share.ShareAppsActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareFragment extends Fragment {

    private static final int UNLOCKED_GRID_SPAN = 2;
    /**
     * Shared parser, used only by parseErrorMessage to read the message out of an error body.
     */
    private static final Gson GSON = new Gson();

    private TextView codeInput;
    private View keypadRoot;
    private RecyclerView unlockedList;
    private ShareUnlockedAdapter unlockedAdapter;
    /**
     * The typed code: digits only, at most 16 of them. The keypad lambdas write to it and
     * verifyCode reads it.
     */
    private final StringBuilder codeBuilder = new StringBuilder();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_share, container, false);
        codeInput = root.findViewById(R.id.codeInput);
        Button btnConfirm = root.findViewById(R.id.btnConfirm);
        Button btnShare = root.findViewById(R.id.btnShare);
        keypadRoot = root.findViewById(R.id.keypad);
        unlockedList = root.findViewById(R.id.unlockedList);

        unlockedAdapter = new ShareUnlockedAdapter();
        unlockedList.setLayoutManager(new GridLayoutManager(getContext(), UNLOCKED_GRID_SPAN));
        unlockedList.setAdapter(unlockedAdapter);
        // The list itself never takes focus, while its cards can, so D-pad navigation lands on a
        // card rather than on the list.
        unlockedList.setFocusable(false);
        unlockedList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        bindKeypad(keypadRoot);

        btnConfirm.setOnClickListener(v -> verifyCode());
        btnShare.setOnClickListener(v -> startActivity(new Intent(requireContext(), ShareAppsActivity.class)));

        // Confirm and Share also get the keypad key listener, so centre or Enter on key up runs
        // the same action as a click. Both edge flags are false, so these buttons do not hold
        // focus sideways.
        bindTvConfirmKey(btnConfirm, this::verifyCode);
        bindTvConfirmKey(btnShare, () -> startActivity(new Intent(requireContext(), ShareAppsActivity.class)));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The override is set before the focus check. If the user is moving along the tab bar,
        // focus stays there; otherwise it goes to key 1 unless something in this fragment already
        // has it.
        applyShareTabFocusDown(true);
        if (!isTabBarFocused()) {
            focusFirstKeypadKey(false);
        }
    }

    @Override
    public void onPause() {
        // Cleared before super so the tab bar stops sending focus down to key 1 while this
        // fragment is not resumed.
        applyShareTabFocusDown(false);
        super.onPause();
    }

    private void applyShareTabFocusDown(boolean enable) {
        // Does nothing when there is no activity, no tab list, or the list's adapter is not a
        // TabAdapter.
        if (getActivity() == null) return;
        RecyclerView tabList = getActivity().findViewById(R.id.tabListView);
        if (tabList == null || !(tabList.getAdapter() instanceof TabAdapter)) return;
        TabAdapter tabAdapter = (TabAdapter) tabList.getAdapter();
        if (enable) {
            tabAdapter.setFocusDownOverride(R.id.key1);
        } else {
            tabAdapter.clearFocusDownOverride();
        }
    }

    private void bindKeypad(View keypad) {
        // The edge flags mark keys 1, 4, 7 and Clear as the left column and 3, 6, 9 and Del as the
        // right column. Keys 2, 5, 8 and 0 have neither flag.
        setupKey(keypad.findViewById(R.id.key1), "1", true, false);
        setupKey(keypad.findViewById(R.id.key2), "2", false, false);
        setupKey(keypad.findViewById(R.id.key3), "3", false, true);
        setupKey(keypad.findViewById(R.id.key4), "4", true, false);
        setupKey(keypad.findViewById(R.id.key5), "5", false, false);
        setupKey(keypad.findViewById(R.id.key6), "6", false, true);
        setupKey(keypad.findViewById(R.id.key7), "7", true, false);
        setupKey(keypad.findViewById(R.id.key8), "8", false, false);
        setupKey(keypad.findViewById(R.id.key9), "9", false, true);
        setupKey(keypad.findViewById(R.id.key0), "0", false, false);
        setupActionKey(keypad.findViewById(R.id.keyClear), () -> {
            // Emptying the code and refreshing brings the hint back.
            codeBuilder.setLength(0);
            updateCodeDisplay();
        }, true, false);
        setupActionKey(keypad.findViewById(R.id.keyDel), () -> {
            // Del on an empty code does nothing and skips the refresh.
            if (codeBuilder.length() > 0) {
                codeBuilder.deleteCharAt(codeBuilder.length() - 1);
                updateCodeDisplay();
            }
        }, false, true);
    }

    private void setupKey(View key, String digit, boolean leftEdge, boolean rightEdge) {
        // A key that is not in the layout is skipped without error.
        if (key == null) return;
        View.OnClickListener click = v -> {
            // Presses past 16 digits are ignored with no feedback.
            if (codeBuilder.length() < 16) {
                codeBuilder.append(digit);
                updateCodeDisplay();
            }
        };
        key.setOnClickListener(click);
        // The remote path runs the same click listener, so the 16-digit cap holds for both touch
        // and D-pad.
        bindKeypadKeyListener(key, () -> click.onClick(key), leftEdge, rightEdge);
    }

    private void setupActionKey(View key, Runnable action, boolean leftEdge, boolean rightEdge) {
        if (key == null) return;
        key.setOnClickListener(v -> action.run());
        bindKeypadKeyListener(key, action, leftEdge, rightEdge);
    }

    private void bindKeypadKeyListener(View view, Runnable action, boolean leftEdge, boolean rightEdge) {
        // Edge keys keep focus instead of letting it leave the keypad sideways
        if (leftEdge) {
            view.setNextFocusLeftId(view.getId());
        }
        if (rightEdge) {
            view.setNextFocusRightId(view.getId());
        }
        // Handles key down and key up separately. On key down, an arrow pointing out of an edge
        // key is consumed and focus stays put. On key up, centre, Enter or numpad Enter runs the
        // action. Every other event returns false and falls through to normal handling.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (leftEdge && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    v.requestFocus();
                    return true;
                }
                if (rightEdge && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    v.requestFocus();
                    return true;
                }
            }
            if (event.getAction() != KeyEvent.ACTION_UP) return false;
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                action.run();
                return true;
            }
            return false;
        });
    }

    private void bindTvConfirmKey(View view, Runnable action) {
        bindKeypadKeyListener(view, action, false, false);
    }

    private void focusFirstKeypadKey(boolean force) {
        // The focus request is posted so it runs after the view is laid out. With force false, it
        // gives way when any view inside this fragment already has focus.
        if (keypadRoot == null) return;
        View firstKey = keypadRoot.findViewById(R.id.key1);
        if (firstKey == null) return;
        firstKey.post(() -> {
            if (!force) {
                View focused = requireView().findFocus();
                if (focused != null && isDescendantOf(focused, requireView())) {
                    return;
                }
            }
            firstKey.requestFocus();
        });
    }

    private boolean isTabBarFocused() {
        // True only when the activity's current focus lies inside the tab list.
        if (getActivity() == null) return false;
        View focused = getActivity().getCurrentFocus();
        if (focused == null) return false;
        View tabList = getActivity().findViewById(R.id.tabListView);
        return tabList != null && isDescendantOf(focused, tabList);
    }

    /**
     * Walks the parent chain upward and returns true at the first match, including when child
     * equals parent. The walk stops when a parent is not a View, which is what happens at the top
     * of the hierarchy. Example: key1 inside keypad inside root matches root after two steps up.
     */
    private boolean isDescendantOf(View child, View parent) {
        View current = child;
        while (current != null) {
            if (current == parent) return true;
            if (!(current.getParent() instanceof View)) return false;
            current = (View) current.getParent();
        }
        return false;
    }

    private void focusFirstUnlockedApp(boolean force) {
        // Nothing to focus when the list is empty. The work is posted so the freshly set data can
        // be laid out first.
        if (unlockedList == null || unlockedAdapter == null || unlockedAdapter.getItemCount() == 0) return;
        unlockedList.post(() -> {
            if (!force) {
                View focused = unlockedList.findFocus();
                if (focused != null && isDescendantOf(focused, unlockedList)) {
                    return;
                }
            }
            // The holder is null while position 0 is not bound to a view.
            RecyclerView.ViewHolder holder = unlockedList.findViewHolderForAdapterPosition(0);
            if (holder != null) {
                requestCardFocus(holder.itemView);
                return;
            }
            // First item not laid out yet: scroll to it and retry on the next frame
            unlockedList.scrollToPosition(0);
            unlockedList.post(() -> {
                RecyclerView.ViewHolder h = unlockedList.findViewHolderForAdapterPosition(0);
                if (h != null) {
                    requestCardFocus(h.itemView);
                }
            });
        });
    }

    /**
     * Prefers the card view inside the item when the item layout has one, and falls back to the
     * item view itself.
     */
    private void requestCardFocus(View itemView) {
        View card = itemView.findViewById(R.id.installedAppCard);
        if (card != null) {
            card.requestFocus();
        } else {
            itemView.requestFocus();
        }
    }

    private void updateCodeDisplay() {
        // An empty code clears the text so the hint shows through.
        if (codeBuilder.length() == 0) {
            codeInput.setText("");
            codeInput.setHint(getString(R.string.share_hint));
        } else {
            codeInput.setText(codeBuilder.toString());
        }
    }

    private void showVerifyToast(String message) {
        // Skips silently when the fragment has no context or the message is null or empty.
        if (getContext() == null || message == null || message.isEmpty()) return;
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void verifyCode() {
        // Sends no request for an empty code or while ApiClient reports it is not ready; a toast
        // explains why instead.
        String code = codeBuilder.toString().trim();
        if (code.isEmpty()) {
            showVerifyToast(getString(R.string.share_input_empty));
            return;
        }
        if (!ApiClient.isReady()) {
            showVerifyToast(getString(R.string.load_failed));
            return;
        }
        Map<String, String> body = new HashMap<>();
        body.put("code", code);
        // Retrofit on Android delivers these callbacks on the main thread, so the views can be
        // touched directly.
        ApiClient.api().verifyShare("share/verify", body).enqueue(new Callback<ApiResponse<ShareVerifyData>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<ShareVerifyData>> call, @NonNull Response<ApiResponse<ShareVerifyData>> res) {
                // An answer that arrives after the fragment left its activity is dropped: its
                // texts can't be read any more.
                if (getContext() == null) {
                    return;
                }
                if (res.isSuccessful() && res.body() != null) {
                    // Success needs both code 0 and non-null data. The server's own message wins
                    // when it is non-empty; otherwise the stock success text is shown.
                    if (res.body().code == 0 && res.body().data != null) {
                        String msg = res.body().data.message != null && !res.body().data.message.isEmpty()
                                ? res.body().data.message
                                : getString(R.string.code_success);
                        showVerifyToast(msg);
                        unlockedAdapter.setData(res.body().data.apps);
                        unlockedList.setVisibility(View.VISIBLE);
                        focusFirstUnlockedApp(false);
                    } else {
                        String err = res.body().msg != null && !res.body().msg.isEmpty()
                                ? res.body().msg
                                : getString(R.string.share_code_not_exist);
                        showVerifyToast(err);
                        unlockedList.setVisibility(View.GONE);
                    }
                } else {
                    // For an HTTP error status, the message comes from the error body.
                    showVerifyToast(parseErrorMessage(res));
                    unlockedList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse<ShareVerifyData>> call, @NonNull Throwable t) {
                // A network failure only shows a toast and leaves the list as it was.
                if (getContext() != null) {
                    showVerifyToast(getString(R.string.load_failed));
                }
            }
        });
    }

    /**
     * Reads the error body as text once, takes the span from the first '{' to the last '}', and
     * returns its "msg" field. Example: the body `x{"msg":"bad"}y` gives `{"msg":"bad"}` and
     * returns "bad". A missing brace, a JSON null msg or any exception falls through to the
     * not-found text.
     */
    private String parseErrorMessage(Response<?> res) {
        try {
            if (res.errorBody() != null) {
                String raw = res.errorBody().string();
                // Cut out the JSON object in case the body is wrapped in other text
                int start = raw.indexOf('{');
                int end = raw.lastIndexOf('}');
                if (start >= 0 && end > start) {
                    JsonObject root = GSON.fromJson(raw.substring(start, end + 1), JsonObject.class);
                    if (root != null && root.has("msg") && !root.get("msg").isJsonNull()) {
                        return root.get("msg").getAsString();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return getString(R.string.share_code_not_exist);
    }
}
