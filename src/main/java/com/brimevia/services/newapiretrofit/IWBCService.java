/*
 * Declares the HTTP calls to the remote service that Retrofit implements. Most annotations name a
 * path constant relative to the Retrofit base URL, while methods that take @Url or carry an
 * absolute URL can reach any address. Methods returning an RxJava Single run when subscribed and
 * emit one parsed result or an error; methods returning Call run when the caller executes or
 * enqueues them. Reads are GETs, "/set" paths are PUTs with a JSON body, and failure reports and
 * uploads are POSTs. Bodies are parsed into NewResponse models or left raw as ResponseBody.
 */
package com.brimevia.services.newapiretrofit;

import com.google.gson.JsonObject;
import com.brimevia.services.newapiretrofit.models.AppConfigs;
import com.brimevia.services.newapiretrofit.models.AppsPersistentData;
import com.brimevia.services.newapiretrofit.models.AppsUpdateData;
import com.brimevia.services.newapiretrofit.models.BootstrapData;
import com.brimevia.services.newapiretrofit.models.ConfigData;
import com.brimevia.services.newapiretrofit.models.Consent;
import com.brimevia.services.newapiretrofit.models.Data;
import com.brimevia.services.newapiretrofit.models.DataPairing;
import com.brimevia.services.newapiretrofit.models.DataSync;
import com.brimevia.services.newapiretrofit.models.Debugging;
import com.brimevia.services.newapiretrofit.models.Device;
import com.brimevia.services.newapiretrofit.models.DeviceControlData;
import com.brimevia.services.newapiretrofit.models.ErrorFailure;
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

import io.reactivex.Single;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit Web interface
 *
 */
public interface IWBCService {

    /**
     * Retrofit requires the base URL to end in "/", and these paths have no leading slash, so they
     * are appended to its path; a base path of /v1/ with "status/set" gives /v1/status/set.
     */
    String BOOTSTRAP = "bootstrap";
    String HANDSHAKE = "handshake";
    String SOCKET_SET = "socket/set";
    String UPDATE_PUSHY = "push/set";
    String UPDATE_STATUS = "status/set";
    String REFRESH = "refresh";
    String APP_CONFIGURATIONS = "update/apps/configs";
    String UPDATE_APPS = "update/apps";
    String UPDATE_SELF = "update/self";
    String UPDATE_PERSISTENT = "update/persistent";
    String UPDATE_DEVICECONTROL = "devicecontrol/set";
    String UPDATE_DEVICEROM = "devicerom/set";
    String PROVISION_ID_SET = "provision/set";
    String PROVISION = "provision/self";
    String SPEED_TEST_FAILURE = "failure/speedtest";
    String PUSH_FAILURE = "failure/push";
    String SOCKET_FAILURE = "failure/socket";
    /**
     * LOCK_SET is written by putLockStatus and LOCK is read by checkLockStatus; CONSENT_SET with
     * CONSENT and PUT_RELEASE with RELEASE pair the same way.
     */
    String LOCK_SET = "lock/set";
    String UUID_SET = "uuid/set";
    String PUT_RELEASE = "release/set";
    String RELEASE = "release";
    String CONSENT_SET = "consent/set";
    String CONSENT = "consent";
    String CONFIGS = "configs";
    String DEVICE = "device";
    String PERMISSIONS = "update/apps/permissions";

    String HELP_PAIRING = "help/pairing";
    String HELP_SYNC = "help/sync";
    String UPDATE_OTA = "update/ota";
    String INSTALL_FAILURE = "failure/install";
    String OTA_FAILURE = "failure/ota";
    String ROM_CASCADE = "rom";
    String REBOOT_CHECK = "ota/rebootcheck";
    String LOCK = "lock";
    String DEBUG = "debug";
    String CONFIGS_COMPLETE = "configs complete";
    String OTA_REGISTER = "ota/register";
    String OTA_UNREGISTER = "ota/unregister";
    String API_VERSION = "api/check/version";

    /**
     * Same address as the literal in the reachGoogle annotations.
     */
    String CHECK_URL = "https://www.google.com";

    String UPLOAD_LOG = "upload/log";
    String UPLOAD_SCREENSHOT = "upload/screenshot";

    @GET
    Single<NewResponse> get(@Url String url);

    /**
     * Get with header map
     */
    @GET
    Single<NewResponse> get(@Url String url, @HeaderMap Map<String, String> headerMap);

    /**
     * An absolute URL in the annotation makes Retrofit ignore the base URL; this variant runs the
     * page through the NewResponse converter, while reachGoogle below keeps the raw body.
     */
    @GET("https://www.google.com")
    Single<NewResponse> reachGoogle2();

