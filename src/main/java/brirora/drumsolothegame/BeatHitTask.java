/*
 * Runs on the UI thread and shows the target animation for the drum stored at position index of
 * the owner's drumIndices.
 */
package brirora.drumsolothegame;

class BeatHitTask implements Runnable {

    SongPlaybackTask owner;
    int index;

    public BeatHitTask(SongPlaybackTask owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public void run() {
        owner.activity.createTargetAnimation((int)owner.drumIndices.get(index));
    }
}
