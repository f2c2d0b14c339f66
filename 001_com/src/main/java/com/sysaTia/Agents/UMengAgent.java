/*
 * Adapts the push agent library to the BasePHAgent interface. initialize gets the PushAgent,
 * registers it with a callback and installs message and click handlers; start only calls
 * initialize. Tag, alias, notification-number and resource-package calls go straight to pushAgent,
 * each with a callback built around this agent, so initialize must have run before any of them.
 * onResume schedules a pending alias retry one second later when pendingAlias is non-empty.
 */
package com.sysaTia.Agents;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.sysaTia.BasePHAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMengAgent extends BasePHAgent {

    private static final String TAG = "UMengAgent";

    private PushAgent pushAgent;
    private HashMap<String, String> tags;
    /**
     * Read by onResume; a non-empty value schedules PendingAliasRunnable.
     */
    String pendingAlias = "";
    /**
     * Created without a Looper, so it posts to the Looper of the thread that constructs this
     * agent.
     */
    private Handler handler = new Handler();

    @Override
    public boolean initialize(Application application) {
        pushAgent = PushAgent.getInstance(application);
        pushAgent.register(new UMengRegisterCallback(this));
        initMessageHandler();
        initClickHandler();
        return true;
    }

    @Override
    public void start(Application application) {
        initialize(application);
    }

    @Override
    public void onAppStart2(Activity activity) {
        PushAgent.getInstance(activity).onAppStart();
    }

    @Override
    public void onResume(Activity activity) {
        if (pendingAlias.length() > 0) {
            // The runnable runs 1000 ms later on the handler's thread.
            handler.postDelayed(new PendingAliasRunnable(this), 1000);
        }
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void setNotificationNumber(int number) {
        pushAgent.setDisplayNotificationNumber(number);
    }

    @Override
    public void addTags(HashMap<String, String> tags) {
        // Only the map's values become tags; keys are dropped and a null map gives a null array.
        String[] tagsArray = valuesToArray(tags);
        pushAgent.getTagManager().add(new UMengAddTagsCallback(this), tagsArray);
    }

    @Override
    public void removeTags(HashMap<String, String> tags) {
        String[] tagsArray = valuesToArray(tags);
        pushAgent.getTagManager().delete(new UMengDeleteTagsCallback(this), tagsArray);

    }

    @Override
    public void clearTags() {
        pushAgent.getTagManager().reset(new UMengResetTagsCallback(this));
    }


    @Override
    public void addAlias(String uid, int status) {
        // The alias type is built from status, so status 2 gives "ALIAS_2".
        pushAgent.addAlias(uid, "ALIAS_" + status, new UMengAliasCallback(this));
    }

    @Override
    public void setDebugMode(boolean isDebug) {

    }

    @Override
    public void setResourcePackage(String res){
        pushAgent.setResourcePackageName(res);

    }

    public void initMessageHandler() {
        UMengPushMessageHandler messageHandler = new UMengPushMessageHandler(this);
        pushAgent.setMessageHandler(messageHandler);
    }

    public void initClickHandler() {
        UMengClickHandler clickHandler = new UMengClickHandler(this);
        pushAgent.setNotificationClickHandler(clickHandler);
    }

    /**
     * Skips processes whose name contains "system" or "com.android", then returns true on the
     * first exact name match and false otherwise.
     */
    public static boolean isAppProcessRunning(Context context, String processname) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (!info.processName.contains("system") && !info.processName.contains("com.android")) {
                if (info.processName.equals(processname)) {
                    return true;
                }
            }
        }
        return false;
    }

    public HashMap<String, String> getTags() {
        return tags;
    }

    private void setTags(HashMap<String, String> tags) {
        this.tags = tags;
    }

    /**
     * Values come out in HashMap iteration order, which has no defined sequence.
     */
    private String[] valuesToArray(HashMap<String, String> hashlist) {
        String[] values;

        if (hashlist != null) {
            values = new String[hashlist.size()];
            Iterator iter = hashlist.entrySet().iterator();
            int i = 0;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                values[(i++)] = ((String) entry.getValue());
            }
        } else {
            values = null;
        }
        return values;
    }

}
