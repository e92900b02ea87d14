// Stand-in for Google Play games OnAchievementUpdatedListener: result of an achievement unlock.
package com.google.android.gms.games.achievement;

public interface OnAchievementUpdatedListener
{
	void onAchievementUpdated(int statusCode, String achievementId);
}
