package com.brimevia.services.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;

import com.brimevia.services.newapiretrofit.models.Apps;
import com.brimevia.services.newapiretrofit.models.AppsItem;
import com.brimevia.services.newapiretrofit.models.MediaApp;
import com.brimevia.services.newapiretrofit.models.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.FileUtils;

/**
 * Device helpers of the library: identity, system properties, resources, DRM and apps.
 */
public class Utils {
    /**
     * Paths read by getTunerType and getHdcpInfo; on a box without them readFile returns null.
     */
    private static final String TAG = "ServicesUtils";
    private static final File TUNER_TYPE_PATH = new File("/sys/class/stb/nimtype");
    private static final File HDCP_VERSION_PATH = new File("/sys/class/amhdmitx/amhdmitx0/hdcp_ver");
    /**
     * Scheme UUIDs that MediaDrm checks and opens for PlayReady and Widevine.
     */
    private static final UUID PLAYREADY_UUID = UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95");
    private static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    private static final String ALPHA_NUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One SecureRandom is shared by randomAlphaNumeric and randInt.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The tuner capability value of the Amlogic nimtype node, or null on a box without one.
     */
    public static String getTunerType() {
        return readFile(TUNER_TYPE_PATH);
    }

    /**
     * Build.getSerial(), or the ro.serialno property when that is not allowed or unknown.
     */
    public static String getSerialNumber(Context context) {
        // Starts at UNKNOWN so a SecurityException from getSerial still falls through to the
        // ro.serialno lookup.
        String serial = Build.UNKNOWN;
        try {
            serial = Build.getSerial();
        } catch (SecurityException e) {
            Log.e(TAG, "Build serial not allowed: " + e.getMessage());
        }
        // An empty or unreadable ro.serialno leaves the result at Build.UNKNOWN, never null or
        // empty.
        if (Build.UNKNOWN.equals(serial)) {
            try {
                String property = getSystemProp("ro.serialno");
                if (!TextUtils.isEmpty(property)) {
                    serial = property;
                }
            } catch (IOException e) {
                Log.e(TAG, "Cannot read ro.serialno: " + e.getMessage());
            }
        }
        return serial;
    }

    public static String getKernelVersion() {
        return System.getProperty("os.version");
    }

