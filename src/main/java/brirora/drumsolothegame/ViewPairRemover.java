/*
 * Sleeps slightly longer than one note window on its own thread, then hands removal of the two
 * views to ViewPairRemoveTask on the UI thread.
 */
package brirora.drumsolothegame;

import android.widget.ImageView;

// Delayed removal of a pair of views after the note window closes.
class ViewPairRemover implements Runnable {

    DrumGameActivity activity;
    ImageView firstView;
    ImageView secondView;

    public ViewPairRemover(DrumGameActivity activity, ImageView firstView, ImageView secondView) {
        this.activity = activity;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    public void run() {
        try {
            // The factor 1.05 puts removal 5% after the window closes, for example 840 ms for an
            // 800 ms window. An interruption means the views are never removed.
            Thread.sleep((long)(1.05f * activity.noteWindowMs));
            activity.runOnUiThread(new ViewPairRemoveTask(this));
        } catch (Exception e) {
        }
    }
}
