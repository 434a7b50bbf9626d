/*
 * Implements IHardwareDevice for a set-top box. The locked flag lives in app preferences and the
 * HDMI hotplug state comes from a sysfs file. Resolution, HDMI-CEC and power-LED calls go to an
 * IDroidlogic helper, which the constructor picks by SDK level. Private helpers work out which
 * broadcast mode each of up to two tuners supports, using a kernel bitmask file.
 */
package com.android.devicecontrol.hardware;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.devicecontrol.utils.Preferences;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public class HardwareDeviceImpl implements IHardwareDevice {
    private static final String TAG = "AmlogicHardwareDevice";
    private static final String CHARSET = "UTF-8";

    private static final File TUNER_TYPE_PATH =
            new File("/sys/class/stb/nimtype");
    private static final int TUNER_TYPE_DVB_T_C = 2;
    private static final int TUNER_TYPE_ATSC = 3;
    private static final int TUNER_TYPE_DVB_S = 1;
    private static final int TUNER_TYPE_ISDB = 4;
    private static final int NO_TUNER = 0;
    private static final int TUNER_ONE = 0;
    private static final int TUNER_TWO = 1;
    private static final int TUNER_1_BIT_POSITION = 0;
    private static final int TUNER_2_BIT_POSITION = 8;
    private static final int TUNER_1_BIT_MASK = 0xFF;//255 = 1111 1111
    private static final int TUNER_2_BIT_MASK = 0xFF00;//65280 = 1111 1111 0000 0000

    /**
     * These flag bits appear in each tuner's byte of the nim type value, and getTunerMode maps
     * them to the MODE_ indices below.
     */
    private static final int KERNEL_MODE_QPSK  = 0x01;
    private static final int KERNEL_MODE_QAM   = 0x02;
    private static final int KERNEL_MODE_OFDM  = 0x04;
    private static final int KERNEL_MODE_ATSC  = 0x08;
    private static final int KERNEL_MODE_ANALOG= 0x10;
    private static final int KERNEL_MODE_DTMB  = 0x20;
    private static final int KERNEL_MODE_ISDBT = 0x40;

    private static final int MODE_QPSK   = 0;
    private static final int MODE_QAM    = 1;
    private static final int MODE_OFDM   = 2;
    private static final int MODE_ATSC   = 3;
    private static final int MODE_ANALOG = 4;
    private static final int MODE_DTMB   = 5;
    private static final int MODE_ISDBT  = 6;

  private static final File HDMI_HOTPLUG_PATH =
          new File("/sys/class/amhdmitx/amhdmitx0/hpd_state");
  private static final File CPU_TEMPERATURE_PATH =
          new File("/sys/class/thermal/thermal_zone0/temp");
  private static final File MPI_VENDOR_PATH =
          new File("/sys/devices/aml_pm/mpi_vendor");

  private static final String KEY_NAME = "locked";
  private static final boolean USES_AML_KEYS =
            new File("/sys/class/aml_keys/aml_keys").exists();
  private static final File KEY_NAME_PATH = USES_AML_KEYS ?
            new File("/sys/class/aml_keys/aml_keys/key_name") :
            new File("/sys/class/unifykeys/name");
  private static final File KEY_READ_PATH = USES_AML_KEYS ?
            new File("/sys/class/aml_keys/aml_keys/key_read") :
            new File("/sys/class/unifykeys/read");
  private static final File KEY_WRITE_PATH = USES_AML_KEYS ?
            new File("/sys/class/aml_keys/aml_keys/key_write") :
            new File("/sys/class/unifykeys/write");

  /**
   * Only the constructor sets this helper, and every resolution, CEC and LED call goes through it.
   */
  private IDroidlogic mDroidlogic;

  public HardwareDeviceImpl(Context context) {
    if(Build.BOARD.equals("n200C")){
    } else if(Build.BOARD.equals("m201")){
    }
    // Only Android 11 (API 30) gets a helper; any other SDK level makes construction fail with
    // IllegalArgumentException.
    switch(Build.VERSION.SDK_INT){
      case Build.VERSION_CODES.R:
          mDroidlogic = new OutputModeManagerApi30(context);
        break;
      default:
        throw new IllegalArgumentException("This Android version is not supported");
    }
  }

  /**
   * Returns 0 when nothing has been saved under the locked key.
   */
  public int getBoxLockedStatus() {
    return Preferences.getIntPreference(KEY_NAME, 0);
  }
  public void setBoxLockedStatus(int lockedstatus) {
    Preferences.saveIntPreference(KEY_NAME, lockedstatus);
    Log.i(TAG, "Box locked status set to: " + lockedstatus);
  }

  public boolean isHdmiCablePlugged() {
    try {
      // True only when the file exists, is readable and holds 1 after trimming; a missing file or
      // a failed read gives false.
      if (HDMI_HOTPLUG_PATH.exists() && HDMI_HOTPLUG_PATH.canRead()) {
        return FileUtils.readFileToString(HDMI_HOTPLUG_PATH, CHARSET).trim().equals("1");
      }
    } catch (IOException e) {
    }
    return false;
  }
  public void setDefaultResolution() {
    mDroidlogic.setDefaultResolution();
  }
  public String getCurrentResolution() {
    return mDroidlogic.getCurrentResolution();
  }

  public boolean getHdmiCecStatus() {
    return mDroidlogic.getHdmiCecStatus();
  }

  public void controlPowerLed(boolean status){
    mDroidlogic.controlPowerLed(status);
  }
  private boolean isDualTuner() {
    // Counts entries directly in /dev, not in subdirectories, named dvb0.frontend plus exactly one
    // character. Two or more entries mean a second tuner.
    Collection files = FileUtils.listFiles(new File("/dev"), new WildcardFileFilter("dvb0.frontend?"), null);
    return files.size() > 1;
  }
  private int getNimType() {
    try {
      // Parses the file as a decimal number; only a read failure falls back to NO_TUNER.
      return Integer.valueOf(FileUtils.readFileToString(TUNER_TYPE_PATH, CHARSET).trim());
    } catch (IOException e) {
    }
    return NO_TUNER;
  }

  /**
   * Returns a MODE_ index for tuner 0 or 1. A missing second tuner, a zero bitmask or a byte with
   * none of the checked bits all give MODE_QPSK, the same value a real QPSK tuner returns.
   */
  private int getTunerMode(int tunerNumber)  {
    // is this a tuner that doesn't exist
    if (tunerNumber == TUNER_TWO && !isDualTuner()) {
            return MODE_QPSK;
        } else {
      // get the bitmask
      int nimtype = getNimType();
      // no tuner
      if (nimtype == NO_TUNER) {
        return MODE_QPSK;
      }
      // tuner one - keep only bits 0-7
      if (tunerNumber == TUNER_ONE) {
                nimtype = (nimtype & TUNER_1_BIT_MASK);
            }
            // tuner two - shift right and make sure we only have bit numbers 0-7
      else if (tunerNumber == TUNER_TWO) {
                // Example: nimtype 0x0402 gives 0x02 for tuner one, hence MODE_QAM, and (0x0400 >>
                // 8) = 0x04 for tuner two, hence MODE_OFDM.
                nimtype = (nimtype & TUNER_2_BIT_MASK) >> TUNER_2_BIT_POSITION;
            }
            // qpsk
      if (((nimtype & KERNEL_MODE_QPSK) != 0)) {
                return MODE_QPSK;
            }
      // qam
      else if (((nimtype & KERNEL_MODE_QAM) != 0)){
                return MODE_QAM;
            }
      // ofdm
      else if (((nimtype & KERNEL_MODE_OFDM) != 0)) {
                return MODE_OFDM;
            }
      //atsc
      else if (((nimtype & KERNEL_MODE_ATSC) != 0)) {
                return MODE_ATSC;
            }
      else if((nimtype & KERNEL_MODE_ISDBT)!=0){
        return MODE_ISDBT;
      }
      // else no tuner
      else {
                return MODE_QPSK;
            }
        }
    }
}
