// Stand-in for cocos2d-x's Cocos2dxActivity: shows the view that onCreateView gives and runs
// runOnGLThread's Runnables, in order, on one thread of its own as the GL thread would.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Cocos2dxActivity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {
	private final ExecutorService mGLThread = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();

	@Override
	public void runOnGLThread(Runnable pRunnable) {
		mGLThread.execute(pRunnable);
	}
}
