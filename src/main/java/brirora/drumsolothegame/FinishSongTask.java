/*
 * Runs on the UI thread when the song ends, clearing playing and advancing gameLevelIndex by one.
 */
package brirora.drumsolothegame;

class FinishSongTask implements Runnable {

    SongPlaybackTask owner;

    public FinishSongTask(SongPlaybackTask owner) {
        this.owner = owner;
    }

    public void run()
    {
        owner.activity.playing=false;
        owner.activity.gameLevelIndex++;
    }
}
