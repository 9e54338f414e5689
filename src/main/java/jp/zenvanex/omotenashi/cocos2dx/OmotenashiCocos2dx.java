package jp.zenvanex.omotenashi.cocos2dx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.zenvanex.omotenashi.OmoteLog;
import jp.zenvanex.omotenashi.Omotenashi;
import jp.zenvanex.omotenashi.ad.AdDrawer;
import jp.zenvanex.omotenashi.ad.AdViewPromise;
import jp.zenvanex.omotenashi.ad.AdViewPromiseList;

import org.json.JSONObject;

/**
 * Class for Cocos2d-x.
 * Cocos2d-x とのインターフェースを担うクラス。
 */
public final class OmotenashiCocos2dx {

    /**
     * Static entry points only; never instantiated.
     */
    private OmotenashiCocos2dx() {}

    /**
     * Omotenashi を使用するアプリの Application Context をあらかじめ渡す。
     *
     * @param context  Application Context
     */
    public static void setSharedContext(Context context) {
        Omotenashi.setUp(context);
    }

    /**
     * Read when showAd builds a drawer, so set it before showAd. tearDown resets it to null, and
     * after that showAd throws in the drawer constructor.
     */
    private static Cocos2dxThreadHandler sCocosHandler = null;

    /**
     * Set the handler that ad drawers post their Runnables to.
     *
     * @param handler interface object that is posted Runnable
     */
    public static void setCocos2dxThreadHandler(Cocos2dxThreadHandler handler) {
        sCocosHandler = handler;
    }

    /**
     * コンテキストを Omotenashi から外す。
     */
    public synchronized static void tearDown() {
        sCocosHandler = null;
        Omotenashi.tearDown();
    }

    // ---------------------------------------------------------------------------------------------
    // Conversion Event ----------------------------------------------------------------------------

    /**
     * コンバージョンを送信する。
     *
     * @param appViewerId    アプリのビューアID
     */
    public static void sendConversion(final String appViewerId) {
        // A Handler on the main looper lets callers on any thread, such as the Cocos2d-x thread,
        // queue the call. It runs later, and calls queued from one thread run in the order they
        // were posted.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Omotenashi.sendConversion(appViewerId);
            }
        });
    }

    /**
     * セッションを送信する。
     */
    public static void sendSession() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Omotenashi.sendSession();
            }
        });
    }

    /**
     * LTV を送信する。
     */
    public static void sendLtv(final int cvPoint) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Omotenashi.sendLtv(cvPoint);
            }
        });
    }

    /**
     * Posted like the send methods, so a parameter added before a send from the same thread is
     * applied before that send runs.
     */
    public static void addParameter(final String key, final String value) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Omotenashi.addParameter(key, value);
            }
        });
    }

    public static void sendEvent(
            final int eventId, final String action, final String label, final String orderId,
            final String sku, final String itemName, final double price, final int quantity,
            final String currency) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Omotenashi.sendEvent(eventId, action, label, orderId, sku, itemName, price, quantity, currency);
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike the posted send methods.
     */
    public static int getAdHeight() {
        int bannerHeight = Omotenashi.getAdHeight(100);
        OmoteLog.i("bannerHeight: %d", bannerHeight);
        return bannerHeight;
    }

    /**
     * Applied at once on the caller's thread, not posted.
     */
    public static void setRequestEnabled(boolean enable) {
        Omotenashi.setRequestEnabled(enable);
    }

    public static boolean isRequestEnabled() {
        return Omotenashi.isRequestEnabled();
    }

    /**
     * 広告を表示する。
     *
     * @param type 広告の種別
     * @param position 広告の表示位置
     * @param showId 広告を識別するためのID
     * @param sizeType 広告のサイズ種別
     * @return 広告のハンドルID
     */
    public static int showAd(String type, String position, int showId, int sizeType) {

        float density = Omotenashi.getDensity();
        AdViewPromise promise = new AdViewPromise(type, showId, sizeType);
        // Recorded before drawing is queued, so the returned handle can be passed to removeAd even
        // before the ad appears.
        AdViewPromiseList.getInstance().recordAd(promise);

        // Uses the handler current at this call; later setCocos2dxThreadHandler calls do not
        // affect this drawer.
        AdDrawer adImageDrawer = new Cocos2dxAdDrawer(sCocosHandler, promise, position, density);
        AdDrawer.showAdInMainLoop(adImageDrawer);    // Post runnable to main thread

        // Returned at once; drawing happens later on the main thread.
        return promise.getHandleId();
    }

    /**
     * Takes a handle returned by showAd and acts at once on the caller's thread.
     */
    public static void removeAd(int handleId) {
        AdViewPromiseList.getInstance().removeAd(handleId);
    }

    public static void removeAdAll() {
        AdViewPromiseList.getInstance().removeAdAll();
    }

    /**
     * Sends information when the application receives a push notification and user opens the application.
     *
     * @param notiId  Notification ID of push notification source
     * @param notiMsg Push notification message string
     * @param extra   Key-Value info of push notification source
     */
    public static void sendLaunchFromNotification(String notiId,
                                                  String notiMsg,
                                                  JSONObject extra) {
        // Called directly, not posted to the main thread like sendUidAndToken.
        Omotenashi.sendLaunchFromNotification(notiId, notiMsg, extra);
    }

    /**
     * Sends push notification token and uid on the main thread.
     *
     * @param token Push notification token
     */
    public static void sendUidAndToken(final String token) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Omotenashi.sendUidAndToken(token);
            }
        });
    }

    /**
     * Sends push notification authorization status.
     *
     * @param isEnable Push notification authorization status
     */
    public static void sendIsEnablePush(final boolean isEnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Omotenashi.sendIsEnablePush(isEnable);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Debug Methods -------------------------------------------------------------------------------

    public static void setDebugMode(boolean flag) {
        // Debug setters apply at once on the caller's thread.
        Omotenashi.setDebugMode(flag);
    }
    public static void setDebugLogEnabled(boolean flag) {
        Omotenashi.setDebugLogEnabled(flag);
    }
    public static String getInstallId() {
        return Omotenashi.getInstallId();
    }

    public static String getInstallIdLocal() {
        return Omotenashi.getInstallIdLocal();
    }

    /**
     * get Omotenashi SDK version string
     *
     * @return Omotenashi SDK version string
     */
    public static String getSdkVersion() {
        return Omotenashi.getSdkVersion();
    }

    /**
     * get Omotenashi SDK edition
     *
     * @return Omotenashi SDK edition
     */
    public static String getSdkEdition() {
        return Omotenashi.getSdkEdition();
    }

    public static void deleteInstallId() {
        Omotenashi.deleteInstallId();
    }
    public static void deleteAppViewerId() {
        Omotenashi.deleteAppViewerId();
    }
}
