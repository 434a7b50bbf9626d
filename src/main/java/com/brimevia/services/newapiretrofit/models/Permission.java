/*
 * Lists, for one package string, a set of boolean grants, each bound by Gson to a snake_case JSON
 * key such as "get_lock" or "set_uuid". Every flag is a primitive, so a flag missing from the
 * payload stays false. Two families of accessors reach the same fields: the m-prefixed pairs cover
 * every flag, while the unprefixed get/set pairs cover only a subset. Both families read and write
 * identical state and may be mixed freely. toString serialises the object through the shared Gson
 * from GsonInstance.
 */
package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

public class Permission {

    /**
     * Each field name carries an m prefix, but only the SerializedName value decides the JSON key,
     * so renaming a field does not change the wire format.
     */
    @SerializedName("append_status")
    private boolean mAppendStatus;
    @SerializedName("get_integration_id")
    private boolean mGetIntegrationId;
    /**
     * Flags come in read/write pairs by key, such as get_lock and set_lock, stored independently;
     * one being true says nothing about the other.
     */
    @SerializedName("get_lock")
    private boolean mGetLock;
    @SerializedName("get_provision_id")
    private boolean mGetProvisionId;
    @SerializedName("get_status")
    private boolean mGetStatus;
    @SerializedName("get_uuid")
    private boolean mGetUuid;
    @SerializedName("is_analytics")
    private boolean mIsAnalytics;
    @SerializedName("is_help")
    private boolean mIsHelp;
    @SerializedName("is_ota")
    private boolean mIsOta;
    /**
     * The only String field; it is null until set, unlike the flags, which default to false.
     */
    @SerializedName("package")
    private String mPackage;
    @SerializedName("set_lock")
    private boolean mSetLock;
    /**
     * The consent, debug and release-cycle flags, along with set_provision_id and set_uuid, are
     * reachable only through the m-prefixed accessors.
     */
    @SerializedName("get_consent")
    private boolean mGetConsent;
    @SerializedName("set_consent")
    private boolean mSetConsent;
    @SerializedName("get_debug")
    private boolean mGetDebug;
    @SerializedName("set_debug")
    private boolean mSetDebug;
    @SerializedName("get_release_cycle")
    private boolean mGetReleaseCycle;
    @SerializedName("set_release_cycle")
    private boolean mSetReleaseCycle;
    @SerializedName("set_provision_id")
    private boolean mSetProvisionId;
    @SerializedName("set_uuid")
    private boolean mSetUuid;

    /**
     * These m-prefixed accessors are is or set followed by the field name verbatim, one pair per
     * field, with mPackage read through getmPackage.
     */
    public boolean ismAppendStatus() {
        return mAppendStatus;
    }

    public void setmAppendStatus(boolean mAppendStatus) {
        this.mAppendStatus = mAppendStatus;
    }

    public boolean ismGetIntegrationId() {
        return mGetIntegrationId;
    }

    public void setmGetIntegrationId(boolean mGetIntegrationId) {
        this.mGetIntegrationId = mGetIntegrationId;
    }

    public boolean ismGetLock() {
        return mGetLock;
    }

    public void setmGetLock(boolean mGetLock) {
        this.mGetLock = mGetLock;
    }

    public boolean ismGetProvisionId() {
        return mGetProvisionId;
    }

    public void setmGetProvisionId(boolean mGetProvisionId) {
        this.mGetProvisionId = mGetProvisionId;
    }

    public boolean ismGetStatus() {
        return mGetStatus;
    }

    public void setmGetStatus(boolean mGetStatus) {
        this.mGetStatus = mGetStatus;
    }

    public boolean ismGetUuid() {
        return mGetUuid;
    }

    public void setmGetUuid(boolean mGetUuid) {
        this.mGetUuid = mGetUuid;
    }

    public boolean ismIsAnalytics() {
        return mIsAnalytics;
    }

    public void setmIsAnalytics(boolean mIsAnalytics) {
        this.mIsAnalytics = mIsAnalytics;
    }

    public boolean ismIsHelp() {
        return mIsHelp;
    }

    public void setmIsHelp(boolean mIsHelp) {
        this.mIsHelp = mIsHelp;
    }

    public boolean ismIsOta() {
        return mIsOta;
    }

    public void setmIsOta(boolean mIsOta) {
        this.mIsOta = mIsOta;
    }

    public String getmPackage() {
        return mPackage;
    }

