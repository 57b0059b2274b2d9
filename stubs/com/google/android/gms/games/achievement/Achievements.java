// Stand-in for Play Games achievements. The game's achievements are registered here, as the games
// console would hold them; unlock marks one unlocked and load answers with all of them.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievements {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    /** Status of a load when no achievement is known or the player is signed out. */
    public static final int STATUS_FAILED = 1;
    private final Map<String, Boolean> unlockedById = new LinkedHashMap<>();

    public interface LoadAchievementsResult {
        Status getStatus();

        AchievementBuffer getAchievements();

        void release();
    }

    /** Declares one of the game's achievements, still locked. */
    public synchronized void register(String achievementId) {
        if (!unlockedById.containsKey(achievementId)) {
            unlockedById.put(achievementId, false);
        }
    }

    public synchronized void unlock(GoogleApiClient client, String achievementId) {
        unlockedById.put(achievementId, true);
    }

    public synchronized boolean isUnlocked(String achievementId) {
        return Boolean.TRUE.equals(unlockedById.get(achievementId));
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }

    public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final List<Achievement> list = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : unlockedById.entrySet()) {
            list.add(new Achievement(entry.getKey(),
                    entry.getValue() ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED));
        }
        final Status status = new Status(client.isConnected() && !list.isEmpty() ? 0 : STATUS_FAILED);
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            public Status getStatus() {
                return status;
            }

            public AchievementBuffer getAchievements() {
                return new AchievementBuffer(list);
            }

            public void release() {
            }
        });
    }

    public synchronized void reset() {
        unlockedById.clear();
    }
}
