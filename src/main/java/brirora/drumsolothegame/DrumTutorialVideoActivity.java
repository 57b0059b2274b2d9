/*
 * Shows a tutorial text and closes after a fixed delay or on the first touch, whichever comes
 * first. Both paths end in termina, which marks the tutorial as seen in the "Preferencias" file
 * and finishes the activity. The levels screen checks that flag to decide whether to open this
 * screen again.
 */
package brirora.drumsolothegame;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Tutorial: se muestra la primera vez que se entra en los niveles. Al terminar o al tocarlo se
 * guarda tutorial_pasado y se cierra.
 */
public class DrumTutorialVideoActivity extends Activity {

    /**
     * Delay in milliseconds, so the tutorial closes by itself after 10 s.
     */
    static final long DURACION_TUTORIAL = 10000;
    private final Handler handler = new Handler();
    /**
     * Posted in onCreate and removed in termina, so a touch that ends the tutorial early does not
     * let this run termina a second time later.
     */
    private final Runnable terminaTutorial = new Runnable() {
        @Override
        public void run() {
            termina();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tutorial = new TextView(this);
        tutorial.setText(R.string.tutorial_text);
        setContentView(tutorial);
        handler.postDelayed(terminaTutorial, DURACION_TUTORIAL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            termina();
        }
        // Every touch is consumed, including moves and releases that do not end the tutorial.
        return true;
    }

    void termina() {
        handler.removeCallbacks(terminaTutorial);
        SharedPreferences.Editor editor = getSharedPreferences("Preferencias", MODE_PRIVATE).edit();
        editor.putBoolean("tutorial_pasado", true);
        // commit writes synchronously, so the flag is already stored when finish runs and the
        // levels screen opens again.
        editor.commit();
        finish();
    }
}
