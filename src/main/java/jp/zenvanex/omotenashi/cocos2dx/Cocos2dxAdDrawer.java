/*
 * Draws ads for a Cocos2d-x app: it takes its activity from the given thread handler and re-posts
 * each successful ad request through that handler, so the inherited drawing runs on the handler's
 * thread.
 */
package jp.zenvanex.omotenashi.cocos2dx;

import jp.zenvanex.omotenashi.AdInfo;
import jp.zenvanex.omotenashi.OmoteLog;
import jp.zenvanex.omotenashi.ad.AdDrawer;
import jp.zenvanex.omotenashi.ad.AdViewPromise;

public class Cocos2dxAdDrawer extends AdDrawer {

    private final Cocos2dxThreadHandler mHandler;

    public Cocos2dxAdDrawer(Cocos2dxThreadHandler handler, AdViewPromise promise,
                            String position, float density) {
        super(handler.getBehindActivity(), null, promise, position, density);
        this.mHandler = handler;
    }

    @Override
    public void onRequestSuccess(final AdInfo[] info) {
        // Hand the result over to the Cocos2d-x thread handler
        if (mHandler == null) {
            OmoteLog.e("Cocos2dxThreadHandler is null.");
            // With no handler, the result is logged and dropped, and the superclass never sees it.
            return;
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The qualified super call reaches AdDrawer's version from inside the
                    // anonymous Runnable.
                    Cocos2dxAdDrawer.super.onRequestSuccess(info);
                }
            });
        }
    }
}
