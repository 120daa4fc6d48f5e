/*
 * Sends the user to AuthActivity in a fresh task, clearing the existing back stack, and can pass
 * along a trimmed message under EXTRA_AUTH_MESSAGE.
 */
package com.mivitix.appstore.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivitix.appstore.ui.auth.AuthActivity;

public final class AuthSessionUtil {

    public static final String EXTRA_AUTH_MESSAGE = "auth_message";

    private AuthSessionUtil() {
    }

    public static void navigateToBlocked(Context context) {
        navigateToBlocked(context, null);
    }

    public static void navigateToBlocked(Context context, String message) {
        Intent intent = new Intent(context, AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A null or blank message adds no extra, so the receiver gets the same intent as from the
        // one-argument overload.
        if (message != null && !message.trim().isEmpty()) {
            intent.putExtra(EXTRA_AUTH_MESSAGE, message.trim());
        }
        context.startActivity(intent);
        // Only an Activity context can be finished; any other context just starts the new task.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
