/*
 * Stops the four animated views and detaches them from the drum board. It then makes the final
 * view visible and starts the sequence.
 */
package brirora.drumsolothegame;

import android.view.View;

class FinishAnimationTask implements Runnable {

    AnimationSequenceFinisher owner;

    public FinishAnimationTask(AnimationSequenceFinisher owner) {
        this.owner = owner;
    }

    public void run() {
        // Clearing first lets removeView drop each view at once instead of keeping it drawn until
        // its animation ends.
        owner.firstView.clearAnimation();
        owner.secondView.clearAnimation();
        owner.thirdView.clearAnimation();
        owner.fourthView.clearAnimation();

        owner.activity.drumBoard.removeView(owner.firstView);
        owner.activity.drumBoard.removeView(owner.secondView);
        owner.activity.drumBoard.removeView(owner.thirdView);
        owner.activity.drumBoard.removeView(owner.fourthView);
        owner.finalView.setVisibility(View.VISIBLE);
        // fadeAnimation is only attached here; sequence is the animation that is started.
        owner.finalView.setAnimation(owner.fadeAnimation);
        owner.sequence.start();
    }
}
