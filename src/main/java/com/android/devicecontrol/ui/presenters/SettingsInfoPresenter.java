/*
 * Builds the connection status for the settings info screen: backend, socket and push-notification
 * codes in a ConnectionInfo, passed to the view with bootstrap data and one of the status
 * constants. loadConfigs asks ConnectivityProvider to check the network; each INetworkCallback
 * result maps to a status and goes through saveStatus. saveStatus either shows saved offline
 * bootstrap data with fixed codes or, for GOOD, runs the handshake when needed and then bootstrap.
 * A bootstrap success stores offline configs, and setConnectionInfo derives the codes from the
 * device, push and remote settings and the socket state. Paths that change the codes save
 * ConnectionInfo to the Repository before showing it.
 */
package com.android.devicecontrol.ui.presenters;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.model.ConnectionInfo;
import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.server.IServerConnection;
import com.android.devicecontrol.server.socketio.SocketIoServerConnectionImpl;
import com.android.devicecontrol.ui.settings.SettingsInfoContract;
import com.android.devicecontrol.utils.ConnectivityProvider;
import com.android.devicecontrol.utils.Utils;
import com.brimevia.services.newapiretrofit.models.BootstrapData;
import com.brimevia.services.utils.PreferenceUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 *
 * Presenter class settings info screen.
 *
 */

