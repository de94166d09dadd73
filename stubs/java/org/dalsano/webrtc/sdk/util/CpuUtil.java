// Stand-in for the Vloud client's CPU and memory probes, read from this process.
package org.dalsano.webrtc.sdk.util;

import android.content.Context;
import android.os.Process;
import android.os.SystemClock;

public class CpuUtil {
    private static long lastCpuMs = -1;
    private static long lastWallMs;
    private static int appCpu;

    /** Samples the process's CPU time since the last call, as a percent of one core. */
    public static synchronized void queryCpuUsage() {
        long cpuMs = Process.getElapsedCpuTime();
        long wallMs = SystemClock.elapsedRealtime();
        if (lastCpuMs >= 0 && wallMs > lastWallMs) {
            appCpu = (int) Math.min(100, (cpuMs - lastCpuMs) * 100 / (wallMs - lastWallMs));
        }
        lastCpuMs = cpuMs;
        lastWallMs = wallMs;
    }

    public static synchronized int getAppCpuUsage() {
        return appCpu;
    }

    /** The Java heap in use, MB. */
    public static int getMemUsage(Context context) {
        Runtime runtime = Runtime.getRuntime();
        return (int) ((runtime.totalMemory() - runtime.freeMemory()) >> 20);
    }
}
