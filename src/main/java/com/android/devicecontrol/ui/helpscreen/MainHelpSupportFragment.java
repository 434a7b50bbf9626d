package com.android.devicecontrol.ui.helpscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.devicecontrol.R;
import com.android.devicecontrol.ui.dialog.DialogHelpFragment;
import com.android.devicecontrol.ui.models.Card;
import com.android.devicecontrol.ui.presenters.MainHelpSupportPresenter;
import com.android.devicecontrol.ui.settings.SettingsActivity;
import com.android.devicecontrol.ui.settings.SettingsInfoActivity;
import com.android.devicecontrol.ui.videosection.MediaMetaData;
import com.android.devicecontrol.ui.videosection.PlaybackActivity;
import com.brimevia.services.newapiretrofit.models.Device;
import com.brimevia.services.newapiretrofit.models.Help;
import com.brimevia.services.newapiretrofit.models.HelpVideo;
import com.brimevia.services.newapiretrofit.models.ReleaseData;
import com.brimevia.services.newapiretrofit.models.UiData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Card list of the Help & Support screen: one row per category, built from the bootstrap's help
 * configuration and help videos. Clicks go to MainHelpSupportPresenter.
 */
public class MainHelpSupportFragment extends Fragment implements MainHelpAndSupportContract.IMainHelpSupportView {
    private static final String TAG = "MainHelpSupportFragment";
    private static final String DIALOG_TAG = "DialogHelpFragment";

