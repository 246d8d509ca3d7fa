package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Google Play Games (stubs/): a game's server, which is not rebuilt. Only the members
 * that the project calls.
 */
public class ScoreSubmissionData {
	public static final class Result {
		public final long rawScore;
		public final String formattedScore;
		public final boolean newBest;

		Result(long rawScore, String formattedScore, boolean newBest) {
			this.rawScore = rawScore;
			this.formattedScore = formattedScore;
			this.newBest = newBest;
		}
	}

	private final Result mResult;

	ScoreSubmissionData(Result result) {
		mResult = result;
	}

	/**
	 * The stand-in keeps one best score a leaderboard, so every time span gives the same result.
	 */
	public Result getScoreResult(int timeSpan) {
		return mResult;
	}
}
