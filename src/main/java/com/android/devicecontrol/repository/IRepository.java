/*
 * Declares the operations a repository implementation must offer, covering bootstrap and
 * handshake, configuration loading, lock state, releases and updates, app installs, and failure
 * reporting. Most methods return nothing and hand their outcome to the IRepositoryResponse passed
 * in, so callers read results there rather than from a return value. A few calls are one-way
 * reports with no response object, and two members answer synchronously.
 */
package com.android.devicecontrol.repository;

import com.android.devicecontrol.utils.ConnectivityProvider;
import com.brimevia.services.newapiretrofit.Provision;
import com.brimevia.services.newapiretrofit.models.ConfigData2;
import com.brimevia.services.newapiretrofit.models.Consent;
import com.brimevia.services.newapiretrofit.models.DeviceControlData;
import com.brimevia.services.newapiretrofit.models.ErrorFailure;
import com.brimevia.services.newapiretrofit.models.Locked;
import com.brimevia.services.newapiretrofit.models.PushyData;
import com.brimevia.services.newapiretrofit.models.ReleaseData;
import com.brimevia.services.newapiretrofit.models.RomRegister;
import com.brimevia.services.newapiretrofit.models.Status;
import com.brimevia.services.newapiretrofit.models.Uuid;

import io.reactivex.Scheduler;

public interface IRepository {
    void getDeviceDetails(IRepositoryResponse iRepositoryResponse);

    /**
     * Overload of bootStrap that also accepts a ConnectivityProvider.INetworkCallback, the
     * network-state listener type that SocketIoServerConnectionImpl also implements.
     */
    void bootStrap(Scheduler scheduler, IRepositoryResponse iRepositoryResponse,
                   ConnectivityProvider.INetworkCallback iNetworkCallback);

    void bootStrap(Scheduler scheduler, IRepositoryResponse iRepositoryResponse);

    /**
     * handShake and refresh take the response object first and the Scheduler second, the reverse
     * of the bootStrap parameter order, so overload-style calls cannot be swapped blindly.
     */
    void handShake(IRepositoryResponse iRepositoryResponse, Scheduler scheduler);

    void refresh(IRepositoryResponse iRepositoryResponse, Scheduler scheduler);

    /**
     * Answered directly as a boolean instead of through a response object.
     */
    boolean isHandshake();

    void setUuid(Uuid uuid, IRepositoryResponse iRepositoryResponse);

    void setProvisionId(Provision provision, IRepositoryResponse iRepositoryResponse);

    void setConsent(Consent consent, IRepositoryResponse iRepositoryResponse);

    void loadConfigurations(IRepositoryResponse iRepositoryResponse);

    void selfUpdate(IRepositoryResponse iRepositoryResponse);

    void setLockStatus(Locked locked, IRepositoryResponse iRepositoryResponse);

    void isDeviceLocked(IRepositoryResponse iRepositoryResponse);

    void putPushyData(PushyData pushyData, IRepositoryResponse iRepositoryResponse);

    void deviceControlUpdate(DeviceControlData deviceControlData, IRepositoryResponse iRepositoryResponse);

    void checkReboot(IRepositoryResponse iRepositoryResponse);

    void loadConfigurationsWithRelease(IRepositoryResponse iRepositoryResponse);

    void putEasyAccessItem(ReleaseData releaseData, IRepositoryResponse iRepositoryResponse);

    void getRelease(IRepositoryResponse iRepositoryResponse);

    void getOTAUpdate(IRepositoryResponse iRepositoryResponse);

    void checkAppsToInstallOrUpdate(IRepositoryResponse iRepositoryResponse);

    /**
     * registerRom and unregisterRom take no IRepositoryResponse, so callers get no outcome back
     * from either.
     */
    void registerRom(RomRegister romRegister);

    void unregisterRom();

    void getHelpAidlInfo(IRepositoryResponse iRepositoryResponse);

    void getPermissions(IRepositoryResponse iRepositoryResponse);

    void loadPersistentApps(IRepositoryResponse iRepositoryResponse);

    void checkLockStatus(IRepositoryResponse iRepositoryResponse);

    void getAppsConfigurations(IRepositoryResponse iRepositoryResponse);

    void loadOnlineConfigurations(IRepositoryResponse iRepositoryResponse);

    /**
     * Returns configuration data directly as a ConfigData2 instead of delivering it through a
     * response object.
     */
    ConfigData2 loadOfflineConfigs();

    void getROMByCascadeId(String cascadeId, IRepositoryResponse iRepositoryResponse);

    /**
     * sendStatusInfo, setSocketStatus and every send...Failure method below are one-way calls:
     * none of them takes a response object.
     */
    void sendStatusInfo(Status status);

    void setSocketStatus(int status);

    void getPairingCode(IRepositoryResponse iRepositoryResponse);

    void sendOTAFailure(ErrorFailure failure);

    void sendPushFailure(ErrorFailure failure);

    void sendSpeedTestFailure(ErrorFailure failure);

    void sendSocketFailure(ErrorFailure failure);

    void sendInstallFailure(ErrorFailure failure);

    void isDebugModeEnabled(IRepositoryResponse iRepositoryResponse);

}
