/*
 * Shows a full-screen dialog in which an activation code is typed on on-screen digit and letter
 * keypads and then redeemed with the server. show wires every key to one shared StringBuilder and
 * a Runnable that copies it into the code text view. Both keypads, their clear and delete keys,
 * and the confirm button therefore all work on the same input. Confirm sends the trimmed code to
 * redeem, which toasts the outcome. Only on a zero result code does it dismiss the dialog and run
 * the caller's onSuccess. Window flags are applied after dialog.show().
 */
package com.mivitix.appstore.ui.my;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitix.appstore.R;
import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.CardRedeemData;
import com.mivitix.appstore.net.ApiClient;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 激活码兑换弹窗。
 * 用户通过数字 / 字母键盘输入激活码。
 */
public final class CardRedeemDialog {

    private CardRedeemDialog() {}

    /**
     * onSuccess may be null; it runs only after a successful redemption has dismissed the dialog.
     */
    public static void show(final Context context, final Runnable onSuccess) {
        Dialog dialog = new Dialog(context, R.style.FullScreenDialog);
        dialog.setContentView(R.layout.dialog_card_redeem);
        dialog.setCancelable(true);

        final TextView codeInput = dialog.findViewById(R.id.cardCodeInput);
        Button btnConfirm = dialog.findViewById(R.id.btnCardConfirm);
        Button btnCancel = dialog.findViewById(R.id.btnCardCancel);

        // The single store of the code being typed; the text view is only a copy refreshed by
        // updateDisplay.
        final StringBuilder builder = new StringBuilder();

        final Runnable updateDisplay = () -> codeInput.setText(builder.toString());

        View keypadDigits = dialog.findViewById(R.id.cardKeypadDigits);
        // Both keypads must exist in the layout, since bindDigits and bindLetters call
        // findViewById on them directly.
        bindDigits(keypadDigits, builder, updateDisplay);
        bindLetters(dialog.findViewById(R.id.cardKeypadLetters), builder, updateDisplay);

        stripKeypadPanelBg(keypadDigits);
        stripKeypadPanelBg(dialog.findViewById(R.id.cardKeypadLetters));

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnConfirm.setOnClickListener(v -> {
            String code = builder.toString().trim();
            // An empty code never reaches the server: the empty-code toast shows and the dialog
            // stays open.
            if (code.isEmpty()) {
                Toast.makeText(context, R.string.card_redeem_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            redeem(context, code, dialog, onSuccess);
        });

        dialog.show();

        // 全屏沉浸：隐藏导航栏/状态栏 + 透明窗口背景，不加暗色遮罩
        Window w = dialog.getWindow();
        if (w != null) {
            w.setBackgroundDrawableResource(android.R.color.transparent);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Zero dim keeps the activity behind fully visible, without a dark overlay.
            lp.dimAmount = 0f;
            w.setAttributes(lp);
            // With sticky immersive mode, the bars hide again shortly after the user swipes them
            // in.
            w.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }

        // Focus goes to confirm, so key-based navigation starts on that button.
        btnConfirm.requestFocus();
    }

    /** 让 keypad 面板背景透明 */
    private static void stripKeypadPanelBg(View keypad) {
        if (keypad == null) return;
        keypad.setBackgroundResource(android.R.color.transparent);
    }

    private static void bindDigits(View keypad, StringBuilder builder, Runnable updateDisplay) {
        setupAppendKey(keypad.findViewById(R.id.key0), "0", builder, updateDisplay);
        setupAppendKey(keypad.findViewById(R.id.key1), "1", builder, updateDisplay);
        setupAppendKey(keypad.findViewById(R.id.key2), "2", builder, updateDisplay);
        setupAppendKey(keypad.findViewById(R.id.key3), "3", builder, updateDisplay);
        setupAppendKey(keypad.findViewById(R.id.key4), "4", builder, updateDisplay);
        setupAppendKey(keypad.findViewById(R.id.key5), "5", builder, updateDisplay);
        setupAppendKey(keypad.findViewById(R.id.key6), "6", builder, updateDisplay);
        setupAppendKey(keypad.findViewById(R.id.key7), "7", builder, updateDisplay);
        setupAppendKey(keypad.findViewById(R.id.key8), "8", builder, updateDisplay);
        setupAppendKey(keypad.findViewById(R.id.key9), "9", builder, updateDisplay);
        // Clear empties the buffer in place instead of replacing it, because every listener holds
        // this same builder.
        keypad.findViewById(R.id.keyClear).setOnClickListener(v -> { builder.setLength(0); updateDisplay.run(); });
        keypad.findViewById(R.id.keyDel).setOnClickListener(v -> {
            // Delete on an empty code does nothing; otherwise it drops the last character, e.g.
            // AB12 becomes AB1.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
                updateDisplay.run();
            }
        });
    }

    /**
     * Each letter key appends its own label text; an id that is missing or not a TextView is
     * skipped.
     */
    private static void bindLetters(View keypad, StringBuilder builder, Runnable updateDisplay) {
        int[] letters = new int[]{
                R.id.keyA, R.id.keyB, R.id.keyC, R.id.keyD, R.id.keyE,
                R.id.keyF, R.id.keyG, R.id.keyH, R.id.keyI, R.id.keyJ,
                R.id.keyK, R.id.keyL, R.id.keyM, R.id.keyN, R.id.keyO,
                R.id.keyP, R.id.keyQ, R.id.keyR, R.id.keyS, R.id.keyT,
                R.id.keyU, R.id.keyV, R.id.keyW, R.id.keyX, R.id.keyY, R.id.keyZ
        };
        for (int id : letters) {
            View key = keypad.findViewById(id);
            if (key instanceof TextView) {
                String text = ((TextView) key).getText().toString();
                setupAppendKey(key, text, builder, updateDisplay);
            }
        }
        // The letter keypad has its own clear and delete keys, acting on the same builder as the
        // digit keypad's.
        keypad.findViewById(R.id.keyClear).setOnClickListener(v -> { builder.setLength(0); updateDisplay.run(); });
        keypad.findViewById(R.id.keyDel).setOnClickListener(v -> {
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
                updateDisplay.run();
            }
        });
    }