public class SettingsInfoPresenter implements SettingsInfoContract.SettingsInfoContractPresenter,
        IRepositoryResponse, ConnectivityProvider.INetworkCallback {

    /**
     * Status values passed to the view; the network callbacks map to OFFLINE,
     * CONNECTED_NO_INTERNET, UNREACHABLE_SERVER and GOOD.
     */
    public static final int OFFLINE = 1;
    public static final int CONNECTED_NO_INTERNET = 2;
    public static final int UNREACHABLE_SERVER = 3;
    public static final int HANDSHAKE_FAILED = 4;
    public static final int GOOD = 5;
    public static final int LOADING = 6;
    private static final String TAG = "SettingsPresenter";
    SettingsInfoContract.SettingsInfoContractView view;
    ConnectivityProvider connectivityProvider;
    /**
     * Set in onSuccess and onError and read by setConnectionInfo; it is 0, none of the constants,
     * until the first answer.
     */
    int status;
    private BootstrapData bootstrapData;
    /**
     * Reloaded from the Repository by saveStatus and setConnectionInfo; the 404 branch of onError
     * writes into whatever they last loaded.
     */
    private ConnectionInfo connectionInfo;

    public SettingsInfoPresenter() {
        connectivityProvider = ConnectivityProvider.getInstance(DeviceControl.getInstance());

    }

    @Override
    public void setView(SettingsInfoContract.SettingsInfoContractView view) {
        this.view = view;
        // Registers only once there is a view, so network callbacks can arrive before loadConfigs
        // but never before setView.
        connectivityProvider.addCallback(this, "SIP");
    }

    /**
     * Starts from the saved ConnectionInfo or a new one. Example: OFFLINE sets all three codes to
     * 3, loads the offline bootstrap and shows it with status 1.
     */
    @Override
    public void saveStatus(int status) {
        connectionInfo = Repository.getInstance().getConnectionInfo();
        if (connectionInfo == null) {
            connectionInfo = new ConnectionInfo();
        }
        switch (status) {
            case GOOD:
                // Bootstrap answers go to this presenter's onSuccess and onError; a failed
                // handshake is handled inline instead.
                if (Repository.getInstance().isHandshake()) {
                    Repository.getInstance().bootStrap(AndroidSchedulers.mainThread(), this);
                } else {
                    Repository.getInstance().handShake(new IRepositoryResponse() {
                        @Override
                        public void onSuccess(Object o) {
                            Repository.getInstance().bootStrap(AndroidSchedulers.mainThread(), SettingsInfoPresenter.this);
                        }

                        @Override
                        public void onError(com.brimevia.services.newapiretrofit.models.Error error) {
                            // A failed handshake sets backend to 0 and socket and push to -1, and
                            // reports HANDSHAKE_FAILED with offline data.
                            connectionInfo.setBackendConnection(0);
                            connectionInfo.setSocketConnection(-1);
                            connectionInfo.setPushNotifications(-1);
                            Repository.getInstance().saveConnectionInfo(connectionInfo);
                            bootstrapData = Repository.getInstance().loadOfflineBootstrap();
                            view.showDeviceInfo(bootstrapData, connectionInfo, HANDSHAKE_FAILED);
                        }
                    }, AndroidSchedulers.mainThread());
                }
                break;
            // LOADING falls through and shows the same offline state as OFFLINE and
            // CONNECTED_NO_INTERNET, keeping its own status value.
            case LOADING:
            case OFFLINE:
            case CONNECTED_NO_INTERNET:
                connectionInfo.setBackendConnection(3);
                connectionInfo.setSocketConnection(3);
                connectionInfo.setPushNotifications(3);
                Repository.getInstance().saveConnectionInfo(connectionInfo);
                bootstrapData = Repository.getInstance().loadOfflineBootstrap();
                view.showDeviceInfo(bootstrapData, connectionInfo, status);
                break;
            // Nothing is saved or shown for this status here.
            case HANDSHAKE_FAILED:
                break;
            case UNREACHABLE_SERVER:
                connectionInfo.setBackendConnection(-1);
                connectionInfo.setSocketConnection(-1);
                connectionInfo.setPushNotifications(-1);
                Repository.getInstance().saveConnectionInfo(connectionInfo);
                bootstrapData = Repository.getInstance().loadOfflineBootstrap();
                view.showDeviceInfo(bootstrapData, connectionInfo, status);
                break;
        }
    }

    @Override
    public void loadConfigs() {
        // The result comes back through the callbacks below, registered in setView.
        connectivityProvider.validateConnections(AndroidSchedulers.mainThread(), this);
    }

    @Override
    public void onDestroy() {
        connectivityProvider.removeCallback("SIP");
        connectivityProvider = null;
    }

    /**
     * Example: a debugging device sets backend 2, otherwise 1; enabled push sets push 1, otherwise
     * 0; an open socket sets 1 when remote is async and 2 when not. With null data all three codes
     * become -1. The view then gets the current status.
     */
    private void setConnectionInfo(BootstrapData bootstrapData) {
        connectionInfo = Repository.getInstance().getConnectionInfo();
        if (connectionInfo == null) {
            connectionInfo = new ConnectionInfo();
        }
        if (bootstrapData != null) {
            // Assumes getDevice() and getConfigs() are non-null when the data is present.
            boolean isDebugging = bootstrapData.getDevice().isDebugging();
            if (isDebugging) {
                connectionInfo.setBackendConnection(2);
            } else {
                connectionInfo.setBackendConnection(1);
            }

            // A missing push config counts as disabled.
            boolean push = bootstrapData.getConfigs().getPush() != null && bootstrapData.getConfigs().getPush().isEnabled();
            if (push) {
                connectionInfo.setPushNotifications(1);
            } else {
                connectionInfo.setPushNotifications(0);
            }

            int connectionStatus = SocketIoServerConnectionImpl.getSocketConnectionStatus();
            // A status other than the three cases leaves the socket code as loaded.
            switch (connectionStatus) {
                case IServerConnection.STATUS_OPEN:
                    boolean remote = bootstrapData.getConfigs().getRemote() != null && bootstrapData.getConfigs().getRemote().isAsync();
                    if (remote) {
                        connectionInfo.setSocketConnection(1);
                    } else {
                        connectionInfo.setSocketConnection(2);
                    }
                    break;
                case IServerConnection.STATUS_CLOSED:
                    boolean remoteConfig = bootstrapData.getConfigs().getRemote() != null && bootstrapData.getConfigs().getRemote().isAsync();
                    // A closed socket with async remote sets 0; without async remote it sets -1
                    // only when no network is available, and otherwise keeps the loaded code.
                    if (remoteConfig) {
                        connectionInfo.setSocketConnection(0);
                    } else {
                        boolean networkAvailableAndConnected = Utils.isNetworkAvailableAndConnected();
                        if (!networkAvailableAndConnected) {
                            connectionInfo.setSocketConnection(-1);
                        }
                    }
                    break;
                case IServerConnection.STATUS_FAILED:
                    connectionInfo.setSocketConnection(-1);
                    break;
            }
        } else {
            connectionInfo.setBackendConnection(-1);
            connectionInfo.setSocketConnection(-1);
            connectionInfo.setPushNotifications(-1);
        }

        Repository.getInstance().saveConnectionInfo(connectionInfo);
        this.view.showDeviceInfo(bootstrapData, connectionInfo, status);
    }


    @Override
    public void onSuccess(Object o) {
        // Any other response triggers bootstrap, whose data comes back here.
        if (o instanceof BootstrapData) {
            BootstrapData bootstrapData = (BootstrapData) o;
            Utils.storeOfflineConfigs(bootstrapData);
            PreferenceUtils.saveBoolean(DeviceControl.getInstance(), "PREF_SCHEDULE_CONFIGS", true);
            // Set before setConnectionInfo because that method passes it to the view.
            status = GOOD;
            this.bootstrapData = bootstrapData;
            setConnectionInfo(bootstrapData);
            view.showDeviceInfo(this.bootstrapData, connectionInfo, status);

        } else {
            Repository.getInstance().bootStrap(AndroidSchedulers.mainThread(), this);
        }
    }

    @Override
    public void onError(com.brimevia.services.newapiretrofit.models.Error error) {

        // A "404" sets UNREACHABLE_SERVER, backend 0 and the others -1. Any other error, null
        // included, recomputes the codes from bootstrap data kept by an earlier success; with
        // none, all three become -1.
        if (error != null && error.getStatus().equals("404")) {
            status = UNREACHABLE_SERVER;
            connectionInfo.setBackendConnection(0);
            connectionInfo.setSocketConnection(-1);
            connectionInfo.setPushNotifications(-1);
            Repository.getInstance().saveConnectionInfo(connectionInfo);
        } else {
            status = GOOD;
            setConnectionInfo(bootstrapData);
        }
        view.showDeviceInfo(this.bootstrapData, connectionInfo, status);

    }


    @Override
    public void onValidAndConnected(boolean validAndConnected) {
        // Each network result goes through saveStatus with its matching status constant.
        saveStatus(GOOD);
    }

    @Override
    public void onConnectedNoInternet() {
        saveStatus(CONNECTED_NO_INTERNET);
    }

    @Override
    public void onServerNotReachable() {
        saveStatus(UNREACHABLE_SERVER);
    }

    @Override
    public void onNoInternet() {
        saveStatus(OFFLINE);

    }
}
