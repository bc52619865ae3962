// Stand-in for the vendor OS's OplusActivityManager, which only the vendor's devices have: the running processes are read from /proc.
package android.app;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class OplusActivityManager {
    public static class ProcessItem {
        private final int mPid;
        private final String mProcessName;

        public ProcessItem(int pid, String processName) {
            mPid = pid;
            mProcessName = processName;
        }

        public int getPid() {
            return mPid;
        }

        public String getProcessName() {
            return mProcessName;
        }
    }

    public List<ProcessItem> getRunningProcesses() {
        List<ProcessItem> result = new ArrayList<>();
        String[] names = new File("/proc").list();
        if (names == null) {
            return result;
        }
        for (String name : names) {
            if (name.matches("\\d+")) {
                String processName = processName(Integer.parseInt(name));
                if (processName != null) {
                    result.add(new ProcessItem(Integer.parseInt(name), processName));
                }
            }
        }
        return result;
    }

    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfos(List<Integer> pids) {
        List<ActivityManager.RunningAppProcessInfo> result = new ArrayList<>();
        for (Integer pid : pids) {
            String processName = pid == null ? null : processName(pid);
            if (processName != null) {
                result.add(new ActivityManager.RunningAppProcessInfo(processName, pid, null));
            }
        }
        return result;
    }

    private static String processName(int pid) {
        try {
            byte[] cmdline = Files.readAllBytes(new File("/proc/" + pid + "/cmdline").toPath());
            int end = 0;
            while (end < cmdline.length && cmdline[end] != 0) {
                end++;
            }
            return new String(cmdline, 0, end, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
