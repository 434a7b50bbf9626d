package com.android.devicecontrol.ui.helpscreen;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.devicecontrol.R;
import com.android.devicecontrol.ui.FullScreenActivity;
import com.android.devicecontrol.ui.presenters.MainHelpSupportActivityPresenter;
import com.brimevia.services.newapiretrofit.models.Device;
import com.brimevia.services.newapiretrofit.models.Help;
import com.brimevia.services.newapiretrofit.models.UiData;

/**
 * Help & Support screen: loads the bootstrap through MainHelpSupportActivityPresenter and hands
 * its help configuration to the card list; shows the network banner and the info message.
 */
public class MainHelpSupportActivity extends FullScreenActivity
        implements MainHelpAndSupportActivityContract.IMainHelpSupportActivityView {
    private static final String TAG = "MainHelpSupportActivity";

    private MainHelpAndSupportActivityContract.IMainHelpSupportActivityPresenter presenter;
    private MainHelpSupportFragment cardsFragment;
    private TextView networkInfo;
    private View infoMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_support);
        networkInfo = findViewById(R.id.network_info);
        infoMessage = findViewById(R.id.info_message);

        // After recreation the fragment manager has already restored the fragment. Reusing it
        // avoids a second card list in the container.
        cardsFragment = (MainHelpSupportFragment) getSupportFragmentManager().findFragmentById(R.id.cards_container);
        if (cardsFragment == null) {
            cardsFragment = new MainHelpSupportFragment();
            // commitNow attaches the fragment at once, so cardsFragment is in place before the
            // presenter calls showConfigs.
            getSupportFragmentManager().beginTransaction().replace(R.id.cards_container, cardsFragment).commitNow();
        }

        presenter = new MainHelpSupportActivityPresenter();
        presenter.setView(this);
        presenter.loadConfigurations();
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter before the activity goes, so no callback reaches a destroyed view.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showConfigs(UiData ui, Device device, Help help, boolean isLocked) {
        // Configs replace the info message. The cards are drawn even when all values are null.
        infoMessage.setVisibility(View.GONE);
        cardsFragment.showCards(ui, device, help, isLocked);
    }

    @Override
    public void showInfoMessageView() {
        infoMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNetworkInfo(String message) {
        // Network callbacks arrive on the connectivity thread.
        runOnUiThread(() -> {
            networkInfo.setText(message);
            networkInfo.setVisibility(message == null ? View.GONE : View.VISIBLE);
        });
    }
}
