// Stand-in for cocos2d-x's Cocos2dxHelper: only the listener interface that the game uses.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	public interface Cocos2dxHelperListener {
		public void runOnGLThread(Runnable pRunnable);
	}
}
