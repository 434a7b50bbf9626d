package com.android.devicecontrol.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.Host;
import com.brimevia.services.utils.PreferenceUtils;
import com.brimevia.wbcaidllibrary.aidl.AppData2;
import com.brimevia.wbcaidllibrary.aidl.ICallback;
import com.brimevia.wbcaidllibrary.aidl.IWBCRemoteServices;
import com.brimevia.wbcotalibrary.aidl.IBundleCallbackTest;
import com.brimevia.wbcotalibrary.aidl.IWBCOTABundleService;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** The AIDL services other apps bind: the OTA app's OTAOperationsService and PersisterService. */
@RunWith(RobolectricTestRunner.class)
public class AidlServicesTest {

    private BackendServer backend;
    private DeviceControl app;

    @Before
    public void setUp() throws Exception {
        // Host resets the singletons before the backend starts, and the handshake comes before any
        // other request, as at boot.
        app = DeviceControl.getInstance();
        new Host();
        backend = new BackendServer().start();
        Host.handshake();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void otaClientGetsTheRomFromTheBackend() throws Exception {
        // The backend's answer to update/ota; the test checks that buildNumber reaches the client
        // unchanged.
        backend.setData("update/ota", "{\"roms\": [{\"id\": \"cascade-9\", \"buildNumber\": \"305\","
                + " \"path\": \"http://127.0.0.1:8088/files/rom-305.zip\"}]}");
        PreferenceUtils.saveBoolean(app, "allow_bindings", true);
        // onBind is called directly, and the callback may arrive on another thread, hence the
        // futures.
        IWBCOTABundleService ota = IWBCOTABundleService.Stub.asInterface(Robolectric.buildService(OTAOperationsService.class)
                .create().get().onBind(new Intent("com.wbc.ACTION_OTA")));
        CompletableFuture<Bundle> result = new CompletableFuture<>();
        ota.checkOTAUpdate(new IBundleCallbackTest.Stub() {
            @Override
            public void onOTAResult(Bundle bundle) {
                result.complete(bundle);
            }

            @Override
            public void onOTAError(String message, int code) {
                result.completeExceptionally(new AssertionError(message + " " + code));
            }
        });
        // The chosen ROM comes back as a JSON string under JSON_RESPONSE.
        String rom = result.get(10, TimeUnit.SECONDS).getString("JSON_RESPONSE");
        assertEquals("305", JsonParser.parseString(rom).getAsJsonObject().get("buildNumber").getAsString());
    }

    @Test
    public void persisterReturnsThePersistentAppsOnlyWhileBindingsAreAllowed() throws Exception {
        IWBCRemoteServices persister = IWBCRemoteServices.Stub.asInterface(Robolectric.buildService(PersisterService.class)
                .create().get().onBind(new Intent()));
        PreferenceUtils.saveBoolean(app, "allow_bindings", false);
        // With bindings off, the callback receives null.
        assertNull(persistentApps(persister));

        PreferenceUtils.saveBoolean(app, "allow_bindings", true);
        List<AppData2> apps = persistentApps(persister);
        assertEquals(1, apps.size());
        // This test sets no data for update/persistent, so this is the backend's own answer.
        assertEquals("com.example.player", apps.get(0).getPackageName());
        // Exactly one call: the request made while bindings were off never reached the backend.
        assertEquals(1, backend.calls("update/persistent").size());
    }

    private static List<AppData2> persistentApps(IWBCRemoteServices persister) throws Exception {
        CompletableFuture<List<AppData2>> result = new CompletableFuture<>();
        persister.getPersistentPackage2(new ICallback.Stub() {
            @Override
            public void onResult2(List<AppData2> apps) {
                result.complete(apps);
            }
        });
        // A callback that never arrives fails with a TimeoutException after 10 s.
        return result.get(10, TimeUnit.SECONDS);
    }
}
