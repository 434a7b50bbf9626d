/*
 * Loads the bootstrap configuration for the main help screen and reports it, or a failure, to the
 * view. loadConfigurations starts a 10-second timeout, asks ConnectivityProvider to check the
 * network, and runs bootstrap, with the handshake first when none has been done; a non-bootstrap
 * success, the handshake's answer, then requests bootstrap. The first success or error cancels the
 * timer and registers this presenter for network callbacks under "MHAP", and a later valid
 * connection repeats the handshake-or-bootstrap request. After onDestroy nulls the provider,
 * onSuccess and onError return at once.
 */
package com.android.devicecontrol.ui.presenters;

import android.os.CountDownTimer;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.ui.helpscreen.MainHelpAndSupportActivityContract;
import com.android.devicecontrol.utils.ConnectivityProvider;
import com.android.devicecontrol.utils.Utils;
import com.android.devicecontrol.works.HelpSyncWork;
import com.android.devicecontrol.works.WorkUtils;
import com.brimevia.services.newapiretrofit.models.BootstrapData;
import com.brimevia.services.utils.PreferenceUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class MainHelpSupportActivityPresenter implements MainHelpAndSupportActivityContract.IMainHelpSupportActivityPresenter,
        IRepositoryResponse, ConnectivityProvider.INetworkCallback {
    private static final String TAG = "MainHelpSupportPresenter";
    MainHelpAndSupportActivityContract.IMainHelpSupportActivityView view;
    ConnectivityProvider connectivityProvider;
    private BootstrapData bootstrapData;
    /**
     * Runs 10 seconds with 1-second ticks that do nothing; when it finishes, onError(null) shows
     * the empty fallback without the "Unreachable server." text, because that needs a non-null
     * error.
     */
    private CountDownTimer timer = new CountDownTimer(TimeUnit.SECONDS.toMillis(10), TimeUnit.SECONDS.toMillis(1)) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            MainHelpSupportActivityPresenter.this.onError(null);

        }
    };

    /**
     * Gets the shared provider using the application instance.
     */
    public MainHelpSupportActivityPresenter() {
        connectivityProvider = ConnectivityProvider.getInstance(DeviceControl.getInstance());

    }

    @Override
    public void setView(MainHelpAndSupportActivityContract.IMainHelpSupportActivityView view) {
        this.view = view;
    }

    @Override
    public void loadConfigurations() {
        // Drops the network registration during the load; onSuccess or onError adds it back after
        // the first answer or timeout.
        connectivityProvider.removeCallback("MHAP");
        timer.start();
        // The connection check reports through this presenter's INetworkCallback methods below.
        connectivityProvider.validateConnections(AndroidSchedulers.mainThread(), this);
        // Bootstrap is called directly only after a handshake; otherwise the handshake's success
        // reaches onSuccess, which then asks for bootstrap.
        if (Repository.getInstance().isHandshake()) {
            Repository.getInstance().bootStrap(AndroidSchedulers.mainThread(), this);
        } else {
            Repository.getInstance().handShake(this, AndroidSchedulers.mainThread());
        }
    }

    @Override
    public void onDestroy() {
        connectivityProvider.removeCallback("MHAP");
        // A null provider marks the screen as gone: responses and the timeout that arrive after
        // this are dropped.
        connectivityProvider = null;
    }

    /**
     * Assumes getDevice() and getConfigs() are non-null; the lock flag comes from the device.
     */
    private void performSuccess(BootstrapData bootstrapData) {
        this.bootstrapData = bootstrapData;
        view.showConfigs(bootstrapData.getUi(), bootstrapData.getDevice(), bootstrapData.getConfigs().getHelp(), bootstrapData.getDevice().isLocked());
    }

    @Override
    public void onSuccess(Object response) {
        if (connectivityProvider == null) return;
        // Cancelled first so the timeout cannot report an error after a result has arrived.
        timer.cancel();
        // Registered under "MHAP", the key loadConfigurations and onDestroy remove.
        connectivityProvider.addCallback(this, "MHAP");
        if (response instanceof BootstrapData) {
            BootstrapData bootstrapData = (BootstrapData) response;
            // Saves the data for offline use, sets the schedule flag, and queues HelpSyncWork 15
            // minutes out unless one is already queued.
            Utils.storeOfflineConfigs(bootstrapData);
            PreferenceUtils.saveBoolean(DeviceControl.getInstance(), "PREF_SCHEDULE_CONFIGS", true);
            try {
                if (!WorkUtils.isEnqueued("HelpSyncWork")) {
                    WorkUtils.enqueueDelayedRequestWithoutNetwork("HelpSyncWork", HelpSyncWork.class, 15, TimeUnit.MINUTES);
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            performSuccess(bootstrapData);
        } else {
            // Any other response is the handshake's answer, so bootstrap follows.
            Repository.getInstance().bootStrap(AndroidSchedulers.mainThread(), this);
        }
    }

    @Override
    public void onError(com.brimevia.services.newapiretrofit.models.Error error) {
        if (connectivityProvider == null) return;
        timer.cancel();
        connectivityProvider.addCallback(this, "MHAP");
        // All-null configs clear the screen before the info message is shown.
        view.showConfigs(null, null, null, false);
        view.showInfoMessageView();
        // Only status "404" adds the server text; a null error, as from the timeout, leaves the
        // network line as it was.
        if (error != null && error.getStatus().equals("404")) {
            view.showNetworkInfo("Unreachable server.");
        }
    }

    @Override
    public void onValidAndConnected(boolean validAndConnected) {
        // Clears the network message first; when the flag is false nothing else happens.
        view.showNetworkInfo(null);
        if (validAndConnected) {
            if (Repository.getInstance().isHandshake()) {
                Repository.getInstance().bootStrap(AndroidSchedulers.mainThread(), this);
            } else {
                Repository.getInstance().handShake(this, AndroidSchedulers.mainThread());
            }

        }

    }

    @Override
    public void onConnectedNoInternet() {
        view.showNetworkInfo("No internet connection.");
    }

    @Override
    public void onServerNotReachable() {
        view.showNetworkInfo("Unreachable server.");
    }

    @Override
    public void onNoInternet() {
        view.showNetworkInfo("No network connection.");
    }
}
