/*
 * Fetches bootstrap data for the settings screen and hands it to the view. loadConfigurations
 * calls bootstrap directly when a handshake has been done; otherwise it runs the handshake first,
 * and the handshake's non-bootstrap answer in onSuccess then requests bootstrap.
 */
package com.android.devicecontrol.ui.presenters;

import android.util.Log;

import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.ui.settings.SettingsContract;
import com.brimevia.services.newapiretrofit.models.BootstrapData;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Presenter for  Settings screen.
 *
 */

public class SettingsPresenter implements SettingsContract.SettingsContractPresenter, IRepositoryResponse {
    private static final String TAG = "SettingsPresenter";
    SettingsContract.SettingsContractView view;
    /**
     * Last bootstrap data received; onError shows this earlier value again, or null if no request
     * has succeeded.
     */
    private BootstrapData bootstrapData;


    @Override
    public void setView(SettingsContract.SettingsContractView view) {
        this.view = view;
    }

    @Override
    public void loadConfigurations() {
        if (Repository.getInstance().isHandshake()) {
            Repository.getInstance().bootStrap(AndroidSchedulers.mainThread(), this);
        } else {
            Repository.getInstance().handShake(this, AndroidSchedulers.mainThread());
        }
    }


    @Override
    public void onSuccess(Object o) {
        if (o instanceof BootstrapData) {
            bootstrapData = (BootstrapData) o;
            view.showDeviceInfo(bootstrapData);
        } else {
            Repository.getInstance().bootStrap(AndroidSchedulers.mainThread(), this);
        }
    }

    @Override
    public void onError(com.brimevia.services.newapiretrofit.models.Error error) {
        // A null error skips the log, but the view is still updated.
        if (error != null) {
            Log.e(TAG, "error: " + error.toString());
        }
        view.showDeviceInfo(bootstrapData);

    }
}
