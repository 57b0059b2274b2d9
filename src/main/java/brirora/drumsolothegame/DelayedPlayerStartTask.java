/*
 * Waits 0.85 of the note window on its own thread, then starts the song player.
 */
package brirora.drumsolothegame;

class DelayedPlayerStartTask implements Runnable {

    SongPlaybackTask owner;

    public DelayedPlayerStartTask(SongPlaybackTask owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            Thread.sleep((long)(0.85f * owner.activity.noteWindowMs));
            // If the sleep is interrupted, the exception is swallowed and the player is not
            // started.
            owner.activity.songPlayer.start();
        } catch (Exception e) {
        }

    }
}