    public void setmPackage(String mPackage) {
        this.mPackage = mPackage;
    }

    public boolean ismSetLock() {
        return mSetLock;
    }

    public void setmSetLock(boolean mSetLock) {
        this.mSetLock = mSetLock;
    }

    public boolean ismGetDebug() {
        return mGetDebug;
    }

    public void setmGetDebug(boolean mGetDebug) {
        this.mGetDebug = mGetDebug;
    }

    public boolean ismGetConsent() {
        return mGetConsent;
    }

    public void setmGetConsent(boolean mGetConsent) {
        this.mGetConsent = mGetConsent;
    }

    public boolean ismGetReleaseCycle() {
        return mGetReleaseCycle;
    }

    public void setmGetReleaseCycle(boolean mGetReleaseCycle) {
        this.mGetReleaseCycle = mGetReleaseCycle;
    }

    public boolean ismSetProvisionId() {
        return mSetProvisionId;
    }

    /**
     * Within this class, this setter is the only way to change set_provision_id apart from
     * deserialisation.
     */
    public void setmSetProvisionId(boolean mSetProvisionId) {
        this.mSetProvisionId = mSetProvisionId;
    }

    public boolean ismSetUuid() {
        return mSetUuid;
    }

    public void setmSetUuid(boolean mSetUuid) {
        this.mSetUuid = mSetUuid;
    }

    public boolean ismSetDebug() {
        return mSetDebug;
    }

    public void setmSetDebug(boolean mSetDebug) {
        this.mSetDebug = mSetDebug;
    }

    public boolean ismSetConsent() {
        return mSetConsent;
    }

    public void setmSetConsent(boolean mSetConsent) {
        this.mSetConsent = mSetConsent;
    }

    public boolean ismSetReleaseCycle() {
        return mSetReleaseCycle;
    }

    public void setmSetReleaseCycle(boolean mSetReleaseCycle) {
        this.mSetReleaseCycle = mSetReleaseCycle;
    }

    /**
     * The unprefixed accessors alias the same fields as the m-prefixed ones, so setGetLock(true)
     * followed by ismGetLock() returns true; there is no separate copy to keep in sync.
     */
    public boolean getAppendStatus() {
        return mAppendStatus;
    }

    /**
     * Writes the same mAppendStatus as setmAppendStatus; whichever setter runs last wins.
     */
    public void setAppendStatus(boolean mAppendStatus) {
        this.mAppendStatus = mAppendStatus;
    }

    public boolean getGetIntegrationId() {
        return mGetIntegrationId;
    }

    public void setGetIntegrationId(boolean mGetIntegrationId) {
        this.mGetIntegrationId = mGetIntegrationId;
    }

    public boolean getGetLock() {
        return mGetLock;
    }

    public void setGetLock(boolean mGetLock) {
        this.mGetLock = mGetLock;
    }

    public boolean getGetProvisionId() {
        return mGetProvisionId;
    }

    public void setGetProvisionId(boolean mGetProvisionId) {
        this.mGetProvisionId = mGetProvisionId;
    }

    public boolean getGetStatus() {
        return mGetStatus;
    }

    public void setGetStatus(boolean mGetStatus) {
        this.mGetStatus = mGetStatus;
    }

    public boolean getGetUuid() {
        return mGetUuid;
    }

    public void setGetUuid(boolean mGetUuid) {
        this.mGetUuid = mGetUuid;
    }

    public boolean getIsAnalytics() {
        return mIsAnalytics;
    }

    public void setIsAnalytics(boolean mIsAnalytics) {
        this.mIsAnalytics = mIsAnalytics;
    }

    public boolean getIsHelp() {
        return mIsHelp;
    }

    public void setIsHelp(boolean mIsHelp) {
        this.mIsHelp = mIsHelp;
    }

    public boolean getIsOta() {
        return mIsOta;
    }

    public void setIsOta(boolean mIsOta) {
        this.mIsOta = mIsOta;
    }

    public String getPackage() {
        return mPackage;
    }

    public void setPackage(String mPackage) {
        this.mPackage = mPackage;
    }

    public boolean getSetLock() {
        return mSetLock;
    }

    /**
     * setSetLock and setmSetLock both write mSetLock, so the last call decides its value.
     */
    public void setSetLock(boolean mSetLock) {
        this.mSetLock = mSetLock;
    }

    /**
     * Produces JSON using the SerializedName keys, for example {"get_lock":true,...}, subject to
     * however the shared Gson instance is configured.
     */
    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
