package com.android.devicecontrol.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import com.android.devicecontrol.DeviceControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs and deletes packages through PackageInstaller. The outcome comes back as the broadcast
 * SESSION_API_PACKAGE_INSTALLED or SESSION_API_PACKAGE_UNINSTALLED with PackageInstaller.EXTRA_STATUS
 * (filled in by the installer), EXTRA_PACKAGE_NAME and EXTRA_IS_COMMAND, which AppUpdatesReceiver reads.
 */
public class PackageManagerHelper {

    private static final String TAG = "PackageManagerHelper";
    /**
     * Counts up across all instances so that each status receiver gets its own request code.
     */
    private static int sRequestCode;
    private final Context mContext;

    public PackageManagerHelper() {
        // Uses the application instance, so a helper holds no activity.
        mContext = DeviceControl.getInstance();
    }

    /**
     * Writes the APK into a new session and commits it. With clearData the data of the installed
     * version is cleared first.
     */
    public void installPackage(String apkAbsolutePath, String packageName, boolean clearData, boolean isCommand) throws IOException {
        File apk = new File(apkAbsolutePath);
        // Runs before the session is created, so the data is cleared even if the install then
        // fails.
        if (clearData) {
            Log.i(TAG, "Clearing data of " + packageName + ", exit code: " + Utils.clearData(packageName));
        }
        PackageInstaller installer = mContext.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(packageName);
        // The size lets the installer check for space up front.
        params.setSize(apk.length());
        int sessionId = installer.createSession(params);
        Log.i(TAG, "[installPackage] Session " + sessionId + " for " + packageName);
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            try (InputStream in = new FileInputStream(apk);
                 OutputStream out = session.openWrite(packageName, 0, apk.length())) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Flushes the written bytes to disk before the stream closes and the session
                // commits.
                session.fsync(out);
            }
            // Commit returns at once. The result arrives only as the broadcast.
            session.commit(getStatusReceiver("SESSION_API_PACKAGE_INSTALLED", packageName, isCommand));
        } catch (IOException e) {
            // An IO failure while opening or writing abandons the session so that it does not
            // linger. The exception then goes on to the caller.
            installer.abandonSession(sessionId);
            throw e;
        }
    }

    public void deletePackage(String packageName, boolean isCommand) {
        Log.i(TAG, "[deletePackage] " + packageName);
        // The result comes back through the same kind of status broadcast as an install.
        mContext.getPackageManager().getPackageInstaller().uninstall(packageName,
                getStatusReceiver("SESSION_API_PACKAGE_UNINSTALLED", packageName, isCommand));
    }

    private IntentSender getStatusReceiver(String action, String packageName, boolean isCommand) {
        Intent intent = new Intent(action);
        // Limited to this app, so only its own receiver gets the status.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("EXTRA_PACKAGE_NAME", packageName);
        intent.putExtra("EXTRA_IS_COMMAND", isCommand);
        // Left mutable (the API 30 default) so the installer can add EXTRA_STATUS.
        // A new request code per call keeps the extras of concurrent requests apart.
        return PendingIntent.getBroadcast(mContext, ++sRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
    }
}
