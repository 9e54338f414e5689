package jp.co.zenvanex.pock;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
