/*
 * Waits 0.4 of the note window, the length of the fail animation, then removes the miss marker.
 */
package brirora.drumsolothegame;

import android.widget.ImageView;

class FadeOutFailTask implements Runnable {

    FailAnimation owner;
    ImageView v;

    public FadeOutFailTask (FailAnimation owner, ImageView v) {
        this.owner = owner;
        this.v = v;
    }

    public void run() {
        try {
            Thread.sleep((long)(0.4f * owner.activity.noteWindowMs));
            // Removal is posted to the UI thread because it changes the drum board's view
            // hierarchy.
            owner.activity.runOnUiThread(new RemoveFailViewTask (this));
        } catch (Exception e) {}
    }
}
