package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for Google Play Games (stubs/): a game's server, which is not rebuilt. Only the members
 * that the project calls.
 */
public class AchievementBuffer {
	private final List<Achievement> mAchievements;

	AchievementBuffer(Collection<Achievement> achievements) {
		mAchievements = new ArrayList<Achievement>(achievements);
	}

	public int getCount() {
		return mAchievements.size();
	}

	public Achievement get(int position) {
		return mAchievements.get(position);
	}
}
