/*
 * Wraps the device's REST backend in a singleton that builds Retrofit clients with Gson conversion
 * and RxJava 2 call adapters, and exposes one method per endpoint. Base URLs are read from string
 * resources when the instance is first created and kept in static fields. Cached Retrofit objects
 * sit beside them: an authenticated one whose OkHttp interceptor comes from AuthDataUtils, a
 * handshake one with a 60-second connect timeout, and separate ones for the version-check host and
 * for provisioning. Handshake methods send device MAC and serial headers and drop the cached
 * authenticated Retrofit so the next call rebuilds it; saveHandshakeData stores the result. Most
 * endpoint methods run the request on the RxJava IO scheduler and deliver on the caller's
 * scheduler, some zip two or three requests into one combined response, and a few execute
 * synchronously.
 */
package com.brimevia.services.newapiretrofit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.brimevia.services.R;
import com.brimevia.services.newapiretrofit.models.AppConfigs;
import com.brimevia.services.newapiretrofit.models.AppsPersistentData;
import com.brimevia.services.newapiretrofit.models.AppsUpdateData;
import com.brimevia.services.newapiretrofit.models.BootstrapData;
import com.brimevia.services.newapiretrofit.models.ConfigData;
import com.brimevia.services.newapiretrofit.models.ConfigData2;
import com.brimevia.services.newapiretrofit.models.Consent;
import com.brimevia.services.newapiretrofit.models.Data;
import com.brimevia.services.newapiretrofit.models.DataPairing;
import com.brimevia.services.newapiretrofit.models.DataSync;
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
import com.brimevia.services.utils.AuthDataUtils;
import com.brimevia.services.utils.GsonInstance;
import com.brimevia.services.utils.NetworkUtils;
import com.brimevia.services.utils.PreferenceUtils;
import com.brimevia.services.utils.Utils;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Created only through getInstance. Static methods that read host or host2, such as
 * performHandshake and refreshAuthData, work only after the first instance exists, because the
 * constructor is what assigns those fields.
 */
public class WBCRetroService2 {

    /**
     * Single shared instance; the interceptor lambda in getClient also reads it to get a Context
     * at request time.
     */
    private static WBCRetroService2 mInstance;
    /**
     * Authenticated Retrofit, built lazily once and reused until a handshake method sets it back
     * to null.
     */
    private static Retrofit retrofit = null;
    /**
     * Handshake Retrofit, replaced with a new one on every handshake or refresh request and
     * cleared whenever the authenticated one is built.
     */
    private static Retrofit retroAuth = null;
    /**
     * Retrofit for host2, built once on first use and never cleared.
     */
    private static Retrofit retrofitCheck = null;
    /**
     * Last provisioning Retrofit; getRetrofitProv overwrites it on each call instead of reusing
     * it.
     */
    private static Retrofit retroProv = null;
    /**
     * Base URL for most endpoints, assigned by the constructor; the logged URLs append paths
     * directly to it, and Retrofit rejects a base URL whose path does not end in a slash.
     */
    private static String host;
    /**
     * Base URL used only for the API version check, both by getRetrofitCheck and by
     * isServerReachable, which reads the same resource directly.
     */
    private static String host2;
    private static String TAG = "WBCRetroService2";
    /**
     * Context of the first getInstance caller, kept for the singleton's lifetime and used for
     * handshake data and for the interceptor.
     */
    private Context context;

