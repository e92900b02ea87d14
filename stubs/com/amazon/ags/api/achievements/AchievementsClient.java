// Stand-in for Amazon GameCircle AchievementsClient: achievement progress in percent.
package com.amazon.ags.api.achievements;

public interface AchievementsClient
{
	void updateProgress(String achievementId, float percentComplete);
}
