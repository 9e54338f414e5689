/*
 * Adapts a cocos2d-x helper listener to the Cocos2dxThreadHandler interface: posted work goes to
 * the listener's GL thread, and the listener itself is returned as the activity behind it.
 */
package jp.co.zenvanex.pock;

import android.app.Activity;

import jp.zenvanex.omotenashi.cocos2dx.Cocos2dxThreadHandler;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * cocos2d-x で使うメインスレッドを扱うメソッドの実装クラス
 * 
 */
public class OmotenashiCocos2dThreadHandler implements Cocos2dxThreadHandler {
	/**
	 * メインスレッド実行用のヘルパークラス
	 */
	public Cocos2dxHelper.Cocos2dxHelperListener mListener;

	/**
	 * このクラスを構築します。
	 * @param listener メインスレッド実行用のヘルパークラス
	 */
	public OmotenashiCocos2dThreadHandler(Cocos2dxHelper.Cocos2dxHelperListener listener) {
		this.mListener = listener;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void post(Runnable r) {
		this.mListener.runOnGLThread(r);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Activity getBehindActivity() {
		// The listener must itself be an Activity, or this cast throws ClassCastException;
		// PockGame passes itself, which meets this.
		return (Activity)this.mListener;
	}
}
