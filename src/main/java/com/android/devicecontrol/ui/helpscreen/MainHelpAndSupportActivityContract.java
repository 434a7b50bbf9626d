package com.android.devicecontrol.ui.helpscreen;

import com.brimevia.services.newapiretrofit.models.Device;
import com.brimevia.services.newapiretrofit.models.Help;
import com.brimevia.services.newapiretrofit.models.UiData;

/**
 * Contract between the Help & Support activity and its presenter.
 */
public interface MainHelpAndSupportActivityContract {

    interface IMainHelpSupportActivityView {

        /**
         * All null (and false) when no configuration could be loaded.
         */
        void showConfigs(UiData ui, Device device, Help help, boolean isLocked);

        /**
         * Shown until configs arrive; showConfigs hides it again.
         */
        void showInfoMessageView();

        /**
         * Null hides the network message.
         */
        void showNetworkInfo(String message);
    }

    interface IMainHelpSupportActivityPresenter {

        /**
         * Must come before loadConfigurations, which reports back through this view.
         */
        void setView(IMainHelpSupportActivityView view);

        void loadConfigurations();

        /**
         * Called from the activity's onDestroy, before its super call.
         */
        void onDestroy();
    }
}
