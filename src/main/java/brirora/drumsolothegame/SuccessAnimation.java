/*
 * Adds a hit marker over drum index on the drum board. The marker grows to 0.75 of its size while
 * fading out over 0.2 of the note window. A FadeOutOkTask thread then removes it after that same
 * time, so removal lines up with the end of the animation.
 */
package brirora.drumsolothegame;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

// Visual feedback shown when the player hits a beat successfully.
class SuccessAnimation implements Runnable {

    DrumGameActivity activity;
    /**
     * Position in drumViews of the drum that the marker is centred on.
     */
    int index;

    public SuccessAnimation(DrumGameActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    public void run() {
        RelativeLayout.LayoutParams feedbackLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView checkImage = new ImageView(activity);
        checkImage.setImageResource(R.drawable.ok);
        // The params object is added here and then resized and positioned below, so it serves this
        // marker alone.
        activity.drumBoard.addView(checkImage,
                feedbackLayout);

        // Tamaño de la imagen de acierto
        feedbackLayout.width = (int) (2 * activity.drumViews[0].getWidth() * 0.25f);
        // Size comes from drum 0 for every marker: a 200×160 drum gives width 2 × 200 × 0.25 = 100
        // and height 160 × 0.25 = 40.
        feedbackLayout.height = (int) (activity.drumViews[0].getHeight() * 0.25f);

        // Posicion de la imagen de acierto
        feedbackLayout.setMargins((int) (activity.drumViews [index].getX() + activity.drumViews [index].getWidth()/2 - feedbackLayout.width/2),
                (int) (activity.drumViews [index].getY() + activity.drumViews [index].getHeight()/2 - feedbackLayout.height/2),
                0, 0);

        // Margins centre the marker: a drum at y=500, height 160 and a 40-high marker gives a top
        // margin of 500 + 80 − 20 = 560.
        Animation fadeAnimation = new AlphaAnimation(1, 0);
        // The 0.2 factor is shared by the scale duration and FadeOutOkTask's sleep, so the fade
        // and the removal finish together.
        fadeAnimation.setDuration ((long)(0.2f * activity.noteWindowMs)); // animation duration

        // Ampliar el tamaño
        Animation scaleAnimation = new ScaleAnimation(0, 0.75f, 0, 0.75f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        // The pivot at 0.5 of the marker's own size keeps it centred on the drum while it grows.
        scaleAnimation.setDuration ((long)(0.2f * activity.noteWindowMs)); // animation duration

        // Crear el conjunto
        AnimationSet animationSet = new AnimationSet(true);
        // The set was built with true, so this linear interpolator applies to both children.
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation (scaleAnimation);
        animationSet.addAnimation (fadeAnimation);

        // Aplicar la animación
        checkImage.setAnimation (animationSet);
        // setAnimation only attaches the set; start() makes it begin on the next frame drawn.
        animationSet.start();

        // Quitar la imagen cuando termina la animación
        new Thread (new FadeOutOkTask (this, checkImage)).start();
    }
}
