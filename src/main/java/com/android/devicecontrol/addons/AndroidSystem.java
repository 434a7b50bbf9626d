package com.android.devicecontrol.addons;

import android.content.Context;
import android.media.AudioManager;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.callbacks.DeviceControlServiceCallback;
import com.android.devicecontrol.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Addon for plain Android system values (media volume) and shell commands.
 */
public class AndroidSystem extends Addon {

    private static final String TAG = "AndroidSystem";
    private AudioManager mAudioManager;

    public AndroidSystem(DeviceControlServiceCallback callback) {
        super(callback);
    }

    @Override
    public Addon init() {
        // Must run before getCurrentVolume; after destroy the manager is null and getCurrentVolume
        // throws NullPointerException.
        mAudioManager = (AudioManager) DeviceControl.getInstance().getSystemService(Context.AUDIO_SERVICE);
        return this;
    }

    @Override
    public void destroy() {
        mAudioManager = null;
    }

    /**
     * Returns the current volume of the music stream.
     */
    public int getCurrentVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Runs the command and returns its output lines; an empty list if it could not be run.
     */
    public static List<String> executeSystemCommand(String command) {
        List<String> lines = new ArrayList<>();
        try {
            // exec(String) splits the command on whitespace and runs it without a shell, so pipes,
            // redirects and quoting are not interpreted.
            Process process = Runtime.getRuntime().exec(command);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                // Only standard output is collected, up to its end, before waiting for the process
                // to exit.
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            // Lines already read are still returned when the wait is interrupted.
            Log.e(TAG, "Error executing " + command + ": " + e.getMessage());
        }
        return lines;
    }
}