    /**
     * The value getprop prints for the key; empty when the property is not set.
     */
    public static String getSystemProp(String key) throws IOException {
        // Only the first line getprop prints is kept, so a value spanning lines is cut to that
        // line.
        Process process = Runtime.getRuntime().exec(new String[]{"getprop", key});
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        }
    }

    /**
     * Each character is drawn uniformly from the 62 symbols; a count of 0 gives "" and a negative
     * count throws from the StringBuilder.
     */
    public static String randomAlphaNumeric(int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(ALPHA_NUMERIC.charAt(RANDOM.nextInt(ALPHA_NUMERIC.length())));
        }
        return sb.toString();
    }

    /**
     * Splits the text into pieces of the given size; the last piece may be shorter.
     */
    public static List<String> chunkString(String text, int size) {
        List<String> chunks = new ArrayList<>();
        // The size must be above zero. "abcdefg" with size 3 gives "abc", "def", "g"; an empty
        // text gives an empty list.
        for (int i = 0; i < text.length(); i += size) {
            chunks.add(text.substring(i, Math.min(text.length(), i + size)));
        }
        return chunks;
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randInt(int min, int max) {
        // Min must not exceed max, or nextInt throws. Example: randInt(3, 5) calls nextInt(3),
        // giving 0..2, then adds 3 for 3..5.
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * A TLS context that trusts the X.509 certificates in the given asset files; null when one
     * cannot be read.
     */
    public static SSLContext getSSLContext(Context context, String... certs) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with nulls creates an empty key store; setCertificateEntry throws on one
            // that was never loaded.
            keyStore.load(null, null);
            for (String cert : certs) {
                try (InputStream in = context.getAssets().open(cert)) {
                    // The asset name is the alias, so a repeated name replaces the earlier
                    // certificate; with no names, the store trusts nothing.
                    keyStore.setCertificateEntry(cert, factory.generateCertificate(in));
                }
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers means no client certificate; a null random makes the platform choose
            // its own.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext;
        } catch (GeneralSecurityException | IOException e) {
            Log.e(TAG, "Cannot build the SSL context: " + e.getMessage());
            return null;
        }
    }

    public static Resources.Storage getExternalStorage() {
        // Both sizes are in bytes, for the primary external storage volume.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return new Resources.Storage(statFs.getTotalBytes(), statFs.getAvailableBytes());
    }

    public static Resources.Memory getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // The totals are in bytes; lowMemory is the system's own low-memory flag.
        return new Resources.Memory(memoryInfo.totalMem, memoryInfo.availMem, memoryInfo.lowMemory);
    }

    public static boolean isPlayReadySupported() {
        return MediaDrm.isCryptoSchemeSupported(PLAYREADY_UUID);
    }

    /**
     * True when Widevine runs at the given security level ("L1" or "L3").
     */
    public static boolean isWidevineSupported(String level) {
        if (!MediaDrm.isCryptoSchemeSupported(WIDEVINE_UUID)) {
            return false;
        }
        // Try-with-resources releases the DRM session. The level is compared exactly, so "l1"
        // never matches.
        try (MediaDrm mediaDrm = new MediaDrm(WIDEVINE_UUID)) {
            return level.equals(mediaDrm.getPropertyString("securityLevel"));
        } catch (UnsupportedSchemeException e) {
            return false;
        }
    }

    public static boolean isDeveloperModeEnabled(Context context) {
        // An unset setting reads as 0, which means disabled; the same holds below for ADB.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
    }

    public static boolean isDebugEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    /**
     * The HDCP version the HDMI transmitter negotiates (e.g. "22" or "14"), or null without one.
     */
    public static String getHdcpInfo() {
        return readFile(HDCP_VERSION_PATH);
    }

    /**
     * Installed packages split into system and other apps, the app in front and the media app.
     */
    public static Apps getApplicationsInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<AppsItem> apps = new ArrayList<>();
        List<AppsItem> systemApps = new ArrayList<>();
        // Flags 0 asks for no extra package details; only the basic fields below are used.
        for (PackageInfo info : packageManager.getInstalledPackages(0)) {
            AppsItem item = new AppsItem(info.packageName,
                    packageManager.getApplicationLabel(info.applicationInfo).toString(),
                    info.versionName, info.getLongVersionCode());
            // Updated system packages keep FLAG_SYSTEM, so they count as system apps.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                systemApps.add(item);
            } else {
                apps.add(item);
            }
        }
        Apps result = new Apps();
        result.setApps(apps);
        result.setInstalledApps(apps.size());
        result.setSystemAppsList(systemApps);
        result.setSystemApps(systemApps.size());
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested; with no task, no foreground package is set.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            result.setForegroundPackage(tasks.get(0).topActivity.getPackageName());
        }
        result.setMediaApp(getMediaApp(context));
        return result;
    }

    /**
     * The owner of the first active media session; null when there is none or the sessions
     * cannot be listed (MEDIA_CONTENT_CONTROL not granted).
     */
    private static MediaApp getMediaApp(Context context) {
        MediaSessionManager sessionManager = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        try {
            // Controllers come in priority order, so index 0 is the most important session.
            List<MediaController> controllers = sessionManager.getActiveSessions(null);
            if (!controllers.isEmpty()) {
                PlaybackState state = controllers.get(0).getPlaybackState();
                // Only STATE_PLAYING counts as playing; paused, buffering or a null state give
                // false.
                return new MediaApp(controllers.get(0).getPackageName(),
                        state != null && state.getState() == PlaybackState.STATE_PLAYING);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Cannot list media sessions: " + e.getMessage());
        }
        return null;
    }

    private static String readFile(File file) {
        try {
            // Trim drops the newline that sysfs values end with; a missing node or read error
            // gives null.
            return FileUtils.readFileToString(file, "UTF-8").trim();
        } catch (IOException e) {
            return null;
        }
    }
}
