/*
 * Holds a build record: status, build identifiers, download path, release notes and dates, force
 * and wipe flags, incremental and A/B flags, and lists of allowed and denied builds. Gson fills it
 * from JSON, and it also implements Parcelable so the same data can cross Android component
 * boundaries. The parcel constructor and writeToParcel must visit fields in the same order with
 * the same encodings, since a Parcel carries no field names. toString emits the object as JSON
 * through the shared GsonInstance.
 */
package com.brimevia.services.newapiretrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

import java.util.List;

public class Rom implements Parcelable {
    @Expose
    @SerializedName("status")
    private Integer status;
    @Expose
    @SerializedName("build")
    private String build;
    @Expose
    @SerializedName("path")
    private String path;
    @Expose
    @SerializedName("releaseNotes")
    private String releaseNotes;
    /**
     * Release notes and build number each have two JSON spellings, camelCase and snake_case,
     * stored in separate fields. A payload may fill either one, and each getter returns its own
     * spelling as-is without falling back to the other.
     */
    @Expose
    @SerializedName("release_notes")
    private String releaseNotes2;
    @Expose
    @SerializedName("buildNumber")
    private String buildNumber;
    @Expose
    @SerializedName("build_number")
    private String buildNumber2;
    @Expose
    @SerializedName("force")
    private boolean forceUpdate;
    @Expose
    @SerializedName("wipe")
    private boolean wipeData;
    @Expose
    @SerializedName("release_date")
    private String releaseDate;
    @Expose
    @SerializedName("is_incremental")
    private boolean isIncremental;
    @Expose
    @SerializedName("cascade_link")
    private String cascadeLink;
    @Expose
    @SerializedName("build_date")
    private String buildDate;
    /**
     * Package-private, like the two lists below, so classes in this package can read or assign it
     * without the accessors.
     */
    @Expose
    @SerializedName("a_b")
    boolean isAb;

    public String getBuildDate() {
        return buildDate;
    }

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }

    public boolean isAb() {
        return isAb;
    }

    public void setAb(boolean ab) {
        isAb = ab;
    }

    @Expose
    @SerializedName("allowed_builds")
    List<String> allowedBuilds;

    @Expose
    @SerializedName("denied_builds")
    List<String> deniedBuilds;

    /**
     * Has no JSON annotations, yet it is still written to and read from the parcel, between isAb
     * and the lists.
     */
    private String id;

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isWipeData() {
        return wipeData;
    }

    public void setWipeData(boolean wipeData) {
        this.wipeData = wipeData;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public String getReleaseNotes2() {
        return releaseNotes2;
    }

    public void setReleaseNotes2(String releaseNotes2) {
        this.releaseNotes2 = releaseNotes2;
    }

    public String getBuildNumber2() {
        return buildNumber2;
    }

    public void setBuildNumber2(String buildNumber2) {
        this.buildNumber2 = buildNumber2;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public boolean isIncremental() {
        return isIncremental;
    }

    public void setIncremental(boolean incremental) {
        isIncremental = incremental;
    }

    public String getCascadeLink() {
        return cascadeLink;
    }

    public void setCascadeLink(String cascadeLink) {
        this.cascadeLink = cascadeLink;
    }

    public List<String> getAllowedBuilds() {
        return allowedBuilds;
    }

    public void setAllowedBuilds(List<String> allowedBuilds) {
        this.allowedBuilds = allowedBuilds;
    }

    public List<String> getDeniedBuilds() {
        return deniedBuilds;
    }

    public void setDeniedBuilds(List<String> deniedBuilds) {
        this.deniedBuilds = deniedBuilds;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }

    /**
     * Reads status through a presence byte. A 0 means null; anything else is followed by the int.
     * Status 7 arrives as byte 1 then int 7, and a missing status as a lone 0.
     */
    protected Rom(Parcel in) {
        if (in.readByte() == 0) {
            status = null;
        } else {
            status = in.readInt();
        }
        build = in.readString();
        path = in.readString();
        releaseNotes = in.readString();
        releaseNotes2 = in.readString();
        buildNumber = in.readString();
        buildNumber2 = in.readString();
        // Booleans travel as single bytes, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        forceUpdate = in.readByte() != 0;
        wipeData = in.readByte() != 0;
        releaseDate = in.readString();
        isIncremental = in.readByte() != 0;
        cascadeLink = in.readString();
        buildDate = in.readString();
        isAb = in.readByte() != 0;
        id = in.readString();
        // createStringArrayList mirrors writeStringList, so a null list comes back null and an
        // empty list comes back empty, keeping the two cases distinct.
        allowedBuilds = in.createStringArrayList();
        deniedBuilds = in.createStringArrayList();
    }

    /**
     * The no-arg constructor lets Gson and callers create an empty instance, with status, strings
     * and lists null and every flag false.
     */
    public Rom() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The presence byte keeps null distinct from any real status; dropping it would break the
        // matching read in the parcel constructor.
        if (status == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(status);
        }
        dest.writeString(build);
        dest.writeString(path);
        dest.writeString(releaseNotes);
        dest.writeString(releaseNotes2);
        dest.writeString(buildNumber);
        dest.writeString(buildNumber2);
        dest.writeByte((byte) (forceUpdate ? 1 : 0));
        dest.writeByte((byte) (wipeData ? 1 : 0));
        dest.writeString(releaseDate);
        dest.writeByte((byte) (isIncremental ? 1 : 0));
        dest.writeString(cascadeLink);
        dest.writeString(buildDate);
        dest.writeByte((byte) (isAb ? 1 : 0));
        dest.writeString(id);
        dest.writeStringList(allowedBuilds);
        dest.writeStringList(deniedBuilds);
    }

    /**
     * Returns 0 because no file descriptors are placed in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to recreate a Rom from a parcel through the protected constructor and to
     * allocate typed arrays.
     */
    public static final Creator<Rom> CREATOR = new Creator<Rom>() {
        @Override
        public Rom createFromParcel(Parcel in) {
            return new Rom(in);
        }

        @Override
        public Rom[] newArray(int size) {
            return new Rom[size];
        }
    };


}
