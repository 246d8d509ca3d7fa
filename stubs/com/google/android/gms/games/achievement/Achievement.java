/*
 * Description is always empty, the name is the id and both image URIs are Uri.EMPTY, whereas Play
 * Games returns values set for the game.
 */
package com.google.android.gms.games.achievement;

import android.net.Uri;

import java.text.NumberFormat;

/**
 * Stand-in for Google Play Games (stubs/): a game's server, which is not rebuilt. Only the members
 * that the project calls.
 */
public class Achievement {
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int STATE_HIDDEN = 2;

	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	final String mAchievementId;
	final int mType;
	final int mTotalSteps;
	int mState = STATE_HIDDEN;
	int mCurrentSteps = 0;
	long mLastUpdatedTimestamp = System.currentTimeMillis();

	Achievement(String achievementId, int type, int totalSteps) {
		mAchievementId = achievementId;
		mType = type;
		mTotalSteps = totalSteps;
	}

	public String getAchievementId() {
		return mAchievementId;
	}

	public String getDescription() {
		return "";
	}

	public long getLastUpdatedTimestamp() {
		return mLastUpdatedTimestamp;
	}

	public String getName() {
		return mAchievementId;
	}

	public Uri getRevealedImageUri() {
		return Uri.EMPTY;
	}

	public int getState() {
		return mState;
	}

	public int getType() {
		return mType;
	}

	public Uri getUnlockedImageUri() {
		return Uri.EMPTY;
	}

	public int getCurrentSteps() {
		return mCurrentSteps;
	}

	public String getFormattedCurrentSteps() {
		return NumberFormat.getIntegerInstance().format(mCurrentSteps);
	}

	public int getTotalSteps() {
		return mTotalSteps;
	}

	public String getFormattedTotalSteps() {
		return NumberFormat.getIntegerInstance().format(mTotalSteps);
	}
}
