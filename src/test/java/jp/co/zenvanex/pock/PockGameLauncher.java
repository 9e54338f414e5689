package jp.co.zenvanex.pock;

import android.view.ViewGroup;

import jp.zenvanex.omotenashi.cocos2dx.OmotenashiCocos2dx;

import org.junit.Test;

/**
 * The program's start, not one of the tests: mvn test -Dtest=PockGameLauncher
 */
public class PockGameLauncher extends PockGameHost {
	@Test
	public void start() {
		ViewGroup content = game.findViewById(android.R.id.content);
		System.out.println("PockGame is up, showing " + content.getChildAt(0));
		System.out.println("app version " + PockGame.getAppVersion() + ", install ID " + OmotenashiCocos2dx.getInstallId());
	}
}
