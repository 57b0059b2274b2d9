/*
 * On the UI thread, stops the miss marker's animation and detaches it from the drum board.
 */
package brirora.drumsolothegame;

class RemoveFailViewTask implements Runnable {

    FadeOutFailTask owner;

    public RemoveFailViewTask(FadeOutFailTask owner) {
        this.owner = owner;
    }

    public void run() {
        owner.v.clearAnimation();
        // owner.owner is the FailAnimation that created the marker.
        owner.owner.activity.drumBoard.removeView(owner.v);
    }
}
