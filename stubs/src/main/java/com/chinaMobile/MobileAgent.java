/*
 * Stand-in for the China Mobile analytics SDK's MobileAgent: the game reports each resume (a)
 * and pause (b) of its screen to it. The analytics service is not rebuilt; both calls do nothing.
 */
package com.chinaMobile;

import android.content.Context;

public class MobileAgent {
    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
