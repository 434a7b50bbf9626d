package com.android.devicecontrol.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.CountDownTimer;

import com.android.devicecontrol.DeviceControl;
import com.brimevia.services.newapiretrofit.NetworkValidator;

import io.reactivex.Scheduler;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ConnectivityProvider
{
    private static String TAG   = "ConnProvider";

    private static boolean foundNetwork;
    public static boolean isChecking = false;

    public static final int VALID_AND_CONNECTED = 0;
    public static final int CONNECTED_NO_INTERNET = 1;
    public static final int UNREACHABLE_SERVER = 2;

    public static final int OFFLINE = 3;
    public static int currentNetworkStatus = VALID_AND_CONNECTED;


    private static ConnectivityProvider mInstance;
    private Context context;
    private ConnectivityManager mConnectivityManager;

    private Network networkFound;
    private NetworkRequest networkRequest;
    private CountDownTimer timer;


    private static Map<String,INetworkCallback> mCallBackMap;


    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback()
    {
        @Override
        public void onAvailable(Network network)
        {
            super.onAvailable(network);

            Log.i(TAG,"onAvailable: " + network.toString());
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Log.i(TAG, "onLost: " + network.toString());

            isChecking = true;
            foundNetwork = false;
            timer.start();

        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities)
        {
            super.onCapabilitiesChanged(network, networkCapabilities);
            Log.i(TAG,"onCapabilitiesChanged: network: " + network.toString() + " capabilities: " + networkCapabilities.toString());
            if(timer != null)
                timer.cancel();

            foundNetwork    = true;
            isChecking  = true;

            NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
            if(info == null || !network.equals(mConnectivityManager.getActiveNetwork())|| !mConnectivityManager.getActiveNetworkInfo().isConnected())
                return;

            boolean hasInternet = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            boolean validated   = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

            if(networkFound != null && networkFound.equals(network))
            {
                return;
            }
            Log.i(TAG,"onCapabilitiesChanged: Network found " +
                    "hasInternet capability= " + hasInternet +
                    " isValidated: " + validated);

            if(hasInternet && validated)
                if(NetworkValidator.getInstance(DeviceControl.getInstance()).isInternetConnectedSync())
                {
                    networkFound    =   network;
                    Log.i(TAG,"onCapabilitiesChanged: device has internet on network " + network + " checking server connection");
                    if(NetworkValidator.getInstance(DeviceControl.getInstance()).isServerReachableSync(DeviceControl.getInstance()))
                    {
                        currentNetworkStatus  = VALID_AND_CONNECTED;
                        android.util.Log.i(TAG,"Server is reachable");
                        isChecking = false;

                        for(Map.Entry<String,INetworkCallback> entry  : mCallBackMap.entrySet())
                        {
                           entry.getValue().onValidAndConnected(true);
                        }
                    }
                    else {
                        currentNetworkStatus  = UNREACHABLE_SERVER;
                        android.util.Log.i(TAG,"Unreachable server");
                        isChecking = false;

                        for(Map.Entry<String,INetworkCallback> entry  : mCallBackMap.entrySet())
                        {
                            entry.getValue().onServerNotReachable();
                        }
                    }
                }
                else
                {
                    currentNetworkStatus  = OFFLINE;
                    isChecking = false;


                    for(Map.Entry<String,INetworkCallback> entry  : mCallBackMap.entrySet())
                    {
                        entry.getValue().onNoInternet();
                    }
                }
            else
                timer.start();
        }
    };



    public static ConnectivityProvider getInstance(Context context)
    {
        if(mInstance == null) {
            mInstance   = new ConnectivityProvider(context);

            mCallBackMap    =   new HashMap<>();
        }
        return mInstance;
    }

    public static int getCurrentNetworkStatus()
    {
        return currentNetworkStatus;
    }

    public void addCallback(INetworkCallback callback,String key)
    {
        if(mCallBackMap == null)
            mCallBackMap    = new HashMap<>();

        mCallBackMap.put(key,callback);
    }

    public void removeCallback(String key)
    {
        if(mCallBackMap != null)
            mCallBackMap.remove(key);
    }



    private ConnectivityProvider(Context context)
    {
        mConnectivityManager =   (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.context    = context;
        networkRequest  = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET).build();
        mConnectivityManager.requestNetwork(networkRequest,networkCallback);

        timer   = new CountDownTimer(TimeUnit.SECONDS.toMillis(8),TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                Log.i(TAG,"onFinish" +
                        " Thread: "+ Thread.currentThread().getName());
                Log.i(TAG,"foundNetwork: " + foundNetwork);
                isChecking = false;

                for(Map.Entry<String,INetworkCallback> entry  : mCallBackMap.entrySet())
                {
                    if(!foundNetwork)
                    {
                        currentNetworkStatus = OFFLINE;
                        entry.getValue().onNoInternet();
                    }
                    else
                    {
                        currentNetworkStatus = CONNECTED_NO_INTERNET;
                        entry.getValue().onConnectedNoInternet();
                    }

                }
            }
        };
    }

    public static boolean isConnectedButNoInternet()
    {
        return currentNetworkStatus    ==  CONNECTED_NO_INTERNET;
    }

    public void validateConnections(Scheduler scheduler , INetworkCallback callback)
    {
        NetworkValidator.getInstance(DeviceControl.getInstance()).isInternetConnectedAndValid(
                DeviceControl.getInstance(), scheduler, new SingleObserver<Response<ResponseBody>>()
                {
                    @Override
                    public void onSubscribe(Disposable d){}

                    @Override
                    public void onSuccess(Response<ResponseBody> response)
                    {
                        android.util.Log.i(TAG,"success= " + response.code());
                        callback.onValidAndConnected(false);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        android.util.Log.e(TAG,e.getMessage());
                        switch (e.getMessage())
                        {
                            case "No network connection.":
                                callback.onNoInternet();
                                break;

                            case "No internet connection.":
                                callback.onConnectedNoInternet();
                                break;

                            default:
                                callback.onServerNotReachable();
                                break;
                        }
                    }
                });
    }

    public interface INetworkCallback
    {
        void onValidAndConnected(boolean networkStateChanged);
        void onConnectedNoInternet();
        void onServerNotReachable();
        void onNoInternet();
    }
}
