/*
 * Tells whether the backend can be reached, using three checks of increasing depth: a connected
 * network reported by ConnectivityManager, a request to a fixed public URL showing internet
 * access, and a request to the version-check path on a host read from a string resource. The
 * blocking methods return booleans. isInternetConnectedAndValid chains the two requests with
 * RxJava and reports failures as Exceptions carrying the MSG_ texts. One instance is shared, and
 * both Retrofit clients are built lazily and cached in static fields.
 */
package com.brimevia.services.newapiretrofit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.brimevia.services.R;
import com.brimevia.services.utils.GsonInstance;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkValidator {
    public static final String MSG_NO_NETWORK = "No network connection.";
    public static final String MSG_NO_INTERNET = "No internet connection.";
    public static final String MSG_UNREACHABLE_SERVER = "Unreachable server.";
    private static NetworkValidator mInstance = null;
    private static Retrofit retrofit, retrofitInt;
    private static String TAG = "NetworkValidator";
    private Context context;
    private String host;

    private NetworkValidator(Context context) {
        this.context = context;
        // Retrofit rejects a base URL whose path does not end in '/'. The version-check URLs
        // elsewhere append api/check/version straight onto this same resource, so it must end with
        // a slash.
        host = context.getString(R.string.box_services_url2);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance. The Context
     * given on the first call is kept, and later ones are ignored.
     */
    public static synchronized NetworkValidator getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkValidator(context);
        }
        return mInstance;
    }


    private Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            Gson gson = GsonInstance.getInstance().getGson();
            retrofit = new Retrofit.Builder()
                    .baseUrl(host)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private Retrofit getRetrofitIntInstance() {
        if (retrofitInt == null) {
            Gson gson = GsonInstance.getInstance().getGson();
            retrofitInt = new Retrofit.Builder()
                    .baseUrl("https://www.google.com/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofitInt;
    }


    private IWBCService getAPIService() {
        return getRetrofitInstance().create(IWBCService.class);
    }

    /**
     * Check if network is active and connected.
     */
    public boolean isNetworkAvailableAndConnected(Context context) {
        // Returns false when ConnectivityManager is missing or there is no active network. True
        // only proves a link is up, not that traffic gets through.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo is called once, so the null check and isConnected see the same network.
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null
                && activeNetwork.isConnected();
    }

    /**
     * Synchronously checks internet access by requesting google.com through Retrofit.
     */
    public boolean isInternetConnectedSync() {
        // execute() blocks the calling thread, and Android forbids network I/O on the main thread,
        // so call this from a background thread.
        IWBCService googleService = getRetrofitIntInstance().create(IWBCService.class);
        try {
            Response<ResponseBody> response =  googleService.reachSync("https://www.google.com").execute();
            // Only status 200 counts. Any other status, such as 204 or 503, gives false, as does a
            // transport failure caught below.
            return response.code() == HttpURLConnection.HTTP_OK;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isInternetConnectedSync2(Context context) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("https://www.google.com").openConnection();
            connection.setRequestProperty("User-Agent", "ConnectionTest");
            connection.setRequestProperty("Connection", "close");
            // Only the connect phase is bounded, at 1000 ms, so an unreachable host fails fast
            // with an IOException and the method returns false.
            connection.setConnectTimeout(1000);
            connection.connect();

            return (connection.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public boolean isServerReachableSync(Context context) {
        String checkVersionUrl = context.getString(R.string.box_services_url2) + "api/check/version";
        IWBCService versionService = getRetrofitInstance().create(IWBCService.class);
        try {
            Response<ResponseBody> response = versionService.reachSync(checkVersionUrl).execute();
            return response.code() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks network, internet access and server reachability in sequence and reports the result to the observer.
     *
     * @param context    An interface to global information about an application environment.
     * @param scheduler  Represents an object that schedules units of work.
     * @param subscriber Provides a mechanism for receiving push-based notification of single emissions or errors.
     */
    public void isInternetConnectedAndValid(Context context, Scheduler scheduler, SingleObserver<Response<ResponseBody>> subscriber) {
        //step 1: check if network is active and connected
        if (!isNetworkAvailableAndConnected(context)) {
            // This check runs synchronously on the caller's thread, so a missing network is
            // reported at once, before any scheduler switch, and no request is sent.
            subscriber.onError(new Exception(MSG_NO_NETWORK));
            return;
        }

        //step 2: check if internet works
        IWBCService googleService = getRetrofitIntInstance().create(IWBCService.class);

        //step 3: check if IWBC server is reachable
        String checkVersionUrl = context.getString(R.string.box_services_url2) + "api/check/version";
        IWBCService versionService = getRetrofitInstance().create(IWBCService.class);


        // ignoreElement drops the Response, so only an error fails this step. Since the item type
        // is Response, the RxJava2 adapter emits it for any HTTP status. So only a transport
        // failure becomes MSG_NO_INTERNET, and its original cause is not passed on.
        Completable internetCheck = googleService.reach2("https://www.google.com")
                .onErrorResumeNext(new io.reactivex.Single<Response<ResponseBody>>() {
                    @Override
                    protected void subscribeActual(SingleObserver<? super Response<ResponseBody>> observer) {
                        observer.onError(new Exception(MSG_NO_INTERNET));
                    }
                }).ignoreElement();


        // Here the Response itself reaches the subscriber for any status, so the caller must check
        // its code. Only a transport error becomes MSG_UNREACHABLE_SERVER.
        Single<Response<ResponseBody>> serverCheck = versionService.reach2(checkVersionUrl)
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // doOnError sits before onErrorResumeNext so that this log sees the real
                        // cause. Placed after it, the log would only see the replacement message.
                        Log.e("NW", "Detailed message: " + e.getMessage());
                    }
                })
                .onErrorResumeNext(new io.reactivex.Single<Response<ResponseBody>>() {
                    @Override
                    protected void subscribeActual(SingleObserver<? super Response<ResponseBody>> observer) {
                        observer.onError(new Exception(MSG_UNREACHABLE_SERVER));
                    }
                });

        // andThen subscribes to serverCheck only after internetCheck completes, so the server is
        // never contacted when internet access fails. subscribeOn moves both requests to the io
        // scheduler, and observeOn delivers the outcome on the given scheduler.
        internetCheck.andThen(serverCheck)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(subscriber);
    }
}
