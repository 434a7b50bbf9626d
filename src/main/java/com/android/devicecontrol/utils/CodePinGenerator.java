package com.android.devicecontrol.utils;

import android.text.TextUtils;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.R;

import java.util.Random;

public class CodePinGenerator
{
    private static final String TAG = "CodePinGenerator";
    private String mac;
    public String generatedCode;
    private String unlockCode;
    private Random random;
    private StringBuilder stringBuildervarible;

    public CodePinGenerator()
    {
        random  = new Random();
        mac     = com.brimevia.services.utils.NetworkUtils.getMacAddress("eth0").replace(":","").toLowerCase();
        stringBuildervarible = new StringBuilder();
        stringBuildervarible.append(mac);
        stringBuildervarible.reverse();
    }

    public void generateCode()
    {
        if(random == null || stringBuildervarible == null)
        {
            random = new Random();
            mac     = com.brimevia.services.utils.NetworkUtils.getMacAddress("eth0").replace(":","").toLowerCase();
            stringBuildervarible = new StringBuilder();
            stringBuildervarible.append(mac);
            stringBuildervarible.reverse();
        }
        Log.i(TAG,"Mac= " + mac);
        Log.i(TAG,"Reversed= " + stringBuildervarible.toString());

        //Make 4 random integers
        random = new Random();
        int r1 = random.nextInt(9);
        int r2 = random.nextInt(9);
        int r3 = random.nextInt(9);
        int r4 = random.nextInt(9);

        //build code
        int sum1 = Math.abs((stringBuildervarible.charAt(r1) + r4) % 10);
        int sum2 = Math.abs((stringBuildervarible.charAt(r2) + r4) % 10);
        int sum3 = Math.abs((stringBuildervarible.charAt(r3) + r4) % 10);
        int sum4 = Math.abs((stringBuildervarible.charAt(r4) + r4) % 10);


        generatedCode   =  "" + r1 +r2 +r3 + r4;
        unlockCode  = "" + sum1 + sum2 + sum3 + sum4;

        Log.i(TAG,"Random code is " + generatedCode);
    }

    public String validatePin(String pin)
    {
        String error;
        //If any empty cases we return an error string
        if(TextUtils.isEmpty(pin))
        {
            error = DeviceControl.getInstance().getString(R.string.error_pin_empty);
            return error;
        }else if(pin.length() != 4)
        {
            error = DeviceControl.getInstance().getString(R.string.error_pin_4d);
            return error;
        }

        int val = Integer.parseInt(pin);

        if(val < 0 || val > 9999)
        {
            error = DeviceControl.getInstance().getString(R.string.error_pin_inv_value);
            return error;
        }


        if(unlockCode != null)
        {
            if(val == Integer.parseInt(unlockCode))
                return "";
            else
            {
                error = DeviceControl.getInstance().getString(R.string.error_pin_inv_value_op);
            }
        }
        else
            return "";

        return error;
    }

    public String getGeneratedCode()
    {
        return generatedCode;
    }
}
