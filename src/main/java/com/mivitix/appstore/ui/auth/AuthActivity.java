/*
 * Blocks entry to the app until the server confirms this device is authorized, and re-checks every
 * ten seconds while blocked. checkAuthorization sends the device/auth request through Retrofit or,
 * on KitKat or when Retrofit is unavailable, through LegacyHttpAuth. Retrofit failures also fall
 * back to LegacyHttpAuth. handleDeviceAuthBody either shows a blocked state and schedules the next
 * poll, or, once authorized, runs a web control check on newer systems and then calls enterMain.
 * The pending poll and the navigating flag are shared by these paths, so a manual retry, a poll
 * and a late result do not launch the home screen twice.
 */
package com.mivitix.appstore.ui.auth;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mivitix.appstore.App;
import com.mivitix.appstore.R;
import com.mivitix.appstore.model.DeviceAuthData;
import com.mivitix.appstore.model.WebControlResult;
import com.mivitix.appstore.net.ApiClient;
import com.mivitix.appstore.net.LegacyHttpAuth;
import com.mivitix.appstore.ui.KitKatPagePreloader;
import com.mivitix.appstore.ui.home.HomeActivity;
import com.mivitix.appstore.ui.home.KitKatFindGridAdapter;
import com.mivitix.appstore.ui.home.KitKatHomeActivity;
import com.mivitix.appstore.ui.home.KitKatMineGridAdapter;
import com.mivitix.appstore.ui.home.KitKatTabBar;
import com.mivitix.appstore.ui.my.CardRedeemDialog;
import com.mivitix.appstore.util.MacUtil;
import com.mivitix.appstore.util.WebControlManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthActivity extends AppCompatActivity {

    private static final String TAG = "AuthActivity";

    /**
     * Ten seconds between checks while the device is blocked.
     */
    private static final int POLL_INTERVAL_MS = 10000;

    private TextView tvDeviceId;
    private TextView tvMac;
    private TextView tvAuthStatus;
    private TextView tvAuthHint;
    private ProgressBar progressBar;
    private Button btnRetry;
    private Button btnCardRenew;
    private View authActionBar;

    /**
     * Runs polls and the delayed finish on the main thread, where the views may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the most recently scheduled poll. checkAuthorization, enterMain and onDestroy
     * remove it from the handler.
     */
    private Runnable pollRunnable;
    private String mac;
    /**
     * Set once navigation starts, so a second authorized result launches home only once. It is
     * cleared only if starting the home screen throws.
     */
    private boolean navigating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        tvDeviceId = findViewById(R.id.tvDeviceId);
        tvMac = findViewById(R.id.tvMac);
        tvAuthStatus = findViewById(R.id.tvAuthStatus);
        tvAuthHint = findViewById(R.id.tvAuthHint);
        progressBar = findViewById(R.id.progressBar);
        btnRetry = findViewById(R.id.btnRetry);
        btnCardRenew = findViewById(R.id.btnCardRenew);
        authActionBar = findViewById(R.id.authActionBar);

        // Shown on screen and later passed to the web control check.
        mac = MacUtil.getMacAddress(this);
        tvDeviceId.setText(getString(R.string.auth_device_id_fmt, App.get().getClientDeviceId()));
        tvMac.setText(getString(R.string.auth_mac_fmt, mac));

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAuthorization();
            }
        });

        btnCardRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A redeemed card triggers a fresh check at once, without waiting for the next
                // poll.
                CardRedeemDialog.show(AuthActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        checkAuthorization();
                    }
                });
            }
        });

        applyBlockedMessage(getIntent());
        checkAuthorization();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates getIntent so later reads see the newest message, which is shown without starting
        // a new check.
        setIntent(intent);
        applyBlockedMessage(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending poll from running on a destroyed activity.
        if (pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
        }
    }

    private void applyBlockedMessage(Intent intent) {
        if (intent == null) {
            return;
        }
        String msg = intent.getStringExtra("auth_message");
        if (!TextUtils.isEmpty(msg)) {
            showBlocked(msg);
        }
    }

    private void checkAuthorization() {
        // Removes any pending poll so a manual retry and the timer do not both send a request.
        if (pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
        }

        // Initialization is tried again on each check while the client is not ready. A failure is
        // only logged, and the check below then uses the legacy path.
        if (!ApiClient.isReady()) {
            try {
                ApiClient.init(getApplicationContext());
            } catch (Exception e) {
                Log.e(TAG, "ApiClient init failed", e);
            }
        }

        setLoading(true);

        // Android 4.4：device/auth 直接走 LegacyHttpAuth
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            requestDeviceAuthViaLegacyHttp();
            return;
        }

        // Still not ready after the init attempt, so the legacy request is the only option.
        if (!ApiClient.isReady()) {
            requestDeviceAuthViaLegacyHttp();
            return;
        }

        requestDeviceAuthViaRetrofit();
    }

    private void requestDeviceAuthViaLegacyHttp() {
        // These callbacks are moved to the main thread before they touch any views.
        LegacyHttpAuth.deviceAuth(new LegacyHttpAuth.Callback() {
            @Override
            public void onSuccess(final com.mivitix.appstore.model.ApiResponse<DeviceAuthData> body) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleDeviceAuthBody(body);
                    }
                });
            }

            @Override
            public void onError(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                        Log.e(TAG, "legacy device/auth failed: " + message);
                        showNetworkError(message);
                        // A network error keeps polling, so the screen recovers without user
                        // action once the server is reachable.
                        scheduleNextPoll();
                    }
                });
            }
        });
    }

    /**
     * Any HTTP error, empty body or transport failure falls back to the legacy request, so only
     * the legacy path shows network errors. On Android, Retrofit delivers these callbacks on the
     * main thread, so they update views directly.
     */
    private void requestDeviceAuthViaRetrofit() {
        ApiClient.api().deviceAuth("device/auth").enqueue(
                new Callback<com.mivitix.appstore.model.ApiResponse<DeviceAuthData>>() {
                    @Override
                    public void onResponse(Call<com.mivitix.appstore.model.ApiResponse<DeviceAuthData>> call,
                            Response<com.mivitix.appstore.model.ApiResponse<DeviceAuthData>> res) {
                        if (!res.isSuccessful() || res.body() == null) {
                            Log.w(TAG, "device/auth http error: " + res.code() + ", fallback legacy");
                            requestDeviceAuthViaLegacyHttp();
                            return;
                        }
                        handleDeviceAuthBody(res.body());
                    }

                    @Override
                    public void onFailure(Call<com.mivitix.appstore.model.ApiResponse<DeviceAuthData>> call, Throwable t) {
                        Log.e(TAG, "device/auth retrofit failed, fallback legacy", t);
                        requestDeviceAuthViaLegacyHttp();
                    }
                });
    }

    /**
     * A non-zero code or missing data counts as blocked, showing the server's msg or a generic
     * failure text. For example, with code 0 and auth_status "expired", the screen shows the
     * expired hint with the card renew button. Any status other than "authorized" or "expired"
     * shows the unauthorized hint without it.
     */
    private void handleDeviceAuthBody(com.mivitix.appstore.model.ApiResponse<DeviceAuthData> body) {
        if (body.code != 0 || body.data == null) {
            setLoading(false);
            showBlocked(body.msg != null ? body.msg : getString(R.string.auth_check_failed));
            scheduleNextPoll();
            return;
        }

        DeviceAuthData auth = body.data;
        if ("authorized".equals(auth.auth_status)) {
            setLoading(false);
            // KitKat skips the web control check and enters directly.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                enterMain();
            } else {
                verifyWebControlThenEnter();
            }
            return;
        }

        setLoading(false);
        showBlocked(statusMessage(auth), "expired".equals(auth.auth_status));
        scheduleNextPoll();
    }

    /**
     * For detail "timeout", the hint is the network error text, a newline, then "timeout". A null
     * or blank detail leaves just the network error text.
     */
    private void showNetworkError(String detail) {
        String hint = getString(R.string.auth_network_error);
        if (detail != null && !detail.trim().isEmpty()) {
            hint = hint + "\n" + detail;
        }
        showBlocked(hint);
    }

    /**
     * Entry needs both device authorization and a passing web control result. A blocked result
     * shows the resolved message, or the unauthorized hint when none is given, and keeps polling.
     */
    private void verifyWebControlThenEnter() {
        WebControlManager.check(this, mac, new WebControlManager.Listener() {
            @Override
            public void onResult(WebControlResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                        if (WebControlManager.isAllowed(result)) {
                            enterMain();
                        } else {
                            String message = WebControlManager.resolveBlockMessage(result);
                            showBlocked(message != null ? message : getString(R.string.auth_unauthorized_hint));
                            scheduleNextPoll();
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                        Log.w(TAG, "web control check failed", error);
                        // On KitKat a failed check still lets the user in. On newer systems it
                        // blocks and polls again.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            enterMain();
                            return;
                        }
                        showBlocked(getString(R.string.auth_network_error));
                        scheduleNextPoll();
                    }
                });
            }
        });
    }

    private String statusMessage(DeviceAuthData auth) {
        if ("expired".equals(auth.auth_status)) {
            return getString(R.string.auth_expired_hint);
        }
        return getString(R.string.auth_unauthorized_hint);
    }

    private void showBlocked(String hint) {
        showBlocked(hint, false);
    }

    /**
     * Retry is always offered. Card renew appears only when the caller passes true, which happens
     * for the expired status.
     */
    private void showBlocked(String hint, boolean showCardRenew) {
        tvAuthStatus.setText(R.string.auth_status_blocked);
        tvAuthStatus.setTextColor(ContextCompat.getColor(this, R.color.share_error_text));
        tvAuthHint.setText(hint);
        tvAuthHint.setVisibility(View.VISIBLE);
        btnCardRenew.setVisibility(showCardRenew ? View.VISIBLE : View.GONE);
        btnRetry.setVisibility(View.VISIBLE);
        updateActionBarVisibility();
    }

    /**
     * Passing false only hides the progress bar. The status text and buttons stay as they are
     * until showBlocked or navigation replaces them.
     */
    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            authActionBar.setVisibility(View.GONE);
            btnRetry.setVisibility(View.GONE);
            btnCardRenew.setVisibility(View.GONE);
        }
        if (loading) {
            tvAuthStatus.setText(R.string.auth_checking);
            tvAuthStatus.setTextColor(ContextCompat.getColor(this, R.color.text_white));
            tvAuthHint.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bar when either button is visible, so it must run after the button visibilities
     * are set.
     */
    private void updateActionBarVisibility() {
        boolean showActions = btnRetry.getVisibility() == View.VISIBLE
                || btnCardRenew.getVisibility() == View.VISIBLE;
        authActionBar.setVisibility(showActions ? View.VISIBLE : View.GONE);
    }

    /**
     * Each poll is one-shot. Every blocked result schedules the next, giving a check every ten
     * seconds until authorized or destroyed.
     */
    private void scheduleNextPoll() {
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                checkAuthorization();
            }
        };
        handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
    }

    private void enterMain() {
        // Later calls return at once while a launch is in progress or done.
        if (navigating) {
            return;
        }
        navigating = true;
        // Stops polling, so no further check runs once navigation starts.
        if (pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
        }

        // Class.forName loads and initializes these classes here, before the home screen starts. A
        // failure is logged and does not stop navigation.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            KitKatTabBar.preloadClasses();
            KitKatPagePreloader.preloadIfNeeded();
            try {
                Class.forName(KitKatHomeActivity.class.getName());
                Class.forName(KitKatFindGridAdapter.class.getName());
                Class.forName(KitKatMineGridAdapter.class.getName());
                Class.forName("com.mivitix.appstore.util.KitKatImageLoader");
            } catch (Throwable t) {
                Log.w(TAG, "KitKat home preload failed", t);
            }
        }

        Intent intent = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT
                ? new Intent(this, KitKatHomeActivity.class)
                : new Intent(this, HomeActivity.class);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // On KitKat, animations are turned off both through the intent flag and with
            // overridePendingTransition(0, 0).
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        try {
            startActivity(intent);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                overridePendingTransition(0, 0);
                // On KitKat this screen stays for 400 ms after the launch before finishing.
                // isFinishing prevents a second finish if the activity is already closing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            finish();
                        }
                    }
                }, 400);
            } else {
                finish();
            }
        } catch (Throwable t) {
            Log.e(TAG, "start HomeActivity failed", t);
            // Resetting the flag lets Retry try navigation again. No poll is scheduled here, so
            // nothing retries automatically.
            navigating = false;
            showBlocked(formatStartHomeError(t));
        }
    }

    /**
     * Falls back to the exception's class name when its message is null or blank, so the error
     * line is never empty. For example, an exception with no message shows the load-failed text, a
     * newline, and its simple class name.
     */
    private String formatStartHomeError(Throwable t) {
        String detail = t.getMessage();
        if (detail == null || detail.trim().isEmpty()) {
            detail = t.getClass().getSimpleName();
        }
        return getString(R.string.load_failed) + "\n" + detail;
    }
}
