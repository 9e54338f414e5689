package jp.zenvanex.omotenashi.ad;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 表示を約束した広告。showAd が返すハンドルIDを持ち、描画された View を保持する。
 */
public class AdViewPromise {
	private static final AtomicInteger sNextHandleId = new AtomicInteger(1);

	private final int mHandleId = sNextHandleId.getAndIncrement();
	final String mType;
	final int mShowId;
	/** The drawn views, touched on the UI thread only. */
	final List<View> mViews = new ArrayList<View>();
	volatile boolean mRemoved = false;

	public AdViewPromise(String type, int showId, int sizeType) {
		mType = type;
		mShowId = showId;
	}

	public int getHandleId() {
		return mHandleId;
	}

	/**
	 * Nothing is drawn for this promise from now on, and the drawn views are taken down on the UI
	 * thread.
	 */
	void remove() {
		mRemoved = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (View view : mViews) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				mViews.clear();
			}
		});
	}
}
