package com.android.devicecontrol.ui.settings;

import com.android.devicecontrol.model.ConnectionInfo;
import com.brimevia.services.newapiretrofit.models.BootstrapData;

/**
 * Contract between the settings info (connection) screen and its presenter.
 */
public interface SettingsInfoContract {

    interface SettingsInfoContractView {

        /**
         * The status is one of SettingsInfoPresenter's OFFLINE .. LOADING.
         */
        void showDeviceInfo(BootstrapData bootstrapData, ConnectionInfo connectionInfo, int status);
    }

    interface SettingsInfoContractPresenter {

        void setView(SettingsInfoContractView view);

        /**
         * Stores the status shown until the check of loadConfigs answers.
         */
        void saveStatus(int status);

        void loadConfigs();

        /**
         * Called from the activity's onDestroy.
         */
        void onDestroy();
    }
}
