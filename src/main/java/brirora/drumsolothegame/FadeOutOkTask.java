/*
 * Waits 0.2 of the note window, the length of the success animation, then removes the hit marker.
 */
package brirora.drumsolothegame;

import android.widget.ImageView;

class FadeOutOkTask implements Runnable {

    SuccessAnimation owner;
    ImageView v;

    public FadeOutOkTask (SuccessAnimation owner, ImageView v) {
        this.owner = owner;
        this.v = v;
    }

    public void run() {
        try {
            Thread.sleep((long)(0.2f * owner.activity.noteWindowMs));
            // Removal goes through runOnUiThread because views may only be detached on the UI
            // thread.
            owner.activity.runOnUiThread(new RemoveOkViewTask (this));
        } catch (Exception e) {
        }
    }
}
