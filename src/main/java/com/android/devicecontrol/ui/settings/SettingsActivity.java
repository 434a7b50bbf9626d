package com.android.devicecontrol.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.devicecontrol.R;
import com.android.devicecontrol.ui.FullScreenActivity;
import com.android.devicecontrol.ui.presenters.SettingsPresenter;
import com.brimevia.services.newapiretrofit.models.BootstrapData;
import com.brimevia.services.newapiretrofit.models.Device;

/**
 * Settings screen: the device information of the bootstrap (loaded through SettingsPresenter on
 * opening and again from its menu) and the way to the connection status screen.
 */
public class SettingsActivity extends FullScreenActivity implements SettingsContract.SettingsContractView {
    private static final String TAG = "SettingsActivity";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_CUSTOMER_CARE = "extra_customer_care";

    private SettingsContract.SettingsContractPresenter presenter;
    private TextView deviceInfo;

    /**
     * Title and customer care may be null. A null or empty customer care hides its line instead of
     * showing an empty label.
     */
    public static Intent newIntent(Context context, String title, String customerCare) {
        return new Intent(context, SettingsActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_CUSTOMER_CARE, customerCare);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ((TextView) findViewById(R.id.settings_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        String customerCare = getIntent().getStringExtra(EXTRA_CUSTOMER_CARE);
        TextView customerCareView = findViewById(R.id.customer_care);
        // Hidden rather than showing the label with no number after it.
        if (TextUtils.isEmpty(customerCare)) {
            customerCareView.setVisibility(View.GONE);
        } else {
            customerCareView.setText(getString(R.string.customer_care_label, customerCare));
        }
        deviceInfo = findViewById(R.id.device_info);

        presenter = new SettingsPresenter();
        presenter.setView(this);
        View btDeviceInfo = findViewById(R.id.bt_device_info);
        // The button reloads the same data that is loaded on opening.
        btDeviceInfo.setOnClickListener(v -> presenter.loadConfigurations());
        findViewById(R.id.bt_connection_info).setOnClickListener(
                v -> startActivity(new Intent(this, SettingsInfoActivity.class)));
        // Focus starts on the device info button so that key navigation begins there.
        btDeviceInfo.requestFocus();
        presenter.loadConfigurations();
    }

    @Override
    public void showDeviceInfo(BootstrapData bootstrapData) {
        // A null bootstrap and a bootstrap without a device both show the same "none" text.
        Device device = bootstrapData != null ? bootstrapData.getDevice() : null;
        if (device == null) {
            deviceInfo.setText(R.string.device_info_none);
            return;
        }
        // Locked and debugging go into the text as "true" or "false".
        deviceInfo.setText(getString(R.string.device_info_text, device.getUuid(), device.getProvisionId(),
                device.getIntegrationId(), device.getReleaseCycleLabel(),
                String.valueOf(device.isLocked()), String.valueOf(device.isDebugging())));
    }
}