    /**
     * Each construction reassigns the static hosts, so every instance and static method shares the
     * same base URLs.
     */
    protected WBCRetroService2(Context context) {
        host = context.getString(R.string.box_services_url);
        host2 = context.getString(R.string.box_services_url2);
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the context passed on any
     * later call is ignored.
     */
    public static synchronized WBCRetroService2 getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new WBCRetroService2(context);
        }
        return mInstance;
    }

    /**
     * Delegates to AuthDataUtils with the stored context; getAPIService calls it before each
     * authenticated service is created.
     */
    public Data getHandshakeData() {
        return AuthDataUtils.getHandshakeData(context);
    }

    /**
     * Only the connect timeout is set, in seconds. No interceptor is added, so handshake and
     * refresh requests carry only the headers and arguments passed to them.
     */
    private static OkHttpClient getClientForHandshake(int timeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(timeout, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * Every request made through this client passes through AuthDataUtils.getClientInterceptor,
     * which produces the response the caller sees. The lambda reads mInstance when a request runs,
     * so getInstance must have been called before any authenticated request is sent.
     */
    private static OkHttpClient getClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(chain -> AuthDataUtils.getClientInterceptor(mInstance.context, chain));
        return builder.build();
    }

    /**
     * Lazily builds and caches the host2 Retrofit. No client is set, so Retrofit's default OkHttp
     * client is used, without the auth interceptor or custom timeouts.
     */
    private static Retrofit getRetrofitCheck() {
        if (retrofitCheck == null) {
            Gson gson = GsonInstance.getInstance().getGson();
            retrofitCheck = new Retrofit.Builder()
                    .baseUrl(host2)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofitCheck;
    }

    /**
     * Builds a new Retrofit on every call, against host and with the default client, so
     * provisioning requests do not go through the auth interceptor.
     */
    private static Retrofit getRetrofitProv() {
        Gson gson = GsonInstance.getInstance().getGson();
        retroProv = new Retrofit.Builder()
                .baseUrl(host)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retroProv;
    }

    /**
     * With true it always builds a fresh retroAuth with a 60-second connect timeout and returns
     * it. With false it returns the cached authenticated Retrofit, first building it if first use
     * or a handshake left it null. Example: handShake sets retrofit to null, and the next
     * getAPIService(false) builds a new Retrofit with a new interceptor client, then reuses it.
     */
    private static Retrofit getRetrofitInstance(boolean isHandshake) {
        if (isHandshake) {
            Gson gson = GsonInstance.getInstance().getGson();
            retroAuth = new Retrofit.Builder()
                    .baseUrl(host)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(getClientForHandshake(60))
                    .build();
            return retroAuth;
        } else if (retrofit == null && !isHandshake) {
            Gson gson = GsonInstance.getInstance().getGson();
            retrofit = new Retrofit.Builder()
                    .baseUrl(host)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(getClient())
                    .build();
            // Drops the handshake instance once an authenticated one exists; the next handshake
            // rebuilds it in any case.
            retroAuth = null;
        }
        return retrofit;
    }

    /**
     * forAuth true selects the handshake Retrofit. forAuth false calls getHandshakeData first and
     * then selects the authenticated Retrofit. A new IWBCService proxy is created on every call,
     * but proxies share the cached Retrofit and its OkHttp client.
     */
    private IWBCService getAPIService(boolean forAuth) {
        if (!forAuth) {
            getHandshakeData();
        }
        return getRetrofitInstance(forAuth).create(IWBCService.class);
    }

    /**
     * Example: a MAC of aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF; uppercasing uses the default
     * locale. Unlike the four-argument overload, no check for an UNKNOWN MAC is made, and the map
     * is never null.
     */
    private static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();

        String serNum = Utils.getSerialNumber(context);
        String macAddr = NetworkUtils.getMacAddress(context
                .getString(R.string.mac_network_interface)).replace(":", "").toUpperCase
                (Locale.getDefault());
        headers.put("device-mac-address", macAddr);
        headers.put("device-serial-number", serNum);

        return headers;
    }

    /**
     * Returns an unsubscribed Single: nothing is sent until the caller subscribes, and the caller
     * chooses the schedulers.
     */
    public static Single<NewResponse<Data>> performHandshake(Context context) {
        String url = host + "handshake";
        Log.i(TAG, "AuthData executing url: " + url);
        // Forces the authenticated Retrofit and its OkHttp client to be rebuilt on the next
        // non-handshake call.
        retrofit = null;
        return WBCRetroService2.getRetrofitInstance(true).create(IWBCService.class).performHandshake(getHeaders(context));
    }

    /**
     * Sends the refresh token through the handshake Retrofit, so the auth interceptor is not
     * applied, unlike the instance method refresh. It also returns an unsubscribed Single.
     */
    public static Single<NewResponse<Data>> refreshAuthData(String refresh) {
        String url = host + "refresh";
        Log.i(TAG, "AuthData executing url: " + url);
        return WBCRetroService2.getRetrofitInstance(true).create(IWBCService.class).refresh(refresh);
    }

    /**
     * Stores the whole response in preferences under PREF_HANDSHAKE and also hands it to
     * AuthDataUtils. auth must not be null, because its data field is read for the log line before
     * either store.
     */
    public static void saveHandshakeData(Context context, NewResponse<Data> auth) {
        Log.i(TAG, "Save handshake data... " + auth.data);
        PreferenceUtils.saveInPreferences(context, "PREF_HANDSHAKE", auth);
        AuthDataUtils.setHandshakeData(context, auth);
    }

    /**
     * Returns null when the network utility reports the MAC as UNKNOWN, so callers must expect a
     * null map. The MAC keeps its original case; only colons are removed. Each optional header is
     * added only when its value is non-empty, e.g. a null appVersion adds no
     * device-control-version header. All headers are logged.
     */
    private Map<String, String> getHeaders(Context context, String packageName,
                               String appVersion, String hwProjectName) {
        Map<String, String> headers = new HashMap<>();

        String macAddr = NetworkUtils.getMacAddress(context.getString
                (R.string.mac_network_interface));
        if (macAddr.equals("UNKNOWN"))
            return null;
        String serNum = Utils.getSerialNumber(context);
        macAddr = macAddr.replace(":", "");
        headers.put("device-mac-address", macAddr);
        headers.put("device-serial-number", serNum);

        if (!TextUtils.isEmpty(packageName))
            headers.put("device-control-package-name", packageName);
        if (!TextUtils.isEmpty(appVersion))
            headers.put("device-control-version", appVersion);
        if (!TextUtils.isEmpty(hwProjectName))
            headers.put("device-rom-version", hwProjectName);

        Log.i(TAG, "Headers:\n");
        for(Map.Entry entry : headers.entrySet()) {
            Log.i(TAG, entry.getKey() + ": " + entry.getValue() );
        }

        return headers;
    }

    /**
     * Handshake using the static header builder; clearing retrofit makes the next authenticated
     * call build a new client.
     */
    public void handShake(Context context, Scheduler scheduler, SingleObserver<NewResponse<Data>> consumer) {
        String url = "Executing url: " + host + "handshake";
        Log.i(TAG, url);
        retrofit = null;
        getAPIService(true).performHandshake(getHeaders(context)).
                subscribeOn(Schedulers.io()).observeOn(scheduler).
                subscribe(consumer);
    }

    /**
     * Uses caller-supplied identifiers instead of reading them from the device. Both are
     * uppercased with the default locale, but any colons in the MAC are kept as given.
     */
    public void handShake(String serialNumber, String macAddress,Scheduler scheduler, SingleObserver<NewResponse<Data>> consumer) {
        String url = "Executing url: " + host + "handshake";
        Log.i(TAG, url);
        retrofit = null;
        Map<String, String> headers = new HashMap<>();
        headers.put("device-mac-address", macAddress.toUpperCase());
        headers.put("device-serial-number", serialNumber.toUpperCase());

        getAPIService(true).performHandshake(headers).
                subscribeOn(Schedulers.io()).observeOn(scheduler).
                subscribe(consumer);
    }

    /**
     * Blocking probe against host2 using HttpURLConnection instead of Retrofit, so it must run off
     * the Android main thread. The connect timeout is one second and no read timeout is set. Only
     * HTTP 200 counts as reachable: any other status, or any IOException, returns false.
     */
    public boolean isServerReachable(Context context) {
        String urlString = context.getString(R.string.box_services_url2)+"api/check/version";

        HttpURLConnection urlc = null;
        try {
            final URL url = new URL(urlString);
            urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestProperty("User-Agent", "ConnectionTest");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(1000);
            urlc.connect();
            return urlc.getResponseCode() == HttpURLConnection.HTTP_OK;    // Good response code
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Releases the connection on every path, including the return with the response code.
            if (urlc != null) urlc.disconnect();
        }
    }


    //GET/rom - Get ROM data by cascadeId
    public void getRomByCascadeId(Scheduler scheduler, String cascadeId, SingleObserver<NewResponse<RomResponse>> consumer) {
        // The URL string here and in the methods below is only logged; the path actually requested
        // is the one declared on the matching IWBCService method.
        String url = host + "rom";

        Log.i(TAG, "request url: " + url);

        // The request runs on the RxJava IO pool, and the result or error is delivered on the
        // caller's scheduler. Most methods below use this same chain.
        getAPIService(false).getRomByCascadeId(cascadeId).subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    /**
     * The consumer takes a raw NewResponse, so the payload type is not checked at compile time.
     */
    public void updateLockStatus(Scheduler scheduler, Locked boxLocked, SingleObserver<NewResponse> consumer) {
        String url = host + "lock/set";
        Log.i(TAG, "request url: " + url);

        getAPIService(false).putLockStatus(boxLocked)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    /**
     * Builds a fresh wrapper and copies only the two data payloads into a HelpAidl; no other field
     * of the incoming responses is carried over. A null payload is handed to its setter unchanged.
     */
    private BiFunction<NewResponse<DataPairing>, NewResponse<DataSync>,NewResponse<HelpAidl>> mergeHelpItems() {
        return new BiFunction<NewResponse<DataPairing>, NewResponse<DataSync>, NewResponse<HelpAidl>>() {
            @Override
            public NewResponse<HelpAidl> apply(NewResponse<DataPairing> dataPairingNewResponse, NewResponse<DataSync> dataSyncNewResponse) throws Exception {
                NewResponse<HelpAidl> helpAidlNewResponse = new NewResponse<>();
                helpAidlNewResponse.data = new HelpAidl();
                helpAidlNewResponse.data.setHelpSync(dataSyncNewResponse.data);
                helpAidlNewResponse.data.setHelpPairing(dataPairingNewResponse.data);
                return helpAidlNewResponse;
            }
        };
    }

    /**
     * Single.zip subscribes to both requests together. The merged result reaches the consumer only
     * if both succeed; otherwise the first error goes to onError and mergeHelpItems is not called.
     * Each source gets its own proxy, but both share the authenticated Retrofit.
     */
    public void getHelpAidlInfo(Scheduler scheduler, SingleObserver<NewResponse<HelpAidl>> consumer) {
        String url = host + "help/pairing" + "  " + host + "help/sync";
        Log.i(TAG, "request url: " + url);

        Single.zip(getAPIService(false).pairing(),
                getAPIService(false).sync(),
                mergeHelpItems())
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //GET/consent - Get consent settings
    public void consent(Scheduler scheduler, SingleObserver<NewResponse<Consent>> consumer) {
        // Same single-request pattern as above: authenticated service, IO scheduler for the call,
        // caller's scheduler for the result.
        String url = host + "consent";
        Log.i(TAG, "request url: " + url);
        getAPIService(false).consent()
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }


    //PUT/consent/set - Set consent settings
    public void consentSet(Scheduler scheduler, Consent consent, SingleObserver<NewResponse<Consent>> consumer) {
        String url = host + "consent/set";
        Log.i(TAG, "request url: " + url);

        // The response is typed NewResponse<Consent>, the same type the consent method receives.
        getAPIService(false).consentSet(consent)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }


    public void uuidSet(Scheduler scheduler, Uuid uuid, SingleObserver<NewResponse<Uuid>> consumer) {
        String url = host + "uuid/set";
        Log.i(TAG, "request url: " + url);

        getAPIService(false).uuidSet(uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    /**
     * Unlike the other merge functions, it combines bare payloads rather than NewResponse wrappers
     * into a ConfigData2.
     */
    private BiFunction<ConfigData, DataSync, ConfigData2> mergeConfigItems() {
        return (configData, dataSync) -> {
            ConfigData2 dataObj = new ConfigData2();
            dataObj.setDataSync(dataSync);
            dataObj.setConfigData(configData);
            return dataObj;
        };
    }
    /**
     * Used by getCompleteConfigs. Zip passes the configs response first and the sync response
     * second, matching the parameter order here.
     */
    private BiFunction<NewResponse<ConfigData>, NewResponse<DataSync>,NewResponse<ConfigData2>> mergeConfigItems1() {
        return (configDataNewResponse, dataSyncNewResponse) -> {
            NewResponse<ConfigData2> configData2NewResponse = new NewResponse<>();
            configData2NewResponse.data = new ConfigData2();
            configData2NewResponse.data.setConfigData(configDataNewResponse.data);
            configData2NewResponse.data.setDataSync(dataSyncNewResponse.data);
            return configData2NewResponse;
        };
    }
    /**
     * Same merge as mergeConfigItems1, but declared with a raw NewResponse result for consumers
     * typed with the raw wrapper.
     */
    private BiFunction<NewResponse<ConfigData>, NewResponse<DataSync>,NewResponse> mergeConfigItems3() {
        return (configDataNewResponse, dataSyncNewResponse) -> {
            NewResponse<ConfigData2> configData2NewResponse = new NewResponse<>();
            configData2NewResponse.data = new ConfigData2();
            configData2NewResponse.data.setConfigData(configDataNewResponse.data);
            configData2NewResponse.data.setDataSync(dataSyncNewResponse.data);
            return configData2NewResponse;
        };
    }

    /**
     * The first argument is the sync response and the second is the release response.
     */
    private BiFunction<NewResponse<DataSync>,NewResponse<ReleaseData>,NewResponse<ConfigData2>> mergeConfigItems2() {
        // Used by syncWithRelease; the ConfigData field of the result is left unset.
        return (dataSyncNewResponse, releaseDataNewResponse) -> {
            NewResponse<ConfigData2> configData2NewResponse = new NewResponse<>();
            configData2NewResponse.data = new ConfigData2();
            configData2NewResponse.data.setDataSync(dataSyncNewResponse.data);
            configData2NewResponse.data.setReleaseData(releaseDataNewResponse.data);
            return configData2NewResponse;
        };
    }

    /**
     * Unlike the other merges, this mutates and returns the bootstrap response itself, attaching
     * the device payload. If the bootstrap data is null the lambda throws, and RxJava reports that
     * exception to the consumer's onError.
     */
    private BiFunction<NewResponse<BootstrapData>, NewResponse<Device>,NewResponse<BootstrapData>> mergeBootstrapItems() {
        return (bootstrapData, device) -> {
            bootstrapData.data.setDevice(device.data);
            return bootstrapData;
        };
    }

    /**
     * Three-way merge used by syncConfigsWithRelease. Its argument order follows the zip sources:
     * configs, then sync, then release. The combined response is logged through toString before it
     * is returned.
     */
    private Function3<NewResponse<ConfigData>, NewResponse<DataSync>, NewResponse<ReleaseData>, NewResponse<ConfigData2>> mergeFunction2() {
        return new Function3<NewResponse<ConfigData>, NewResponse<DataSync>, NewResponse<ReleaseData>, NewResponse<ConfigData2>>() {
            @Override
            public NewResponse<ConfigData2> apply(NewResponse<ConfigData> configDataNewResponse, NewResponse<DataSync> dataSyncNewResponse, NewResponse<ReleaseData> releaseDataNewResponse) throws Exception {
                Log.i(TAG, "apply");
                NewResponse<ConfigData2> configData2NewResponse = new NewResponse<>();
                configData2NewResponse.data = new ConfigData2();
                configData2NewResponse.data.setDataSync(dataSyncNewResponse.data);
                configData2NewResponse.data.setReleaseData(releaseDataNewResponse.data);
                configData2NewResponse.data.setConfigData(configDataNewResponse.data);
                Log.i(TAG, "Applied: " + configData2NewResponse.toString());
                return configData2NewResponse;
            }
        };
    }

    /**
     * Returns the device ROM body and discards the device-control body, so the consumer sees only
     * the second request's body, and only when both requests succeed.
     */
    private BiFunction<ResponseBody, ResponseBody, ResponseBody> mergeDeviceControlItems() {
        return new BiFunction<ResponseBody, ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody apply(ResponseBody deviceControlBody, ResponseBody deviceRomBody) throws Exception {
                return deviceRomBody;
            }
        };
    }

    /**
     * Raw-typed counterpart of mergeConfigItems2, with the same field assignments.
     */
    private BiFunction<NewResponse<DataSync>,NewResponse<ReleaseData>,NewResponse> mergeConfigItems4() {
        return (dataSyncNewResponse, releaseDataNewResponse) -> {
            NewResponse<ConfigData2> configData2NewResponse = new NewResponse<>();
            configData2NewResponse.data = new ConfigData2();
            configData2NewResponse.data.setDataSync(dataSyncNewResponse.data);
            configData2NewResponse.data.setReleaseData(releaseDataNewResponse.data);
            return configData2NewResponse;
        };
    }

    /**
     * Raw-typed counterpart of mergeConfigItems1, with the same field assignments.
     */
    private BiFunction<NewResponse<ConfigData>, NewResponse<DataSync>,NewResponse> mergeConfigItems5() {
        return (configDataNewResponse, dataSyncNewResponse) -> {
            NewResponse<ConfigData2> configData2NewResponse = new NewResponse<>();
            configData2NewResponse.data = new ConfigData2();
            configData2NewResponse.data.setConfigData(configDataNewResponse.data);
            configData2NewResponse.data.setDataSync(dataSyncNewResponse.data);
            return configData2NewResponse;
        };
    }

    //GET/configs and GET/help/sync - Get configurations and sync data
    public void getCompleteConfigs(Scheduler scheduler, SingleObserver<NewResponse<ConfigData2>> consumer) {
        String url = host + "configs"+ "  " + host + "help/sync";
        Log.i(TAG, "request url: " + url);


        // Configs and help/sync are fetched in parallel and merged by mergeConfigItems1;
        // ReleaseData stays unset in the result.
        Single.zip(getAPIService(false).configs(),
                getAPIService(false).sync(),
                mergeConfigItems1())
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }
    //GET/help/sync and GET/release - Get sync data and
    //                                request for latest release information

    public void syncWithRelease(Scheduler scheduler, SingleObserver<NewResponse<ConfigData2>> consumer) {
        String url = host + "help/sync" + "  " + host + "release";
        Log.i(TAG, "request url: " + url);


        // Zip order here must match mergeConfigItems2, whose first parameter is the sync response.
        Single.zip(getAPIService(false).sync(),
                getAPIService(false).getRelease(),
                mergeConfigItems2())
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }
    //GET/configs, GET/help/sync and GET/release - Get configurations, sync data and
    //                                             request for latest release information
    public void syncConfigsWithRelease(Scheduler scheduler, SingleObserver<NewResponse<ConfigData2>> consumer) {
        String url = host + "configs" + "  " + host + "help/sync" + "  " + host + "release";
        Log.i(TAG, "request url: " + url);

        // Three requests are zipped. If any of them fails, the consumer receives only that error
        // and mergeFunction2 is not called.
        Single.zip(getAPIService(false).configs(),
                getAPIService(false).sync(),
                getAPIService(false).getRelease(),
                mergeFunction2())
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    public void getRelease(Scheduler scheduler, SingleObserver<NewResponse<ReleaseData>> consumer) {
        String url = host + "release";
        Log.i(TAG, "request url: " + url);

        // Single fetch of the release data alone; syncWithRelease and syncConfigsWithRelease fetch
        // the same data combined with other responses.
        getAPIService(false).getRelease()
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //PUT/release/set - Set the release cycle
    public void putRelease(ReleaseData data, Scheduler scheduler, SingleObserver<NewResponse<ReleaseData>> consumer) {
        String url = host + "release/set";
        Log.i(TAG, "request url: " + url);

        getAPIService(false).putRelease(data)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //PUT/provision/set - Set a ProvisionId for instance
    public void provisionIdSet(Scheduler scheduler, Provision provisionID, SingleObserver<NewResponse<Provision>> consumer) {
        // Goes through the authenticated service, whereas selfProvision below uses the separate
        // provisioning Retrofit without the interceptor.
        String url = host + "provision/set";
        Log.i(TAG, "request url: " + url);

        getAPIService(false).provisionIdSet(provisionID)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //GET/refresh - Refresh the JWT token
    public void refresh(Scheduler scheduler, SingleObserver<NewResponse<Data>> consumer) {
        // Reads the refresh token from AuthDataUtils when this method is called and sends it
        // through the authenticated Retrofit. subscribeWith returns the consumer, which is ignored
        // here, so this acts like subscribe.
        String url = host + "refresh";
        Log.i(TAG, "request url: " + url);

        getAPIService(false).refresh(AuthDataUtils.getRefreshToken())
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribeWith(consumer);
    }

    //GET/pairing - Get values what the remote controller pairing uses
    public void pairing(Scheduler scheduler, SingleObserver<NewResponse<DataPairing>> consumer) {
        String url = host + "help/pairing";
        Log.i(TAG, "request url: " + url);
        getAPIService(false).pairing()
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //GET/self - Get the url and the latest version for self update
    public void selfUpdate(Scheduler scheduler, SingleObserver<NewResponse<SelfUpdateData>> consumer) {
        String url = host + "update/self";
        Log.i(TAG, "request url: " + url);
        getAPIService(false).selfUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //GET/apps - Get the automatic app updates to be installed
    public void checkAppsToInstall(Scheduler scheduler, SingleObserver<NewResponse<AppsUpdateData>> consumer) {
        String url = host + "update/apps";
        Log.i(TAG, "request url: " + url);

        getAPIService(false).checkAppsToInstall()
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //Synchronously check apps to install
    public Response<NewResponse<AppsUpdateData>> checkAppsToInstallSync() {
        // Blocks the calling thread until the call finishes, so it must not run on the main
        // thread. An HTTP error status comes back inside the Response, to be checked with
        // isSuccessful; only transport failures become a RuntimeException wrapping the
        // IOException.
        String url = host + "update/apps";
        Log.i(TAG, "request url: " + url);
        Response<NewResponse<AppsUpdateData>> response = null;
        try {
            // execute runs the call on the current thread, which requires checkAppsToInstallSync
            // on IWBCService to return a Call rather than a Single.
            response =  getAPIService(false).checkAppsToInstallSync().execute();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        //execute methods synchronously
        return response;
    }

    //GET/device - Get device parameters
    public void getDeviceDetails(Scheduler scheduler, SingleObserver<NewResponse<Device>> consumer) {
        String url = host + "device";
        Log.i(TAG, "request url: " + url);

        // getUIConfigs below also requests device details, zipped with the bootstrap request.
        getAPIService(false).device()
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //GET/permissions - Get permissions
    public void getPermissions(Scheduler scheduler, SingleObserver<NewResponse<Permissions>> consumer) {
        String url = host + "update/apps/permissions";
        Log.i(TAG, "request url: " + url);
        getAPIService(false).getPermissions()
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //Get Provision self
    public void selfProvision(Scheduler scheduler, Provision provision, SingleObserver<ResponseBody> consumer) {
        // getRetrofitProv builds a new Retrofit with the default client on each call, so this
        // request gets no interceptor processing, and the consumer receives the raw ResponseBody.
        String url = host + "provision/self";
        Log.i(TAG, "request url: " + url);
        getRetrofitProv().create(IWBCService.class).selfProvision(provision)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }
    //Get lock status
    public void checkLockStatus(Scheduler scheduler, SingleObserver<NewResponse<Locked>> consumer) {
        String url = host + "lock";
        Log.i(TAG, "request url: " + url);
        // The lock state read here is the counterpart of updateLockStatus, which writes a Locked
        // object.
        getAPIService(false).checkLockStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //Check for ROM updates
    public void checkRomUpdates(Scheduler scheduler, SingleObserver<NewResponse<RomResponse>> consumer) {
        String url = host + "update/ota";
        Log.i(TAG, "request url: " + url);
        getAPIService(false).checkOTAUpdates()
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //Get persistent apps
    public void getPersistentApps(Scheduler scheduler, SingleObserver<NewResponse<AppsPersistentData>> consumer) {
        String url = host + "update/persistent";
        Log.i(TAG, "request url: " + url);
        getAPIService(false).getPersistentApps()
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //GET/debug - Get whether to contact the server for debugging
    public void getIsDebugging(Scheduler scheduler, SingleObserver<NewResponse<Debugging>> consumer) {
        String url = host + "debug";
        Log.i(TAG, "request url: " + url);
        getAPIService(false).getIsDebugging()
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    /**
     * Builds headers with the four-argument getHeaders, which returns null when the MAC is
     * UNKNOWN; that value is passed straight to performHandshake.
     */
    public void handShake(Context context, String packageName,
                          String appVersion, String hwProjectName,Scheduler scheduler, SingleObserver<NewResponse<Data>> consumer) {
        String url = "Executing url: " + host + "handshake";
        Log.i(TAG, url);
        retrofit = null;
        getAPIService(true).performHandshake(getHeaders(context,
                packageName, appVersion, hwProjectName)).
                subscribeOn(Schedulers.io()).observeOn(scheduler).
                subscribe(consumer);
    }

    /**
     * Sends only the device-control update; updateDeviceControlData below also sends the ROM
     * version from the same object.
     */
    public void updateDeviceControlVersion(Scheduler scheduler, DeviceControlData data, SingleObserver<ResponseBody> consumer) {
        String url = host + "devicecontrol/set";
        Log.i(TAG, "request url: " + url);

        getAPIService(false).putDeviceControlVersion(data)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    /**
     * Both PUTs take the same DeviceControlData and run in parallel under zip; the consumer
     * receives the ROM request's body.
     */
    public void updateDeviceControlData(Scheduler scheduler, DeviceControlData data, SingleObserver<ResponseBody> consumer) {
        String url = host + "devicecontrol/set";
        String url2 = host + "devicerom/set";
        Log.i(TAG, "request url: " + url);
        Log.i(TAG, "request url: " + url2);

        Single.zip(getAPIService(false).putDeviceControlVersion(data),
                getAPIService(false).putDeviceRomVersion(data),
                mergeDeviceControlItems())
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //PUT/status/set - Set a Status for instance
    public void updateStatus(Scheduler scheduler, Status status, SingleObserver<NewResponse<Status>> consumer) {
        String url = host + "status/set";
        Log.i(TAG, "request url: " + url);
        getAPIService(false).putStatus(status)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //PUT/socket/set - Set the socket status
    public void socketSet(Scheduler scheduler, SocketStatus socketStatus, SingleObserver<NewResponse<SocketStatus>> consumer) {
        String url = host + "socket/set";
        Log.i(TAG, "request url: " + url);
        getAPIService(false).socketSet(socketStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //PUT/push/set - Update Pushy data
    public void updatePushyData(Scheduler scheduler, PushyData data, SingleObserver<NewResponse<PushyData>> consumer) {
        String url = host + "push/set";
        Log.i(TAG, "request url: " + url);
        getAPIService(false).putPushyData(data)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    /**
     * Synchronous counterpart of updatePushyData, with the same blocking and error rules as
     * checkAppsToInstallSync.
     */
    public Response<NewResponse<PushyData>> updatePushyDataSync(PushyData data) {
        String url = host + "push/set";
        Log.i(TAG, "request url: " + url);
        Response<NewResponse<PushyData>> newResponseResponse = null;
        try {
             newResponseResponse = getAPIService(false).putPushyDataSync(data).execute();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return newResponseResponse;
    }

    //POST/failure/install - Send install failures for devices
    public void sendInstallFailure(Scheduler scheduler, ErrorFailure install,
                                   SingleObserver<NewResponse<ErrorFailure>> consumer) {
        // The failure senders here and below share this shape, differing only in the IWBCService
        // method they call and the path they log; each passes its ErrorFailure payload unchanged.
        String url = host + "failure/install";
        Log.i(TAG, "request url: " + url);
        getAPIService(false).sendInstallFailure(install)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //POST/failure/push - Send push failures for devices
    public void sendPushFailure(Scheduler scheduler, ErrorFailure push,
                                SingleObserver<NewResponse<ErrorFailure>> consumer) {
        String url = host + "failure/push";
        Log.i(TAG, "request url: " + url);
        getAPIService(false).sendPushFailure(push)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //POST/failure/speedtest - Send speedtest failures for devices
    public void sendSpeedTestFailure(Scheduler scheduler, ErrorFailure speedTest, SingleObserver<NewResponse<ErrorFailure>> consumer) {
        String url = host + "failure/speedtest";
        Log.i(TAG, "request url: " + url);
        getAPIService(false).sendSpeedTestFailure(speedTest)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //POST/failure/socket - Send socket failures for devices
    public void sendSocketFailure(Scheduler scheduler, ErrorFailure socket, SingleObserver<NewResponse<ErrorFailure>> consumer) {
        String url = host + "failure/socket";
        Log.i(TAG, "request url: " + url);
        getAPIService(false).sendSocketFailure(socket)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //POST/failure/ota - Send OTA failures for devices
    public void sendOtaFailure(Scheduler scheduler, ErrorFailure ota, SingleObserver<NewResponse<ErrorFailure>> consumer) {
        String url = host + "failure/ota";
        Log.i(TAG, "request url: " + url);
        getAPIService(false).sendOtaFailure(ota)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //POST/ota/register - Register the ROM files
    public void registerRom(Scheduler scheduler, RomRegister registerFiles, SingleObserver<NewResponse<RomRegister>> consumer) {
        String url = host + "ota/register";
        Log.i(TAG, "request url: " + url);
        // The consumer gets back a NewResponse typed with the same RomRegister class that was
        // sent.
        getAPIService(false).registerRom(registerFiles)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //DELETE/ota/unregister - Unregister the ROM files
    public void unregisterRom(Scheduler scheduler, SingleObserver<ResponseBody> consumer) {
        String url = host + "ota/unregister";
        Log.i(TAG, "request url: " + url);
        // Returns the raw ResponseBody instead of a NewResponse wrapper, so the consumer must read
        // or close the body itself.
        getAPIService(false).unregisterRom()
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //GET/ota/rebootcheck - Get whether or not boxes should reboot themselves
    public void rebootCheck(Scheduler scheduler, SingleObserver<NewResponse<RebootResponse>> consumer) {
        String url = host + "ota/rebootcheck";
        Log.i(TAG, "request url: " + url);
        getAPIService(false).rebootCheck()
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //POST/upload/log - Upload the logs
    public void uploadFile(Scheduler scheduler, File file, SingleObserver<ResponseBody> consumer) {
        String url = host + "upload/log";
        Log.i(TAG, "request url: " + url);
        // Starts as an empty string, so a probe that throws still leaves a non-null value for the
        // media type below.
        String mimeType = "";
        try {
            // probeContentType may return null when the type cannot be determined; the ternary
            // below maps that case to an empty string as well.
            mimeType = Files.probeContentType(file.toPath());
            Log.i(TAG, "Mime type: " + mimeType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // OkHttp reads the file when the request body is written, on the IO scheduler, so the file
        // must still exist when the request is actually sent.
        RequestBody body = RequestBody.create(MediaType.parse(mimeType != null ? mimeType : ""), file);
        // Sent as the multipart form field named log, with the file's own name as the filename.
        MultipartBody.Part filePart = MultipartBody.Part.
                createFormData("log", file.getName(), body);

        Log.i(TAG, "request url: " + host + "upload/log");

        getAPIService(false).uploadLog(filePart)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    /**
     * Same multipart construction as uploadFile, but the form field is named picture and the
     * request goes through uploadScreenshot.
     */
    public void uploadScreenshot(Scheduler scheduler, File file, SingleObserver<ResponseBody> consumer) {
        String url = host + "upload/screenshot";
        Log.i(TAG, "request url: " + url);
        String mimeType = "";
        try {
            mimeType = Files.probeContentType(file.toPath());
            Log.i(TAG, "Mime type: " + mimeType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse(mimeType != null ? mimeType : ""), file);
        MultipartBody.Part filePart = MultipartBody.Part.
                createFormData("picture", file.getName(), body);

        getAPIService(false).uploadScreenshot(filePart)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //Get Bootstrap & Device
    public void getUIConfigs(Scheduler scheduler, SingleObserver<NewResponse<BootstrapData>> consumer) {
        // Bootstrap and device are fetched in parallel, and mergeBootstrapItems attaches the
        // device payload to the bootstrap response before it reaches the consumer.
        String url = host + "bootstrap" + "  " + host +"device";
        Log.i(TAG, "request url: " + url);

        Single.zip(getAPIService(false).bootstrap(),
                getAPIService(false).device(),
                mergeBootstrapItems())
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    //GET/apps/configs - Get app configs for self-updates
    public void getAppConfigs(Scheduler scheduler, SingleObserver<NewResponse<AppConfigs>> consumer) {
        String url = host + "update/apps/configs";
        Log.i(TAG, "request url: " + url);
        // Single authenticated GET; the result type AppConfigs is delivered on the caller's
        // scheduler like the other endpoints.
        getAPIService(false).getAppConfigurations()
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }

    /**
     * Uses the cached host2 Retrofit with the default client, so no interceptor or handshake data
     * from this class is involved; isServerReachable probes the same path synchronously.
     */
    public void checkApiVersion(Scheduler scheduler, SingleObserver<NewResponse<JsonObject>> consumer) {
        String url = host2 + "api/check/version";
        Log.i(TAG, "request url: " + url);
        getRetrofitCheck().create(IWBCService.class).checkApiVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(consumer);
    }
}
