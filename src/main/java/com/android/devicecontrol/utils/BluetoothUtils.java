package com.android.devicecontrol.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.R;
import com.brimevia.services.newapiretrofit.models.Bluetooth;
import com.brimevia.services.newapiretrofit.models.Connection;
import com.brimevia.services.newapiretrofit.models.Devices;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.Set;
import java.util.UUID;

public class BluetoothUtils
{
    private static final UUID BATTERY_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");


    public static final String BATTERY_PERCENTAGE = "battery_percentage";

    private int devicesFound = 0;

    private static BluetoothUtils instance;
    private static BluetoothAdapter mAdapter;
    public Bluetooth bluetooth;
    private SingleEmitter<Bluetooth> emitter;
    private String TAG  = "BluetoothUtils";

    StringBuilder sbTypes;

    BluetoothDevice remoteDevice;

    public String getFoundTypes()
    {
        return sbTypes.toString();
    }

    public void registerReceiver(Context context)
    {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(Context context)
    {
        context.unregisterReceiver(receiver);
    }

    public int getDevicesFound()
    {
        return devicesFound;
    }


    public static BluetoothUtils getInstance()
    {
        if (instance == null)
        {
            instance     = new BluetoothUtils();
            mAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return instance;
    }

    public boolean isAvailable()
    {
        return mAdapter.isEnabled();
    }

    public int isBluetoothConnected()
    {
        int res = 0;
        if(mAdapter != null && mAdapter.isEnabled())
        {
            if (mAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED)
                res = 1;
        }
        return res;
    }

    public boolean isDiscoverable()
    {
        return mAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
    }

    public void startScanningDevices()
    {
        devicesFound = 0;
        sbTypes = new StringBuilder();
        initBluetooth();
        mAdapter.startDiscovery();
    }


    private void initBluetooth()
    {
        bluetooth   = new Bluetooth();
        Connection connection   = new Connection();
        connection.setIsAvailable(getInstance().isAvailable());
        connection.setStatus(getInstance().isBluetoothConnected());
        connection.setIsDiscoverable(getInstance().isDiscoverable());
        String mac  = com.brimevia.services.utils.NetworkUtils.getBluetoothMacAddress();
        connection.setMacAddress(mac);
        bluetooth.setConnection(connection);

        Devices devices = new Devices();
        findPairedRemote();

        devices.setPairedDevices(getNrOfPairedDevices());
        bluetooth.setDevices(devices);
    }

    private void findPairedRemote()
    {
        Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
        for(BluetoothDevice i  : pairedDevices)
        {
            Log.i(TAG,i.getName()+" "+i.getAddress());
            if(DeviceControl.getInstance().getString(R.string.remote_name).equals(i.getName()))
            {
                remoteDevice  = i;
                break;

            }
        }
    }


    public Single<Bluetooth> startScanningDevices2()
    {
        return Single.create(new SingleOnSubscribe<Bluetooth>() {
            @Override
            public void subscribe(SingleEmitter<Bluetooth> emitter) throws Exception
            {
                BluetoothUtils.this.emitter = emitter;
                devicesFound = 0;
                sbTypes = new StringBuilder();
                initBluetooth();
                mAdapter.startDiscovery();
            }
        });
    }

    public int  getNrOfPairedDevices()
    {
        return mAdapter.getBondedDevices().size();
    }

    private String getTypeDescriptor(int type)
    {
        String sType;
        switch (type)
        {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                sType   = "Classic";
                break;

            case BluetoothDevice.DEVICE_TYPE_DUAL:
                sType   = "Dual";
                break;

            case BluetoothDevice.DEVICE_TYPE_LE:
                sType   = "LE";
                break;

            case BluetoothDevice.DEVICE_TYPE_UNKNOWN:
            default:
                sType   = "Unknown";
                break;
        }

        return sType;
    }

    // Create a BroadcastReceiver for ACTION_FOUND.
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Log.i(TAG,"action received: " + action);
            if (BluetoothDevice.ACTION_FOUND.equals(action))
            {
                devicesFound++;
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String sType    = getTypeDescriptor(device.getType());

                if(sbTypes.toString().equals(""))
                    sbTypes.append(sType);
                else if(!sbTypes.toString().contains(sType))
                    sbTypes.append("|").append(sType);

                Log.i(TAG,"devices found= " + devicesFound + "\n" +
                        "sTypes: " + sbTypes.toString());
                Log.i(TAG,"device name: " + device.getName());
                if(device.getName() != null)
                    if(device.getName().equals(DeviceControl.getInstance().getString(R.string.remote_name)))
                        remoteDevice  = device;
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            {
                //Saving the result
                Devices devices = bluetooth.getDevices();
                devices.setAvailableDevices(devicesFound);
                devices.setDeviceTypes(sbTypes.toString());
                bluetooth.setDevices(devices);
                Log.i(TAG,"Bluetooth: " + bluetooth.toString());
                if(remoteDevice != null)
                {
                    Log.i(TAG,"Remote device is not null");
                    new BluetoothTask(context).execute();
                }else if(emitter != null)
                    emitter.onSuccess(bluetooth);
            }
        }

    };



    private class  BluetoothTask  extends AsyncTask <Void, Void , Void >
    {
        private final Context mContext;
        private BluetoothGatt mBluetoothGatt;


        BluetoothTask(Context context)
        {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            mBluetoothGatt  = remoteDevice.connectGatt(mContext,false,mGattCallback);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
        }

        private BluetoothGattCallback mGattCallback  = new BluetoothGattCallback()
        {
            /** Every end of the scan, read or not, closes the GATT client and answers the scan. */
            private void endScan(BluetoothGatt gatt) {
                gatt.close();
                if(emitter != null)
                    emitter.onSuccess(bluetooth);
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                mBluetoothGatt  = gatt;
                if (newState == BluetoothProfile.STATE_CONNECTED)
                {
                    Log.i(TAG, "Connected to GATT server.");
                    Log.i(TAG, "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());

                }
                else if (newState == BluetoothProfile.STATE_DISCONNECTED)
                {
                    Log.i(TAG, "Disconnected from GATT server.");
                    endScan(gatt);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                Log.i(TAG,"Services discovered status: " + status);

                boolean reading = false;
                for(BluetoothGattService service : gatt.getServices())
                {
                    if(service.getUuid().equals(BATTERY_UUID))
                    {
                        BluetoothGattCharacteristic batteryChar=service.getCharacteristic(BATTERY_LEVEL);
                        if(batteryChar != null)
                        {
                            reading = mBluetoothGatt.readCharacteristic(batteryChar);
                        }
                    }
                }
                if(!reading)
                {
                    endScan(gatt);
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                Integer val =   characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
                if(val != null)
                {
                    Log.i(TAG,"battery level: " + val);
                    Preferences.saveIntPreference(BATTERY_PERCENTAGE,val);
                }
                endScan(gatt);
            }
        };
    }


}
