/*
 * Gathers the device status sections from the new API into one object that Gson builds from JSON,
 * with each section field bound to its JSON key by @SerializedName. Each section is its own model
 * type, so a section missing from the JSON stays null and callers must check it before reading.
 * The "append" entries stay raw JsonObject values with no fixed schema. toString serializes the
 * whole tree back to JSON through the shared Gson instance.
 */
package com.brimevia.services.newapiretrofit.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

import java.util.List;

/**
 * Class that represents the Status object from the new API.
 */

public class Status {

    /**
     * The sections are independent of each other; a setter only replaces the reference and never
     * merges with an earlier value.
     */
    @SerializedName("security")
    private Security security;

    @SerializedName("identification")
    private Identification identification;

    @SerializedName("bluetooth")
    private Bluetooth bluetooth;

    @SerializedName("network")
    private Network network;

    @SerializedName("display")
    private Display display;

    @SerializedName("sound")
    private Sound sound;

    @SerializedName("resources")
    private Resources resources;

    @SerializedName("location")
    private Location location;

    @SerializedName("power")
    private Power power;

    @SerializedName("apps")
    private Apps apps;

    /**
     * Holds free-form extra objects as untyped JSON; the getter returns this same list, so
     * changing it changes this object.
     */
    @SerializedName("append")
    private List<JsonObject> appendList;

    public void setSecurity(Security security){
        this.security = security;
    }

    public Security getSecurity() {
        return this.security;
    }

    /**
     * Identification getter & setter
     */
    public void setIdentification(Identification identification) {
        this.identification = identification;
    }

    public Identification getIdentification() {
        return this.identification;
    }

    /**
     * Bluetooth getter & setter
     */
    public void setBluetooth(Bluetooth bluetooth) {
        this.bluetooth = bluetooth;
    }

    public Bluetooth getBluetooth() {
        return this.bluetooth;
    }

    /**
     * Display getter & setter
     */
    public void setDisplay(Display display) {
        this.display = display;
    }

    public Display getDisplay() {
        return this.display;
    }

    /**
     * Sound getter & setter
     */
    public void setSound(Sound sound) {
        this.sound = sound;
    }

    public Sound getSound() {
        return this.sound;
    }

    /**
     * Resources getter & setter
     */
    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public Resources getResources() {
        return this.resources;
    }

    /**
     * Location getter & setter
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return this.location;
    }

    /**
     * Power getter & setter
     */
    public void setPower(Power power) {
        this.power = power;
    }

    public Power getPower() {
        return this.power;
    }

    /**
     * Network getter & setter
     */
    public void setNetwork(Network network) {
        this.network = network;
    }

    public Network getNetwork() {
        return this.network;
    }

    /**
     * Apps getter & setter
     */
    public void setApps(Apps apps) {
        this.apps = apps;
    }

    public Apps getApps() {
        return this.apps;
    }

    /**
     *  Appended list getter & setter
     */
    public List<JsonObject> getAppendList() {
        return appendList;
    }

    public void setAppendList(List<JsonObject> appendList) {
        this.appendList = appendList;
    }

    @Override
    public String toString()
    {
        // Serializes through the app-wide Gson instance, so the output uses the JSON key names and
        // nested sections appear as nested objects rather than through their own toString.
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
