/*
 * On the UI thread, detaches the first view and then the second, clearing the second's animation
 * before it is removed.
 */
package brirora.drumsolothegame;

class ViewPairRemoveTask implements Runnable {

    ViewPairRemover owner;

    public ViewPairRemoveTask(ViewPairRemover owner) {
        this.owner = owner;
    }

    public void run() {
        owner.activity.drumBoard.removeView(owner.firstView);
        // Without this clear, removeView would keep the second view drawn until its animation
        // finished.
        owner.secondView.clearAnimation();
        owner.activity.drumBoard.removeView(owner.secondView);
    }
}
