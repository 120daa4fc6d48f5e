/*
 * Drives the share-code screen. On-screen digit keys build a code in codeBuilder,
 * updateCodeDisplay copies it into codeInput, and the confirm button sends it to the share-verify
 * endpoint. A successful reply fills the unlocked-apps grid through KitKatShareAppAdapter and
 * shows it; a rejected reply hides the grid. Network callbacks switch back with runOnUiThread
 * before they touch views or show toasts. The share button only opens ShareAppsActivity.
 */
package com.mivitix.appstore.ui.home;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.ShareVerifyData;
import com.mivitix.appstore.net.LegacyHttp;
import com.mivitix.appstore.ui.share.ShareAppsActivity;
import com.google.gson.JsonObject;

/**
 * 分享：数字键盘 + 共享码验证 + 已解锁 GridView 列表。
 */
public final class KitKatSharePanel {

    private final AppCompatActivity activity;
    private final TextView codeInput;
    private final GridView unlockedGrid;
    private final KitKatShareAppAdapter unlockedAdapter;
    /**
     * Holds the code being typed. The TextView only displays this value and is never read back.
     */
    private final StringBuilder codeBuilder = new StringBuilder();

    /**
     * All listeners are wired here, so the panel works as soon as it is constructed. codeInput,
     * unlockedGrid, both buttons and keypad are looked up without null checks; only individual
     * keypad keys may be absent.
     */
    public KitKatSharePanel(AppCompatActivity activity, View root) {
        this.activity = activity;
        codeInput = root.findViewById(R.id.codeInput);
        unlockedGrid = root.findViewById(R.id.unlockedGrid);
        Button btnConfirm = root.findViewById(R.id.btnConfirm);
        Button btnShare = root.findViewById(R.id.btnShare);
        View keypad = root.findViewById(R.id.keypad);

        // The grid starts with an empty adapter and is filled only after a successful
        // verification.
        unlockedAdapter = new KitKatShareAppAdapter(LayoutInflater.from(activity));
        unlockedGrid.setAdapter(unlockedAdapter);

        bindKeypad(keypad);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ShareAppsActivity.class));
            }
        });
    }

    private void bindKeypad(View keypad) {
        setupKey(keypad.findViewById(R.id.key1), "1");
        setupKey(keypad.findViewById(R.id.key2), "2");
        setupKey(keypad.findViewById(R.id.key3), "3");
        setupKey(keypad.findViewById(R.id.key4), "4");
        setupKey(keypad.findViewById(R.id.key5), "5");
        setupKey(keypad.findViewById(R.id.key6), "6");
        setupKey(keypad.findViewById(R.id.key7), "7");
        setupKey(keypad.findViewById(R.id.key8), "8");
        setupKey(keypad.findViewById(R.id.key9), "9");
        setupKey(keypad.findViewById(R.id.key0), "0");

        // Clear and delete go through setupActionKey, which also reacts to confirm keys. Digit
        // keys use plain click handling only.
        setupActionKey(keypad.findViewById(R.id.keyClear), new Runnable() {
            @Override
            public void run() {
                codeBuilder.setLength(0);
                updateCodeDisplay();
            }
        });
        setupActionKey(keypad.findViewById(R.id.keyDel), new Runnable() {
            @Override
            public void run() {
                // Delete on an empty code does nothing, not even a display refresh.
                if (codeBuilder.length() > 0) {
                    codeBuilder.deleteCharAt(codeBuilder.length() - 1);
                    updateCodeDisplay();
                }
            }
        });
    }

    /**
     * A missing key view is skipped, so a layout may leave out keys. Input stops at 16 digits: a
     * seventeenth press is ignored without feedback.
     */
    private void setupKey(View key, final String digit) {
        if (key == null) return;
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeBuilder.length() < 16) {
                    codeBuilder.append(digit);
                    updateCodeDisplay();
                }
            }
        });
    }

    private void setupActionKey(View key, final Runnable action) {
        if (key == null) return;
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
        // Only key-up of center or enter runs the action and is consumed. Every other key event,
        // including key-down of those same keys, returns false and is left to default handling.
        key.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP
                        && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    action.run();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * When the code is empty, the text is cleared and the hint is set, so the hint shows instead
     * of a blank field. A non-empty code only replaces the text.
     */
    private void updateCodeDisplay() {
        if (codeBuilder.length() == 0) {
            codeInput.setText("");
            codeInput.setHint(activity.getString(R.string.share_hint));
        } else {
            codeInput.setText(codeBuilder.toString());
        }
    }

    /**
     * An empty code is rejected locally with a toast, and no request is made. Otherwise the code
     * is sent as a JSON object with a single property, code. codeBuilder is left unchanged
     * afterwards, so the user can edit the code or retry.
     */
    private void verifyCode() {
        String code = codeBuilder.toString().trim();
        if (code.isEmpty()) {
            Toast.makeText(activity, R.string.share_input_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        LegacyHttp.postShareVerify(body.toString(), new LegacyHttp.Callback<ApiResponse<ShareVerifyData>>() {
            @Override
            public void onSuccess(final ApiResponse<ShareVerifyData> body) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs a non-null body, code 0 and non-null data; any other reply
                        // counts as a rejection. The server message is shown first, and the
                        // code_success string is used when that message is null or empty.
                        if (body != null && body.code == 0 && body.data != null) {
                            String msg = body.data.message != null && !body.data.message.isEmpty()
                                    ? body.data.message
                                    : activity.getString(R.string.code_success);
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            // The grid is made visible with whatever apps list came back.
                            unlockedAdapter.setData(body.data.apps);
                            unlockedGrid.setVisibility(View.VISIBLE);
                        } else {
                            // The body's msg is shown when present, otherwise
                            // share_code_not_exist. The grid is hidden so apps from an earlier
                            // code do not stay visible.
                            String err = body != null && body.msg != null && !body.msg.isEmpty()
                                    ? body.msg
                                    : activity.getString(R.string.share_code_not_exist);
                            Toast.makeText(activity, err, Toast.LENGTH_SHORT).show();
                            unlockedGrid.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onError(String message) {
                // A transport failure shows load_failed and ignores the message text. The grid
                // keeps its current visibility and contents.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.load_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
