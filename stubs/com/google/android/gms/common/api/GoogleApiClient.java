// Stand-in for Google Play services' GoogleApiClient: whether it is connected, and what the
// stand-in Games keeps for its player.
package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {
	public boolean connected;
	/** The best score per leaderboard. */
	public final Map<String, Long> scores = new HashMap<String, Long>();
	public final Set<String> unlocked = new LinkedHashSet<String>();
}
