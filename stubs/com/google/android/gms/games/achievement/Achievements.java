package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play Games (stubs/): a game's server, which is not rebuilt. Only the members
 * that the project calls. There is no console that defines achievements:
 * one is defined on its first use, as incremental (with TOTAL_STEPS steps) when that use is an
 * increment or a set-steps, else as a standard one. A client that is not connected gets
 * STATUS_CLIENT_RECONNECT_REQUIRED.
 */
public class Achievements {
	public static final int TOTAL_STEPS = 100;

	public interface LoadAchievementsResult extends Result {
		AchievementBuffer getAchievements();
	}

	public interface UpdateAchievementResult extends Result {
	}

	private final Map<String, Achievement> mAchievements = new LinkedHashMap<String, Achievement>();

	/**
	 * forceReload is ignored, whereas Play Games uses it to fetch fresh data from the server.
	 */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		final Status status = new Status(statusFor(client));
		final AchievementBuffer buffer = new AchievementBuffer(mAchievements.values());
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
			public Status getStatus() {
				return status;
			}

			public AchievementBuffer getAchievements() {
				return buffer;
			}
		});
	}

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String achievementId) {
		if (!client.isConnected()) {
			return updateResult(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
		}
		Achievement achievement = find(achievementId, Achievement.TYPE_STANDARD);
		achievement.mCurrentSteps = achievement.mTotalSteps;
		changeState(achievement, Achievement.STATE_UNLOCKED);
		return updateResult(GamesStatusCodes.STATUS_OK);
	}

	public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String achievementId) {
		if (!client.isConnected()) {
			return updateResult(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
		}
		Achievement achievement = find(achievementId, Achievement.TYPE_STANDARD);
		if (achievement.mState == Achievement.STATE_HIDDEN) {
			changeState(achievement, Achievement.STATE_REVEALED);
		}
		return updateResult(GamesStatusCodes.STATUS_OK);
	}

	public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String achievementId, int numSteps) {
		if (!client.isConnected()) {
			return updateResult(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
		}
		Achievement achievement = find(achievementId, Achievement.TYPE_INCREMENTAL);
		return updateResult(setSteps(achievement, achievement.mCurrentSteps + numSteps));
	}

	public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String achievementId, int numSteps) {
		if (!client.isConnected()) {
			return updateResult(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
		}
		Achievement achievement = find(achievementId, Achievement.TYPE_INCREMENTAL);
		// Steps never go down.
		return updateResult(setSteps(achievement, Math.max(achievement.mCurrentSteps, numSteps)));
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.gms");
	}

	private int statusFor(GoogleApiClient client) {
		return client.isConnected() ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED;
	}

	/**
	 * An unknown id is defined here, whereas Play Games fails the update with
	 * STATUS_ACHIEVEMENT_UNKNOWN.
	 */
	private Achievement find(String achievementId, int typeOnFirstUse) {
		Achievement achievement = mAchievements.get(achievementId);
		if (achievement == null) {
			int totalSteps = (typeOnFirstUse == Achievement.TYPE_INCREMENTAL) ? TOTAL_STEPS : 1;
			achievement = new Achievement(achievementId, typeOnFirstUse, totalSteps);
			mAchievements.put(achievementId, achievement);
		}
		return achievement;
	}

	private int setSteps(Achievement achievement, int steps) {
		if (achievement.mType != Achievement.TYPE_INCREMENTAL) {
			return GamesStatusCodes.STATUS_ACHIEVEMENT_NOT_INCREMENTAL;
		}
		if (achievement.mState == Achievement.STATE_UNLOCKED) {
			return GamesStatusCodes.STATUS_OK;
		}
		achievement.mCurrentSteps = Math.min(steps, achievement.mTotalSteps);
		achievement.mLastUpdatedTimestamp = System.currentTimeMillis();
		if (achievement.mCurrentSteps == achievement.mTotalSteps) {
			// The step that completes it unlocks it, and says so.
			changeState(achievement, Achievement.STATE_UNLOCKED);
			return GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED;
		}
		return GamesStatusCodes.STATUS_OK;
	}

	private void changeState(Achievement achievement, int state) {
		achievement.mState = state;
		achievement.mLastUpdatedTimestamp = System.currentTimeMillis();
	}

	private PendingResult<UpdateAchievementResult> updateResult(int statusCode) {
		final Status status = new Status(statusCode);
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
			public Status getStatus() {
				return status;
			}
		});
	}
}
