/*
 * Builds a device status snapshot (a Status object) from system services, system properties and
 * values stored in preferences: identification, power, CPU, display, sound, security, apps,
 * location, network and remote-control data. preLoadInfoStatus fills each section in a fixed
 * order. For the network section it calls getMobileInfo, getVpnData and getInternetData, and
 * getInternetData turns stored speed-test JSON into bandwidth figures. loadInfoStatus starts
 * GetStatusInfoService only when it is not already running. The work is done in static methods,
 * and the lazily created instance carries no fields of its own.
 */
package com.android.devicecontrol.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaCas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.R;
import com.android.devicecontrol.addons.AndroidSystem;
import com.android.devicecontrol.services.GetStatusInfoService;
import com.brimevia.services.model.NetworkStats;
import com.brimevia.services.newapiretrofit.models.Apps;
import com.brimevia.services.newapiretrofit.models.Bluetooth;
import com.brimevia.services.newapiretrofit.models.CoresItem;
import com.brimevia.services.newapiretrofit.models.Cpu;
import com.brimevia.services.newapiretrofit.models.CustomLocale;
import com.brimevia.services.newapiretrofit.models.Display;
import com.brimevia.services.newapiretrofit.models.DisplayColorMode;
import com.brimevia.services.newapiretrofit.models.Drm;
import com.brimevia.services.newapiretrofit.models.Ethernet;
import com.brimevia.services.newapiretrofit.models.Identification;
import com.brimevia.services.newapiretrofit.models.Internet;
import com.brimevia.services.newapiretrofit.models.Location;
import com.brimevia.services.newapiretrofit.models.Mediacas;
import com.brimevia.services.newapiretrofit.models.Mobile;
import com.brimevia.services.newapiretrofit.models.MobileNetworkType;
import com.brimevia.services.newapiretrofit.models.Network;
import com.brimevia.services.newapiretrofit.models.Power;
import com.brimevia.services.newapiretrofit.models.Rcu;
import com.brimevia.services.newapiretrofit.models.Remote;
import com.brimevia.services.newapiretrofit.models.Resources;
import com.brimevia.services.newapiretrofit.models.Security;
import com.brimevia.services.newapiretrofit.models.Sound;
import com.brimevia.services.newapiretrofit.models.SoundDevice;
import com.brimevia.services.newapiretrofit.models.SoundFormat;
import com.brimevia.services.newapiretrofit.models.SoundType;
import com.brimevia.services.newapiretrofit.models.SpeedTest;
import com.brimevia.services.newapiretrofit.models.Status;
import com.brimevia.services.newapiretrofit.models.Vpn;
import com.brimevia.services.newapiretrofit.models.Wireless;
import com.brimevia.services.utils.NetworkUtils;
import com.brimevia.services.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class StatusUtils {

    private static String TAG = StatusUtils.class.getSimpleName();
    private static StatusUtils instance;

    public StatusUtils() {}

    /**
     * Creates the shared instance on the first call and returns the same one afterwards; the class
     * keeps no instance state, so the object only serves callers that expect one.
     */
    public static StatusUtils getInstance() {
        if (instance == null) {
            instance = new StatusUtils();
        }
        return instance;
    }



    /**
     * Returns null unless the SIM state is ABSENT or READY, so states such as a locked or unknown
     * SIM give no mobile section at all. MCC and MNC start as empty strings and are replaced only
     * when an active subscription list exists. Availability, MAC address, traffic counters and IP
     * all come from the rmnet0 interface.
     */
    private static Mobile getMobileInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        if (simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_READY) {
            Mobile mobile = new Mobile();
            mobile.setSimState(String.valueOf(simState));
            mobile.setOperator(telephonyManager.getSimOperatorName());
            mobile.setIsRoaming(telephonyManager.isNetworkRoaming() + "");
            MobileNetworkType mobileNetworkType = MobileNetworkType.fromTelephonyManager(telephonyManager);
            mobile.setNetwork(mobileNetworkType);
            mobile.setNetworkType(mobileNetworkType);
            mobile.setMcc("");
            mobile.setMnc("");
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> subscriptionInfos = subscriptionManager.getActiveSubscriptionInfoList();
            if (subscriptionInfos != null) {
                // only the first active subscription is reported
                for (SubscriptionInfo subscriptionInfo : subscriptionInfos) {
                    Log.i(TAG, "mcc = " + subscriptionInfo.getMcc() + " mnc = " + subscriptionInfo.getMnc());
                    mobile.setMcc(subscriptionInfo.getMcc() + "");
                    mobile.setMnc(subscriptionInfo.getMnc() + "");
                    break;
                }
            }
            String mobileListenInterface = "rmnet0";
            String ip = NetworkUtils.getLocalIpAddress(mobileListenInterface);
            // The interface counts as available only when it has a local IP; with no IP the
            // address field gets the text "Not available" instead of null.
            mobile.setIsAvailable(ip != null);
            mobile.setStatus(NetworkUtils.getMobileNetworkType(context));
            mobile.setMacAddress(NetworkUtils.getMacAddress(mobileListenInterface));
            NetworkStats networkStats = NetworkUtils.getNetworkStats(mobileListenInterface);
            // Counters are taken from the stats maps under the keys "bytes" and "errs", for
            // receive and transmit separately.
            mobile.setRxBytes(networkStats.getRxInfo().get("bytes"));
            mobile.setTxBytes(networkStats.getTxInfo().get("bytes"));
            mobile.setRxPackageErrors(networkStats.getRxInfo().get("errs"));
            mobile.setTxPackageErrors(networkStats.getTxInfo().get("errs"));
            mobile.setIpAddress(ip == null ? "Not available" : ip);
            return mobile;
        }
        return null;
    }

    /**
     * The returned object is never null; with no VPN connected or connecting, or no VPN network
     * info, it is returned with none of its fields set.
     */
    private static Vpn getVpnData(Context context) {
        Vpn vpn = new Vpn();
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            vpn.setIsAvailable(true);
            vpn.setType(networkInfo.getType());
            // Status is a fixed 1 whenever the VPN is connected or connecting; no other value is
            // ever set here.
            vpn.setStatus(1);
            // The addresses field reuses the stored PREF_ISP value, the same key getInternetData
            // reports as the public IP.
            vpn.setAddresses(PreferenceUtils.getString(context, "PREF_ISP"));
        }
        return vpn;
    }

    /**
     * Assembles every section into a new Status. resolution, hdmiStatus and CECEnabled are copied
     * into the display section; androidSystem may be null, which gives a volume of -1;
     * includingApps decides whether the apps section is gathered. Sections read from preferences
     * (bluetooth, location, wireless) stay unset when nothing was stored.
     */
    public static Status preLoadInfoStatus(Context context, String resolution, AndroidSystem androidSystem,
                                           Remote remote, boolean hdmiStatus, boolean includingApps, boolean CECEnabled) {
        Status status = new Status();
        // identification
        Identification identification = new Identification();
        identification.setSerialNumber(com.brimevia.services.utils.Utils.getSerialNumber(context));
        identification.setMacAddress(NetworkUtils.getMacAddress("eth0"));
        identification.setAndroidVersion(Build.VERSION.RELEASE);
        identification.setKernelVersion(com.brimevia.services.utils.Utils.getKernelVersion());
        // Device name and model share one try, so an IOException while reading the name also
        // leaves the model unset. The build number has its own try, so its failure does not affect
        // them.
        try {
            identification.setDeviceName(com.brimevia.services.utils.Utils.getSystemProp("ro.product.name"));
            identification.setModel(com.brimevia.services.utils.Utils.getSystemProp("ro.product.model"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            identification.setBuildNumber(com.brimevia.services.utils.Utils.getSystemProp("ro.build.display.id"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        status.setIdentification(identification);
        Log.i(TAG, "Status Identification: " + identification.toString());

        // bluetooth
        if (DeviceControl.getInstance()
                .getResources()
                .getBoolean(R.bool.is_bluetooth_enabled)) {
            Bluetooth bluetooth = PreferenceUtils
                    .getFromPreferences(context, "PREF_BLUETOOTH",
                            Bluetooth.class);
            if (bluetooth != null) {
                Log.i(TAG, "Status bluetooth: " + bluetooth.toString());
                status.setBluetooth(bluetooth);
            }
        }

        // power
        Power power = new Power();
        // uptimeMillis does not count deep sleep, and the conversion truncates, e.g. 90500 ms
        // becomes 90 s.
        long msUp = SystemClock.uptimeMillis();
        Log.i(TAG, "Uptime millis: " + msUp);
        long secUp = TimeUnit.MILLISECONDS.toSeconds(msUp);
        Log.i(TAG, "Uptime sec: " + secUp);
        Log.i(TAG, "up time secs: " + secUp);
        power.setUpTime(secUp);

        // The boot duration is read from PREF_BOOT_TIME through the application instance rather
        // than the passed context.
        long bootDurationSec = PreferenceUtils.getLong(DeviceControl.getInstance(), "PREF_BOOT_TIME");
        Log.i(TAG, "boot duration secs: " + bootDurationSec);
        power.setBootTime(bootDurationSec);
        power.setBatteryLevel(Utils.getBatteryPercentage(context));
        status.setPower(power);
        Log.i(TAG, "Status Power: " + power.toString());

        // resources
        Resources resources = new Resources();
        resources.setStorage(com.brimevia.services.utils.Utils.getExternalStorage());
        resources.setMemory(com.brimevia.services.utils.Utils.getMemoryInfo(context));
        Cpu cpu = new Cpu();
        cpu.setTemperature(com.android.devicecontrol.hardware.Cpu.getCpuTemperature(DeviceControl.getInstance()));
        int totalCores = com.android.devicecontrol.hardware.Cpu.getTotalCount();
        cpu.setTotalCores(totalCores);
        // One entry is built per core index below totalCores. Indexes whose info is null are
        // skipped, so the list can be shorter than totalCores. The three values are read in order
        // as current, minimum and maximum frequency, and parseInt on them is not guarded by any
        // try.
        List<CoresItem> coresItems = new ArrayList<>();
        for (int i = 0; i < totalCores; i++) {
            String[] info = com.android.devicecontrol.hardware.Cpu.getCpuInfo(i);
            if (info != null) {
                CoresItem coresItem = new CoresItem();
                coresItem.setId(String.valueOf(i));
                int status_core = 0;
                // A core is marked active (1) only when its info has exactly three values.
                if (info != null && info.length == 3) {
                    status_core = 1;
                }
                coresItem.setStatus(status_core);
                coresItem.setCurrentFrequency(Integer.parseInt(info[0]));
                coresItem.setMinFrequency(Integer.parseInt(info[1]));
                coresItem.setMaxFrequency(Integer.parseInt(info[2]));
                coresItems.add(coresItem);
            }
        }
        cpu.setCores(coresItems);
        resources.setCpu(cpu);
        status.setResources(resources);
        Log.i(TAG, "Status Resources: " + resources.toString());

        // display
        Display display = new Display();
        display.setResolution(resolution);
        display.setDensity(context.getResources().getDisplayMetrics().densityDpi);
        // Both booleans are sent as 1 or 0.
        display.setCec(CECEnabled ? 1 : 0);
        display.setHdmiStatus(hdmiStatus ? 1 : 0);
        display.setColor(DisplayColorMode.fromConfiguration(context.getResources()
                .getConfiguration()).getValue());
        status.setDisplay(display);
        Log.i(TAG, "Status Display: " + display.toString());

        // sound
        Sound sound = new Sound();
        sound.setVolume(androidSystem == null ? -1 : androidSystem.getCurrentVolume());
        // Dolby is reported true whenever the property dolby.ds.state has any non-empty value,
        // whatever that value is.
        sound.setDolby(!(TextUtils.isEmpty(SystemProperties.get("dolby.ds.state"))));


        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo[] audioDevicesList = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        List<SoundDevice> soundDeviceList = new ArrayList<>();
        // Every output device is added to the devices list. The top-level format and output type
        // come from the first device whose format is non-null; until then each device overwrites
        // them. With no outputs both stay null.
        for (AudioDeviceInfo audioDeviceInfo : audioDevicesList) {
            if (sound.getFormat() == null) {
                sound.setFormat(SoundFormat.fromEncodings(audioDeviceInfo.getEncodings()));
                sound.setOutputType(SoundType.fromType(audioDeviceInfo.getType()));
            }
            soundDeviceList.add(new SoundDevice(SoundFormat.fromEncodings(audioDeviceInfo.getEncodings()),
                    SoundType.fromType(audioDeviceInfo.getType())));
        }
        sound.setDevices(soundDeviceList);
        status.setSound(sound);
        Log.i(TAG, "Status Sound: " + sound.toString());

        // security
        Security security = new Security();
        Drm drm = new Drm();
        drm.setHasPlayready(com.brimevia.services.utils.Utils.isPlayReadySupported());
        // Widevine counts as supported if either level L1 or L3 is available.
        drm.setHasWidevine(com.brimevia.services.utils.Utils.isWidevineSupported("L1")
                || com.brimevia.services.utils.Utils.isWidevineSupported("L3"));
        security.setDrm(drm);
        security.setDeveloperModeEnabled(com.brimevia.services.utils.Utils.isDeveloperModeEnabled(context));
        security.setDebugModeEnabled(com.brimevia.services.utils.Utils.isDebugEnabled(context));
        security.setHdcp(com.brimevia.services.utils.Utils.getHdcpInfo());
        Mediacas mediacas = new Mediacas();
        // When the plugin array is non-null, CAS counts as supported and the plugin names are
        // joined with commas, e.g. plugins A and B give "A,B," and then "A,B". An empty array
        // still marks support, with an empty type string.
        MediaCas.PluginDescriptor[] pluginDescriptors = MediaCas.enumeratePlugins();
        if (pluginDescriptors != null) {
            mediacas.setIsSupported(true);
            StringBuilder sb = new StringBuilder();
            for (MediaCas.PluginDescriptor pluginDescriptor : pluginDescriptors) {
                sb.append(pluginDescriptor.getName()).append(",");
            }
            // drop the trailing separator
            if (sb.length() > 0) {
                sb = sb.replace((sb.toString().length() - 1), sb.toString().length(), "");
            }
            mediacas.setType(sb.toString());
        }
        security.setMediacas(mediacas);
        status.setSecurity(security);
        Log.i(TAG, "Status Security: " + security.toString());

        // apps
        if (includingApps) {
            Apps apps = com.brimevia.services.utils.Utils.getApplicationsInfo(context);
            status.setApps(apps);
            Log.i(TAG, "Status Apps: " + apps.toString());
        }

        // location
        Location location = PreferenceUtils.getFromPreferences(context, "PREF_LOCATION", Location.class);
        if (location != null) {
            CustomLocale locale = new CustomLocale();
            locale.setLanguage(Locale.getDefault().getLanguage());
            locale.setISO3Language(Locale.getDefault().getISO3Language());
            locale.setCountry(Locale.getDefault().getCountry());
            locale.setDisplayCountry(Locale.getDefault().getDisplayCountry());
            locale.setDisplayName(Locale.getDefault().getDisplayName());
            locale.setDisplayLanguage(Locale.getDefault().getDisplayLanguage());
            locale.setLanguageTag(Locale.getDefault().toLanguageTag());

            location.setLocale(locale);
            status.setLocation(location);
            Log.i(TAG, "Status Location: " + location.toString());
        }


        // network
        Network network = new Network();

        // Ethernet data comes from eth0, the same interface that supplies the identification MAC
        // address.
        Ethernet ethernet = new Ethernet();
        String etherListenInterface = "eth0";
        String ip = NetworkUtils.getLocalIpAddress(etherListenInterface);
        ethernet.setIsAvailable(ip != null ? true : false);
        // Availability (has an IP) and status (connected) are checked separately, so an interface
        // can report an address while its status is 0.
        ethernet.setStatus(NetworkUtils.isNetworkConnected(context, etherListenInterface) ? 1 : 0);
        NetworkStats networkStats = NetworkUtils.getNetworkStats(etherListenInterface);
        ethernet.setMacAddress(NetworkUtils.getMacAddress(etherListenInterface));
        ethernet.setRxBytes(networkStats.getRxInfo().get("bytes"));
        ethernet.setTxBytes(networkStats.getTxInfo().get("bytes"));
        ethernet.setRxPackageErrors(networkStats.getRxInfo().get("errs"));
        ethernet.setTxPackageErrors(networkStats.getTxInfo().get("errs"));
        ethernet.setIpAddress(ip == null ? "Not available" : ip);
        network.setEthernet(ethernet);


        // The mobile section is left unset when getMobileInfo returns null for an unsupported SIM
        // state.
        Mobile mobileInfo = getMobileInfo(context);
        if (mobileInfo != null) {
            network.setMobile(mobileInfo);
        }
        network.setVpn(getVpnData(DeviceControl.getInstance()));
        network.setWireless(PreferenceUtils.getFromPreferences(context, "PREF_WIRELESS", Wireless.class));
        network.setInternet(getInternetData(context));
        status.setNetwork(network);

        // remote control
        int battery_level = Preferences.getIntPreference("battery_percentage", 0);
        Rcu rcu = new Rcu();
        rcu.setBatteryLevel(battery_level);
        status.getResources().setRemote(rcu);
        Log.i(TAG, "Status Network: " + network.toString());

        return status;
    }

    /**
     * Reads the public IP from PREF_ISP and the bandwidth from the JSON stored under
     * PREF_SPEED_TEST_DATA1. Values are parsed as doubles and truncated, e.g. "23.7" gives 23.
     * With no stored JSON both bandwidths are -1. A missing or non-numeric field throws inside the
     * try, and the exception is printed; that bandwidth and any set after it are left unset.
     */
    public static Internet getInternetData(Context context) {
        String publicIP = PreferenceUtils.getString(context, "PREF_ISP");
        Internet internet = new Internet();
        internet.setPublicIp(publicIP);
        internet.setIsConnected(Utils.isNetworkAvailableAndConnected());
        String speedTestJson = PreferenceUtils.getFromPreferences(context, "PREF_SPEED_TEST_DATA1", String.class);
        try {
            if (speedTestJson != null) {
                Log.i(TAG, "Speed test data: " + speedTestJson.toString());
                JSONObject speedTestData = new JSONObject(speedTestJson);
                // get download bandwidth
                internet.setDownloadBandwidth((int) Double.parseDouble(speedTestData.optString("download")));
                //get upload bandwidth
                internet.setUploadBandwidth((int) Double.parseDouble(speedTestData.optString("upload")));
            } else {
                internet.setDownloadBandwidth(-1);
                internet.setUploadBandwidth(-1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return internet;
    }

    /**
     * Starts the status service with the speed-test config as an extra and the given action. A
     * call made while the service is already running is dropped, so its config and action never
     * reach the service.
     */
    public static void loadInfoStatus(SpeedTest speedTestConfig, String action) {
        if (!GetStatusInfoService.isRunning()) {
            Intent getStatusServiceIntent = new Intent(DeviceControl.getInstance(),
                    GetStatusInfoService.class);
            getStatusServiceIntent.putExtra("EXTRA_SPEED_CONFIGS", speedTestConfig);
            getStatusServiceIntent.setAction(action);
            DeviceControl.getInstance().startService(getStatusServiceIntent);
        }
    }
}
