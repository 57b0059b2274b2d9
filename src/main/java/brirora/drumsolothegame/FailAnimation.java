/*
 * Adds a miss marker over drum index on the drum board. The marker grows from nothing to 1.5 times
 * its size while fading out over 0.4 of the note window. A FadeOutFailTask thread then removes it
 * after that same time, so the marker is gone once the animation ends.
 */
package brirora.drumsolothegame;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

// Visual feedback shown when the player misses a beat.
class FailAnimation implements Runnable {

    DrumGameActivity activity;
    /**
     * Position in drumViews of the drum that the marker is centred on.
     */
    int index;

    public FailAnimation(DrumGameActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    public void run() {
        RelativeLayout.LayoutParams feedbackLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView failImage = new ImageView(activity);
        failImage.setImageResource(R.drawable.fail);
        // The params object is added here and then resized and positioned below, so it belongs to
        // this marker alone.
        activity.drumBoard.addView(failImage,
                feedbackLayout);

        // Tamaño de la imagen de fallo
        feedbackLayout.width = (int) (2 * activity.drumViews[0].getWidth() * 0.25f);
        // Size comes from drum 0 for every marker: width is half its width (2 × 0.25) and height a
        // quarter of its height, so a 200×160 drum gives a 100×40 marker.
        feedbackLayout.height = (int) (activity.drumViews[0].getHeight() * 0.25f);

        // Posicion de la imagen de fallo
        feedbackLayout.setMargins((int) (activity.drumViews [index].getX() + activity.drumViews [index].getWidth()/2 - feedbackLayout.width/2),
                (int) (activity.drumViews [index].getY() + activity.drumViews [index].getHeight()/2 - feedbackLayout.height/2),
                0, 0);

        // Margins centre the marker on the drum: for x=300, width 200 and a 100-wide marker, the
        // left margin is 300 + 100 − 50 = 350.
        Animation fadeAnimation = new AlphaAnimation(1, 0);
        // The same 0.4 factor sets the scale duration and FadeOutFailTask's sleep, so the fade,
        // the growth and the removal all end together.
        fadeAnimation.setDuration ((long)(0.4f * activity.noteWindowMs)); // animation duration

        // Ampliar el tamaño
        Animation scaleAnimation = new ScaleAnimation(0, 1.5f, 0, 1.5f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        // Pivot is 0.5 of the marker's own size on both axes, so it grows outward from the drum's
        // centre.
        scaleAnimation.setDuration ((long)(0.4f * activity.noteWindowMs)); // animation duration

        // Crear el conjunto
        AnimationSet animationSet = new AnimationSet(true);
        // The true passed to the set's constructor makes both children share this linear
        // interpolator.
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.addAnimation (scaleAnimation);
        animationSet.addAnimation (fadeAnimation);

        // Aplicar la animación
        failImage.setAnimation (animationSet);
        // setAnimation only attaches the set; start() makes it begin on the next frame drawn.
        animationSet.start();

        // Quitar la imagen cuando termina la animación
        new Thread (new FadeOutFailTask (this, failImage)).start();
    }
}
