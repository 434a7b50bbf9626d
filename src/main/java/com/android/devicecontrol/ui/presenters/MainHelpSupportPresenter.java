/*
 * Decides what a click on a help-screen card does, from the card's cardType, id, category and
 * cardInfo. Easy-access cards are selected in the view, either straight from the card or after the
 * repository confirms the release cycle; video cards open the player with the card's source and
 * title; privacy cards open device info or settings; every other card first asks for a pairing
 * code and then shows the info dialog. Repository answers come back through anonymous
 * IRepositoryResponse callbacks that call the view given to setView, so setView must come before
 * clicks.
 */
package com.android.devicecontrol.ui.presenters;

import android.util.Log;

import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.ui.helpscreen.CardListRow;
import com.android.devicecontrol.ui.helpscreen.MainHelpAndSupportContract;
import com.android.devicecontrol.ui.models.Card;
import com.android.devicecontrol.ui.videosection.MediaMetaData;
import com.brimevia.services.newapiretrofit.models.Device;
import com.brimevia.services.newapiretrofit.models.ReleaseData;

public class MainHelpSupportPresenter implements MainHelpAndSupportContract.IMainHelpSupportPresenter {
    private static final String TAG = "MainHelpSupportPresenter";

    MainHelpAndSupportContract.IMainHelpSupportView view;

    public MainHelpSupportPresenter() {

    }


    @Override
    public void setView(MainHelpAndSupportContract.IMainHelpSupportView view) {
        this.view = view;
    }

    @Override
    public void onCardItemClicked(final Card clickedCard, CardListRow cardListRow, String customerCare) {
        // Examples: cardType 1 with id -1 calls selectInUI; cardType 1 with id 3 sends release
        // cycle 3; cardType 0, category 5, cardInfo 8 opens device info.
        switch (clickedCard.cardType) {
            case Card.CARD_TYPE_EASY_ACCESS:
                if (clickedCard.id == -1) {
                    selectInUI(clickedCard, cardListRow);
                } else {
                    selectItem(clickedCard, cardListRow);
                }
                break;
            case Card.CARD_TYPE_VIDEO:
                MediaMetaData mediaMetaData = new MediaMetaData();
                mediaMetaData.setMediaSourcePath(clickedCard.source);
                mediaMetaData.setMediaTitle(clickedCard.title);
                this.view.showVideoScreen(mediaMetaData);
                break;
            default:
                // customerCare is passed through unchanged to the privacy screens.
                if (clickedCard.category == Card.CATEGORY_PRIVACY) {
                    if (clickedCard.cardInfo == Card.CARD_DEVICE_INFO) {
                        this.view.showDeviceInfo(clickedCard, customerCare);
                    } else {
                        this.view.showSettingsMenu(clickedCard, customerCare);
                    }
                } else{
                    // Non-privacy cards of any other type wait for the pairing code before their
                    // dialog appears.
                    loadPairingCode(clickedCard);
                }
        }
    }


    /**
     * Selects directly from the card's own data without calling the repository.
     */
    private void selectInUI(final Card clickedCard, CardListRow cardListRow) {
        // No request is made: the view receives a Device carrying the card's own id and title.
        Device device = new Device();
        device.setReleaseCycle(clickedCard.id);
        device.setReleaseCycleLabel(clickedCard.title);
        this.view.selectEasyAccessItem(cardListRow, device);
    }

    /**
     * Sends the card id as the release cycle; on success the view gets the cycle and label from
     * the response, not from the card.
     */
    private void selectItem(final Card clickedCard, CardListRow cardListRow) {
        Log.i("Test", "Easy id: " + clickedCard.id);
        ReleaseData releaseData = new ReleaseData();
        releaseData.setReleaseCycle(clickedCard.id);
        Repository.getInstance().putEasyAccessItem(releaseData, new IRepositoryResponse() {
            @Override
            public void onSuccess(Object o) {
                // The cast assumes putEasyAccessItem answers with a ReleaseData.
                ReleaseData releaseData = (ReleaseData) o;
                Device device = new Device();
                device.setReleaseCycle(releaseData.getReleaseCycle());
                device.setReleaseCycleLabel(releaseData.getReleaseCycleLabel());
                view.selectEasyAccessItem(cardListRow, device);
            }

            @Override
            public void onError(com.brimevia.services.newapiretrofit.models.Error error) {
                // A non-null error shows the no-network message; a null error shows the general
                // info message.
                if (error != null) {
                    view.showNoNetworkMessage();
                } else {
                    view.showInfoMessage();
                }
            }
        });
    }

    private void loadPairingCode(final Card clickedCard) {
        Repository.getInstance().getPairingCode(new IRepositoryResponse() {
            @Override
            public void onSuccess(Object o) {
                // The code is stored on the card so the dialog can read it; this field is not
                // written to Parcels.
                clickedCard.pairedCode = (String) o;
                view.showInfoDialog(clickedCard);
            }

            @Override
            public void onError(com.brimevia.services.newapiretrofit.models.Error error) {
                // An empty code keeps the dialog showing even when the request fails.
                clickedCard.pairedCode = "";
                view.showInfoDialog(clickedCard);
            }
        });

    }


}
