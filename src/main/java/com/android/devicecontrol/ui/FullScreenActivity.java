/*
 * Activities extending this class re-apply immersive full-screen mode each time their window gains
 * focus, hiding the status and navigation bars.
 */
package com.android.devicecontrol.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public abstract class FullScreenActivity extends FragmentActivity {

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideyBar();
        }
    }

    private void hideyBar() {
        // Flags are OR-ed onto the current visibility so existing bits survive; IMMERSIVE_STICKY
        // lets a swipe show the bars briefly, after which they hide again.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
}
