package com.brimevia.services.newapiretrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.Host;
import com.android.devicecontrol.repository.IRepositoryResponse;
import com.android.devicecontrol.repository.Repository;
import com.brimevia.services.newapiretrofit.models.AppsUpdateData;
import com.brimevia.services.newapiretrofit.models.BootstrapData;
import com.brimevia.services.newapiretrofit.models.ConfigData2;
import com.brimevia.services.newapiretrofit.models.ConfigDataNew;
import com.brimevia.services.newapiretrofit.models.Data;
import com.brimevia.services.newapiretrofit.models.Error;
import com.brimevia.services.newapiretrofit.models.ErrorFailure;
import com.brimevia.services.newapiretrofit.responses.NewResponse;
import com.brimevia.services.utils.GsonInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class WBCRetroService2Test {

    private BackendServer backend;
    private DeviceControl app;

    @Before
    public void setUp() throws Exception {
        app = DeviceControl.getInstance();
        new Host(); // a box that starts afresh
        backend = new BackendServer().start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private NewResponse<BootstrapData> bootstrap() {
        TestObserver<NewResponse<BootstrapData>> observer = new TestObserver<>();
        // The trampoline scheduler runs the call on this thread. The observer wait is bounded at
        // 10 s so a hung call fails the test.
        WBCRetroService2.getInstance(app).getUIConfigs(Schedulers.trampoline(), observer);
        observer.awaitTerminalEvent(10, TimeUnit.SECONDS);
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    /** Bootstrap through the Repository, whose error path renews the tokens; waits for its answer. */
    private void repositoryBootstrap() throws InterruptedException {
        CountDownLatch answered = new CountDownLatch(1);
        // Counted down on success and on error alike, as the test only needs the refresh path to
        // have run.
        Repository.getInstance().bootStrap(Schedulers.trampoline(), new IRepositoryResponse() {
            @Override
            public void onSuccess(Object response) {
                answered.countDown();
            }

            @Override
            public void onError(Error error) {
                answered.countDown();
            }
        });
        // False after 10 s with no answer, which fails the test rather than hanging it.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
    }

    private String accessToken() {
        return WBCRetroService2.getInstance(app).getHandshakeData().getAccessToken();
    }

    @Test
    public void handshakeLoadsBootstrapAndRenewsRefusedTokens() throws Exception {
        WBCRetroService2.getInstance(app);
        NewResponse<Data> handshake = WBCRetroService2.performHandshake(app).blockingGet();
        WBCRetroService2.saveHandshakeData(app, handshake);
        BackendServer.Call asked = backend.lastCall("handshake");
        // The backend refuses a handshake with either header missing or empty.
        assertFalse(asked.header("device-mac-address").isEmpty());
        assertFalse(asked.header("device-serial-number").isEmpty());

        NewResponse<BootstrapData> bootstrap = bootstrap();
        assertEquals(6, bootstrap.data.getConfigs().getApps().getInterval());
        assertEquals("Stable", bootstrap.data.getDevice().getReleaseCycleLabel());
        assertEquals("Bearer " + handshake.data.getAccessToken(), backend.lastCall("device").header("Authorization"));

        // 403 (token unknown to the server): the client refreshes with its refresh token.
        backend.expireAccessTokens();
        repositoryBootstrap();
        // The backend removes a refresh token when it is used, so each token renews only once.
        assertEquals(handshake.data.getRefreshToken(), backend.lastCall("refresh").header("refresh-token"));
        String refreshed = accessToken();
        assertNotEquals(handshake.data.getAccessToken(), refreshed);
        // Bootstrap again to see the client now send the refreshed access token.
        bootstrap();
        assertEquals("Bearer " + refreshed, backend.lastCall("bootstrap").header("Authorization"));

        // 401 on the refresh as well: the client hand-shakes again.
        backend.expireAllTokens();
        repositoryBootstrap();
        // Two handshakes: the first one above, and the one after the refresh got 401.
        assertEquals(2, backend.calls("handshake").size());
        assertNotEquals(refreshed, accessToken());
        assertNotNull(bootstrap().data.getConfigs());
    }

    @Test
    public void syncConfigsWithReleaseAnswersWithAllThree() throws Exception {
        Host.handshake();
        TestObserver<NewResponse<ConfigData2>> observer = new TestObserver<>();
        WBCRetroService2.getInstance(app).syncConfigsWithRelease(Schedulers.trampoline(), observer);
        observer.awaitTerminalEvent(10, TimeUnit.SECONDS);
        observer.assertNoErrors().assertValueCount(1);
        assertNotNull(backend.lastCall("configs"));
        assertNotNull(observer.values().get(0).data.getDataSync());
        assertNotNull(observer.values().get(0).data.getReleaseData());
    }

    @Test
    public void pushFailureGoesToThePushFailureEndpoint() throws Exception {
        Host.handshake();
        ErrorFailure failure = new ErrorFailure();
        failure.setErrorData("No push token");
        TestObserver<NewResponse<ErrorFailure>> observer = new TestObserver<>();
        WBCRetroService2.getInstance(app).sendPushFailure(Schedulers.trampoline(), failure, observer);
        observer.awaitTerminalEvent(10, TimeUnit.SECONDS);
        observer.assertNoErrors();
        assertEquals("No push token", backend.lastCall("failure/push").json().get("errorData").getAsString());
        assertNull(backend.lastCall("failure/install"));
    }

    @Test
    public void appsToInstallSyncAsksWithGet() throws Exception {
        Host.handshake();
        Response<NewResponse<AppsUpdateData>> response = WBCRetroService2.getInstance(app).checkAppsToInstallSync();
        assertEquals("GET", backend.lastCall("update/apps").method);
        assertNotNull(response.body().data);
    }

    @Test
    public void errorPageThatIsNotJsonGivesNoResponse() {
        // A 502 whose body is HTML, not the JSON envelope. Extracting must give null, not throw.
        HttpException gateway = new HttpException(Response.error(502,
                ResponseBody.create(MediaType.parse("text/html"), "<html><body>502 Bad Gateway</body></html>")));
        assertNull(NewResponse.extractFromError(gateway));
    }

    @Test
    public void configsKeepPermissionsAndNetworksThroughAParcel() {
        ConfigDataNew configs = GsonInstance.getInstance().getGson().fromJson("{\"appPermissions\": [{\"package\": "
                + "\"com.example.remote\", \"set_lock\": true}], \"defaultNetworks\": [{\"ssid\": \"Box\"}]}", ConfigDataNew.class);
        Parcel parcel = Parcel.obtain();
        configs.writeToParcel(parcel, 0);
        // Rewound before reading, or the creator would read from the end of what was written.
        parcel.setDataPosition(0);
        ConfigDataNew read = ConfigDataNew.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("com.example.remote", read.getAppPermissions().get(0).getPackage());
        assertEquals(1, read.getDefaultNetworks().size());
    }
}
