package com.brimevia.services.newapiretrofit.models;

import com.google.gson.annotations.SerializedName;
import com.brimevia.services.utils.GsonInstance;

/**
 * A persistent app: the package that must keep running and how to start it.
 */
public class AppData2 {
    /**
     * package is a Java keyword, so the JSON key "package" is mapped onto packageName.
     */
    @SerializedName("package")
    private String packageName;
    private String launchType;
    private String launchParameter;

    public String getLaunchParameter() {
        return launchParameter;
    }

    public String getLaunchType() {
        return launchType;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
