/*
 * Records the wall-clock time at which the first note is shown and shows that note's target.
 */
package brirora.drumsolothegame;

class RecordStartTimeTask implements Runnable {

    SongPlaybackTask owner;

    public RecordStartTimeTask(SongPlaybackTask owner) {
        this.owner = owner;
    }

    public void run() {
        owner.activity.recordStartTime = System.currentTimeMillis();
        // Index 0 is shown here; BeatHitTask shows indices from 1 onward.
        owner.activity.createTargetAnimation((int)owner.drumIndices.get(0));
    }
}
