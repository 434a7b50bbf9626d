package com.android.devicecontrol.ui.helpscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;


import com.android.devicecontrol.Host;
import com.android.devicecontrol.R;
import com.android.devicecontrol.repository.Repository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;


import backend.BackendServer;

/**
 * The help screen against a local BackendServer, including answers that arrive after the screen is
 * gone.
 */
@RunWith(RobolectricTestRunner.class)
public class MainHelpSupportActivityTest {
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
    public void showsTheBootstrapCardsAndOpensTheContactDialog() {
        Host host = new Host();
        MainHelpSupportActivity activity = Robolectric.buildActivity(MainHelpSupportActivity.class).setup().get();
        // The cards come only after the handshake and bootstrap load, hence the 30 s limit.
        assertTrue(host.runUntil(() -> Host.card(activity, "Call us") != null, 30_000));
        assertNotNull(Host.card(activity, "Getting started"));
        assertNotNull(Host.card(activity, "Beta"));
        assertTrue(Host.card(activity, "Stable").isActivated());
        assertNull(Host.card(activity, "Unlock the box"));

        Host.card(activity, "Call us").performClick();
        assertTrue(host.runUntil(() -> Host.dialog(activity) != null, 10_000));
        Dialog dialog = Host.dialog(activity);
        assertEquals("CALL US", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Call our support line: +1 555 0100", ((TextView) dialog.findViewById(R.id.subTitle1)).getText().toString());
        assertEquals("482-913", ((TextView) dialog.findViewById(R.id.subTitle22)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.qrCode)).getDrawable());
        // The call dialog hides the lock options, which the unlock card's dialog shows.
        assertFalse(dialog.findViewById(R.id.lock_options).isShown());
    }

    @Test
    public void theLoadTimeoutAfterTheScreenClosedIsDropped() throws IOException {
        new Host();
        // The backend takes the requests but answers none before the ten-second load timeout, and
        // the screen is closed meanwhile.
        backend.stop();
        // Listens on the REST port (backlog 50, loopback only) but never answers; closing it at
        // the end of the try frees the port.
        try (ServerSocket silent = new ServerSocket(BackendServer.REST_PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            Robolectric.buildActivity(MainHelpSupportActivity.class).setup().destroy();
            // Moves the main looper's clock 10 s on, so the load timeout fires after the screen
            // was destroyed.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void theHandshakeAnswerAfterTheScreenClosedIsDropped() {
        Host host = new Host();
        // Answers reach the screen only when this scheduler runs them: here after the screen closed.
        TestScheduler mainThread = new TestScheduler();
        // RxAndroid's main-thread scheduler is swapped, so results are delivered only when
        // triggerActions runs.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> mainThread);
        try {
            Robolectric.buildActivity(MainHelpSupportActivity.class).setup().destroy();
            assertTrue(host.runUntil(() -> {
                mainThread.triggerActions();
                return Repository.getInstance().isHandshake();
            }, 10_000));
        } finally {
            // Reset in finally, or later tests would keep the swapped scheduler.
            RxAndroidPlugins.reset();
        }
    }
}
