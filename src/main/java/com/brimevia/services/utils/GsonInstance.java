package com.brimevia.services.utils;

import com.google.gson.Gson;

/**
 * The one Gson that the library and the app share.
 */
public class GsonInstance {
    /**
     * Created eagerly when the class loads, so getInstance needs no lock and always returns the
     * same Gson.
     */
    private static final GsonInstance sInstance = new GsonInstance();
    private final Gson mGson = new Gson();

    public static GsonInstance getInstance() {
        return sInstance;
    }

    public Gson getGson() {
        return mGson;
    }
}
