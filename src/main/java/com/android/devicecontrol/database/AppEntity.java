package com.android.devicecontrol.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Record of an app installed from the backend's list: its backend id, package, version and the
 * ISO-8601 date of its installation.
 */
@Entity
public class AppEntity {

  /**
   * The column is named uid, so queries must use it and not the field name.
   */
  @PrimaryKey
  @NonNull
  @ColumnInfo(name = "uid")
  private String id;

  @ColumnInfo(name = "package_name")
  private String packageName;

  @ColumnInfo(name = "version_code")
  private String versionCode;

  /**
   * Stored as text; ISO-8601 values sort in time order only when they all share one format and
   * zone.
   */
  @ColumnInfo(name = "installation_date")
  private String installationDate;

  @NonNull
  public String getId() {
    return id;
  }

  public void setId(@NonNull String id) {
    this.id = id;
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public String getVersionCode() {
    return versionCode;
  }

  public void setVersionCode(String versionCode) {
    this.versionCode = versionCode;
  }

  public String getInstallationDate() {
    return installationDate;
  }

  public void setInstallationDate(String installationDate) {
    this.installationDate = installationDate;
  }

  @Override
  public String toString() {
    return "AppEntity{id='" + id + "', packageName='" + packageName + "', versionCode='"
        + versionCode + "', installationDate='" + installationDate + "'}";
  }
}
