package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;

/**
 * One installed package.
 */
public class AppsItem {

    /**
     * The annotations fix the snake_case JSON keys; the fields are final and set only by the
     * constructor.
     */
    @SerializedName("package_name")
    private final String packageName;
    @SerializedName("name")
    private final String name;
    @SerializedName("version_name")
    private final String versionName;
    @SerializedName("version_code")
    private final long versionCode;

    public AppsItem(String packageName, String name, String versionName, long versionCode) {
        this.packageName = packageName;
        this.name = name;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }
}
