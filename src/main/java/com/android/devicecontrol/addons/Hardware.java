package com.android.devicecontrol.addons;

import com.android.devicecontrol.DeviceControl;
import com.android.devicecontrol.callbacks.DeviceControlServiceCallback;
import com.android.devicecontrol.hardware.HardwareDeviceImpl;
import com.android.devicecontrol.hardware.IHardwareDevice;

/**
 * Addon that passes calls on to the hardware device; it holds no state of its own beyond that
 * device.
 */
public class Hardware extends Addon {

  private static final String TAG = "Hardware";
  /**
   * Created with the object, so DeviceControl.getInstance() must already be available when this
   * addon is built.
   */
  private final IHardwareDevice mHardwareDevice =
      new HardwareDeviceImpl(DeviceControl.getInstance());

  public Hardware(DeviceControlServiceCallback callback) {
    super(callback);
  }

  @Override
  public void destroy() {}

  @Override
  public Addon init() {
    return this;
  }

  /**
   * Returns the currently set locked status.
   *
   * @return returns the locked status
   */
  public int getBoxLockedStatus() {
    return mHardwareDevice.getBoxLockedStatus();
  }

  /**
   * Stores the lock status in the hardware; DeviceLock reads it back on init.
   */
  public void setBoxLockedStatus(int mLocked) {
    mHardwareDevice.setBoxLockedStatus(mLocked);
  }

  /**
   * Returns true if HDMI cable is plugged on.
   *
   * @return returns true if hdmi is plugged on
   */
  public boolean isHdmiCablePlugged() {
    return mHardwareDevice.isHdmiCablePlugged();
  }

  /** Sets default resolution. */
  public void setDefaultResolution() {
    mHardwareDevice.setDefaultResolution();
  }

  /**
   * Returns the current resolution.
   *
   * @return returns the current resolution.
   */
  public String getCurrentResolution() {
    return mHardwareDevice.getCurrentResolution();
  }

  /**
   * Checks if hdmi cec is on.
   * @return returns true if the hdmi cec is on.
   */
  public boolean isHdmiCecOn() {
    return mHardwareDevice.getHdmiCecStatus();
  }
}
