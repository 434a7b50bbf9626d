package com.android.devicecontrol.ui.helpscreen;

import com.android.devicecontrol.ui.models.Card;
import com.android.devicecontrol.ui.videosection.MediaMetaData;
import com.brimevia.services.newapiretrofit.models.Device;

/**
 * Contract between the Help & Support card list and its presenter.
 */
public interface MainHelpAndSupportContract {

    interface IMainHelpSupportView {

        void showVideoScreen(MediaMetaData mediaMetaData);

        void showDeviceInfo(Card card, String customerCare);

        void showSettingsMenu(Card card, String customerCare);

        /**
         * The device carries the release cycle to mark, and must not be null.
         */
        void selectEasyAccessItem(CardListRow cardListRow, Device device);

        void showNoNetworkMessage();

        void showInfoMessage();

        void showInfoDialog(Card card);
    }

    interface IMainHelpSupportPresenter {

        void setView(IMainHelpSupportView view);

        /**
         * customerCare is passed through to the screens opened from a card.
         */
        void onCardItemClicked(Card clickedCard, CardListRow cardListRow, String customerCare);
    }
}
