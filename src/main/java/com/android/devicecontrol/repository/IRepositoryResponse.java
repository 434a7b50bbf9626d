package com.android.devicecontrol.repository;

/**
 * Answer of an asynchronous Repository call. onSuccess gets the response data (its type depends on
 * the call); onError gets the backend's error, or null when there was no network or no error body.
 */
public interface IRepositoryResponse {

    /**
     * The caller casts response to what the call yields, e.g. a List of AppData for
     * checkAppsToInstallOrUpdate.
     */
    void onSuccess(Object response);

    void onError(com.brimevia.services.newapiretrofit.models.Error error);
}
