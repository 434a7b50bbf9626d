/*
 * Groups configuration sections into one object that can travel between Android components as a
 * Parcelable and be printed as JSON. Twelve sections are themselves Parcelable and are written
 * with writeParcelable. The two lists are flattened to JSON strings with the shared Gson and
 * parsed back with TypeToken types. The Parcel constructor is the only constructor, and it must
 * handle the fourteen fields in the same order as writeToParcel.
 */
package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brimevia.services.utils.GsonInstance;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ConfigDataNew implements Parcelable {
    private Handshake handshake;
    private Analytic analytics;
    private Help help;
    private OtaData ota;
    private ConfigStatus status;
    private AppsConfig apps;
    private PushNew push;
    private Lock lock;
    private Disconnect disconnect;
    private MaintenanceData maintenance;
    private SpeedTest speedTest;
    private Remote remote;
    /**
     * appPermissions and defaultNetworks are not Parcelable, so the Parcel carries them as JSON.
     */
    private List<Permission> appPermissions;
    private List<WifiConfig> defaultNetworks;

    protected ConfigDataNew(Parcel in) {
        // Each section is read with its own class's loader so that the Parcel can instantiate that
        // type. The order must match writeToParcel exactly, since Parcel values carry no field
        // names.
        handshake = in.readParcelable(Handshake.class.getClassLoader());
        analytics = in.readParcelable(Analytic.class.getClassLoader());
        help = in.readParcelable(Help.class.getClassLoader());
        ota = in.readParcelable(OtaData.class.getClassLoader());
        status = in.readParcelable(ConfigStatus.class.getClassLoader());
        apps = in.readParcelable(AppsConfig.class.getClassLoader());
        push = in.readParcelable(PushNew.class.getClassLoader());
        lock = in.readParcelable(Lock.class.getClassLoader());
        disconnect = in.readParcelable(Disconnect.class.getClassLoader());
        maintenance = in.readParcelable(MaintenanceData.class.getClassLoader());
        speedTest = in.readParcelable(SpeedTest.class.getClassLoader());
        remote = in.readParcelable(Remote.class.getClassLoader());
        // The TypeToken keeps the generic element type that erasure would drop, so Gson builds
        // Permission and WifiConfig objects rather than generic maps. A null list was written as
        // the JSON text null and reads back as null. An empty list round-trips as an empty list.
        appPermissions = GsonInstance.getInstance().getGson().fromJson(in.readString(), new TypeToken<List<Permission>>(){}.getType());
        defaultNetworks = GsonInstance.getInstance().getGson().fromJson(in.readString(), new TypeToken<List<WifiConfig>>(){}.getType());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each object's class name along with its contents, and writes a
        // null marker for a null section, so a missing section comes back as null.
        dest.writeParcelable(handshake, flags);
        dest.writeParcelable(analytics, flags);
        dest.writeParcelable(help, flags);
        dest.writeParcelable(ota, flags);
        dest.writeParcelable(status, flags);
        dest.writeParcelable(apps, flags);
        dest.writeParcelable(push, flags);
        dest.writeParcelable(lock, flags);
        dest.writeParcelable(disconnect, flags);
        dest.writeParcelable(maintenance, flags);
        dest.writeParcelable(speedTest, flags);
        dest.writeParcelable(remote, flags);
        // These two strings must stay last and in this order to line up with the two readString
        // calls in the constructor.
        dest.writeString(GsonInstance.getInstance().getGson().toJson(appPermissions));
        dest.writeString(GsonInstance.getInstance().getGson().toJson(defaultNetworks));
    }

    @Override
    public int describeContents() {
        // Returns zero because no file descriptors are placed in the Parcel.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel. It simply delegates to
     * the protected constructor.
     */
    public static final Creator<ConfigDataNew> CREATOR = new Creator<ConfigDataNew>() {
        @Override
        public ConfigDataNew createFromParcel(Parcel in) {
            return new ConfigDataNew(in);
        }

        @Override
        public ConfigDataNew[] newArray(int size) {
            return new ConfigDataNew[size];
        }
    };

    public Analytic getAnalytics() {
        return analytics;
    }

    public void setAnalytics(Analytic analytics) {
        this.analytics = analytics;
    }

    public Help getHelp() {
        return help;
    }

    public void setHelp(Help help) {
        this.help = help;
    }

    public OtaData getOta() {
        return ota;
    }

    public void setOta(OtaData ota) {
        this.ota = ota;
    }

    public ConfigStatus getStatus() {
        return status;
    }

    public void setStatus(ConfigStatus status) {
        this.status = status;
    }

    public AppsConfig getApps() {
        return apps;
    }

    public void setApps(AppsConfig apps) {
        this.apps = apps;
    }

    public Disconnect getDisconnect() {
        return disconnect;
    }

    public void setDisconnect(Disconnect disconnect) {
        this.disconnect = disconnect;
    }

    public MaintenanceData getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(MaintenanceData maintenance) {
        this.maintenance = maintenance;
    }

    public PushNew getPush() {
        return push;
    }

    public void setPush(PushNew push) {
        this.push = push;
    }

    public Lock getLock() {
        return lock;
    }

    public void setLock(Lock lock) {
        this.lock = lock;
    }

    public SpeedTest getSpeedTest() {
        return speedTest;
    }

    public void setSpeedTest(SpeedTest speedTest) {
        this.speedTest = speedTest;
    }

    public Remote getRemote() {
        return remote;
    }

    public void setRemote(Remote remote) {
        this.remote = remote;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }

    public Handshake getHandshake() {
        return handshake;
    }

    public void setHandshake(Handshake handshake) {
        this.handshake = handshake;
    }

    public List<Permission> getAppPermissions() {
        return appPermissions;
    }

    public void setAppPermissions(List<Permission> appPermissions) {
        this.appPermissions = appPermissions;
    }

    public List<WifiConfig> getDefaultNetworks() {
        return defaultNetworks;
    }

    public void setDefaultNetworks(List<WifiConfig> defaultNetworks) {
        this.defaultNetworks = defaultNetworks;
    }
}
