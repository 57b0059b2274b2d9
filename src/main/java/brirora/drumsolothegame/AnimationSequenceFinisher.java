package brirora.drumsolothegame;

import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

// Removes four animated views, then shows the final view with its fade animation.
class AnimationSequenceFinisher implements Runnable {

    DrumGameActivity activity;
    ImageView firstView;
    ImageView secondView;
    ImageView thirdView;
    ImageView fourthView;
    ImageView finalView;
    AlphaAnimation fadeAnimation;
    AnimationSet sequence;

    // Stores the views and animations used when the sequence is finished.
    public AnimationSequenceFinisher(DrumGameActivity activity, ImageView firstView,
                                      ImageView secondView, ImageView thirdView, ImageView fourthView,
                                      ImageView finalView, AlphaAnimation fadeAnimation, AnimationSet sequence) {
        this.activity = activity;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
        this.finalView = finalView;
        this.fadeAnimation = fadeAnimation;
        this.sequence = sequence;
    }

    // Waits in the background thread, then posts the cleanup step to the UI thread.
    public void run() {
        try {
            // Waits 85% of the note window (400 ms gives 340 ms). DelayedPlayerStartTask uses the
            // same factor, so this cleanup lines up with the music start.
            Thread.sleep((long)(0.85f * activity.noteWindowMs));
            activity.runOnUiThread(new FinishAnimationTask(this));
        } catch (Exception e) {
        }
    }
}