    /**
     * Returns a Call, so the caller chooses execute on the current thread or enqueue; the raw
     * ResponseBody must be closed after reading.
     */
    @GET("https://www.google.com")
    Call<ResponseBody> reachGoogle();

    /**
     * Works like get(url) with no headers, parsing the reply as NewResponse.
     */
    @GET
    Single<NewResponse> reach(@Url String url);



    /**
     * Counterpart of reach that returns a Call carrying the unparsed body.
     */
    @GET
    Call<ResponseBody> reachSync(@Url String url);

    /**
     * Wrapping the body in Response makes the Single emit for any HTTP status, including 4xx and
     * 5xx, with code and headers readable. The plain Single variants fail with an HttpException
     * instead.
     */
    @GET
    Single<Response<ResponseBody>> reach2(@Url String url);


    /**
     * Update Socket Status
     * @param socketStatus SocketStatus model
     * @return retrofit call
     */
    @PUT(SOCKET_SET)
    Single<NewResponse<SocketStatus>> socketSet(@Body SocketStatus socketStatus);

    /**
     * Pushy
     * @param pushyData PushyData model
     * @return retrofit call
     */
    @PUT(UPDATE_PUSHY)
    Single<NewResponse<PushyData>> putPushyData(@Body PushyData pushyData);

    /**
     * Same PUT as putPushyData, but as a Call, so it can run with execute() on a worker thread
     * without RxJava.
     */
    @PUT(UPDATE_PUSHY)
    Call<NewResponse<PushyData>> putPushyDataSync(@Body PushyData pushyData);

    /**
     * Update uuid
     * @param uuid Uuid model
     * @return retrofit call
     */
    @PUT(UUID_SET)
    Single<NewResponse<Uuid>> uuidSet(@Body Uuid uuid);

    /**
     * Boot strap
     * @return retrofit call
     */
    @GET(BOOTSTRAP)
    Single<NewResponse<BootstrapData>> bootstrap();

    /**
     * Handshake
     * @return retrofit call
     */
    @GET(HANDSHAKE)
    Single<NewResponse<Data>> performHandshake(@HeaderMap Map<String, String> headerMap);

    /**
     * Refresh
     * @return retrofit call
     */
    @GET(REFRESH)
    Single<NewResponse<Data>> refresh(@Header("refresh-token") String refreshToken);

    /**
     * Update status
     * @param status Status model
     * @return retrofit call
     */
    @PUT(UPDATE_STATUS)
    Single<NewResponse<Status>> putStatus(@Body Status status);


    /**
     * get configs
     * @return Single<NewResponse<ConfigData>>
     */
    @GET(CONFIGS)
    Single<NewResponse<ConfigData>> configs();

    /**
     * get device
     * @return Single<NewResponse<Device>>
     */
    @GET(DEVICE)
    Single<NewResponse<Device>> device();

    /**
     * check permissions
     * @return Single<NewResponse<Permissions>>
     */
    @GET(PERMISSIONS)
    Single<NewResponse<Permissions>> getPermissions();

    /**
     * put consent set
     * @return Single<NewResponse<Consent>>
     */
    @PUT(CONSENT_SET)
    Single<NewResponse<Consent>> consentSet(@Body Consent consent);

    /**
     * get consent
     * @return Single<NewResponse<Consent>>
     */
    @GET(CONSENT)
    Single<NewResponse<Consent>> consent();

    /**
     * put release
     * @return Single<NewResponse<ReleaseData>>
     */
    @PUT(PUT_RELEASE)
    Single<NewResponse<ReleaseData>> putRelease(@Body ReleaseData releaseData);

    /**
     * get release
     * @return Single<NewResponse<ReleaseData>>
     */
    @GET(RELEASE)
    Single<NewResponse<ReleaseData>> getRelease();

    /**
     * set lock status
     * @return Single<NewResponse>
     */
    @PUT(LOCK_SET)
    Single<NewResponse> putLockStatus(@Body Locked locked);

    /**
     * get app configurations
     * @return Single<NewResponse<AppConfigs>>
     */
    @GET(APP_CONFIGURATIONS)
    Single<NewResponse<AppConfigs>> getAppConfigurations();

    /**
     * set provision id
     * @return Single<NewResponse<Provision>>
     */
    @PUT(PROVISION_ID_SET)
    Single<NewResponse<Provision>> provisionIdSet(@Body Provision provision);

    /**
     * persistent apps
     * @return Single<NewResponse<AppsPersistentData>>
     */
    @GET(UPDATE_PERSISTENT)
    Single<NewResponse<AppsPersistentData>> getPersistentApps();

    /**
     * debugging state
     * @return Single<NewResponse<Debugging>>
     */
    @GET(DEBUG)
    Single<NewResponse<Debugging>> getIsDebugging();

