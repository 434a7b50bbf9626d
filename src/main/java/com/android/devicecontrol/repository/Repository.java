/*
 * Wraps the device's backend calls, a local Room table of app entities and several caches in
 * preferences behind one singleton. Each network method first checks connectivity. It then calls
 * the matching WBCRetroService2 method with an RxJava SingleObserver and hands the payload to an
 * IRepositoryResponse. Any error with a parsed server body goes to processInvalidError. That
 * method records the status and a backend connection flag, then chooses between a token refresh on
 * 403, a fresh handShake, or, for a failed handshake, postponing work and possibly scheduling a
 * delayed device lock. Without network, some methods fall back to configs cached in preferences or
 * to a JSON file bundled as a raw resource.
 */
package com.android.devicecontrol.repository;

import android.util.Log;

import androidx.room.Room;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.R;
import com.android.devicecontrol.database.AppEntity;
import com.android.devicecontrol.database.DeviceControlDatabase;
import com.android.devicecontrol.model.ConnectionInfo;
import com.android.devicecontrol.utils.ConnectivityProvider;
import com.android.devicecontrol.utils.Preferences;
import com.android.devicecontrol.utils.Utils;
import com.android.devicecontrol.works.HandshakeWork;
import com.android.devicecontrol.works.LockDeviceWork;
import com.android.devicecontrol.works.WorkUtils;
import com.brimevia.services.newapiretrofit.NetworkValidator;
import com.brimevia.services.newapiretrofit.Provision;
import com.brimevia.services.newapiretrofit.WBCRetroService2;
import com.brimevia.services.newapiretrofit.models.AppConfigs;
import com.brimevia.services.newapiretrofit.models.AppsPersistentData;
import com.brimevia.services.newapiretrofit.models.AppsUpdateData;
import com.brimevia.services.newapiretrofit.models.BootstrapData;
import com.brimevia.services.newapiretrofit.models.ConfigData2;
import com.brimevia.services.newapiretrofit.models.Consent;
import com.brimevia.services.newapiretrofit.models.Data;
import com.brimevia.services.newapiretrofit.models.DataPairing;
import com.brimevia.services.newapiretrofit.models.Debugging;
import com.brimevia.services.newapiretrofit.models.Device;
import com.brimevia.services.newapiretrofit.models.DeviceControlData;
import com.brimevia.services.newapiretrofit.models.ErrorFailure;
import com.brimevia.services.newapiretrofit.models.HelpAidl;
import com.brimevia.services.newapiretrofit.models.Locked;
import com.brimevia.services.newapiretrofit.models.Permissions;
import com.brimevia.services.newapiretrofit.models.PushyData;
import com.brimevia.services.newapiretrofit.models.RebootResponse;
import com.brimevia.services.newapiretrofit.models.ReleaseData;
import com.brimevia.services.newapiretrofit.models.RomRegister;
import com.brimevia.services.newapiretrofit.models.RomResponse;
import com.brimevia.services.newapiretrofit.models.SelfUpdateData;
import com.brimevia.services.newapiretrofit.models.SocketStatus;
import com.brimevia.services.newapiretrofit.models.Status;
import com.brimevia.services.newapiretrofit.models.Uuid;
import com.brimevia.services.newapiretrofit.responses.NewResponse;
import com.brimevia.services.utils.GsonInstance;
import com.brimevia.services.utils.PreferenceUtils;

import io.reactivex.Scheduler;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.ResourceSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Each network method passes a scheduler (Schedulers.single, Schedulers.io or the Android main
 * thread) to WBCRetroService2. processInvalidError reuses that same scheduler for any follow-up
 * refresh or handshake, so a chained call keeps the scheduler of the call that failed.
 */
public class Repository implements IRepository {

    private static final String TAG = "Repository";
    /**
     * Created lazily by getInstance. The class declares no instance fields, so every instance
     * works through the same static database, services and preferences.
     */
    private static Repository mInstance;
    /**
     * Built once by getDataBaseInstance and then shared by every AppEntity DAO wrapper below.
     */
    private static DeviceControlDatabase deviceControlDatabase;

    /**
     * These two constants are the socket states. putPushyData records SOCKET_OPEN for the push
     * connection after a successful upload, and setSocketStatus sends whatever int it is given to
     * the server.
     */
    public static final int SOCKET_CLOSED = 0;
    public static final int SOCKET_OPEN = 1;

    /**
     * The instance is built on the first call, and later calls return that same object.
     */
    public static Repository getInstance() {
        if (mInstance == null) mInstance = new Repository();
        return mInstance;
    }

    /**
     * The method is synchronized, so two threads asking at once build only one Room database,
     * named database-devicecontrol. The builder does not enable main-thread queries, and Room then
     * rejects DAO access on the main thread. The synchronous DAO wrappers below must therefore run
     * on a background thread.
     */
    private static synchronized DeviceControlDatabase getDataBaseInstance() {
        if (deviceControlDatabase != null) {
            return deviceControlDatabase;
        } else {
            deviceControlDatabase = Room.databaseBuilder(DeviceControl.getInstance(),
                    DeviceControlDatabase.class, "database-devicecontrol").build();
            return deviceControlDatabase;
        }
    }

    /**
     * Runs the DAO lookup synchronously on the calling thread and returns whatever the DAO yields
     * for this id. The wrappers in this group add no checks, caching or threading of their own.
     */
    public AppEntity getById(String id) {
        return getDataBaseInstance().appEntityDAO().getById(id);
    }

    public void insert(AppEntity appEntity) {
        getDataBaseInstance().appEntityDAO().insert(appEntity);
    }

    public List<AppEntity> getAll() {
        return getDataBaseInstance().appEntityDAO().getAll();
    }

    /**
     * Removes every entity whose id appears in the list, in a single DAO call.
     */
    public void deleteAppEntityIds(List<String> appEntityIds) {
        getDataBaseInstance().appEntityDAO().deleteInIds(appEntityIds);
    }

    public void deleteAppByPackageName(String packageName) {
        getDataBaseInstance().appEntityDAO().deleteByPackageName(packageName);
    }

    /**
     * Empties the whole table, while the Room database object itself stays built and cached.
     */
    public void deleteAllEntities() {
        getDataBaseInstance().appEntityDAO().deleteAll();
    }

