/*
 * Robolectric tests for the levels screen. They check that the tutorial opens on the first visit
 * only and how the difficulty radios unlock pads and show stars. They also check locked and
 * unlocked pads, coin spending in both modes, and the back button. levels builds the screen for a
 * given modojuego and returns its controller so a test can pause and resume it. touch hits pads
 * through the activity, as a finger would.
 */
package brirora.drumsolothegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DrumGameNivelesTest {

    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = GameHost.freshProcess().getSharedPreferences("Preferencias", 0);
    }

    /**
     * The 300 ms wait lets the screen's delayed startup work run before a test looks at it.
     */
    static ActivityController<DrumGameNiveles> levels(int modojuego) {
        Intent intent = new Intent().putExtra("modojuego", modojuego);
        ActivityController<DrumGameNiveles> controller = Robolectric.buildActivity(DrumGameNiveles.class, intent).setup();
        GameHost.runFor(300);
        return controller;
    }

    /**
     * The touch goes to the activity in screen coordinates at the pad's centre, so the activity's
     * own hit test decides which pad was touched.
     */
    static void touch(DrumGameNiveles activity, View pad) {
        int[] location = new int[2];
        pad.getLocationOnScreen(location);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                location[0] + pad.getWidth() / 2f, location[1] + pad.getHeight() / 2f, 0));
    }

    @Test
    public void tutorialOpensOnTheFirstVisitOnly() {
        // With tutorial_pasado unset, the first visit starts the tutorial screen.
        DrumGameNiveles first = levels(0).get();
        Intent tutorial = shadowOf(first).getNextStartedActivity();
        assertEquals(DrumTutorialVideoActivity.class.getName(), tutorial.getComponent().getClassName());

        DrumTutorialVideoActivity video = Robolectric.buildActivity(DrumTutorialVideoActivity.class, tutorial).setup().get();
        long now = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(video.isFinishing());
        assertTrue(prefs.getBoolean("tutorial_pasado", false));

        // After the tutorial was touched away, a second visit starts nothing.
        DrumGameNiveles second = levels(0).get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void difficultyRadiosUnlockPadsAndShowStars() {
        // Each difficulty reads its own highest level: nivel_mas_alto for easy (0),
        // nivel_mas_alto_pro for 1 and nivel_mas_alto_novato for 2. A pad is enabled up to that
        // index: a stored 2 enables pads 0 to 2 and keeps pad 3 locked. Pro has no stored value,
        // so only pad 0 is enabled.
        prefs.edit().putBoolean("tutorial_pasado", true).putInt("dificultad", 0)
                .putInt("nivel_mas_alto", 2).putInt("nivel_mas_alto_novato", 9).commit();
        // Star counts are seeded in two per-level preference files, and the star views shown must
        // follow the radio that is chosen.
        GameHost.freshProcess().getSharedPreferences("Preferencias001", 0).edit().putInt("estrellas_iluminadas", 5).commit();
        GameHost.freshProcess().getSharedPreferences("PreferenciasD000", 0).edit().putInt("estrellas_iluminadas", 3).commit();
        ActivityController<DrumGameNiveles> controller = levels(0);
        DrumGameNiveles activity = controller.get();

        assertTrue(activity.easyButton.isChecked());
        assertTrue(activity.padViews[2].isEnabled());
        assertFalse(activity.padViews[3].isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.estrellas002_01).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.estrellas001_05).getVisibility());

        activity.proButton.performClick();
        assertTrue(activity.padViews[0].isEnabled());
        assertFalse(activity.padViews[1].isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.estrellas001_02).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.estrellas001_03).getVisibility());

        // Every level finished: a stored 9 unlocks all nine pads.
        activity.novatoButton.performClick();
        assertTrue(activity.padViews[8].isEnabled());

        controller.pause();
        // Pausing stores the chosen difficulty, here 2 for novato, and resuming checks that radio
        // again.
        assertEquals(2, prefs.getInt("dificultad", -1));
        controller.resume();
        assertTrue(activity.novatoButton.isChecked());
    }

    @Test
    public void lockedPadDingsAndUnlockedPadSpendsACoinAndOpensTheSong() {
        // The setup is difficulty 1 (pro), highest pro level 1 and 7 coins, so pads 0 and 1 are
        // open and pad 5 is locked.
        prefs.edit().putBoolean("tutorial_pasado", true).putInt("dificultad", 1).putInt("nivel_mas_alto_pro", 1)
                .putInt("monedas", 7).commit();
        DrumGameNiveles game = levels(0).get();
        assertEquals(View.INVISIBLE, game.coinsLayout.getVisibility());
        touch(game, game.padViews[5]);
        assertNull(shadowOf(game).getNextStartedActivity());
        // A locked pad starts nothing and plays the ding sound instead.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(game.dingPlayer).getState());

        touch(game, game.padViews[1]);
        Intent song = shadowOf(game).getNextStartedActivity();
        assertEquals(DrumGameActivity.class.getName(), song.getComponent().getClassName());
        assertEquals("1", song.getStringExtra("cancion"));
        assertEquals("1", song.getStringExtra("dificultad"));
        // The saved coins are spent, in the game mode too.
        assertEquals(6, prefs.getInt("monedas", 0));

        // In mode 1 the coins are shown with two digits: 6 reads "06". Opening a pad starts the
        // rehearsal screen, and the count drops to "05".
        DrumGameNiveles practice = levels(1).get();
        assertEquals(View.VISIBLE, practice.coinsLayout.getVisibility());
        assertNotNull(practice.espacioUtilLayout.getBackground());
        assertEquals("06", practice.coinsText.getText().toString());
        touch(practice, practice.padViews[0]);
        Intent rehearsal = shadowOf(practice).getNextStartedActivity();
        assertEquals(DrumEnsayoActivity.class.getName(), rehearsal.getComponent().getClassName());
        assertEquals("05", practice.coinsText.getText().toString());
    }

    @Test
    public void backLeavesTheLevels() {
        prefs.edit().putBoolean("tutorial_pasado", true).commit();
        DrumGameNiveles activity = levels(0).get();
        // The back button only finishes the screen.
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
