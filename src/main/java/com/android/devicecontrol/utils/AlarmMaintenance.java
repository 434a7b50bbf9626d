package com.android.devicecontrol.utils;

public class AlarmMaintenance
{
}