    /*
    * Hand Shake Response Methods.
    * */

    /*
     * Perform handshake.
     * */
    @Override
    public void handShake(IRepositoryResponse repositoryResponse, Scheduler schedulerType) {

        // Without network the callback gets onError(null) at once and nothing is scheduled here.
        // The no-body error path below, by contrast, does enqueue a new HandshakeWork.
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            if (repositoryResponse != null) repositoryResponse.onError(null);
            return;
        }

        DeviceControl context = DeviceControl.getInstance();
        // The application context is used both to get the service and as an argument of the call.
        // The observer below either stores the new handshake or routes the failure into the error
        // handling.
        WBCRetroService2.getInstance(context).handShake(context, schedulerType,
                new SingleObserver<NewResponse<Data>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(NewResponse<Data> dataNewResponse) {
                        Log.i(TAG, "Success handShake response: " + dataNewResponse.toString());
                        DeviceControl context = DeviceControl.getInstance();

                        /* Save response data. */
                        WBCRetroService2.saveHandshakeData(context, dataNewResponse);
                        // A success writes three markers: the service's handshake data,
                        // is_handshaked set to true, and handshake_code set to 200.
                        // processInvalidError later overwrites handshake_code with the server
                        // status of any failed call.
                        PreferenceUtils.saveBoolean(context, "is_handshaked", true);
                        Preferences.saveIntPreference("handshake_code", 200);

                        /* Save success connection. */
                        saveConnection(ConnectionInfo.TYPE_BACKEND, -1);

                        // The callback receives only the Data payload, not the NewResponse that
                        // wraps it.
                        if (repositoryResponse != null) repositoryResponse.onSuccess(dataNewResponse.data);
                    }

                    @Override
                    public void onError(Throwable e) {

                        // extractFromError parses the server's error body out of the throwable,
                        // and a null result means no server body could be parsed. Only a parsed
                        // body leads on to processInvalidError.
                        NewResponse<Data> errorResponse = NewResponse.extractFromError(e);

                        // The backend entry is written as -1 here, just as on success. When a body
                        // was parsed, processInvalidError then writes 0 over it. So -1 remains
                        // only after a success or after an error with no server body.
                        saveConnection(ConnectionInfo.TYPE_BACKEND, -1);

                        if (errorResponse == null) {
                            Log.e(TAG, "Error handShake response is null ");
                            // Without a parsed body, the next handshake attempt is pushed a full
                            // day out under the work name HandshakeWork, and only then does the
                            // caller hear onError(null).
                            WorkUtils.enqueueDelayedRequest("HandshakeWork", HandshakeWork.class, 1, TimeUnit.DAYS);
                            if (repositoryResponse != null) repositoryResponse.onError(null);
                            return;
                        }

                        Log.e(TAG, "Error handShake: " + errorResponse.toString());
                        // The empty type keeps this error out of processInvalidError's
                        // retry-by-handshake branch, so a failed handshake does not at once call
                        // itself again. A 403 still goes to refresh. Other errors end in the
                        // postponing branch, which cancels work and schedules the next attempt
                        // from the server's payload.
                        processInvalidError("", errorResponse, repositoryResponse, schedulerType);
                    }
                });
    }

    /*
     * Refresh.
     * */
    @Override
    public void refresh(IRepositoryResponse repositoryResponse, Scheduler schedulerType) {

        // Same offline rule as handShake: an immediate onError(null), and no retry is scheduled.
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            if (repositoryResponse != null) repositoryResponse.onError(null);
            return;
        }

        // Unlike handShake, refresh takes no context argument and never writes the connection
        // record when it succeeds.
        WBCRetroService2.getInstance(DeviceControl.getInstance()).refresh(schedulerType,
                new SingleObserver<NewResponse<Data>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(NewResponse<Data> dataNewResponse) {
                        Log.i(TAG, "Success refresh response: " + dataNewResponse.toString());
                        DeviceControl context = DeviceControl.getInstance();
                        /* Save response data. */
                        WBCRetroService2.saveHandshakeData(context, dataNewResponse);

                        // A successful refresh replaces only the stored handshake data.
                        // is_handshaked, handshake_code and the PREF_CONN_SEMAPHORE record keep
                        // whatever values they had before.
                        if (repositoryResponse != null) repositoryResponse.onSuccess(dataNewResponse.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<Data> errorResponse = NewResponse.extractFromError(e);
                        // Without a parsed server body the caller gets onError(null), as offline.
                        if (errorResponse == null) {
                            if (repositoryResponse != null) repositoryResponse.onError(null);
                            return;
                        }
                        Log.e(TAG, "Error refresh: " + errorResponse.toString());
                        // A refused refresh (403) is not refreshed again: it falls back to a full
                        // handshake, as the "handshake" type below does with any other server error.
                        if (errorResponse.error != null && "403".equals(errorResponse.error.getStatus())) {
                            handShake(repositoryResponse, schedulerType);
                            return;
                        }
                        // Any other server error is treated as a handshake-type failure.
                        // processInvalidError then runs a full handShake with this same callback,
                        // and the handshake's outcome answers the caller.
                        processInvalidError("handshake", errorResponse, repositoryResponse, schedulerType);
                    }
                });
    }

    /*
     * Check if a handshake with server is done.
     * */
    @Override
    public boolean isHandshake() {
        // Reports only whether the service currently holds handshake data. It makes no network
        // call and does not read the is_handshaked preference that handShake writes.
        DeviceControl context = DeviceControl.getInstance();
        return WBCRetroService2.getInstance(context).getHandshakeData() != null;
    }

    /*
     * Load the device configs, falling back to offline configs without network.
     * */
    @Override
    public void loadConfigurations(IRepositoryResponse repositoryResponse) {

        // Offline, this answers from loadOfflineConfigs, which prefers the last configs saved
        // under PREF_CONFIGS and otherwise parses the bundled default file. onError(null) is sent
        // only when that parse also yields null. repositoryResponse is called without a null
        // check, so it must be non-null here.
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            ConfigData2 offlineConfigs = loadOfflineConfigs();
            if (offlineConfigs != null) repositoryResponse.onSuccess(offlineConfigs);
             else repositoryResponse.onError(null);
            return;
        }

        WBCRetroService2.getInstance(DeviceControl.getInstance()).getCompleteConfigs(Schedulers.single(),
                new SingleObserver<NewResponse<ConfigData2>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(NewResponse<ConfigData2> configResponse) {
                        Log.i(TAG, "Success loadConfigurations response: " + configResponse.toString());
                        DeviceControl context = DeviceControl.getInstance();
                        // Each full download replaces the PREF_CONFIGS snapshot. The offline path
                        // reads this snapshot, and loadConfigurationsWithRelease and
                        // putEasyAccessItem patch it later.
                        PreferenceUtils.saveInPreferences(context, "PREF_CONFIGS", configResponse.data);
                        repositoryResponse.onSuccess(configResponse.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<ConfigData2> errorResponse = NewResponse.extractFromError(e);
                        // Without a server answer (a timeout, a network error) the offline configs
                        // are returned, as without network.
                        if (errorResponse == null) {
                            ConfigData2 offlineConfigs = loadOfflineConfigs();
                            if (offlineConfigs != null) repositoryResponse.onSuccess(offlineConfigs);
                            else repositoryResponse.onError(null);
                            return;
                        }
                        Log.e(TAG, "Error loadConfigurations: " + errorResponse.toString());
                        // A server error takes the handshake branch of processInvalidError on
                        // Schedulers.single, the same scheduler the request used. The caller's
                        // callback is passed along.
                        processInvalidError("handshake", errorResponse, repositoryResponse, Schedulers.single());
                    }
                });
    }

    @Override
    public void loadOnlineConfigurations(IRepositoryResponse repositoryResponse) {
        // Unlike loadConfigurations, this has no offline fallback and does not save the result to
        // PREF_CONFIGS. Callers get only fresh server configs, or onError(null) when offline.
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            repositoryResponse.onError(null);
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance()).getCompleteConfigs(Schedulers.single(),
                new SingleObserver<NewResponse<ConfigData2>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onSuccess(NewResponse<ConfigData2> configResponse) {
                        Log.i(TAG, "Success loadOnlineConfigurations response: " + configResponse.toString());
                        repositoryResponse.onSuccess(configResponse.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<ConfigData2> errorResponse = NewResponse.extractFromError(e);
                        // When no error body can be parsed, the observer stops here and the
                        // callback is not called for this request. Many methods below follow the
                        // same pattern.
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error loadOnlineConfigurations: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, repositoryResponse, Schedulers.single());
                    }
                });
    }

    @Override
    public void loadConfigurationsWithRelease(IRepositoryResponse repositoryResponse) {
        // Offline, this behaves like loadConfigurations and answers from the cached or bundled
        // configs.
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            ConfigData2 offlineConfigs = loadOfflineConfigs();
            if (offlineConfigs != null) repositoryResponse.onSuccess(offlineConfigs);
            else repositoryResponse.onError(null);
            return;
        }
        // syncWithRelease gets the Android main thread scheduler, and processInvalidError reuses
        // that scheduler for any handshake it starts from this call.
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .syncWithRelease(AndroidSchedulers.mainThread(),
                        new SingleObserver<NewResponse<ConfigData2>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(NewResponse<ConfigData2> configResponse) {
                                Log.i(TAG, "Success loadConfigurationsWithRelease response: " + configResponse.toString());
                                Log.i(TAG, "Saving in preferences new configuration...");
                                DeviceControl context = DeviceControl.getInstance();
                                //Updating only dataSync and releaseData
                                ConfigData2 savedConfigs = PreferenceUtils.getFromPreferences(context, "PREF_CONFIGS", ConfigData2.class);
                                // The response is merged rather than stored whole. With a saved
                                // snapshot, only dataSync and releaseData change: saved configs
                                // with releaseData R1 plus a response carrying R2 are saved with
                                // R2, and every other field comes from the snapshot. Without a
                                // snapshot, the whole response is stored.
                                if (savedConfigs != null) {
                                    savedConfigs.setDataSync(configResponse.data.getDataSync());
                                    savedConfigs.setReleaseData(configResponse.data.getReleaseData());
                                } else {
                                    savedConfigs = configResponse.data;
                                }
                                PreferenceUtils.saveInPreferences(context, "PREF_CONFIGS", savedConfigs);
                                // The callback gets the merged snapshot, not the raw response, so
                                // it sees the same values the offline path will load next.
                                if (repositoryResponse != null) repositoryResponse.onSuccess(savedConfigs);
                            }

                            @Override
                            public void onError(Throwable e) {
                                NewResponse<ConfigData2> errorResponse = NewResponse.extractFromError(e);
                                if (errorResponse == null) return;
                                Log.e(TAG, "Error loadConfigurationsWithRelease: " + errorResponse.toString());
                                processInvalidError("handshake", errorResponse, repositoryResponse, AndroidSchedulers.mainThread());
                            }
                        });
    }


    @Override
    public ConfigData2 loadOfflineConfigs() {
        // This never touches the network. A snapshot saved under PREF_CONFIGS wins over the
        // bundled file, so the default file is read only until the first successful save.
        Log.i(TAG, "Loading offline configurations...");
        ConfigData2 offlineConfigs = PreferenceUtils.getFromPreferences(
                DeviceControl.getInstance(), "PREF_CONFIGS", ConfigData2.class);

        if (offlineConfigs == null) {
            Log.i(TAG, "Returning default configurations...");
            // R.raw.default_configs3 is parsed with the shared Gson instance into ConfigData2. The
            // parsed default is not written back to PREF_CONFIGS, so every call that finds no
            // snapshot reads and parses the file again.
            InputStream inputStream = DeviceControl.getInstance().getResources().
                    openRawResource(R.raw.default_configs3);
            String jsonConfigs = Utils.inputStreamToString(inputStream);
            offlineConfigs = GsonInstance.getInstance().getGson().fromJson(jsonConfigs, ConfigData2.class);
        }
        return offlineConfigs;
    }

    /**
     * Same two-step lookup as loadOfflineConfigs, but keyed on PREF_BOOTSTRAP. Only the
     * three-argument bootStrap writes that key.
     */
    public BootstrapData loadOfflineBootstrap() {
        Log.i(TAG, "Loading offline configurations...");
        BootstrapData bootstrapData = PreferenceUtils.getFromPreferences(
                DeviceControl.getInstance(), "PREF_BOOTSTRAP", BootstrapData.class);
        if (bootstrapData == null) {
            Log.i(TAG, "Returning default configurations...");
            InputStream inputStream = DeviceControl.getInstance().getResources().
                    openRawResource(R.raw.default_configs3);
            String jsonConfigs = Utils.inputStreamToString(inputStream);
            // The fallback reads the same raw file as the configs default but parses it as
            // BootstrapData. Gson fills only the fields whose JSON names match BootstrapData and
            // leaves the rest at their default values.
            bootstrapData = GsonInstance.getInstance().getGson().fromJson(jsonConfigs, BootstrapData.class);
        }
        Log.i(TAG,"Offline: "+bootstrapData.toString());
        return bootstrapData;
    }

    @Override
    public void getPairingCode(IRepositoryResponse repositoryResponse) {

        // Without network, the callback gets onError(null). This call uses a
        // ResourceSingleObserver, which manages its own subscription, so there is no empty
        // onSubscribe as in the other calls.
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            repositoryResponse.onError(null);
            return;
        }

        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .pairing(AndroidSchedulers.mainThread(),
                        new ResourceSingleObserver<NewResponse<DataPairing>>() {
                            @Override
                            public void onSuccess(NewResponse<DataPairing> response) {
                                Log.i(TAG, "Success getPairingCode response: " + response.toString());
                                // Only the pairing code taken from DataPairing reaches the
                                // callback, not the whole payload.
                                repositoryResponse.onSuccess(response.data.getPairingCode());
                            }

                            @Override
                            public void onError(Throwable e) {
                                NewResponse<DataPairing> errorResponse = NewResponse.extractFromError(e);
                                if (errorResponse == null) return;
                                Log.e(TAG, "Error getPairingCode: " + errorResponse.toString());
                                processInvalidError("handshake", errorResponse, repositoryResponse, AndroidSchedulers.mainThread());
                            }
                        });
    }

    /*
     * Synchronization Responses.
     */

    @Override
    public void checkAppsToInstallOrUpdate(IRepositoryResponse repositoryResponse) {
        // Offline, the callback gets onError(null). On success it gets the app data list from
        // AppsUpdateData, not the wrapper.
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            repositoryResponse.onError(null);
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance()).checkAppsToInstall(Schedulers.single(),
                new SingleObserver<NewResponse<AppsUpdateData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(NewResponse<AppsUpdateData> response) {
                        Log.i(TAG, "Success checkAppsToInstallOrUpdate response: " + response.toString());
                        repositoryResponse.onSuccess(response.data.getAppDataList());
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<AppsUpdateData> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error checkAppsToInstallOrUpdate: " + errorResponse.toString());
                        // A server error here triggers handShake with this same callback. On a
                        // successful retry, the callback's onSuccess therefore receives handshake
                        // Data instead of an app list. The same holds for every method that passes
                        // its callback along with the handshake type.
                        processInvalidError("handshake", errorResponse, repositoryResponse, Schedulers.single());
                    }
                });
    }

    @Override
    public void putEasyAccessItem(ReleaseData releaseData, IRepositoryResponse repositoryResponse) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            repositoryResponse.onError(null);
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance()).putRelease(releaseData, AndroidSchedulers.mainThread(),
                new SingleObserver<NewResponse<ReleaseData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<ReleaseData> response) {
                        Log.i(TAG, "onSuccess putEasyAccessItem: " + response.toString());
                        DeviceControl context = DeviceControl.getInstance();
                        //Updating only releaseData
                        ConfigData2 savedConfigs = PreferenceUtils.getFromPreferences(
                                context, "PREF_CONFIGS", ConfigData2.class);
                        // Only an existing snapshot is patched, and without one nothing is saved.
                        // loadConfigurationsWithRelease, by contrast, stores the whole response
                        // when no snapshot exists.
                        if (savedConfigs != null) {
                            savedConfigs.setReleaseData(response.data);
                            PreferenceUtils.saveInPreferences(context, "PREF_CONFIGS", savedConfigs);
                        }
                        repositoryResponse.onSuccess(response.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<ReleaseData> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error putEasyAccessItem: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, repositoryResponse, AndroidSchedulers.mainThread());
                    }
                });
    }

    public void putPushySync(PushyData pushyData) {
        // This is the blocking form of putPushyData. updatePushyDataSync returns the Retrofit
        // Response directly, so the request runs on the calling thread, and Android forbids
        // network I/O on the main thread. Offline it returns silently.
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        Log.i(TAG, "putPushyData sync: " + pushyData.toString());
        // Unlike the asynchronous putPushyData, a success here does not mark the push connection
        // as open in the connection record.
        Response<NewResponse<PushyData>> response = WBCRetroService2.getInstance(DeviceControl.getInstance())
                .updatePushyDataSync(pushyData);
        // Any status outside 2xx is treated as an error.
        if (!response.isSuccessful()) {
            ResponseBody errorBody = response.errorBody();
            NewResponse<Data> errorResponse = null;
            try {
                // The error body is read as a string and parsed into NewResponse. An IOException
                // while reading is rethrown unchecked to the caller rather than logged.
                errorResponse = NewResponse.extract(errorBody.string());
                // There is no callback here, so processInvalidError receives null. It can still
                // record the status and start a refresh or handshake that nobody waits on.
                processInvalidError("handshake", errorResponse, null, Schedulers.single());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            // A 2xx answer may come without a body (204), which logs as null.
            Log.i(TAG, "putPushyDataSync success: " + response.body());
        }
    }

    @Override
    public void putPushyData(PushyData pushyData, IRepositoryResponse repositoryResponse) {
        // Offline, this returns without touching the callback, so a caller waiting on
        // repositoryResponse hears nothing. Online, a null callback is allowed.
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        Log.i(TAG, "putPushyData: " + pushyData.toString());
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .updatePushyData(Schedulers.single(), pushyData, new SingleObserver<NewResponse<PushyData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(NewResponse<PushyData> response) {
                        Log.i(TAG, "onSuccess putPushyData: " + response.toString());
                        /* Saving successful connection. */
                        saveConnection(ConnectionInfo.TYPE_PUSH, SOCKET_OPEN);
                        if (repositoryResponse != null) repositoryResponse.onSuccess(response.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<PushyData> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error putPushyData: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, repositoryResponse, Schedulers.single());
                    }
                });
    }

    @Override
    public void checkLockStatus(IRepositoryResponse response) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .checkLockStatus(Schedulers.single(), new SingleObserver<NewResponse<Locked>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<Locked> newResponse) {
                        Log.i(TAG, "onSuccess checkLockStatus: " + newResponse.toString());
                        response.onSuccess(newResponse.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<Locked> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error checkLockStatus: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, response, Schedulers.single());
                    }
                });
    }

    @Override
    public void isDebugModeEnabled(IRepositoryResponse response) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .getIsDebugging(AndroidSchedulers.mainThread(), new SingleObserver<NewResponse<Debugging>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<Debugging> newResponse) {
                        Log.i(TAG, "onSuccess isDebugModeEnabled: " + newResponse.toString());
                        response.onSuccess(newResponse.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<Debugging> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error isDebugModeEnabled: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, response, AndroidSchedulers.mainThread());
                    }
                });
    }

    @Override
    public void sendInstallFailure(ErrorFailure errorFailure) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .sendInstallFailure(Schedulers.single(), errorFailure, new SingleObserver<NewResponse<ErrorFailure>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<ErrorFailure> newResponse) {
                        Log.i(TAG, "onSuccess sendInstallFailure: " + newResponse.data.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<ErrorFailure> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error sendInstallFailure: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, null, Schedulers.single());
                    }
                });
    }

    @Override
    public void sendPushFailure(ErrorFailure errorFailure) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .sendPushFailure(Schedulers.single(), errorFailure, new SingleObserver<NewResponse<ErrorFailure>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<ErrorFailure> newResponse) {
                        Log.i(TAG, "onSuccess sendPushFailure: " + newResponse.data.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<ErrorFailure> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error sendPushFailure: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, null, Schedulers.single());
                    }
                });
    }

    @Override
    public void sendStatusInfo(Status status) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .updateStatus(Schedulers.io(), status, new SingleObserver<NewResponse<Status>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<Status> response) {
                        Log.i(TAG, "onSuccess sendStatusInfo: " + response.data.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<Status> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error sendStatusInfo: " + errorResponse.toString());
                        processInvalidError("refresh", errorResponse, null, Schedulers.single());
                    }
                });
    }

    @Override
    public void bootStrap(Scheduler schedulerType, IRepositoryResponse repositoryResponse) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            BootstrapData bootstrapData = loadOfflineBootstrap();
            if (bootstrapData != null) repositoryResponse.onSuccess(bootstrapData);
            else repositoryResponse.onError(null);
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .getUIConfigs(schedulerType, new SingleObserver<NewResponse<BootstrapData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(NewResponse<BootstrapData> response) {
                        Log.i(TAG, "onSuccess bootStrap: " + response.toString());
                        Log.i(TAG, "Saving in preferences new configuration...");
                        // This form does not save the result to PREF_BOOTSTRAP.
                        // loadOfflineBootstrap therefore keeps returning whatever the
                        // three-argument form last stored, or the bundled default.
                        repositoryResponse.onSuccess(response.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<BootstrapData> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error bootStrap: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, repositoryResponse, schedulerType);
                    }
                });
    }

    @Override
    public void bootStrap(Scheduler schedulerType, IRepositoryResponse repositoryResponse, ConnectivityProvider.INetworkCallback networkCallback) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            BootstrapData bootstrapData = loadOfflineBootstrap();
            if (bootstrapData != null) repositoryResponse.onSuccess(bootstrapData);
            else repositoryResponse.onError(null);
            networkCallback.onNoInternet();
            return;
        }

        // The probe and the configs request both receive schedulerType. The configs request is
        // nested inside the probe's onSuccess, so it starts only after the probe has answered.
        NetworkValidator.getInstance(DeviceControl.getInstance())
                .isInternetConnectedAndValid(DeviceControl.getInstance(), schedulerType,
                        new SingleObserver<Response<ResponseBody>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Response<ResponseBody> bodyResponse) {
                                WBCRetroService2.getInstance(DeviceControl.getInstance())
                                        .getUIConfigs(schedulerType, new SingleObserver<NewResponse<BootstrapData>>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {
                                            }

                                            @Override
                                            public void onSuccess(NewResponse<BootstrapData> response) {
                                                Log.i(TAG, "onSuccess bootStrap: " + response.toString());
                                                Log.i(TAG, "Saving in preferences new configuration...");
                                                // Only this path saves PREF_BOOTSTRAP, and it saves
                                                // before calling back, so a later offline start sees
                                                // these values.
                                                PreferenceUtils.saveInPreferences(DeviceControl.getInstance(),
                                                        "PREF_BOOTSTRAP", response.data);
                                                repositoryResponse.onSuccess(response.data);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                NewResponse<BootstrapData> errorResponse = NewResponse.extractFromError(e);
                                                if (errorResponse == null) return;
                                                Log.e(TAG, "Error bootStrap: " + errorResponse.toString());
                                                processInvalidError("handshake", errorResponse, repositoryResponse, schedulerType);
                                            }
                                        });


                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, e.getMessage());
                                // A failed probe still answers with offline data before the
                                // failure is sorted for networkCallback.
                                BootstrapData bootstrapData = loadOfflineBootstrap();
                                if (bootstrapData != null) repositoryResponse.onSuccess(bootstrapData);
                                else repositoryResponse.onError(null);

                                // Only the exact message "No internet connection." selects
                                // onConnectedNoInternet. Any other message is reported as the
                                // server being unreachable.
                                if(e.getMessage().equals("No internet connection.")){
                                    networkCallback.onConnectedNoInternet();
                                }else{
                                    networkCallback.onServerNotReachable();
                                }

                            }
                        });
    }

    @Override
    public void sendSpeedTestFailure(ErrorFailure errorFailure) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .sendSpeedTestFailure(Schedulers.single(), errorFailure,
                        new SingleObserver<NewResponse<ErrorFailure>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(NewResponse<ErrorFailure> response) {
                                Log.i(TAG, "onSuccess sendSpeedTestFailure: " + response.toString());
                            }

                            @Override
                            public void onError(Throwable e) {
                                NewResponse<ErrorFailure> errorResponse = NewResponse.extractFromError(e);
                                if (errorResponse == null) return;
                                Log.e(TAG, "Error sendSpeedTestFailure: " + errorResponse.toString());
                                processInvalidError("handshake", errorResponse, null, Schedulers.single());
                            }
                        });
    }

    @Override
    public void sendSocketFailure(ErrorFailure errorFailure) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .sendSocketFailure(Schedulers.single(), errorFailure, new SingleObserver<NewResponse<ErrorFailure>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<ErrorFailure> newResponse) {
                        Log.i(TAG, "Success sendSocketFailure response: " + newResponse.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<ErrorFailure> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error sendSocketFailure: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, null, Schedulers.single());
                    }
                });
    }

    @Override
    public void sendOTAFailure(ErrorFailure ota) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .sendOtaFailure(Schedulers.single(), ota, new SingleObserver<NewResponse<ErrorFailure>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<ErrorFailure> newResponse) {
                        Log.i(TAG, "Success sendOTAFailure response: " + newResponse.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<ErrorFailure> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error sendOTAFailure: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, null, Schedulers.single());
                    }
                });
    }

    @Override
    public void checkReboot(IRepositoryResponse repositoryResponse) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .rebootCheck(Schedulers.single(), new SingleObserver<NewResponse<RebootResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<RebootResponse> newResponse) {
                        Log.i(TAG, "Success checkReboot response: " + newResponse.data.toString());
                        repositoryResponse.onSuccess(newResponse.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<RebootResponse> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error checkReboot: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, repositoryResponse, Schedulers.single());
                    }
                });
    }

    @Override
    public void registerRom(RomRegister romRegister) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .registerRom(Schedulers.single(), romRegister, new SingleObserver<NewResponse<RomRegister>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<RomRegister> newResponse) {
                        Log.i(TAG, "Success registerRom response: " + newResponse.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<RomRegister> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error registerRom: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, null, Schedulers.single());
                    }
                });
    }

    @Override
    public void unregisterRom() {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .unregisterRom(Schedulers.single(), new SingleObserver<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        try {
                            Log.i(TAG, "Success unregisterRom response: " + responseBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<RomRegister> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error unregisterRom: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, null, Schedulers.single());
                    }
                });
    }

    /**
     * Returns only what getAppsConfigurations saved under PREF_APP_CONFIGURATIONS. Unlike the
     * configs and bootstrap loaders, it has no bundled fallback file.
     */
    public AppConfigs loadOfflineAppsConfigs() {
        Log.i(TAG, "Loading offline apps configs...");
        return PreferenceUtils.getFromPreferences(DeviceControl.getInstance(),
                "PREF_APP_CONFIGURATIONS", AppConfigs.class);
    }

    @Override
    public void getAppsConfigurations(IRepositoryResponse responseRep) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance()).getAppConfigs(Schedulers.io(),
                new SingleObserver<NewResponse<AppConfigs>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<AppConfigs> appsConfigsNewResponse) {
                        Log.i(TAG, "Success getAppsConfigurations response: "
                                + appsConfigsNewResponse.toString());
                        Log.i(TAG, "Saving in preferences new apps configurations...");
                        PreferenceUtils.saveInPreferences(DeviceControl.getInstance(),
                                "PREF_APP_CONFIGURATIONS", appsConfigsNewResponse.data);
                        if (responseRep != null) responseRep.onSuccess(appsConfigsNewResponse.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<AppConfigs> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error getAppsConfigurations: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, responseRep, Schedulers.io());
                    }
                });
    }

    @Override
    public void setSocketStatus(int status) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        SocketStatus socketStatus = new SocketStatus();
        socketStatus.setStatus(status);
        WBCRetroService2.getInstance(DeviceControl.getInstance()).socketSet(Schedulers.io(), socketStatus,
                new SingleObserver<NewResponse<SocketStatus>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(NewResponse<SocketStatus> response) {
                        Log.i(TAG, "Success setSocketStatus response: "
                                + response.toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error body is parsed as NewResponse<Data>, although a success
                        // returns SocketStatus. With the handshake type, processInvalidError reads
                        // only the error part of it.
                        NewResponse<Data> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        processInvalidError("handshake", errorResponse, null, Schedulers.io());
                    }
                });
    }

    @Override
    public void getDeviceDetails(IRepositoryResponse responseRep) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .getDeviceDetails(Schedulers.io(), new SingleObserver<NewResponse<Device>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<Device> deviceNewResponse) {
                        Log.i(TAG, "Success device response: " + deviceNewResponse.toString());
                        responseRep.onSuccess(deviceNewResponse.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<Device> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error getRelease: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, responseRep, AndroidSchedulers.mainThread());

                    }
                });
    }

    @Override
    public void getPermissions(IRepositoryResponse responseRep) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .getPermissions(Schedulers.io(), new SingleObserver<NewResponse<Permissions>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<Permissions> permissionsNewResponse) {
                        Log.i(TAG, "Success response: " + permissionsNewResponse.toString());
                        responseRep.onSuccess(permissionsNewResponse.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<Permissions> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error getRelease: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, responseRep, Schedulers.io());

                    }
                });
    }

    @Override
    public void getHelpAidlInfo(IRepositoryResponse responseRep) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .getHelpAidlInfo(Schedulers.io(), new SingleObserver<NewResponse<HelpAidl>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<HelpAidl> helpAidlNewResponse) {
                        Log.i(TAG, "Success response: " + helpAidlNewResponse.toString());
                        responseRep.onSuccess(helpAidlNewResponse.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<HelpAidl> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error getRelease: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, responseRep, Schedulers.io());

                    }
                });
    }

    @Override
    public void setLockStatus(Locked locked, IRepositoryResponse responseRep) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }

        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .updateLockStatus(Schedulers.io(), locked, new SingleObserver<NewResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse lockedNewResponse) {
                        Log.i(TAG, "Success response: " + lockedNewResponse.toString());
                        if (responseRep != null) responseRep.onSuccess(lockedNewResponse.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error getRelease: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, responseRep, Schedulers.io());
                    }
                });
    }

    @Override
    public void setConsent(Consent consent, IRepositoryResponse responseRep) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance()).consentSet(Schedulers.io(), consent,
                new SingleObserver<NewResponse<Consent>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<Consent> response) {
                        Log.i(TAG, "Success response: " + response.toString());
                        if (responseRep != null) responseRep.onSuccess(response.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<Consent> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error getRelease: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, responseRep, Schedulers.io());
                    }
                });
    }

    @Override
    public void setUuid(Uuid uuid, IRepositoryResponse responseRep) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance()).uuidSet(Schedulers.io(), uuid,
                new SingleObserver<NewResponse<Uuid>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<Uuid> response) {
                        Log.i(TAG, "Success response: " + response.toString());
                        if (responseRep != null) responseRep.onSuccess(response.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<Uuid> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error getRelease: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, responseRep, Schedulers.io());
                    }
                });
    }

    @Override
    public void setProvisionId(Provision provision, IRepositoryResponse responseRep) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance()).provisionIdSet(Schedulers.io(),
                provision, new SingleObserver<NewResponse<Provision>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<Provision> response) {
                        Log.i(TAG, "Success response: " + response.toString());
                        if (responseRep != null) responseRep.onSuccess(response.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<Provision> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error getRelease: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, responseRep, Schedulers.io());
                    }
                });
    }

    @Override
    public void getRelease(IRepositoryResponse repositoryResponse) {

        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            return;
        }

        WBCRetroService2.getInstance(DeviceControl.getInstance()).getRelease(AndroidSchedulers.mainThread(),
                new SingleObserver<NewResponse<ReleaseData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(NewResponse<ReleaseData> response) {
                        Log.i(TAG, "Success getRelease response: " + response.toString());
                        repositoryResponse.onSuccess(response.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<ReleaseData> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error getRelease: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, repositoryResponse, AndroidSchedulers.mainThread());
                    }
                });
    }

    @Override
    public void isDeviceLocked(IRepositoryResponse repositoryResponse) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            repositoryResponse.onError(null);
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .checkLockStatus(Schedulers.single(), new SingleObserver<NewResponse<Locked>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(NewResponse<Locked> isLockedUpdateResponse) {
                        Log.i(TAG, "Success isDeviceLocked response: "
                                + isLockedUpdateResponse.toString());
                        repositoryResponse.onSuccess(isLockedUpdateResponse.data.getIsLocked());
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<Locked> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error isDeviceLocked: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, repositoryResponse, Schedulers.single());
                    }
                });
    }

    @Override
    public void loadPersistentApps(IRepositoryResponse repositoryResponse) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            repositoryResponse.onError(null);
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance()).getPersistentApps(Schedulers.single(),
                new SingleObserver<NewResponse<AppsPersistentData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(NewResponse<AppsPersistentData> newResponse) {
                        Log.i(TAG, "Success loadPersistentApps response: " + newResponse.toString());
                        repositoryResponse.onSuccess(newResponse.data.getAppDataList());
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<AppsPersistentData> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error loadPersistentApps: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, repositoryResponse, Schedulers.single());
                    }
                });
    }

    @Override
    public void getROMByCascadeId(String cascadeId, IRepositoryResponse repositoryResponse) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            repositoryResponse.onError(null);
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .getRomByCascadeId(Schedulers.single(), cascadeId, new SingleObserver<NewResponse<RomResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(NewResponse<RomResponse> romNewResponse) {
                        Log.i(TAG, "Success getROMByCascadeId response: " + romNewResponse.toString());
                        repositoryResponse.onSuccess(romNewResponse.data.getRoms());
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<RomResponse> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error getOTAUpdate: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, repositoryResponse, Schedulers.single());
                    }
                });
    }

    @Override
    public void getOTAUpdate(IRepositoryResponse repositoryResponse) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            repositoryResponse.onError(null);
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance()).checkRomUpdates(Schedulers.single(),
                new SingleObserver<NewResponse<RomResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(NewResponse<RomResponse> romNewResponse) {
                        Log.i(TAG, "Success getOTAUpdate response: " + romNewResponse.toString());
                        repositoryResponse.onSuccess(romNewResponse.data.getRoms());
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<RomResponse> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error getOTAUpdate: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, repositoryResponse, Schedulers.single());
                    }
                });
    }

    @Override
    public void selfUpdate(IRepositoryResponse repositoryResponse) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            repositoryResponse.onError(null);
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance()).selfUpdate(Schedulers.single(),
                new SingleObserver<NewResponse<SelfUpdateData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(NewResponse<SelfUpdateData> selfUpdateNewResponse) {
                        Log.i(TAG, "Success selfUpdate response: "
                                + selfUpdateNewResponse.toString());
                        repositoryResponse.onSuccess(selfUpdateNewResponse.data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<SelfUpdateData> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error selfUpdate: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, repositoryResponse, Schedulers.single());
                    }
                });
    }

    @Override
    public void deviceControlUpdate(DeviceControlData deviceControlData, IRepositoryResponse repositoryResponse) {
        if (!Utils.isNetworkAvailableAndConnected()) {
            Log.i(TAG, "No network connection.");
            repositoryResponse.onError(null);
            return;
        }
        WBCRetroService2.getInstance(DeviceControl.getInstance())
                .updateDeviceControlData(Schedulers.single(), deviceControlData, new SingleObserver<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(ResponseBody responseBody) {
                        try {
                            Log.i(TAG, "onSuccess deviceControlUpdate: " + responseBody.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        repositoryResponse.onSuccess(responseBody);
                    }

                    @Override
                    public void onError(Throwable e) {
                        NewResponse<Data> errorResponse = NewResponse.extractFromError(e);
                        if (errorResponse == null) return;
                        Log.e(TAG, "Error deviceControlUpdate: " + errorResponse.toString());
                        processInvalidError("handshake", errorResponse, repositoryResponse, Schedulers.single());
                    }
                });
    }

    /* Savings preferences. */

    public void saveConnection(int type, int status) {
        // Read-modify-write of the PREF_CONN_SEMAPHORE record: it loads the record, creates an
        // empty ConnectionInfo if none was saved, applies set(type, status) and saves the result.
        // Within this class, TYPE_BACKEND is written with -1 or 0 and TYPE_PUSH with SOCKET_OPEN.
        DeviceControl context = DeviceControl.getInstance();
        ConnectionInfo connectionInfo = PreferenceUtils.getFromPreferences(context, "PREF_CONN_SEMAPHORE", ConnectionInfo.class);
        if (connectionInfo == null) connectionInfo = new ConnectionInfo();
        connectionInfo.set(type, status);
        PreferenceUtils.saveInPreferences(context, "PREF_CONN_SEMAPHORE", connectionInfo);
    }

    public ConnectionInfo getConnectionInfo() {
        DeviceControl context = DeviceControl.getInstance();
        // Reads the stored record without creating one, unlike saveConnection, so before any write
        // it returns whatever PreferenceUtils yields for a missing key.
        return PreferenceUtils.getFromPreferences(context, "PREF_CONN_SEMAPHORE", ConnectionInfo.class);
    }

    public void saveConnectionInfo(ConnectionInfo connectionInfo) {
        DeviceControl context = DeviceControl.getInstance();
        // Replaces the whole record, so anything saveConnection wrote earlier is lost unless it is
        // also in connectionInfo.
        PreferenceUtils.saveInPreferences(context, "PREF_CONN_SEMAPHORE", connectionInfo);
    }


    /**
     * Central handler for a parsed error response. type is empty for a failed handShake,
     * "handshake" for most calls and "refresh" for sendStatusInfo. In order it records the status,
     * refreshes on 403, retries by handshake, stores a 401, postpones for the empty type and calls
     * back. Example: a handShake failing with 401 and data lock true, gracePeriod 3, timeout 0
     * stores 401, saves the handshake data, cancels work, schedules a lock in 3 days and a
     * handshake in 60 minutes, then calls onError.
     */
    private void processInvalidError(String type, NewResponse errorData,
                                     IRepositoryResponse repositoryResponse, Scheduler schedulerType) {

        /* Updating error preferences. */
        saveConnection(ConnectionInfo.TYPE_BACKEND, 0);
        // Every error that has an error part overwrites handshake_code with its numeric status,
        // even when it comes from calls unrelated to the handshake, such as sendStatusInfo.
        if (errorData.error != null) {
            Preferences.saveIntPreference("handshake_code",
                    Integer.parseInt(errorData.error.getStatus()));
        }

        /* 403. */
        if (errorData.error != null && errorData.error.getStatus().equals("403")) {
            // The 403 check comes before the type checks, so even a failed handShake with the
            // empty type goes to refresh first. The callback is handed on and is answered by the
            // refresh outcome, not here.
            Log.i(TAG, "Token is expired, refreshing...");
            // A refresh that fails with 403 does not come back here: it redoes the handshake.
            refresh(repositoryResponse, schedulerType);
            return;
        }

        /* Any error on handshake step. */
        if (errorData.error != null && type.equals("handshake")) {
            Log.i(TAG, "Executing handshake");
            // This branch returns for every handshake-type error that has an error part. For that
            // type the 401 branch below is never reached, and only a body with no error part falls
            // through to the callback.
            handShake(repositoryResponse, schedulerType);
            return;
        }

        /* Save handshake data when error 401. */
        if (errorData.error != null && errorData.error.getStatus().equals("401")) {
            // Reached only for the empty type (a failed handShake) and the refresh type. The whole
            // error response is kept as the service's handshake data.
            WBCRetroService2.saveHandshakeData(DeviceControl.getInstance(), errorData);
        }

        if (type.isEmpty()) {
            Log.i(TAG, "Postponing handshake...");

            // Pending work is cancelled before processUnauthorizedResponse enqueues new
            // LockDeviceWork and HandshakeWork requests, so those new requests come after the
            // cancel.
            WorkUtils.cancelAll();

            // The payload is cast to handshake Data, which matches because handShake parses its
            // error as NewResponse<Data>.
            if (errorData.data != null) {
                processUnauthorizedResponse((Data) errorData.data);
            }
        }

        if (repositoryResponse != null) {
            Log.i(TAG, "Returning response");
            // The callback gets the server's error object. It was not called on the refresh or
            // handshake branches above, which pass it on instead.
            repositoryResponse.onError(errorData.error);
        }
    }

    /**
     * Turns a failed handshake's payload into scheduled work: an optional delayed device lock and,
     * in every case, the next handshake attempt.
     */
    private void processUnauthorizedResponse(Data data) {
        /* Lock the device. */
        if (data.getLock() != null && data.getLock()) {
            Log.i(TAG, "Lock true, activating lock after grace period...");
            Integer gracePeriod = data.getGracePeriod();
            Log.i(TAG, "GracePeriod= " + gracePeriod);
            // gracePeriod counts days. A value of 3 schedules LockDeviceWork 3 days out, with
            // DELAY_PERIOD 3 and lock_reason 0 in its input data. A value of 0 or less schedules
            // no lock from here.
            if (gracePeriod > 0) {
                androidx.work.Data.Builder data2 = new androidx.work.Data.Builder();
                data2.putInt("lock_reason", 0);
                data2.putInt("DELAY_PERIOD", gracePeriod);
                com.brimevia.services.utils.Log.i(TAG, "Schedule lock device after grace period...");

                // The lock request is enqueued under the name LockDeviceWork, with the input data
                // built above, through a different WorkUtils method than the one HandshakeWork
                // uses.
                WorkUtils.enqueueDelayedRequestWithDataWithoutNetwork("LockDeviceWork",
                        data2.build(), gracePeriod, TimeUnit.DAYS, LockDeviceWork.class);
            }
        }

        /* Check if handshake should be postponed. */
        if (data.getTimeout() != null && data.getTimeout() > 0) {
            // timeout counts minutes. A value of 15 schedules HandshakeWork 15 minutes out. null,
            // 0 or a negative value fall to the default of 60 minutes, so this method schedules a
            // handshake on both branches.
            Log.i(TAG, "Starting handshake after timeout= " + data.getTimeout());
            WorkUtils.enqueueDelayedRequest("HandshakeWork", HandshakeWork.class, data.getTimeout(),
                    TimeUnit.MINUTES);
        } else { //Next handshake verification
            Log.i(TAG, "handshake next verification... ");
            WorkUtils.enqueueDelayedRequest("HandshakeWork", HandshakeWork.class, 60,
                    TimeUnit.MINUTES);
        }

    }
}
