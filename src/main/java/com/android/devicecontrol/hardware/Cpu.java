/*
 * Gathers CPU readings: the core count from the runtime, per-core frequencies from cpufreq sysfs
 * files, load averages parsed from the uptime command's output, and temperature and usage from
 * HardwarePropertiesManager. All methods are static and keep no state between calls. The file and
 * command paths return null on failure instead of throwing.
 */
package com.android.devicecontrol.hardware;

import android.content.Context;
import android.os.CpuUsageInfo;
import android.os.HardwarePropertiesManager;

import com.android.devicecontrol.addons.AndroidSystem;
import com.android.devicecontrol.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class Cpu {
  private static final String TAG = "DeviceControlCpu";
  private static final File LOAD_AVERAGE = new File("/proc/loadavg");
  private static final File CPU_TEMPERATURE_PATH = new File("/sys/class/thermal/thermal_zone0/temp");
  /**
   * Each format string takes the core index, and Locale.US keeps that index in ASCII digits
   * whatever the device locale.
   */
  private static final String CPUFREQ_FOLDER = "/sys/devices/system/cpu/cpu%d/cpufreq";
  private static final String CPUFREQ_CUR_FREQ = "/sys/devices/system/cpu/cpu%d/cpufreq/scaling_cur_freq";
  private static final String CPUFREQ_MIN_FREQ = "/sys/devices/system/cpu/cpu%d/cpufreq/scaling_min_freq";
  private static final String CPUFREQ_MAX_FREQ = "/sys/devices/system/cpu/cpu%d/cpufreq/scaling_max_freq";
  private static final String CMD_CPU_USAGE = "/system/xbin/get_cpu_usage";

  public static int getTotalCount() {
    return Runtime.getRuntime().availableProcessors();
  }

  /**
   * A core counts as online when its cpufreq directory exists, so a core counted by getTotalCount
   * can still get null from getCpuInfo.
   */
  private static boolean isOnline(int core) {
    return new File(String.format(Locale.US, CPUFREQ_FOLDER, core)).exists();
  }

  /**
   * Returns the current, minimum and maximum scaling frequency in that order, as the trimmed text
   * of each file, or null when the core is offline or any read fails.
   */
  public static String[] getCpuInfo(int core) {
    if (!isOnline(core)) {
      return null;
    }
    try {
      return new String[] {
        FileUtils.readFileToString(new File(String.format(Locale.US,
                CPUFREQ_CUR_FREQ, core)), "UTF-8").trim(),
        FileUtils.readFileToString(new File(String.format(Locale.US,
                CPUFREQ_MIN_FREQ, core)), "UTF-8").trim(),
        FileUtils.readFileToString(new File(String.format(Locale.US,
                CPUFREQ_MAX_FREQ, core)), "UTF-8").trim()
      };
    } catch (IOException e) {
      Log.v(TAG, "Cannot get CPU info for cpu " + core, e);
    }
    return null;
  }

  public static String[] getLoadAverage(AndroidSystem system) {
    try {
      List<String> lines = AndroidSystem.executeSystemCommand("uptime");
      if(lines.size() > 0){
        // Keeps the text after the first line's last colon, drops that text's final character,
        // splits it on comma-space and takes three parts. Fewer parts throw, which ends in the
        // null return.
        String[] loadAverage = lines.get(0).substring(lines.get(0).lastIndexOf(':') + 1, lines.get(0).length()-1).split(", ");
        return new String[]{loadAverage[0].trim(), loadAverage[1].trim(), loadAverage[2].trim()};
      }
    } catch (Exception excp) {
        excp.printStackTrace();
    }
    return null;
  }

  public static int getCpuTemperature(Context context) {
      HardwarePropertiesManager hwPropsManager = (HardwarePropertiesManager) context.getSystemService(Context.HARDWARE_PROPERTIES_SERVICE);
      float[] temp = hwPropsManager.getDeviceTemperatures(HardwarePropertiesManager.DEVICE_TEMPERATURE_CPU, HardwarePropertiesManager.TEMPERATURE_CURRENT);
      // Takes the first reported CPU temperature, and the cast truncates it toward zero, so 45.8
      // becomes 45.
      return (int) temp[0];
  }
  public static String getCPUUsage(Context context, AndroidSystem system){
            HardwarePropertiesManager hardwarePropertiesManager = (HardwarePropertiesManager) context.getSystemService(Context.HARDWARE_PROPERTIES_SERVICE);
            CpuUsageInfo cpuUsageInfo[] = hardwarePropertiesManager.getCpuUsages();
            // Reports only the first entry's active-time counter as a decimal string, not a share
            // of total time.
            return String.valueOf(cpuUsageInfo[0].getActive());
  }
}
