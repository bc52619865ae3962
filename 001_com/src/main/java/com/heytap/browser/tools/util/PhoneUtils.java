/*
 * Reads device hardware facts from Linux proc and sys files and from Android system services: the
 * CPU core count from /sys, the CPU hardware name from /proc/cpuinfo, total RAM from
 * /proc/meminfo, the call state from TelephonyManager and a brand check against Build.BRAND. The
 * CPU name is parsed once and then cached in the static sCpuName under sLock, so later calls skip
 * the file read. Several identifier methods return constant strings without consulting the
 * Context.
 */
package com.heytap.browser.tools.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.browser.tools.StringConstants;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {
    private static final String TAG = "PhoneUtils";
    private static final Object sLock = new Object();
    public static String sCpuName;

    public static String getAndroidId(Context context) {
        return "";
    }

    /**
     * Counts entries whose whole name is "cpu" plus one digit, since Pattern.matches needs a full
     * match; "cpufreq" and "cpu10" are not counted. Any failure, including listFiles returning
     * null and the length access then throwing, yields 1.
     */
    public static int getCpuCore() {
        try {
            return new File("/sys/devices/system/cpu/")
                    .listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }).length;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Double-checked caching: the unlocked fast path returns a non-empty cached name, and the
     * recheck under sLock keeps threads that waited on the lock from parsing again. A null or
     * empty result is still stored, so the next call parses the file again.
     */
    public static String getCpuName() {
        if (!TextUtils.isEmpty(sCpuName)) {
            return sCpuName;
        }
        synchronized(sLock) {
            if (TextUtils.isEmpty(sCpuName)) {
                BufferedReader bufferedReader = null;
                FileReader fileReader = null;
                String cpuName = null;
                try {
                    fileReader = new FileReader("/proc/cpuinfo");
                    bufferedReader = new BufferedReader(fileReader);
                    if (bufferedReader != null) {
                        // Only the first "Hardware" line is used
                        while (true) {
                            String readLine = bufferedReader.readLine();
                            if (readLine != null) {
                                if (readLine.contains("Hardware")) {
                                    // Keeps the text after the first colon; for "Hardware : MSM
                                    // 8996" the value becomes "MSM 8996".
                                    int nextIndex = readLine.indexOf(":");
                                    if (nextIndex > 0) {
                                        readLine = readLine.substring(nextIndex + 1).trim();
                                    }
                                    if (readLine.contains("MSM")) {
                                        // Extracts "MSM" plus the following word and strips all
                                        // whitespace, so "MSM 8996" becomes "MSM8996" and
                                        // "Qualcomm Inc MSM8998" becomes "MSM8998".
                                        Matcher matcher = Pattern.compile("MSM\\s*\\w+")
                                                .matcher(readLine);
                                        if (matcher.find()) {
                                            cpuName = matcher.group(0).replaceAll("\\s*", "");
                                            break;
                                        }
                                        // Reached only when "MSM" appears but no word character
                                        // follows it, for example a value ending in "MSM"; the
                                        // whole value is then kept.
                                        cpuName = readLine;
                                    } else {
                                        cpuName = readLine.trim();
                                    }
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                    // Closing the FileReader here and the BufferedReader after the try means both
                    // are closed on the normal path as well as on failure.
                    if (fileReader != null) {
                        try {
                            fileReader.close();
                        } catch (IOException e) {
                        }
                    }
                } catch (IOException e2) {
                    Log.e(TAG, "getCpuName: " + e2);
                    if (fileReader != null) {
                        try {
                            fileReader.close();
                        } catch (IOException e3) {
                        }
                    }
                } catch (Throwable th) {
                    if (fileReader != null) {
                        try {
                            fileReader.close();
                        } catch (IOException e) {
                        }
                    }
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                        }
                    }
                    // Both readers are closed before the throwable is rethrown, and sCpuName is
                    // left unchanged.
                    throw th;
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                    }
                }
                sCpuName = cpuName;
                return cpuName;
            }
            return sCpuName;
        }
    }

    public static String getImeiEncryptV2(Context context) {
        return "";
    }

    public static String getImeiMd5(Context context) {
        return "";
    }

    public static String[] getIMSIAndICCID(Context context) {
        // Element 0 comes from getIMSI and the other three elements are fixed strings of zeros.
        return new String[]{getIMSI(context), "00000000000000000000", "000000000000000",
                "00000000000000000000"};
    }

    public static String getIMEI(Context context) {
        return "";
    }

    public static String getIMSI(Context context) {
        return "000000000000000";
    }

    private static boolean isInHour(long currentTimeToCompare) {
        // True when the timestamp lies within one hour (3,600,000 ms) of now on either side,
        // because of Math.abs.
        return Math.abs(System.currentTimeMillis() - currentTimeToCompare) < 3600000;
    }

    public static boolean isCallIdle(Context context) {
        boolean bIsCallIdle = false;
        try {
            // A call state of 0 is TelephonyManager.CALL_STATE_IDLE; a missing service or any
            // exception, such as a denied permission, is reported as idle.
            if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getCallState() == 0) {
                bIsCallIdle = true;
            }
            return bIsCallIdle;
        } catch (Throwable th) {
            return true;
        }
    }

    public static String tryHardGetClientId(Context context) {
        return "";
    }

    public static boolean isOpPhone() {
        String brand = Build.BRAND;
        // A device with an empty brand is treated as a match; otherwise the brand is compared with
        // StringConstants.manufacturerKey, ignoring case.
        return TextUtils.isEmpty(brand) || StringConstants.manufacturerKey.equalsIgnoreCase(brand);
    }

    /**
     * Returns the MemTotal value times the factor FileUtils.getUnitFromString gives for its unit;
     * for "MemTotal: 3809020 kB" that is 3809020 times the factor for "kB". A missing file, no
     * matching line, or an unparsable number gives -1.
     */
    public static long getTotalMemorySize() {
        Matcher matcher = null;
        Scanner scanner = null;
        Pattern pattern = Pattern.compile("\\s*MemTotal:\\s*(\\d+)\\s*(\\w+)\\s*");
        try {
            scanner = new Scanner(new File("/proc/meminfo"));
            while (scanner.hasNextLine()) {
                matcher = pattern.matcher(scanner.nextLine());
                if (matcher.matches()) {
                    break;
                }
                // Resetting after each miss makes the matcher null when the file ends without a
                // MemTotal line.
                matcher = null;
            }
            scanner.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (scanner != null) {
                scanner.close();
            }
            matcher = null;
        } catch (Throwable th) {
            if (scanner != null) {
                scanner.close();
            }
            throw th;
        }
        if (matcher == null) {
            return -1;
        }
        String sizeText = null;
        String unitText = null;
        if (matcher.groupCount() < 2) {
            return -1;
        }
        sizeText = matcher.group(1);
        unitText = matcher.group(2);
        if (TextUtils.isEmpty(sizeText) || TextUtils.isEmpty(unitText)) {
            return -1;
        }
        long size;
        long unitFromString = FileUtils.getUnitFromString(unitText);
        try {
            size = Long.parseLong(sizeText);
        } catch (NumberFormatException e2) {
            size = -1;
        }
        if (size == -1) {
            return -1;
        }
        return size * unitFromString;
    }
}
