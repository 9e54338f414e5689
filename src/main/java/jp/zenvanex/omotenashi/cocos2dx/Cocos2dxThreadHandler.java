package jp.zenvanex.omotenashi.cocos2dx;

import android.app.Activity;

/**
 * Receives the Runnables posted by Cocos2dxAdDrawer.
 */
public interface Cocos2dxThreadHandler {
    /**
     * Supplies the activity each ad drawer is built on.
     */
    public Activity getBehindActivity();
    public void post(Runnable r);
}
