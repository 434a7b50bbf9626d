package com.android.devicecontrol;

import android.content.Intent;
import android.view.View;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.devicecontrol.services.DeviceControlService;
import com.android.devicecontrol.ui.helpscreen.MainHelpSupportActivity;
import com.android.devicecontrol.ui.lockScreen.DeviceLockedActivity;
import com.android.devicecontrol.ui.settings.SettingsActivity;
import com.android.devicecontrol.ui.settings.SettingsInfoActivity;
import com.android.devicecontrol.ui.videosection.PlaybackActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import backend.BackendServer;

/**
 * The README's run: starts the backend stand-in, boots the app as a box would (BOOT_COMPLETED), prints the
 * app's log, shows a remote command round trip and saves each screen as a PNG under target/screens.
 * Not a test (surefire leaves Run* out); run it with: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi") // a TV screen
public class RunApp {
    /**
     * Unique work names as the app enqueues them. Works not listed here are neither reported nor
     * waited for.
     */
    private static final String[] WORKS = {"HandshakeWork", "HelpSyncWork", "GetPermissionsWork", "SelfUpdateWork",
            "AppsUpdateWork", "MWork", "AppsConfigsWork", "GetStatusInfoWork", "CheckLockStatusWork", "LockDeviceWork",
            "StoreChannelsWork", "RegisterPushServicesWork", "CheckConnectivtyWork"};

    @Test
    public void run() throws Exception {
        // Robolectric's log, including the app's Log calls, goes to standard output.
        ShadowLog.stream = System.out;
        BackendServer backend = new BackendServer().start();
        try {
            Host host = new Host();
            DeviceControl app = DeviceControl.getInstance();

            say("Boot: BOOT_COMPLETED");
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            // Wait for the bootstrap call and the status work, then until no listed work runs.
            // Timeouts are ignored, and the run reports whatever state it reached.
            host.runUntil(() -> backend.lastCall("bootstrap") != null && enqueued("GetStatusInfoWork"), 60_000);
            host.runUntil(() -> !running(), 60_000);
            say("Backend answered: " + backend.calls().size() + " calls, handshake "
                    + (backend.lastCall("handshake") != null) + ", bootstrap " + (backend.lastCall("bootstrap") != null));
            for (String name : WORKS) {
                List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get();
                if (!infos.isEmpty()) {
                    // The last entry of a unique work is its latest run.
                    say("Work " + name + ": " + infos.get(infos.size() - 1).getState());
                }
            }

            say("Remote assistance: waiting for the device's socket");
            if (host.runUntil(() -> backend.socket().isConnected(), 30_000)) {
                // The returned id comes back as remote_action_id in the device's response.
                String id = backend.socket().sendCommand(DeviceControlService.ACTION_DEVICE_STATUS, null);
                host.runUntil(() -> response(backend, id) != null, 30_000);
                say("Response to the status command: " + response(backend, id));
            } else {
                say("The device opened no socket");
            }

            say("Screens");
            MainHelpSupportActivity help = Robolectric.buildActivity(MainHelpSupportActivity.class).setup().get();
            host.runUntil(() -> Host.card(help, "Call us") != null, 30_000);
            shot(help.getWindow().getDecorView(), host, "help_and_support");
            // If the cards never showed, card returns null and this click throws, ending the run.
            Host.card(help, "Call us").performClick();
            host.runUntil(() -> Host.dialog(help) != null, 10_000);
            shot(Host.dialog(help).getWindow().getDecorView(), host, "help_dialog");
            Host.card(help, "Getting started").performClick();
            // The card starts PlaybackActivity by intent; Host.step builds it into lastActivity.
            host.runUntil(() -> host.lastActivity instanceof PlaybackActivity, 10_000);
            shot(host.lastActivity.getWindow().getDecorView(), host, "video_section");
            shot(Robolectric.buildActivity(SettingsActivity.class).setup().get().getWindow().getDecorView(),
                    host, "settings");
            shot(Robolectric.buildActivity(SettingsInfoActivity.class).setup().get().getWindow().getDecorView(),
                    host, "settings_info");
            shot(Robolectric.buildActivity(DeviceLockedActivity.class).setup().get().getWindow().getDecorView(),
                    host, "device_locked");
        } finally {
            backend.stop();
        }
    }

    /**
     * A failed query counts as running, so the wait goes on until the timeout rather than ending
     * early.
     */
    private static boolean running() {
        for (String name : WORKS) {
            try {
                for (WorkInfo info : WorkManager.getInstance(DeviceControl.getInstance()).getWorkInfosForUniqueWork(name).get()) {
                    if (info.getState() == WorkInfo.State.RUNNING) {
                        return true;
                    }
                }
            } catch (Exception e) {
                return true;
            }
        }
        return false;
    }

    private static boolean enqueued(String name) {
        try {
            return !WorkManager.getInstance(DeviceControl.getInstance()).getWorkInfosForUniqueWork(name).get().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    private static JsonObject response(BackendServer backend, String id) {
        for (JsonObject response : backend.socket().responses()) {
            if (response.has("remote_action_id") && id.equals(response.get("remote_action_id").getAsString())) {
                return response;
            }
        }
        return null;
    }

    private static void shot(View view, Host host, String name) throws Exception {
        // A condition that is never true runs the loop the full 3 s so pending layout and loads
        // settle before the capture.
        host.runUntil(() -> false, 3_000);
        say("Saved " + Host.savePng(view, name));
    }

    private static void say(String message) {
        System.out.println("[run] " + message);
    }
}
