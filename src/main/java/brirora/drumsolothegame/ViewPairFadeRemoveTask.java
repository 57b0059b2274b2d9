/*
 * On the UI thread, removes the owner's first view, then stops the second view's animation and
 * removes that view too.
 */
package brirora.drumsolothegame;

class ViewPairFadeRemoveTask implements Runnable {

    ViewPairFadeRemover owner;

    public ViewPairFadeRemoveTask(ViewPairFadeRemover owner) {
        this.owner = owner;
    }

    public void run() {
        owner.activity.drumBoard.removeView(owner.firstView);
        // Clearing the animation lets removeView detach the second view at once rather than after
        // its animation ends.
        owner.secondView.clearAnimation();
        owner.activity.drumBoard.removeView(owner.secondView);
    }
}
