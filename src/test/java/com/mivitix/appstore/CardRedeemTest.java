/*
 * Drives the card renewal dialog from MyCenterActivity under StubRunner: confirming with no code,
 * typing a code on the on-screen keypad, an unknown code being rejected, then the same code
 * accepted once the back end knows it. It checks the toasts, when the dialog closes, and the new
 * expiry shown on the page.
 */
package com.mivitix.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.mivitix.appstore.ui.my.MyCenterActivity;
import com.mivitix.stub.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(StubRunner.class)
public class CardRedeemTest {

    @Test
    public void redeemFromMyCentre() throws Exception {
        MyCenterActivity a = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
        TextView expire = a.findViewById(R.id.tvExpireAt);
        // Waits until the profile has loaded and shows the 2026-01-01 expiry, so the later change
        // can be seen.
        UiWait.until(() -> expire.getText().toString().contains("2026-01-01"));
        a.findViewById(R.id.btnCardRenew).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView input = dialog.findViewById(R.id.cardCodeInput);

        // With nothing typed, confirming only shows the empty-code toast.
        dialog.findViewById(R.id.btnCardConfirm).performClick();
        assertEquals(a.getString(R.string.card_redeem_empty), ShadowToast.getTextOfLatestToast());

        // Keys A, B, 7, 7 give "AB77", Del removes the last 7 and 9 gives "AB79".
        type(dialog, R.id.keyA, R.id.keyB, R.id.key7, R.id.key7, R.id.keyDel, R.id.key9);
        assertEquals("AB79", input.getText().toString());
        dialog.findViewById(R.id.btnCardConfirm).performClick();
        // An unknown code gives an error toast and keeps the dialog open for another try.
        UiWait.until(() -> "卡密无效或未付款".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.isShowing());

        // Registers AB79 as valid for 30 days on the shared back end, then confirms again without
        // retyping.
        StubBackend.shared().addValidCard("AB79", 30);
        dialog.findViewById(R.id.btnCardConfirm).performClick();
        // The expected expiry is today plus 30 days as the run sees it, not 2026-01-01 plus 30.
        String until = LocalDate.now().plusDays(30).toString();
        UiWait.until(() -> !dialog.isShowing());
        assertEquals("续费成功，到期时间 " + until, ShadowToast.getTextOfLatestToast());
        UiWait.until(() -> expire.getText().toString().equals("到期时间：" + until));
    }

    /**
     * Presses each key view of the dialog in order, as a user tapping the keypad would.
     */
    static void type(Dialog d, int... keys) {
        for (int k : keys) d.findViewById(k).performClick();
    }
}
