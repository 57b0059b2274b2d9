/*
 * Waits one full note window on its own thread, then sets gameRunning to false.
 */
package brirora.drumsolothegame;

class ResetFlagTask implements Runnable {

    SongPlaybackTask owner;

    public ResetFlagTask(SongPlaybackTask owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            Thread.sleep((long)(owner.activity.noteWindowMs));
            // If the sleep is interrupted, this line is skipped and the flag stays true.
            owner.activity.gameRunning=false;
        } catch (Exception e) {
        }
    }
}