    private static void setupAppendKey(View key, String text, StringBuilder builder, Runnable updateDisplay) {
        key.setOnClickListener(v -> {
            // Caps input at 32 characters: once the builder holds 32, key presses are ignored and
            // the display is not refreshed.
            if (builder.length() < 32) {
                builder.append(text);
                updateDisplay.run();
            }
        });
    }

    /**
     * Posts the code as a one-entry map body to card/redeem; a response code of 0 means redeemed.
     */
    private static void redeem(final Context context, String code, final Dialog dialog, final Runnable onSuccess) {
        Map<String, String> body = new HashMap<>();
        body.put("code", code);
        ApiClient.api().redeemCard("card/redeem", body)
                .enqueue(new Callback<ApiResponse<CardRedeemData>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<CardRedeemData>> call,
                                           Response<ApiResponse<CardRedeemData>> res) {
                        // A transport failure and an unsuccessful or empty response both give the
                        // same short generic toast, and the dialog stays open for another try.
                        if (!res.isSuccessful() || res.body() == null) {
                            Toast.makeText(context, R.string.card_redeem_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ApiResponse<CardRedeemData> result = res.body();
                        // A nonzero code shows the server's msg if present, else the generic
                        // failure text, as a long toast.
                        if (result.code != 0) {
                            String msg = result.msg != null ? result.msg
                                    : context.getString(R.string.card_redeem_failed);
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The success toast prefers data.message and falls back to
                        // card_redeem_success.
                        String msg = result.data != null && result.data.message != null
                                ? result.data.message
                                : context.getString(R.string.card_redeem_success);
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        // Dismissal comes before onSuccess, so the caller's refresh runs with the
                        // dialog already closed.
                        dialog.dismiss();
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<CardRedeemData>> call, Throwable t) {
                        Toast.makeText(context, R.string.card_redeem_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
