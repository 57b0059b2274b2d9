/*
 * Waits just past the note window on a background thread, then posts ViewPairFadeRemoveTask so
 * both views are removed on the UI thread.
 */
package brirora.drumsolothegame;

import android.widget.ImageView;

class ViewPairFadeRemover implements Runnable {

    DrumGameActivity activity;
    ImageView firstView;
    ImageView secondView;

    public ViewPairFadeRemover(DrumGameActivity activity, ImageView firstView, ImageView secondView) {
        this.activity = activity;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    public void run() {
        try {
            // 1.05 of the window: a 1000 ms window gives a 1050 ms sleep. An interruption skips
            // the removal and leaves both views on the board.
            Thread.sleep((long)(1.05f * activity.noteWindowMs));
            activity.runOnUiThread(new ViewPairFadeRemoveTask(this));
        } catch (Exception e) {
        }
    }
}
