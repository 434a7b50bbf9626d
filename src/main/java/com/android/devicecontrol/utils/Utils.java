/*
 * Static helpers for a device-management app. They read network, Bluetooth, battery, display,
 * developer and root state, pick which server apps need installing, run a speed test and check
 * time windows. They also steer the remote-control socket of DeviceControlService. Most helpers
 * reach the Android context through DeviceControl.getInstance(), so that application instance must
 * exist before they are called. The socket helpers write PREF_KEEP_OPEN, read PREF_SOCKET_IS_OPEN
 * and PREF_EXECUTE_FROM_BOOT, and send each request as an intent with action START_RA carrying a
 * RemotePushCommand. Several helpers block the calling thread, either on Thread.sleep or while
 * waiting on a child process.
 */
package com.android.devicecontrol.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.R;
import com.android.devicecontrol.model.RemotePushCommand;
import com.android.devicecontrol.repository.Repository;
import com.android.devicecontrol.services.DeviceControlService;
import com.google.gson.JsonObject;
import com.brimevia.services.newapiretrofit.models.AppData;
import com.brimevia.services.newapiretrofit.models.BootstrapData;
import com.brimevia.services.newapiretrofit.models.Device;
import com.brimevia.services.newapiretrofit.models.Remote;
import com.brimevia.services.newapiretrofit.models.SpeedTest;
import com.brimevia.services.newapiretrofit.models.Status;
import com.brimevia.services.utils.GsonInstance;
import com.brimevia.services.utils.PreferenceUtils;
import com.brimevia.speedtestlibrary.core.Speedtest;
import com.brimevia.speedtestlibrary.core.config.SpeedtestConfig;
import com.brimevia.speedtestlibrary.core.config.TelemetryConfig;
import com.brimevia.speedtestlibrary.core.serverSelector.TestPoint;
import com.brimevia.wbclibrary.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.MutableDateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = "DeviceControlUtils";
    /**
     * Shared by getFormattedCurrentTime, getFormattedTime and hasUpdateOccurredToday, so text
     * written by one parses with the others. The pattern has no zone or milliseconds, so values
     * are read back in the device's default zone to whole seconds.
     */
    public static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static String HOUR_FORMAT = "HH:mm";
    /**
     * The stored key is the string value, not the constant's name; changing the string loses any
     * time stored earlier.
     */
    private static final String PREF_LAST_APP_UPDATE_TIME = "last_app_occurred_time";

    public static boolean isNetworkAvailableAndConnected() {
        final ConnectivityManager cm = (ConnectivityManager) DeviceControl.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the service is absent or no network is active; getActiveNetworkInfo
        // is queried twice.
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public static boolean hasNetworkInterface(String interfaceName) {
        if (TextUtils.isEmpty(interfaceName)) {
            return false;
        }
        // Tests only that the sysfs entry exists (for example wlan0 gives /sys/class/net/wlan0),
        // not that the link is up.
        File file = new File(String.format(Locale.US, "/sys/class/net/%s", interfaceName));
        return file.exists();
    }

    public static boolean hasBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null;
    }

    public static String getBluetoothMacAddress() {
        if (Utils.hasBluetooth()) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            String macAddress = bluetoothAdapter.getAddress();
            if (!TextUtils.isEmpty(macAddress)) {
                // Lower-cased so callers compare addresses in one form; null is returned when
                // there is no adapter or the adapter reports an empty address.
                return macAddress.toLowerCase();
            }
        }
        return null;
    }

    private static Pattern LOCAL_IP_ADDRESS_PATTERN = Pattern.compile("(^10\\.)|(^172\\.1[6-9]\\.)|(^172\\.2[0-9]\\.)|(^172\\.3[0-1]\\.)|(^192\\.168\\.)");

    /**
     * Returns the first non-loopback IPv4 address in a private range, in the order interfaces and
     * addresses are enumerated. IPv6, public and link-local addresses are skipped, and null is
     * returned when none match or enumeration throws SocketException.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumerationIpAddr = networkInterface.getInetAddresses(); enumerationIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumerationIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        if (LOCAL_IP_ADDRESS_PATTERN.matcher(inetAddress.getHostAddress()).find())
                            return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.d(TAG, "Cannot get local IP address", ex);
        }
        return null;
    }

    public static void doSleep(int secs) {
        try {
            // An interrupt ends the sleep early and is swallowed, so the caller gets no sign that
            // it returned before the full time.
            Thread.sleep(TimeUnit.SECONDS.toMillis(secs));
        } catch (InterruptedException e) {
            // do nothing
        }
    }

    /**
     * The overload is chosen by argument type: doSleep(5) sleeps five seconds through the int
     * version, while doSleep(5L) sleeps five milliseconds here.
     */
    public static void doSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // do nothing
        }
    }

    public static String getFormattedCurrentTime() {
        // Builds a new formatter on each call, so concurrent callers never share a
        // SimpleDateFormat, which is not thread-safe. Uses the default locale and zone.
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
                .format(Calendar.getInstance().getTime());
    }

    public static String getFormattedTime(Calendar date) {
        return new SimpleDateFormat(DATE_FORMAT,
                Locale.getDefault()).format(date.getTime());
    }


    /**
     * Compares the day of year and the year. Returns false when no time is stored or the stored
     * text does not parse with DATE_FORMAT.
     */
    public static boolean hasUpdateOccurredToday() {
        boolean hasUpdateOccurredToday = false;
        String lastUpdateTime = getLastUpdateTime();
        if (lastUpdateTime != null) {
            android.util.Log.i(TAG, "Getting last app update time: " + lastUpdateTime);
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT,
                    Locale.getDefault());
            Calendar updateDate = Calendar.getInstance();
            try {
                updateDate.setTime(sdf.parse(lastUpdateTime));
                int dateOfUpdate = updateDate.get(Calendar.DAY_OF_YEAR);
                int currentDate = Calendar.getInstance().get(
                        Calendar.DAY_OF_YEAR);
                // Day of year alone would match the same day number in another year, for example
                // day 45 of two different years, so YEAR must match as well.
                if (dateOfUpdate == currentDate && updateDate.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                    hasUpdateOccurredToday = true;
                }
                android.util.Log.i(TAG, "Has app occurred today: " + hasUpdateOccurredToday);
            } catch (ParseException e) {
                // A ParseException only prints the stack trace and leaves the result false.
                e.printStackTrace();
            }
        }
        return hasUpdateOccurredToday;
    }

    // Preferences
    public static String getLastUpdateTime() {
        // Returns null until setLastUpdateTime has run once; hasUpdateOccurredToday treats that
        // null as not updated today.
        return PreferenceManager.getDefaultSharedPreferences(DeviceControl.getInstance()).getString(PREF_LAST_APP_UPDATE_TIME, null);
    }

    public static void setLastUpdateTime(String updateTime) {
        // apply() writes to disk asynchronously, but the new value is visible at once to
        // getLastUpdateTime. Callers should pass DATE_FORMAT text, such as the result of
        // getFormattedCurrentTime, or hasUpdateOccurredToday cannot parse it.
        PreferenceManager.getDefaultSharedPreferences(DeviceControl.getInstance()).edit().putString(PREF_LAST_APP_UPDATE_TIME, updateTime).apply();
    }

    /**
     * Sizes the buffer from available() and fills it with one read call, then decodes the bytes
     * with the platform default charset. The stream stays open for the caller to close, and an
     * IOException yields null.
     */
    public static String inputStreamToString(InputStream in) {
        try {
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer, 0, size);
            return new String(buffer);
        } catch (IOException ignore) {
            return null;
        }
    }

    public static String getDisplayResolution() {
        // Reads system-wide display metrics and joins width and height in pixels, for example
        // 1920x1080.
        return Resources.getSystem().getDisplayMetrics().widthPixels
                + "x" + Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns the apps to install: those with no installed package of the same name or with a
     * higher server version code, plus, when replace is true, those whose server version code is
     * lower than the installed one. A matching package with the same version code, or with a lower
     * one when replace is false, is not added. getVersionCode must hold a decimal integer, or
     * parseInt throws NumberFormatException.
     */
    public static ArrayList<AppData> extractApkUrlsToInstall(List<AppData> apps, boolean replace) {
        PackageManager packageManager = DeviceControl.getInstance().getPackageManager();
        // Installed packages are fetched once and scanned again for every server app, so the cost
        // grows with both list sizes.
        List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
        ArrayList<AppData> appUrls = new ArrayList<>();

        Log.i(TAG, "Apps returned: " + apps.size());
        for (AppData appData : apps) {
            // Set once the inner loop has handled the app, either by adding it as a downgrade or
            // by skipping it as already present; it keeps the app from being added a second time
            // after the loop.
            boolean isUpdate = false;
            for (PackageInfo packageInfo : packages) {
                //check if same package name
                if (appData.getPackageName().equals(packageInfo.packageName)) {
                    //check if installed version is greater and replace flag is true
                    if (Integer.parseInt(appData.getVersionCode()) < packageInfo.versionCode && replace) {
                        com.brimevia.services.utils.Log.i(TAG, "Found update: " + packageInfo.packageName
                                + " version code: " + packageInfo.versionCode + " update to version: " + appData.getVersionCode());
                        // Example: server version 5, installed 7 and replace true adds the app
                        // here. With replace false, the else-if below sees 5 <= 7 and skips it.
                        appUrls.add(appData);
                        isUpdate = true;
                    } else if (Integer.parseInt(appData.getVersionCode()) <= packageInfo.versionCode) {
                        com.brimevia.services.utils.Log.i(TAG, "Found app: " + packageInfo.packageName + " same or newer version code: " + packageInfo.versionCode);
                        //same version code, or an older one that replace does not allow
                        isUpdate = true;
                    }
                }
            }
            // Reached for apps with no installed package of that name and for apps whose server
            // version is higher.
            if (!isUpdate) {
                Log.i(TAG, "Adding: " + appData.getPackageName());
                appUrls.add(appData);
            }
        }
        return appUrls;
    }

    /**
     * Precision falls as the value grows: 3.14159 gives 3.14, 42.37 gives 42.4 and 123.6 gives
     * 124. String.format uses the default locale, so the decimal separator may be a comma, and
     * every negative value takes the first branch.
     */
    public static String format(double value) {
        if (value < 10) {
            return String.format("%.2f", value);
        } else if (value < 100) {
            return String.format("%.1f", value);
        } else {
            return "" + Math.round(value);
        }
    }

    public static void checkLibreSpeedTest(SpeedTest speedTestData, Speedtest.SpeedtestHandler speedTestHandler) {
        // Starts from an empty SpeedtestConfig, then adds telemetry and server settings parsed
        // from raw resources. Results reach the caller only through speedTestHandler once start is
        // called.
        SpeedtestConfig config = new SpeedtestConfig(new JSONObject());
        String json = Utils.inputStreamToString(DeviceControl.getInstance().getResources().openRawResource(R.raw.telemetry_config));
        TelemetryConfig telemetryConfig = GsonInstance.getInstance().getGson().fromJson(json, TelemetryConfig.class);
        Speedtest speedtest = new Speedtest();
        speedtest.setSpeedtestConfig(config);
        speedtest.setTelemetryConfig(telemetryConfig);
        String jsonServer = Utils.inputStreamToString(DeviceControl.getInstance().getResources().openRawResource(R.raw.server));
        TestPoint selectedServer = GsonInstance.getInstance().getGson().fromJson(jsonServer, TestPoint.class);

        // A server given in the request overrides the bundled server address and sets a fixed
        // display name; otherwise the bundled server is used unchanged.
        if (!TextUtils.isEmpty(speedTestData.getServer())) {
            selectedServer.setServer(speedTestData.getServer());
            selectedServer.setName("Northwind");
        }
        speedtest.setSelectedServer(selectedServer);
        speedtest.start(speedTestHandler);
    }

    /**
     * Keeps only the time of day from the ISO string, converted into the default zone, and puts it
     * on the current date. Setting minuteOfDay after hourOfDay sets hour and minute together,
     * while seconds and millis stay those of now. Example: input T08:30:00 at a current time of
     * 14:12:45 gives today at 08:30:45.
     */
    public static MutableDateTime convertToTodayDate(String strDate) {
        Log.i(TAG, "StrDate: " + strDate);
        DateTime dateParsed = DateTime.parse(strDate, ISODateTimeFormat.dateTimeParser());
        MutableDateTime mutableDate = MutableDateTime.now();
        mutableDate.set(DateTimeFieldType.hourOfDay(), dateParsed.getHourOfDay());
        mutableDate.set(DateTimeFieldType.minuteOfDay(), dateParsed.getMinuteOfDay());
        return mutableDate;
    }

    /**
     * Repeats the steps of convertToTodayDate and returns epoch milliseconds. Because it is an
     * instance method, it needs a Utils object.
     */
    public long getMillisDate(String strDate) {
        Log.i(TAG, "StrDate: " + strDate);
        DateTime dateParsed = DateTime.parse(strDate, ISODateTimeFormat.dateTimeParser());
        MutableDateTime mutableDate = MutableDateTime.now();
        mutableDate.set(DateTimeFieldType.hourOfDay(), dateParsed.getHourOfDay());
        mutableDate.set(DateTimeFieldType.minuteOfDay(), dateParsed.getMinuteOfDay());
        long millis = mutableDate.getMillis();
        Log.i(TAG, "Mutable date: " + mutableDate.toString() + "  millis: " + millis);
        return millis;
    }

    /**
     * Both ends are moved onto today's date; a window that crosses midnight (for example 22:00 to
     * 02:00) has its end before its start, and holds after its start or before its end.
     */
    public static boolean isInTimeWindow(String startDate, String endDate) {
        DateTime dmStart = DateTime.parse(startDate, ISODateTimeFormat.dateTimeParser());
        DateTime dmEnd = DateTime.parse(endDate, ISODateTimeFormat.dateTimeParser());

        // Each end keeps today's date plus the current seconds and millis; only hour and minute
        // come from the input.
        MutableDateTime startTime = MutableDateTime.now();
        startTime.set(DateTimeFieldType.hourOfDay(), dmStart.getHourOfDay());
        startTime.set(DateTimeFieldType.minuteOfDay(), dmStart.getMinuteOfDay());

        MutableDateTime endTime = MutableDateTime.now();
        endTime.set(DateTimeFieldType.hourOfDay(), dmEnd.getHourOfDay());
        endTime.set(DateTimeFieldType.minuteOfDay(), dmEnd.getMinuteOfDay());

        DateTime current = DateTime.now();

        Log.i(TAG, "current: " + current.toString() + " dmStart: " + startTime.toString() + " dmEnd: " + endTime.toString());
        // Example: start 22:00, end 02:00 and now 23:10 puts the end before the start, so the OR
        // branch is taken, and being after 22:00 gives true. Start 09:00, end 17:00 and now 08:59
        // needs both conditions, so the result is false. isAfter and isBefore are strict.
        boolean result = endTime.isBefore(startTime)
                ? (current.isAfter(startTime) || current.isBefore(endTime))
                : (current.isAfter(startTime) && current.isBefore(endTime));
        Log.i(TAG, "Result: " + result);
        return result;
    }

    /**
     * Has no midnight handling: the result is true only strictly between the two instants, so an
     * end earlier than the start gives false at every time.
     */
    public static boolean isInTimeWindow(MutableDateTime dmStart, MutableDateTime dmEnd) {
        DateTime current = DateTime.now();
        Log.i(TAG, "current: " + current.toString() + " dmStart: " + dmStart.toString() + " dmEnd: " + dmEnd.toString());
        boolean result = (current.isAfter(dmStart) && current.isBefore(dmEnd));
        Log.i(TAG, "Result: " + result);
        return result;
    }


    /**
     * Sends the open request only when the service is not running or reports no connected socket;
     * otherwise nothing is sent. startService both starts the service if needed and delivers the
     * intent. isRunningCommand travels as EXTRA_ACTIVATE_COUNTDOWN.
     */
    public static void sendOpenSocketCommand(Context context, boolean isRunningCommand) {
        if (!checkIsServiceRunning(DeviceControl.getInstance(), DeviceControlService.class) || !DeviceControlService.isSocketConnected()) {
            Log.i(TAG, "Restarting service opening socket...");
            RemotePushCommand command = new RemotePushCommand();
            command.setActionType(DeviceControlService.ACTION_OPEN_SOCKET);
            Intent remoteIntent = DeviceControlService.newIntent(context);
            remoteIntent.setAction("START_RA");
            remoteIntent.putExtra("EXTRA_ACTIVATE_COUNTDOWN", isRunningCommand);
            remoteIntent.putExtra("EXTRA_RECEIVED_NOTIFICATION", command);
            context.startService(remoteIntent);
        }
    }

    private static void closeSocketCommand(Context context) {
        // Mirror of sendOpenSocketCommand: a close command is sent only when the service runs and
        // its socket is connected, with the countdown extra set to false.
        if (checkIsServiceRunning(DeviceControl.getInstance(), DeviceControlService.class) && DeviceControlService.isSocketConnected()) {
            Log.i(TAG, "closeSocketCommand...");
            RemotePushCommand command = new RemotePushCommand();
            command.setActionType(DeviceControlService.ACTION_CLOSE_SOCKET);
            Intent remoteIntent = DeviceControlService.newIntent(context);
            remoteIntent.setAction("START_RA");
            remoteIntent.putExtra("EXTRA_ACTIVATE_COUNTDOWN", false);
            remoteIntent.putExtra("EXTRA_RECEIVED_NOTIFICATION", command);
            context.startService(remoteIntent);
        }
    }

    /**
     * Compares the fully qualified class name against every running service the system reports and
     * returns true on the first match.
     */
    public static boolean checkIsServiceRunning(final Context context, final Class<?> service) {
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services =
                activityManager.getRunningServices(Integer.MAX_VALUE);

        final String serviceName = service.getName();
        for (final ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceName.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void checkSocketConnection() {
        // Works on the cached bootstrap. A null bootstrap or configs throws here, and device is
        // dereferenced only after remote is found enabled.
        BootstrapData bootstrapData = Repository.getInstance().loadOfflineBootstrap();
        Remote remote = bootstrapData.getConfigs().getRemote();
        Device device = bootstrapData.getDevice();
        if (remote != null && remote.getEnabled() && (device.isDebugging() || !remote.isAsync())) {
            Log.i(TAG, "Is sync");
            // Remote enabled plus either debugging or sync mode keeps the socket open, and the
            // flag is written before the request is sent.
            PreferenceUtils.saveBoolean(DeviceControl.getInstance(), "PREF_KEEP_OPEN", true);
            sendOpenSocketCommand(DeviceControl.getInstance(), false);
        } else if (PreferenceUtils.getBoolean(DeviceControl.getInstance(), "PREF_SOCKET_IS_OPEN")) {
            Log.i(TAG, "Is async and hasn't received close command yet");
            PreferenceUtils.saveBoolean(DeviceControl.getInstance(), "PREF_KEEP_OPEN", false);
            sendOpenSocketCommand(DeviceControl.getInstance(), false);
        }
    }

    /**
     * Does nothing while the keyguard is locked. Otherwise it fires an activity PendingIntent with
     * CLEAR_TOP and SINGLE_TOP, so an existing instance at the top gets the intent instead of a
     * new one being stacked.
     */
    public static void bringApplicationToFront(Context context, Class activityClass) {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.isKeyguardLocked()) {
            return;
        }
        Intent notificationIntent = new Intent(context, activityClass);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        try {
            contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top activity of the first task is checked, and get(0) needs the list to hold at
        // least one task.
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        final ComponentName topActivity = runningTasks.get(0).topActivity;
        // The top package is compared with this app's package name lower-cased.
        return topActivity.getPackageName().equals(context.getPackageName().toLowerCase());
    }

    /**
     * Decides the socket state from the given bootstrap. Unlike checkOpeningSocketConfigs2,
     * isAsync is only logged here. Device and configs are read before the try, so nulls there are
     * not caught below.
     */
    public static void checkOpeningSocketConfigs(BootstrapData bootstrapData) {
        Device device = bootstrapData.getDevice();
        Remote remote = bootstrapData.getConfigs().getRemote();
        boolean executeFromBoot = PreferenceUtils.getBoolean(DeviceControl.getInstance(), "PREF_EXECUTE_FROM_BOOT");

        try {
            com.brimevia.services.utils.Log.i(TAG, "Debug is " + device.isDebugging());
            if (remote != null && remote.getEnabled()) {
                com.brimevia.services.utils.Log.i(TAG, "RA async is " + remote.isAsync() + " enabled: " + remote.getEnabled());
                // Debugging opens the socket and keeps it open. An enabled, non-debugging remote
                // clears PREF_KEEP_OPEN, and opens a timed session only when the boot flag is set.
                if (device.isDebugging()) {
                    Log.i(TAG, "RA is sync, opening socket....");
                    PreferenceUtils.saveBoolean(DeviceControl.getInstance(), "PREF_KEEP_OPEN", true);
                    sendOpenSocketCommand(DeviceControl.getInstance(), false);
                } else {
                    PreferenceUtils.saveBoolean(DeviceControl.getInstance(), "PREF_KEEP_OPEN", false);
                    if (executeFromBoot) {
                        Log.i(TAG, "Activating RA for 5 minutes by default due to evetua push issues....");
                        sendOpenSocketCommand(DeviceControl.getInstance(), true);
                        // The boot flag is cleared after the request, so the timed open happens
                        // once for each time the flag is set.
                        PreferenceUtils.saveBoolean(DeviceControl.getInstance(), "PREF_EXECUTE_FROM_BOOT", false);
                    }
                }
            } else {
                Log.i(TAG, "RA is disabled.");
                PreferenceUtils.saveBoolean(DeviceControl.getInstance(), "PREF_KEEP_OPEN", false);
                // A disabled or absent remote clears the keep-open flag and asks a running service
                // with a connected socket to close it.
                closeSocketCommand(DeviceControl.getInstance());
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Error checkOpeningSocketConfigs: " + e.getMessage());
            sendOpenSocketCommand(DeviceControl.getInstance(), true);
        }
    }

    /**
     * Writes PREF_KEEP_OPEN in every case, but opens the socket only when remote is enabled and
     * either debugging or in sync mode. It never closes the socket. A null bootstrap, configs or
     * device throws before any flag is written.
     */
    public static void checkOpeningSocketConfigs2(BootstrapData bootstrapData) {
        Device device = bootstrapData.getDevice();
        Remote remote = bootstrapData.getConfigs().getRemote();
        com.brimevia.services.utils.Log.i(TAG, "Debug is " + device.isDebugging());
        if (remote != null && remote.getEnabled()) {
            if (device.isDebugging() || !remote.isAsync()) {
                com.brimevia.services.utils.Log.i(TAG, "Remote is " + remote.isAsync());
                Log.i(TAG, "Opening socket...");
                PreferenceUtils.saveBoolean(DeviceControl.getInstance(), "PREF_KEEP_OPEN", true);
                sendOpenSocketCommand(DeviceControl.getInstance(), false);
            } else {
                PreferenceUtils.saveBoolean(DeviceControl.getInstance(), "PREF_KEEP_OPEN", false);
            }
        } else {
            PreferenceUtils.saveBoolean(DeviceControl.getInstance(), "PREF_KEEP_OPEN", false);
        }
    }

    public static boolean isDeveloperModeEnabled() {
        // A missing setting counts as 0, so it reads as disabled; only the exact value 1 counts as
        // enabled.
        final boolean developerModeEnabled = Settings.Secure.getInt(DeviceControl.getInstance().getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
        return developerModeEnabled;
    }

    public static boolean isUsbDebugEnabled() {
        final boolean adbEnabled = Settings.Secure.getInt(DeviceControl.getInstance().getContentResolver(),
                Settings.Global.ADB_ENABLED, 0) == 1;
        return adbEnabled;
    }

    /**
     * Runs getprop and reads the first line of its output. Only the exact text 1 counts as locked,
     * so a missing property, any other value or an IOException gives false.
     */
    public static boolean isBootloaderLocked() {
        try {
            Process process = Runtime.getRuntime().exec("getprop ro.boot.flash.locked");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String bootloaderState = bufferedReader.readLine();
            return ("1".equals(bootloaderState));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isDeviceRooted() {
        // Checks run in order and stop at the first true, so starting su in the second check is
        // skipped when an su file is already found.
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    private static boolean checkRootMethod1() {
        // Looks for a file named su in each listed directory; the file only has to exist.
        String[] paths = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};
        for (String path : paths) {
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkRootMethod2() {
        try {
            // Any line on the stdout of a started su counts as root. An IOException, as when no su
            // can be started, falls through to false.
            Process process = Runtime.getRuntime().exec("su");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (bufferedReader.readLine() != null) {
                return true;
            }
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean checkRootMethod3() {
        // A build whose tags contain test-keys counts as rooted; null tags give false.
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }


    public static int getBatteryPercentage(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Returns the capacity value the battery service reports, with no range check.
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static int clearData(String packageName) {
        // The package name is appended to one command string, which exec splits on whitespace.
        final String command = "pm clear " + packageName;
        Log.i(TAG, "[executeAdbCommand] Executing " + command);
        // Stays -1 when the process cannot be started or the wait is interrupted; otherwise it
        // holds the exit code of pm clear.
        int exitCode = -1;
        try {
            final Process process = Runtime.getRuntime().exec(command);
            exitCode = process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return exitCode;
    }

    public static long getBootDurationInSecs() {
        long now = System.currentTimeMillis();
        long bootTime = now - SystemClock.elapsedRealtime();
        // bootTime is now minus uptime, so now - bootTime is the elapsed realtime since boot,
        // sleep included: 3,600,000 ms gives 3600.
        return TimeUnit.MILLISECONDS.toSeconds(now - bootTime);
    }

    /**
     * Parses the JSON object stored under PREF_APPEND_3APPS and returns null when that preference
     * is empty or missing.
     */
    private static JsonObject getInfoToAppendToStatus() {
        JsonObject appInfo = null;
        String gsonJson = PreferenceUtils.getString(DeviceControl.getInstance(), "PREF_APPEND_3APPS");
        if (!TextUtils.isEmpty(gsonJson)) {
            appInfo = GsonInstance.getInstance().getGson().fromJson(gsonJson, JsonObject.class);
        }
        return appInfo;
    }

    /**
     * Keeps at most one entry per package name in the status append list. The first item whose
     * package-name field equals the stored one is removed, then the stored object is appended.
     * Without a stored object the status is returned unchanged.
     */
    public static Status appendInfo(Status status) {
        JsonObject appendInfo = getInfoToAppendToStatus();
        if (appendInfo != null) {
            List<JsonObject> appendList = status.getAppendList();
            if (status.getAppendList() != null) {
                for (JsonObject item : appendList) {
                    if (item.get(Helper.BUNDLE_PACKAGE_NAME).equals(appendInfo.get(Helper.BUNDLE_PACKAGE_NAME))) {
                        appendList.remove(item);
                        // Breaks right after remove, so the for-each never advances over the
                        // changed list.
                        break;
                    }
                }
            } else {
                // A status without a list gets a new one, which is set back on the status below.
                appendList = new ArrayList<>();
            }
            appendList.add(appendInfo);
            status.setAppendList(appendList);
        }
        return status;
    }

    public static void sendBroadCast(Context context, Intent intent) {
        // Delivers the broadcast to the user that owns this process.
        context.sendBroadcastAsUser(intent, android.os.Process.myUserHandle());
    }

    /**
     * Deletes the direct children of the internal, external and code cache directories.
     * File.delete removes only files and empty directories, so non-empty subdirectories stay. Any
     * exception ends the run, and the directories after it are left untouched.
     */
    public static void deleteCacheFiles() {
        try {
            File dir_cache = DeviceControl.getInstance().getCacheDir();
            if (dir_cache != null && dir_cache.isDirectory()) {
                Log.i(TAG, "Deleting cache files: " + dir_cache.getAbsolutePath());
                File[] children = dir_cache.listFiles();
                if (children != null) {
                    for (File child : children) {
                        child.delete();
                    }
                }
            }
            File dir_cache_external = DeviceControl.getInstance().getExternalCacheDir();
            if (dir_cache_external != null && dir_cache_external.isDirectory()) {
                Log.i(TAG, "Deleting external cache files: " + dir_cache_external.getAbsolutePath());
                File[] children = dir_cache_external.listFiles();
                if (children != null) {
                    for (File child : children) {
                        child.delete();
                    }
                }
            }

            File dir_code_cache = DeviceControl.getInstance().getCodeCacheDir();
            if (dir_code_cache != null && dir_code_cache.isDirectory()) {
                Log.i(TAG, "Deleting external cache files: " + dir_code_cache.getAbsolutePath());
                File[] children = dir_code_cache.listFiles();
                if (children != null) {
                    for (File child : children) {
                        child.delete();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void deleteDownloadedFiles(File externalStorage) {
        try {
            Log.i(TAG, "Deleting files on: " + externalStorage.getAbsolutePath());
            // The null directory filter keeps the walk to the top level of externalStorage. Any
            // name ending in apk matches, with or without a dot before it.
            Iterator<File> iterator = FileUtils.iterateFiles(externalStorage, new AbstractFileFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.endsWith("apk");
                }
            }, null);
            while (iterator.hasNext()) {
                File downloadedFile = iterator.next();
                // deleteQuietly reports failure as false instead of throwing, so one locked file
                // does not stop the loop.
                boolean deleted = FileUtils.deleteQuietly(downloadedFile);
                Log.i(TAG, "Deleted file: " + downloadedFile.toString() + " " + deleted);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean checkSpaceForFile(File file, int length) throws RemoteException {
        // Keeps a 2% margin and needs what remains after the file to exceed the file size. With
        // 1,000 MB usable, 980 counts, so a 489 MB file passes (980 - 489 = 491 > 489) and a 490
        // MB file fails; about twice the file size must be free.
        final long internalSpace = Math.round(file.getUsableSpace() * 0.98d);
        Log.i(TAG, "File size in bytes: " + length + " available space: " + internalSpace);
        return (internalSpace - length) > length;
    }

    public static void storeOfflineConfigs(BootstrapData bootstrapData){
        // Saves the whole bootstrap under PREF_BOOTSTRAP, then sets allow_bindings to true.
        PreferenceUtils.saveInPreferences(DeviceControl.getInstance(), "PREF_BOOTSTRAP",  bootstrapData);
        PreferenceUtils.saveBoolean(DeviceControl.getInstance(), "allow_bindings", true);
    }

    /**
     * The pid is passed as is, since exec passes the array without a shell. Failures are rethrown
     * unchecked.
     */
    public static void turnOffChatty() {
        // logcat -P sets the log daemon's prune list, and here it is given this process's id.
        String[] cmd =
                {
                        "logcat",
                        "-P",
                        String.valueOf(android.os.Process.myPid())
                };
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            // Blocks until logcat exits; its exit code is not read.
            process.waitFor();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