    /**
     * check apps
     * @return Single<NewResponse<AppsUpdateData>>
     */
    @GET(UPDATE_APPS)
    Single<NewResponse<AppsUpdateData>> checkAppsToInstall();

    /**
     * check apps sync
     * @return Call<NewResponse<AppsUpdateData>>
     */
    @GET(UPDATE_APPS)
    Call<NewResponse<AppsUpdateData>> checkAppsToInstallSync();

    /**
     * self update
     * @return Single<NewResponse<SelfUpdateData>>
     */
    @GET(UPDATE_SELF)
    Single<NewResponse<SelfUpdateData>> selfUpdate();

    /**
     * check locked
     * @return Single<NewResponse<Locked>>
     */
    @GET(LOCK)
    Single<NewResponse<Locked>> checkLockStatus();

    /**
     * self provision
     * @return Single<ResponseBody>
     */
    @POST(PROVISION)
    Single<ResponseBody> selfProvision(@Body Provision provision);

    /**
     * put device control version
     * @return Single<ResponseBody>
     */
    @PUT(UPDATE_DEVICECONTROL)
    Single<ResponseBody> putDeviceControlVersion(@Body DeviceControlData controlVersion);

    /**
     * Same request as putDeviceControlVersion, with the body parsed into NewResponse instead of
     * left raw.
     */
    @PUT(UPDATE_DEVICECONTROL)
    Single<NewResponse> putDeviceControlVersion2(@Body DeviceControlData controlVersion);

    /**
     * put device rom version
     * @return Single<ResponseBody>
     */
    @PUT(UPDATE_DEVICEROM)
    Single<ResponseBody> putDeviceRomVersion(@Body DeviceControlData controlVersion);

    /**
     * Same request as putDeviceRomVersion, with the body parsed into NewResponse.
     */
    @PUT(UPDATE_DEVICEROM)
    Single<NewResponse> putDeviceRomVersion2(@Body DeviceControlData controlVersion);

    /**
     * Each failure endpoint POSTs an ErrorFailure as JSON and expects it back inside NewResponse.
     */
    @POST(INSTALL_FAILURE)
    Single<NewResponse<ErrorFailure>> sendInstallFailure(@Body ErrorFailure errorFailure);

    @POST(OTA_FAILURE)
    Single<NewResponse<ErrorFailure>> sendOtaFailure(@Body ErrorFailure errorFailure);

    @POST(SPEED_TEST_FAILURE)
    Single<NewResponse<ErrorFailure>> sendSpeedTestFailure(@Body ErrorFailure errorFailure);

    @POST(PUSH_FAILURE)
    Single<NewResponse<ErrorFailure>> sendPushFailure(@Body ErrorFailure errorFailure);

    @POST(SOCKET_FAILURE)
    Single<NewResponse<ErrorFailure>> sendSocketFailure(@Body ErrorFailure errorFailure);

    /**
     * POSTs the RomRegister as JSON; unregistering uses a DELETE on a separate path.
     */
    @POST(OTA_REGISTER)
    Single<NewResponse<RomRegister>> registerRom(@Body RomRegister rom);

    /**
     * DELETE with no body that returns the raw response; unregisterRom2 below parses the same
     * reply into NewResponse.
     */
    @DELETE(OTA_UNREGISTER)
    Single<ResponseBody> unregisterRom();

    @DELETE(OTA_UNREGISTER)
    Single<NewResponse> unregisterRom2();

    /**
     * Retrofit adds the id as a query parameter, so getRomByCascadeId("42") requests rom?id=42; a
     * null id leaves the parameter out.
     */
    @GET(ROM_CASCADE)
    Single<NewResponse<RomResponse>> getRomByCascadeId(@Query("id") String id);

    /**
     * The payload stays a generic JsonObject instead of a typed model.
     */
    @GET(API_VERSION)
    Single<NewResponse<JsonObject>> checkApiVersion();

    /**
     * Shares the RomResponse model with getRomByCascadeId.
     */
    @GET(UPDATE_OTA)
    Single<NewResponse<RomResponse>> checkOTAUpdates();

    @GET(REBOOT_CHECK)
    Single<NewResponse<RebootResponse>> rebootCheck();

    @GET(HELP_PAIRING)
    Single<NewResponse<DataPairing>> pairing();

    @GET(HELP_SYNC)
    Single<NewResponse<DataSync>> sync();

    @Multipart
    @POST(UPLOAD_SCREENSHOT)
    Single<ResponseBody> uploadScreenshot(@Part MultipartBody.Part screenshot);

    /**
     * Sent in the same multipart form as uploadScreenshot, but posted to upload/log.
     */
    @Multipart
    @POST(UPLOAD_LOG)
    Single<ResponseBody> uploadLog(@Part MultipartBody.Part log);

}
