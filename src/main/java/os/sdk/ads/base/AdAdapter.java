package os.sdk.ads.base;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

import os.sdk.lib.core.util.Logger2;
import os.sdk.ads.max.AdConfig;

/**
 * Base for one ad network. unitId is static, so every adapter of every subclass shares one value
 * and the last constructor to run sets it for all.
 */
public abstract class AdAdapter {
    protected static String unitId;

    protected int priority;
    protected Activity activity;
    protected AdManager manager;

    protected AdConfig.AdPlatform platform = AdConfig.AdPlatform.UNKNOW;

    public AdAdapter(Activity activity, AdManager manager, String id, int priority) {
        this.activity = activity;
        this.manager = manager;
        unitId = id;
        this.priority = priority;
    }

    /**
     * Runs showAd on the UI thread after delay milliseconds. Each call creates its own
     * java.util.Timer thread, which the task cancels so that it ends once the task has run.
     */
    public void scheduleShow(int delay){
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                timer.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAd();
                    }
                });
            }
        };
        timer.schedule(task, delay);
    }

    abstract public void showAd();

    abstract public void showAdAt(int index);

    /**
     * Returns true as soon as the display is posted to the UI thread, not once it appears. platform
     * is read at call time for the log.
     */
    public boolean tryShow(){
        if (isReady()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayAd();
                }
            });
            Logger2.info("AdProxy"," 展示成功 " + platform);
            return true;
        }else {
            Logger2.info("AdProxy"," 展示失败 " + platform);
            return false;
        }
    }

    /**
     * Same as tryShow, but shows with showAdAt(index) instead of displayAd.
     */
    public boolean tryShowAt(int index){
        if (isReady()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                   showAdAt(index);
                }
            });
            Logger2.info("AdProxy"," 展示成功 " + platform);
            return true;
        }else {
            Logger2.info("AdProxy"," 展示失败 " + platform);
            return false;
        }
    }

    abstract public boolean isReady();

    abstract public void displayAd();

}
