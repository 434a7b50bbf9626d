package com.android.devicecontrol.ui.lockScreen;

import android.os.Bundle;

import com.android.devicecontrol.ui.FullScreenActivity;

/**
 * Full screen activity that holds {@link DeviceLockedFragment} while the box is locked.
 */
public class DeviceLockedActivity extends FullScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new DeviceLockedFragment())
                    .commit();
        }
    }

    /**
     * Back does not leave the lock screen; only an unlock (DeviceLock going home) does.
     */
    @Override
    public void onBackPressed() {
    }
}
