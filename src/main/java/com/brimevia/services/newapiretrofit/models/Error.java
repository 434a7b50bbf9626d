package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

/**
 * Error part of a NewResponse: the HTTP status as a numeric string ("401", "403", "404"...),
 * a message and, for some endpoints, extra detail about the failure.
 */
public class Error {
    /**
     * This is a string, so compare it as text, e.g. "401".equals(getStatus()). parseInt throws on
     * null or non-numeric values.
     */
    private String status;
    private String message;
    private String additionalErrorInfo;

    public String getStatus() {
        return status;
    }

    public String getAdditionalErrorInfo() {
        return additionalErrorInfo;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
