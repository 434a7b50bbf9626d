package com.android.devicecontrol.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.SurfaceControl;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;

public class CaptureScreenshot
{
    private static final String TAG = "CaptureScreenshot";

    private WindowManager window;
    private Display display;
    private Context mContext;
    private Bitmap.CompressFormat mCompressFormat;

    public CaptureScreenshot(Context context) {
        this(context, Bitmap.CompressFormat.JPEG);
    }

    public CaptureScreenshot(Context context, Bitmap.CompressFormat format) {
        mContext = context;
        mCompressFormat = format;
        window = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        display = window.getDefaultDisplay();
    }

    public byte[] getScreenshot()
    {
        Bitmap bitmap = getOsdScreenshot();

        if (bitmap == null)
        {
            Log.d(TAG, "Screenshot is not valid, aborting...");
            return null;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(mCompressFormat, 50, stream);

        return stream.toByteArray();
    }

    private int[] getDisplayInfo()
    {
        display = window.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return new int[]{size.x, size.y, display.getRotation()};
    }

    private Bitmap getOsdScreenshot()
    {
        int[] displayInfo = getDisplayInfo();
        // SurfaceControl.screenshot(Rect,int,int,int) exists up to API 30 only, so it is called by reflection.
        try {
            return (Bitmap) SurfaceControl.class.getMethod("screenshot", Rect.class, int.class, int.class, int.class)
                    .invoke(null, new Rect(0,0,displayInfo[0], displayInfo[1]), displayInfo[0], displayInfo[1], displayInfo[2]);
        } catch (ReflectiveOperationException e) {
            Log.d(TAG, "SurfaceControl.screenshot failed", e);
            return null;
        }

    }
}
