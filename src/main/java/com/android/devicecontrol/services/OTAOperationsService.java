/*
 * Exposes an AIDL binder, given only to binds whose intent action equals ACTION_OTA, through which
 * a client asks for OTA ROM data, reads OTA and maintenance settings, reports failures and
 * registers a ROM. The two ROM lookups are gated by the shared "allow_bindings" preference and
 * forward to the Repository singleton, whose asynchronous onSuccess or onError reply is relayed to
 * the client's callback, with the first ROM serialized by Gson into a Bundle under
 * "JSON_RESPONSE". registerRom stores a ROM number and package path through the repository.
 * checkReboot, unless the boot-handshake flag is set, asks the repository about the reboot and
 * unregisters the ROM on an error or on a reply carrying both fields.
 */
package com.android.devicecontrol.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.utils.Log;
import com.android.devicecontrol.utils.Preferences;
import com.brimevia.services.newapiretrofit.models.BootstrapData;
import com.brimevia.services.newapiretrofit.models.ConfigDataNew;
import com.brimevia.services.newapiretrofit.models.ErrorFailure;
import com.brimevia.services.newapiretrofit.models.OtaData;
import com.brimevia.services.newapiretrofit.models.RebootResponse;
import com.brimevia.services.newapiretrofit.models.Rom;
import com.brimevia.services.newapiretrofit.models.RomRegister;
import com.brimevia.services.utils.GsonInstance;
import com.brimevia.services.utils.PreferenceUtils;
import com.brimevia.wbcotalibrary.aidl.IBundleCallbackTest;
import com.brimevia.wbcotalibrary.aidl.IResponseConfigsCallback;
import com.brimevia.wbcotalibrary.aidl.IWBCOTABundleService;

import java.util.List;

public class OTAOperationsService extends Service {

    private static final String TAG = "OTAOperationsService";

    /**
     * Intent action a client must set when binding; onBind hands out no binder for any other
     * action.
     */
    private static final String ACTION_OTA = "com.wbc.ACTION_OTA";

