package com.android.devicecontrol.ui.settings;

import com.brimevia.services.newapiretrofit.models.BootstrapData;

/**
 * Contract between the settings screen and its presenter.
 */
public interface SettingsContract {

    interface SettingsContractView {

        /**
         * The bootstrap may be null when none has been loaded.
         */
        void showDeviceInfo(BootstrapData bootstrapData);
    }

    /**
     * loadConfigurations answers through the view's showDeviceInfo.
     */
    interface SettingsContractPresenter {

        /**
         * Must be called before loadConfigurations, as SettingsActivity does.
         */
        void setView(SettingsContractView view);

        void loadConfigurations();
    }
}
