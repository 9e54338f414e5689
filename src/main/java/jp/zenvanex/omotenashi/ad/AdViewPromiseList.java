/*
 * Singleton map from handle ID to promise; removing an entry also makes its promise remove its
 * views.
 */
package jp.zenvanex.omotenashi.ad;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ads shown and not yet removed, by handle ID.
 */
public final class AdViewPromiseList {
	private static final AdViewPromiseList sInstance = new AdViewPromiseList();
	private final Map<Integer, AdViewPromise> mPromises = new ConcurrentHashMap<Integer, AdViewPromise>();

	private AdViewPromiseList() {}

	public static AdViewPromiseList getInstance() {
		return sInstance;
	}

	public void recordAd(AdViewPromise promise) {
		mPromises.put(promise.getHandleId(), promise);
	}

	public void removeAd(int handleId) {
		// remove returns null for an unknown or already removed handle, so a repeated removeAd
		// does nothing.
		AdViewPromise promise = mPromises.remove(handleId);
		if (promise != null) {
			promise.remove();
		}
	}

	public void removeAdAll() {
		// The keySet of a ConcurrentHashMap may be iterated while removeAd deletes from it without
		// a ConcurrentModificationException.
		for (int handleId : mPromises.keySet()) {
			removeAd(handleId);
		}
	}
}
