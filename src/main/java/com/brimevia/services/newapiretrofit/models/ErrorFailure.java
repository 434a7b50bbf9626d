package com.brimevia.services.newapiretrofit.models;

import com.brimevia.services.utils.GsonInstance;

/**
 * Failure report posted to the failure/* endpoints: an error code and a free-text description.
 */
public class ErrorFailure {
    /**
     * The field names are the JSON keys; errorCode is 0 and errorData is null until set.
     */
    private int errorCode;
    private String errorData;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorData(String errorData) {
        this.errorData = errorData;
    }

    @Override
    public String toString() {
        return GsonInstance.getInstance().getGson().toJson(this);
    }
}
