package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play Games (stubs/): a game's server, which is not rebuilt. Only the members
 * that the project calls. The best (highest) score a leaderboard is kept
 * in memory; a client that is not connected gets STATUS_CLIENT_RECONNECT_REQUIRED.
 */
public class Leaderboards {
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	public interface SubmitScoreResult extends Result {
		ScoreSubmissionData getScoreData();
	}

	private final Map<String, Long> mBestScores = new HashMap<String, Long>();

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		final Status status;
		final ScoreSubmissionData data;
		if (client.isConnected()) {
			Long best = mBestScores.get(leaderboardId);
			// A higher score always counts as better, whereas Play Games follows each
			// leaderboard's order, which can favour smaller scores.
			boolean newBest = (best == null) || (score > best);
			if (newBest) {
				mBestScores.put(leaderboardId, score);
			}
			status = new Status(GamesStatusCodes.STATUS_OK);
			data = new ScoreSubmissionData(new ScoreSubmissionData.Result(score, NumberFormat.getIntegerInstance().format(score), newBest));
		} else {
			status = new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
			data = null;
		}
		return new PendingResult<SubmitScoreResult>(new SubmitScoreResult() {
			public Status getStatus() {
				return status;
			}

			public ScoreSubmissionData getScoreData() {
				return data;
			}
		});
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").setPackage("com.google.android.gms");
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").setPackage("com.google.android.gms")
				.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}
}
