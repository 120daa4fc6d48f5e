/*
 * Shows the device id, app version and expiry, and lets the user redeem an activation code.
 * onCreate fills the fixed fields and shows a loading text for expiry, then calls loadExpireAt.
 * That method queries device/auth through LegacyHttpAuth on API 19 and below and through Retrofit
 * otherwise; both paths end in applyExpireAt or the unknown text. A successful redemption in
 * CardRedeemDialog calls loadExpireAt again, so the new expiry appears.
 */
package com.mivitix.appstore.ui.my;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitix.appstore.App;
import com.mivitix.appstore.R;
import com.mivitix.appstore.model.ApiResponse;
import com.mivitix.appstore.model.DeviceAuthData;
import com.mivitix.appstore.net.ApiClient;
import com.mivitix.appstore.net.LegacyHttpAuth;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的中心：设备码 / 版本 / 到期时间 / 激活码输入。
 * 到期时间通过 device/auth 刷新展示。
 */
public class MyCenterActivity extends AppCompatActivity {

    /**
     * A field because loadExpireAt's callbacks rewrite it asynchronously, again after each
     * successful redemption.
     */
    private TextView tvExpireAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_center);

        TextView tvDevice = findViewById(R.id.tvDeviceId);
        TextView tvVersion = findViewById(R.id.tvVersion);
        tvExpireAt = findViewById(R.id.tvExpireAt);
        Button btnCardRenew = findViewById(R.id.btnCardRenew);

        tvDevice.setText(getString(R.string.my_center_device_id_fmt, App.get().getClientDeviceId()));
        // The version shown is a fixed string, not read from the package.
        tvVersion.setText(getString(R.string.my_center_version_fmt, "1.0.0"));
        tvExpireAt.setText(R.string.my_center_expire_loading);

        // The callback reloads expiry only after a successful redeem, since CardRedeemDialog runs
        // it at no other time.
        btnCardRenew.setOnClickListener(v -> CardRedeemDialog.show(MyCenterActivity.this, new Runnable() {
            @Override
            public void run() {
                loadExpireAt();
            }
        }));

        loadExpireAt();
    }

    private void loadExpireAt() {
        // Raw level 19 is KITKAT, the same split AppListActivity uses.
        if (Build.VERSION.SDK_INT <= 19) {
            LegacyHttpAuth.deviceAuth(new LegacyHttpAuth.Callback() {
                @Override
                public void onSuccess(final ApiResponse<DeviceAuthData> body) {
                    // Legacy callbacks are posted to the UI thread before touching tvExpireAt.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applyExpireAt(body);
                        }
                    });
                }

                @Override
                public void onError(String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvExpireAt.setText(R.string.my_center_expire_unknown);
                        }
                    });
                }
            });
            return;
        }
        ApiClient.api().deviceAuth("device/auth")
                .enqueue(new Callback<ApiResponse<DeviceAuthData>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<DeviceAuthData>> call,
                                           Response<ApiResponse<DeviceAuthData>> res) {
                        // Missing data counts as unknown here; applyExpireAt repeats the null
                        // checks because the legacy path passes its body unchecked.
                        if (!res.isSuccessful() || res.body() == null || res.body().data == null) {
                            tvExpireAt.setText(R.string.my_center_expire_unknown);
                            return;
                        }
                        applyExpireAt(res.body());
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<DeviceAuthData>> call, Throwable t) {
                        tvExpireAt.setText(R.string.my_center_expire_unknown);
                    }
                });
    }

    private void applyExpireAt(ApiResponse<DeviceAuthData> body) {
        if (body == null || body.data == null) {
            tvExpireAt.setText(R.string.my_center_expire_unknown);
            return;
        }
        String expireAt = body.data.expire_at;
        // A null or blank expire_at is shown as permanent, not unknown; any non-blank string goes
        // into my_center_expire_fmt unchanged.
        if (expireAt == null || expireAt.trim().isEmpty()) {
            tvExpireAt.setText(R.string.my_center_expire_permanent);
        } else {
            tvExpireAt.setText(getString(R.string.my_center_expire_fmt, expireAt));
        }
    }
}