    private final IWBCOTABundleService.Stub binderOTA = new IWBCOTABundleService.Stub() {
        public void checkOTAUpdate(IBundleCallbackTest iBundleCallbackTest) throws RemoteException {
            // When "allow_bindings" is false the client gets an immediate error with code 0 and no
            // repository request is made.
            boolean canCheckOTA = PreferenceUtils.getBoolean(DeviceControl.getInstance(), "allow_bindings");
            Log.i(TAG, "Can check OTA update: " + canCheckOTA);
            if (!canCheckOTA) {
                iBundleCallbackTest.onOTAError("Operation not allowed", 0);
                return;
            }
            Repository.getInstance().getOTAUpdate(new IRepositoryResponse() {
                @Override
                public void onSuccess(Object data) {
                    // Only the first ROM in the list is reported; an empty list gives the client a
                    // null Bundle through onOTAResult rather than an error, so null has to be read
                    // as no update found.
                    List<Rom> roms = (List<Rom>) data;
                    Bundle dataValues = null;
                    if (!roms.isEmpty()) {
                        Rom rom = roms.get(0);
                        Log.i(TAG, "Found rom: " + rom.toString());

                        // The whole Rom object is serialized with the shared Gson instance, so the
                        // client parses the JSON string under JSON_RESPONSE rather than separate
                        // Bundle fields.
                        String json = GsonInstance.getInstance().getGson().toJson(rom);
                        dataValues = new Bundle();
                        dataValues.putString("JSON_RESPONSE", json);
                    }
                    try {
                        iBundleCallbackTest.onOTAResult(dataValues);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(com.brimevia.services.newapiretrofit.models.Error error) {
                    try {
                        if (error != null) {
                            // The API status string is parsed into the numeric error code; a null
                            // Error yields code 0 with a fixed message, the same code used for the
                            // permission refusal.
                            iBundleCallbackTest.onOTAError(error.getAdditionalErrorInfo(), Integer.parseInt(error.getStatus()));
                        } else {
                            iBundleCallbackTest.onOTAError("Error from API is null", 0);
                        }

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void getOTAByCascadeId(String cascadeId, final IBundleCallbackTest iBundleCallbackTest) throws RemoteException {
            boolean canCheckOTA = PreferenceUtils.getBoolean(DeviceControl.getInstance(), "allow_bindings");
            Log.i(TAG, "Can check ROM by cascade id : " + canCheckOTA);
            if (!canCheckOTA) {
                iBundleCallbackTest.onOTAError("Operation not allowed", 0);
                return;
            }
            Repository.getInstance().getROMByCascadeId(cascadeId, new IRepositoryResponse() {
                @Override
                public void onSuccess(Object data) {
                    // As in checkOTAUpdate, the first match is sent as JSON and an empty result
                    // produces a null Bundle.
                    List<Rom> roms = (List<Rom>) data;
                    Bundle dataValues = null;
                    if (!roms.isEmpty()) {
                        Rom rom = roms.get(0);
                        Log.i(TAG, "Found cascade rom: " + rom.toString());

                        String json = GsonInstance.getInstance().getGson().toJson(rom);

                        dataValues = new Bundle();
                        dataValues.putString("JSON_RESPONSE", json);
                    }
                    try {
                        iBundleCallbackTest.onOTAResult(dataValues);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(com.brimevia.services.newapiretrofit.models.Error error) {
                    try {
                        if (error != null) {
                            iBundleCallbackTest.onOTAError(error.getAdditionalErrorInfo(), Integer.parseInt(error.getStatus()));
                        } else {
                            iBundleCallbackTest.onOTAError("Error from API is null", 0);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void getConfigurations(IResponseConfigsCallback iResponseConfigsCallback) throws RemoteException {
            BootstrapData bootstrapData = Repository.getInstance().loadOfflineBootstrap();
            if (bootstrapData != null && bootstrapData.getConfigs() != null) {
                ConfigDataNew configDataNew = bootstrapData.getConfigs();

                OtaData otaData = configDataNew.getOta();
                if (otaData != null) {
                    // Maintenance flags default to false when the config has no maintenance block,
                    // and the start and end times are then passed as null.
                    boolean maintenanceEnabled = false;
                    boolean maintenanceForce = false;
                    if (configDataNew.getMaintenance() != null) {
                        maintenanceEnabled = configDataNew.getMaintenance().isEnabled();
                        maintenanceForce = configDataNew.getMaintenance().isIncludeOTAForce();
                        Log.i(TAG, "Maintenance: " + configDataNew.getMaintenance().toString());
                    }
                    // Argument order: OTA enabled, OTA interval, maintenance enabled, maintenance
                    // includes forced OTA, local OTA allowed, maintenance start, maintenance end.
                    iResponseConfigsCallback.onResultMaintenance(otaData.getEnabled(), otaData.getInterval(), maintenanceEnabled, maintenanceForce,
                            otaData.isAllowLocal(),
                            configDataNew.getMaintenance() != null ? configDataNew.getMaintenance().getStartTime() : null,
                            configDataNew.getMaintenance() != null ? configDataNew.getMaintenance().getEndTime() : null);
                } else {
                    // A bootstrap with configs but no OTA section gets the same all-off reply as a
                    // missing bootstrap or missing configs: disabled, interval 0, no maintenance,
                    // no local install, null times.
                    iResponseConfigsCallback.onResultMaintenance(false, 0, false, false, false, null, null);
                }
            } else {
                iResponseConfigsCallback.onResultMaintenance(false, 0, false, false, false, null, null);
            }
        }

        @Override
        public void submitErrorinfo(int errorCode, String message) throws RemoteException {
            ErrorFailure errorFailure = new ErrorFailure();
            errorFailure.setErrorCode(errorCode);
            errorFailure.setErrorData(message);

            Log.i(TAG, "Submitting error in OTA: " + errorFailure.toString());

            Repository.getInstance().sendOTAFailure(errorFailure);
        }

        @Override
        public void registerRom(String romNumber, String packagePath) throws RemoteException {
            Log.i(TAG, "Registering rom before reboot: " + romNumber + "  path: " + packagePath);
            RomRegister romRegister = new RomRegister();
            romRegister.setPackagePath(packagePath);
            romRegister.setRomNumber(romNumber);

            Repository.getInstance().registerRom(romRegister);
        }

        @Override
        public void checkReboot() throws RemoteException {
            Log.i(TAG, "checkReboot Thread: " + Thread.currentThread().getName());

            // Skip the reboot check when the "handshake_from_boot" flag is set.
            boolean cancel = Preferences.getBooleanPreference("handshake_from_boot", false);
            if (!cancel) {
                Log.i(TAG, "Checking reboot after an ota installation...");
                Repository.getInstance().checkReboot(new IRepositoryResponse() {

                    @Override
                    public void onSuccess(Object data) {
                        // The ROM is unregistered only when the reply names both a ROM number and
                        // a package path; a null or partial reply leaves the registration in
                        // place, while any error below removes it.
                        RebootResponse rebootResponse = (RebootResponse) data;
                        if (rebootResponse != null && !TextUtils.isEmpty(rebootResponse.getRomNumber()) &&
                                !TextUtils.isEmpty(rebootResponse.getPackagePath())) {
                            Log.i(TAG, "Reboot checked success, unregistering rom... ");

                            Repository.getInstance().unregisterRom();
                        }
                    }

                    @Override
                    public void onError(com.brimevia.services.newapiretrofit.models.Error error) {
                        Log.e(TAG, "An error occurred, unregistering rom... ");
                        Repository.getInstance().unregisterRom();
                    }
                });
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        // A null or different action returns null, so the bind gives the client no binder.
        if (action != null && action.equals(ACTION_OTA)) {
            Log.i(TAG, "onBind action: " + action);
            return binderOTA;
        }
        return null;
    }
}
