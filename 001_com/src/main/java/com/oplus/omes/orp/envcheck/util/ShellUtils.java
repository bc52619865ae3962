/*
 * Runs a command in a child sh process and returns its standard output as text. runShell writes
 * the command to stdin, drains stdout through repeated readStream calls, then waits for the
 * process to exit. getProcessUid uses runShell to turn the uid in the process cgroup listing into
 * a u0_aN name.
 */
package com.oplus.omes.orp.envcheck.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public final class ShellUtils {
    public static String runShell(String command) {
        Process shellProcess = null;
        BufferedOutputStream outputStream = null;
        BufferedInputStream inputStream = null;
        try {
            shellProcess = Runtime.getRuntime().exec("sh");
            outputStream = new BufferedOutputStream(shellProcess.getOutputStream());
            inputStream = new BufferedInputStream(shellProcess.getInputStream());
            outputStream.write(command.getBytes());
            // Byte 10 is a newline, so sh runs the line; closing stdin next lets sh exit after the
            // command, which ends stdout.
            outputStream.write(10);
            outputStream.flush();
            outputStream.close();
            // Output is read to end of stream before waiting, so the child never blocks on a
            // full pipe buffer.
            StringBuilder output = new StringBuilder();
            String chunk;
            // readStream returns an empty string only when a read yields no bytes, so this loop
            // ends at end of stream.
            while ((chunk = readStream(inputStream)).length() > 0) {
                output.append(chunk);
            }
            shellProcess.waitFor();
            return output.toString();
        } catch (Exception e) {
            // Any failure yields null; the finally block still closes both streams and destroys
            // the process.
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    EnvCheckLogger.logError(e.toString());
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    EnvCheckLogger.logError(e.toString());
                }
            }
            if (shellProcess != null) {
                shellProcess.destroy();
            }
        }
    }

    public static String readStream(BufferedInputStream inputStream) {
        int len;
        byte[] buffer = new byte[512];
        StringBuilder output = new StringBuilder();
        try {
            // Reading continues only while a read fills all 512 bytes; a shorter read ends this
            // call, and runShell calls again.
            do {
                len = inputStream.read(buffer);
                if (len > 0) {
                    output.append(new String(buffer, 0, len));
                }
            } while (len >= 512);
        } catch (Exception e) {
            EnvCheckLogger.logError(e.toString());
        }
        return output.toString();
    }

    // Derives the app user name (u0_aN) from the uid found in /proc/self/cgroup.
    public static String getProcessUid() {
        try {
            String content = runShell("cat /proc/self/cgroup");
            if (content == null || content.length() == 0) {
                return null;
            }
            int pos1 = content.lastIndexOf("uid");
            int pos2 = content.lastIndexOf("/pid");
            if (pos1 < 0) {
                return null;
            }
            int end = pos2 > 0 ? pos2 : content.length();
            // Skips four characters past "uid": for content ending ".../uid_10123/pid_4567" this
            // gives "10123"; with no "/pid" it runs to the end of the content.
            String uidStr = content.substring(pos1 + 4, end).replaceAll("\n", "");
            if (uidStr != null && uidStr.length() != 0) {
                for (int i = 0; i < uidStr.length(); i++) {
                    if (!Character.isDigit(uidStr.charAt(i))) {
                        return null;
                    }
                }
                // "10123" minus 10000 gives 123, formatted as "u0_a123"; an out-of-range substring
                // or number throws and is caught below, giving null.
                Integer uid = Integer.valueOf(Integer.valueOf(uidStr).intValue() - 10000);
                String uidString = String.format("u0_a%d", uid);
                return uidString;
            }
            return null;
        } catch (Exception e) {
            EnvCheckLogger.logError(e.toString());
            return null;
        }
    }
}
