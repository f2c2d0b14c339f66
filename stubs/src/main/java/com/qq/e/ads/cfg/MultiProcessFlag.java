/*
 * Stand-in for the GDT (Tencent) ad SDK's multi-process switch: it only keeps the flag.
 */
package com.qq.e.ads.cfg;

public class MultiProcessFlag {
    private static boolean multiProcess;

    public static void setMultiProcess(boolean flag) {
        multiProcess = flag;
    }
}
