package com.android.devicecontrol.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.widget.TextView;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.Host;
import com.android.devicecontrol.R;
import com.android.devicecontrol.ui.presenters.SettingsInfoPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * The settings info screen's connection states and the presenter's handling of a network loss.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsInfoActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer().start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void showsTheConnectionStatesThePresenterComputes() {
        Host host = new Host();
        SettingsInfoActivity activity = Robolectric.buildActivity(SettingsInfoActivity.class).setup().get();
        // The connection check cannot reach the internet here: every state is offline.
        assertTrue(host.runUntil(() -> "No internet connection".equals(text(activity, R.id.connection_status)), 60_000));
        assertEquals("Backend: Offline", text(activity, R.id.backend_state));
        assertEquals("Push notifications: Offline", text(activity, R.id.push_state));

        // Valid and connected: the states come from the stand-in's bootstrap.
        activity.presenter.saveStatus(SettingsInfoPresenter.GOOD);
        assertTrue(host.runUntil(() -> "Connected".equals(text(activity, R.id.connection_status)), 30_000));
        assertEquals("Backend: Connected", text(activity, R.id.backend_state));
        assertEquals("Push notifications: Enabled", text(activity, R.id.push_state));
        assertEquals("Device ID: 0f4e3c2a-0000-4000-8000-000000000001", text(activity, R.id.device_id));
    }

    @Test
    public void aNetworkLossBeforeTheScreenIsSetIsNoCrash() {
        new Host();
        // The presenter exists without any screen attached when the network is lost.
        new SettingsInfoPresenter();
        // The network drops as the screen opens: the provider reports it once its 8 s check ends.
        ConnectivityManager cm = DeviceControl.getInstance().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(cm.getActiveNetwork());
        }
        // Running the 8 s check to its end delivers the loss while no screen is set; the test
        // passes if nothing throws.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
    }

    private static String text(SettingsInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
