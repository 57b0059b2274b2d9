/*
 * Robolectric tests that drive the game screen through whole songs and ad checks. One test plays a
 * song flawlessly by tapping each drum whose note is due soon, and one loses through twelve
 * misses. Others cover leaving with back, a chart that cannot be read, and the order and spacing
 * of interstitials. setUp gets a fresh context from GameHost.freshProcess before each test.
 * GameHost.runUntil polls a condition up to a timeout and returns whether it became true, and
 * runFor lets a set time pass.
 */
package brirora.drumsolothegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The qualifiers fix the screen size and density, so the view sizes used by tap are the same on
 * every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrumGameActivityTest {

    Context context;

    @Before
    public void setUp() {
        context = GameHost.freshProcess();
    }

    /**
     * Song and difficulty go in as strings under the same extra keys that the levels screen sends.
     */
    static DrumGameActivity start(String level, String difficulty) {
        Intent intent = new Intent().putExtra("cancion", level).putExtra("dificultad", difficulty);
        return Robolectric.buildActivity(DrumGameActivity.class, intent).setup().get();
    }

    /**
     * The ACTION_DOWN goes straight to the drum view at its own centre, without passing through
     * the activity's touch handling.
     */
    static void tap(View drum) {
        long now = SystemClock.uptimeMillis();
        drum.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                drum.getWidth() / 2f, drum.getHeight() / 2f, 0));
    }

    /** Leaves a running game and stops its polling thread, as no screen is left to end it. */
    static void stop(DrumGameActivity game) {
        game.onBackPressed();
        game.gameRunning = false;
    }

    @Test
    public void aFlawlessSongWinsAndOpensTheScore() {
        // A connected games client and registered achievement ids let the leaderboard and
        // achievement results be checked afterwards.
        BaseGameActivity.gamesClient().connect();
        String[] achievements = {"achievement_drum_master", "achievement_first_purchase",
                "achievement_perfect_song", "achievement_points_collector", "achievement_first_victory"};
        for (String id : achievements) {
            Games.Achievements.register(id);
        }
        // Started from the levels screen, easy level 1.
        context.getSharedPreferences("Preferencias", 0).edit().putBoolean("tutorial_pasado", true).putInt("dificultad", 0).commit();
        // The game is started with the intent that the levels screen sends when pad 0 is touched,
        // so the game gets the same extras as in real play.
        DrumGameNiveles levels = DrumGameNivelesTest.levels(0).get();
        DrumGameNivelesTest.touch(levels, levels.padViews[0]);
        Intent song = shadowOf(levels).getNextStartedActivityForResult().intent;
        DrumGameActivity game = Robolectric.buildActivity(DrumGameActivity.class, song).setup().get();
        ShadowActivity shadow = shadowOf(game);
        // The flags are OR-ed on every poll because targets and music may each be present for only
        // part of the song. More than nine children means targets were added next to the nine
        // drums; a run with no notes keeps exactly nine.
        boolean[] seen = new boolean[2];
        GameHost.runUntil(() -> {
            long now = System.currentTimeMillis();
            // Lane -1 marks an empty slot. A note is tapped once its deadline is under 450 ms
            // away: a deadline now+300 is tapped now, and now+600 waits for a later poll. Polling
            // ends when Score is started, or after 40 s.
            for (int i = 0; i < game.noteSlots; i++) {
                int lane = game.noteLanes[i];
                if (lane != -1 && game.noteDeadlines[i] - now < 450) {
                    tap(game.drumViews[lane]);
                }
            }
            // Targets converge on the drums, and the music plays.
            seen[0] |= game.drumBoard.getChildCount() > 9;
            seen[1] |= game.songPlayer.isPlaying();
            return shadow.peekNextStartedActivityForResult() != null;
        }, 40000);
        assertTrue(seen[0] && seen[1]);

        ShadowActivity.IntentForResult score = shadow.getNextStartedActivityForResult();
        assertEquals(1, score.requestCode);
        Intent result = score.intent;
        assertEquals(Score.class.getName(), result.getComponent().getClassName());
        // 20 notes: 9 at x1, 10 at x2, the 20th at x4.
        assertEquals("3300", result.getStringExtra("puntuacion"));
        assertEquals("5", result.getStringExtra("estrellas"));
        assertEquals("0", result.getStringExtra("hasperdido"));
        assertEquals(3300L, result.getLongExtra("maximo_historico", 0));
        assertEquals(0, result.getIntExtra("dificultad", -1));
        assertTrue(result.getBooleanExtra("desbloquear_logro005", false));
        assertTrue(result.getBooleanExtra("desbloquear_logro003", false));
        assertFalse(result.getBooleanExtra("desbloquear_logro001", false));

        // Pad 0 at difficulty 0 keeps its best score and stars in "Preferencias000". Clearing it
        // raises the easy-mode highest level to 1.
        SharedPreferences level = context.getSharedPreferences("Preferencias000", 0);
        assertEquals(3300L, level.getLong("maximo_historico", 0));
        assertEquals(5, level.getInt("estrellas_iluminadas", 0));
        assertEquals(1, context.getSharedPreferences("Preferencias", 0).getInt("nivel_mas_alto", 0));
        assertEquals(Long.valueOf(3300), Games.Leaderboards.getBestScore("leaderboard_level_1_normal"));
        assertEquals(Long.valueOf(3300), Games.Leaderboards.getBestScore("leaderboard_career_score_normal"));

        // Back on the Score screen closes the game.
        shadow.receiveResult(result, Activity.RESULT_OK, new Intent().putExtra("reiniciar", false));
        assertTrue(game.isFinishing());
    }

    @Test
    public void twelveMissesLoseAndRepeatPlaysTheSongAgain() {
        DrumGameActivity game = start("0", "1");
        // gameRunning becomes true only after the start of the song, hence the wait of up to 15 s.
        assertTrue(GameHost.runUntil(() -> game.gameRunning, 15000));
        View hihat = game.drumViews[9];
        tap(hihat);
        // No note is in its window yet: a miss, and the top bar reddens.
        int bar = ((ColorDrawable) game.topBarFrame.getBackground()).getColor();
        // Each miss adds a twelfth of full red: after one miss the red channel is 255/12 = 21 by
        // integer division. The twelfth miss ends the game.
        assertEquals(255 / 12, Color.red(bar));
        for (int i = 1; i < 12; i++) {
            tap(hihat);
        }
        ShadowActivity shadow = shadowOf(game);
        // After the losing tap the Score screen opens within 5 s, flagged as lost and with the
        // difficulty passed in.
        assertTrue(GameHost.runUntil(() -> shadow.peekNextStartedActivityForResult() != null, 5000));
        Intent result = shadow.getNextStartedActivityForResult().intent;
        assertEquals("1", result.getStringExtra("hasperdido"));
        assertEquals(1, result.getIntExtra("dificultad", -1));
        assertFalse(game.gameRunning);

        // Repeat on the Score screen: the song starts again after 1 s.
        shadow.receiveResult(result, Activity.RESULT_OK, new Intent().putExtra("reiniciar", true));
        assertTrue(GameHost.runUntil(() -> game.gameRunning, 5000));
        assertFalse(game.isFinishing());
        // The restarted game is still running, so it is stopped by hand.
        stop(game);
    }

    @Test
    public void backLeavesTheGameAndShowsAnInterstitialOnceItsGapHasPassed() {
        DrumGameActivity game = start("0", "0");
        // Back is pressed only once an interstitial has loaded, so there is one to show.
        assertTrue(GameHost.runUntil(() -> game.interstitialAd != null, 2000));
        game.onBackPressed();
        assertTrue(game.isFinishing());
        GameHost.runFor(100);
        // Showing an interstitial stamps tiempo_anuncio with the current time, so a recent stamp
        // shows one was shown.
        long stamped = context.getSharedPreferences("Preferencias", 0).getLong("tiempo_anuncio", 0);
        assertTrue(System.currentTimeMillis() - stamped < 5000);
    }

    @Test
    public void aChartThatCannotBeReadTellsThePlayerAndNothingPlays() {
        DrumGameActivity game = start("9", "0");
        // The host's part: the player has no audio, and its later seekTo is refused as on a phone.
        shadowOf(game.songPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The error toast can take up to 15 s to appear, so the test waits that long.
        assertTrue(GameHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
        assertEquals(context.getString(R.string.song_data_error), ShadowToast.getTextOfLatestToast());
        GameHost.runFor(2500);
        // After the error the player never reaches STARTED, and only the nine drums stay on the
        // board, without targets.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(game.songPlayer).getState());
        assertEquals(9, game.drumBoard.getChildCount());
        stop(game);
    }

    @Test
    public void interstitialsFollowTheNetworkOrderAndTheGap() {
        SharedPreferences prefs = context.getSharedPreferences("Preferencias", 0);
        // MAX first: it is shown, and the AdMob ad is kept.
        prefs.edit().putInt("pos0", 2).commit();
        DrumGameActivity game = start("0", "0");
        GameHost.runFor(200);
        // Called directly, without leaving the game, to check just the choice of network and the
        // spacing between ads.
        game.muestraSiProcedeInterstitial();
        GameHost.runFor(100);
        long stamped = prefs.getLong("tiempo_anuncio", 0);
        assertTrue(System.currentTimeMillis() - stamped < 5000);
        // The interstitialAd loaded at start survives the other network's show, so it can still be
        // used later.
        assertNotNull(game.interstitialAd);

        // Within the gap nothing is shown.
        prefs.edit().putLong("t_sin_anuncios", 60000).commit();
        game.muestraSiProcedeInterstitial();
        GameHost.runFor(100);
        // The unchanged stamp shows that nothing was shown within the 60 s gap.
        assertEquals(stamped, prefs.getLong("tiempo_anuncio", 0));
        assertNotNull(game.interstitialAd);
        stop(game);
    }
}
