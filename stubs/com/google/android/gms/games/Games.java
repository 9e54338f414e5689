// Stand-in for Google Play Games' Games: scores and unlocks are kept in memory on the client, and
// the intents that would show them carry what is kept.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	public static final class Leaderboards {
		public static void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
			apiClient.scores.merge(leaderboardId, score, Math::max);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
					.putExtra("leaderboard", leaderboardId).putExtra("score", apiClient.scores.get(leaderboardId));
		}
	}

	public static final class Achievements {
		public static void unlock(GoogleApiClient apiClient, String id) {
			apiClient.unlocked.add(id);
		}

		public static Intent getAchievementsIntent(GoogleApiClient apiClient) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
					.putExtra("unlocked", apiClient.unlocked.toArray(new String[0]));
		}
	}
}
