/*
 * Lays out the drum views on the UI thread. It is posted before RecordStartTimeTask, so it runs
 * first.
 */
package brirora.drumsolothegame;

class StartBeatTask implements Runnable {

    SongPlaybackTask owner;

    public StartBeatTask(SongPlaybackTask owner) {
        this.owner = owner;
    }

    public void run() {
        owner.activity.layoutDrumViews();
	    }
}
