/*
 * Stand-in for the cocos2d-x engine's helper: it keeps the engine's context and answers the
 * writable path from it.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static String getCocos2dxWritablePath() {
        return sContext.getFilesDir().getAbsolutePath();
    }
}