    private final MainHelpAndSupportContract.IMainHelpSupportPresenter presenter = new MainHelpSupportPresenter();
    /**
     * Outlives the view. showRows rebuilds the whole layout from these rows.
     */
    private final List<CardListRow> rows = new ArrayList<>();
    private LinearLayout rowsLayout;
    private String customerCare;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_cards, container, false);
        rowsLayout = view.findViewById(R.id.card_rows);
        presenter.setView(this);
        // showCards may have run before this view existed. Its rows are kept and drawn here.
        showRows();
        return view;
    }

    /**
     * Contacts (with the manual unlock card while the device is locked), the early-access
     * release cycles, information, terms, help videos and privacy. Nulls leave out what they
     * would fill; the privacy row is always there.
     */
    void showCards(UiData ui, Device device, Help help, boolean isLocked) {
        // Every call rebuilds all rows from the given configs; nothing carries over.
        rows.clear();
        // Read by the click handlers when a card is clicked, not when it is drawn.
        customerCare = help != null ? help.getCustomerCare() : null;
        if (help != null) {
            List<Card> contacts = new ArrayList<>(Arrays.asList(
                    qrCard(R.string.card_item_call, Card.CATEGORY_CONTACTS, Card.CARD_CONTACTS_CALL, help.getCustomerCare()),
                    qrCard(R.string.card_item_email, Card.CATEGORY_CONTACTS, Card.CARD_CONTACTS_EMAIL, help.getEmail())));
            if (isLocked) {
                Card unlock = qrCard(R.string.card_item_manual_unlock, Card.CATEGORY_CONTACTS, Card.CARD_UNLOCK, help.getCustomerCare());
                // The unlock card shows no subtitle but keeps the number as its QR value.
                unlock.subTitle = null;
                contacts.add(unlock);
            }
            rows.add(new CardListRow(getString(R.string.row_contacts), contacts));

            // A null or empty list of release cycles leaves the row out.
            if (help.getReleaseCycles() != null && !help.getReleaseCycles().isEmpty()) {
                List<Card> releaseCycles = new ArrayList<>();
                for (ReleaseData releaseData : help.getReleaseCycles()) {
                    Card card = new Card(Card.CARD_TYPE_EASY_ACCESS, releaseData.getReleaseCycleLabel(), null, Card.CATEGORY_EARLY_ACCESS);
                    card.id = releaseData.getReleaseCycle();
                    // Nothing is selected while the device is unknown.
                    card.isSelected = device != null && device.getReleaseCycle() == card.id;
                    releaseCycles.add(card);
                }
                rows.add(new CardListRow(getString(R.string.row_early_access), releaseCycles));
            }

            rows.add(new CardListRow(getString(R.string.row_info), Arrays.asList(
                    qrCard(R.string.card_item_faq, Card.CATEGORY_INFO, Card.CARD_INFO_FAQ, help.getFaq()),
                    qrCard(R.string.card_item_manual, Card.CATEGORY_INFO, Card.CARD_INFO_MANUAL, help.getManual()))));
            rows.add(new CardListRow(getString(R.string.row_terms), Collections.singletonList(
                    qrCard(R.string.card_item_terms, Card.CATEGORY_TERMS_AND_CONDITIONS, Card.CARD_TERMS_CONDITIONS, help.getTerms()))));
        }

        // The videos row appears only with at least one help video.
        if (ui != null && ui.getHelpVideos() != null && !ui.getHelpVideos().isEmpty()) {
            List<Card> videos = new ArrayList<>();
            for (HelpVideo video : ui.getHelpVideos()) {
                videos.add(new Card(Card.CARD_TYPE_VIDEO, video.getName(), null, video.getUrl(),
                        video.getThumbnailUrl(), Card.CATEGORY_VIDEO_TUTORIALS, Card.CARD_VIDEO));
            }
            rows.add(new CardListRow(getString(R.string.row_videos), videos));
        }

        // Added whatever the configs hold, so the screen always has at least this row.
        rows.add(new CardListRow(getString(R.string.row_privacy), Arrays.asList(
                new Card(Card.CARD_TYPE_DEFAULT, getString(R.string.card_item_device_status), null, Card.CATEGORY_PRIVACY, Card.CARD_DEVICE_STATUS),
                new Card(Card.CARD_TYPE_DEFAULT, getString(R.string.card_item_device_info), null, Card.CATEGORY_PRIVACY, Card.CARD_DEVICE_INFO))));
        showRows();
    }

    /**
     * A contact or link card: its value is shown under the title and encoded in the dialog's QR code.
     */
    private Card qrCard(int titleRes, int category, int cardInfo, String qrCodeValue) {
        Card card = new Card(Card.CARD_TYPE_DEFAULT, getString(titleRes), null, category, cardInfo);
        card.qrCodeValue = qrCodeValue;
        // A null value shows an empty subtitle.
        card.subTitle = qrCodeValue;
        return card;
    }

    private void showRows() {
        // No view yet. The rows stay in the list and onCreateView draws them.
        if (rowsLayout == null) {
            return;
        }
        // Old views are removed so repeated calls do not stack rows.
        rowsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(rowsLayout.getContext());
        for (CardListRow row : rows) {
            View rowView = inflater.inflate(R.layout.item_card_row, rowsLayout, false);
            ((TextView) rowView.findViewById(R.id.row_title)).setText(row.getTitle());
            LinearLayout cardsLayout = rowView.findViewById(R.id.row_cards);
            for (Card card : row.getCards()) {
                View cardView = inflater.inflate(R.layout.item_card, cardsLayout, false);
                ((TextView) cardView.findViewById(R.id.card_title)).setText(card.title);
                ((TextView) cardView.findViewById(R.id.card_subtitle)).setText(card.subTitle);
                // The activated state shows the release cycle the device is on.
                cardView.setActivated(card.isSelected);
                // The row goes with the card, so the presenter can update the selection within
                // that row.
                cardView.setOnClickListener(v -> presenter.onCardItemClicked(card, row, customerCare));
                cardsLayout.addView(cardView);
            }
            rowsLayout.addView(rowView);
        }
    }

    @Override
    public void showVideoScreen(MediaMetaData mediaMetaData) {
        startActivity(PlaybackActivity.newIntent(requireContext(), mediaMetaData));
    }

    @Override
    public void showDeviceInfo(Card card, String customerCare) {
        startActivity(SettingsActivity.newIntent(requireContext(), card.title, customerCare));
    }

    /**
     * The other privacy card (device status) opens the connection status screen.
     */
    @Override
    public void showSettingsMenu(Card card, String customerCare) {
        startActivity(new Intent(requireContext(), SettingsInfoActivity.class));
    }

    /**
     * Marks the release cycle the device is now on as the selected card of the row.
     */
    @Override
    public void selectEasyAccessItem(CardListRow cardListRow, Device device) {
        for (Card card : cardListRow.getCards()) {
            // Exactly the card whose id matches the device's cycle ends up selected; all the
            // others are cleared.
            card.isSelected = card.id == device.getReleaseCycle();
        }
        showRows();
    }

    @Override
    public void showNoNetworkMessage() {
        Toast.makeText(requireContext(), R.string.help_no_network_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showInfoMessage() {
        Toast.makeText(requireContext(), R.string.help_info_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showInfoDialog(Card card) {
        // Shown through the activity's fragment manager, under a fixed tag.
        DialogHelpFragment.newInstance(card).show(getParentFragmentManager(), DIALOG_TAG);
    }
}
