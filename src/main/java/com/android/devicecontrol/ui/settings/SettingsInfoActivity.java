package com.android.devicecontrol.ui.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.devicecontrol.R;
import com.android.devicecontrol.model.ConnectionInfo;
import com.android.devicecontrol.ui.FullScreenActivity;
import com.android.devicecontrol.ui.presenters.SettingsInfoPresenter;
import com.brimevia.services.newapiretrofit.models.BootstrapData;

/**
 * Settings info (connection semaphore) screen: the overall connection status and the backend,
 * socket and push states that SettingsInfoPresenter computes, each coloured by its state.
 */
public class SettingsInfoActivity extends FullScreenActivity implements SettingsInfoContract.SettingsInfoContractView {
    private static final String TAG = "SettingsInfoActivity";

    SettingsInfoContract.SettingsInfoContractPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_info);
        presenter = new SettingsInfoPresenter();
        presenter.setView(this);
        // Shows the stored states as loading until the connection check answers.
        presenter.saveStatus(SettingsInfoPresenter.LOADING);
        // The order matters: the view is set first, then LOADING is saved, then the check starts.
        // The screen starts as loading, never with an old status.
        presenter.loadConfigs();
    }

    @Override
    protected void onDestroy() {
        // Told before the activity's own teardown.
        presenter.onDestroy();
        super.onDestroy();
    }

    /**
     * status - 1 indexes connection_statuses, so statuses start at 1 and the array needs one entry
     * per status, in order. connectionInfo must not be null.
     */
    @Override
    public void showDeviceInfo(BootstrapData bootstrapData, ConnectionInfo connectionInfo, int status) {
        // Network callbacks of the presenter may arrive off the main thread.
        runOnUiThread(() -> {
            ((TextView) findViewById(R.id.connection_status)).setText(
                    getResources().getStringArray(R.array.connection_statuses)[status - 1]);
            TextView deviceId = findViewById(R.id.device_id);
            // Without a device the id line is hidden, not left empty.
            if (bootstrapData != null && bootstrapData.getDevice() != null) {
                deviceId.setText(getString(R.string.device_id_label, bootstrapData.getDevice().getUuid()));
                deviceId.setVisibility(View.VISIBLE);
            } else {
                deviceId.setVisibility(View.GONE);
            }
            showState(R.id.backend_state, R.string.backend_state_label, R.array.backend_states,
                    connectionInfo.getBackendConnection());
            showState(R.id.socket_state, R.string.socket_state_label, R.array.socket_states,
                    connectionInfo.getSocketConnection());
            showState(R.id.push_state, R.string.push_state_label, R.array.push_states,
                    connectionInfo.getPushNotifications());
        });
    }

    /**
     * Values are -1 .. 3: 1 and 2 are working (green), 0 is off or failed (amber), -1 is down or
     * unknown (red) and 3 is offline (grey).
     */
    private void showState(int viewId, int labelRes, int statesRes, int value) {
        TextView state = findViewById(viewId);
        // value + 1 maps -1 .. 3 onto indexes 0 .. 4, so each states array needs five entries in
        // that order. For example, -1 reads entry 0 and 3 reads entry 4.
        state.setText(getString(labelRes, getResources().getStringArray(statesRes)[value + 1]));
        // Any value other than 0 .. 3 gets the red colour.
        state.setTextColor(value == 1 || value == 2 ? Color.rgb(0x66, 0xBB, 0x6A)
                : value == 0 ? Color.rgb(0xFF, 0xCA, 0x28)
                : value == 3 ? Color.rgb(0xB0, 0xBE, 0xC5) : Color.rgb(0xEF, 0x53, 0x50));
    }
}
