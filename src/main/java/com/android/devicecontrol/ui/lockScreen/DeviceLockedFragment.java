package com.android.devicecontrol.ui.lockScreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.devicecontrol.R;

/**
 * Full screen message that the box is locked. {@link #isShowing()} tells DeviceLock whether it is
 * on screen.
 */
public class DeviceLockedFragment extends Fragment {

    /**
     * Volatile so that a read from a thread other than the main one sees the latest value.
     */
    private static volatile boolean sIsShowing;

    public static boolean isShowing() {
        return sIsShowing;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_locked, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set only after super.onStart, once the fragment is started.
        sIsShowing = true;
    }

    @Override
    public void onStop() {
        // Cleared before super.onStop, as soon as the fragment stops.
        sIsShowing = false;
        super.onStop();
    }
}
