package brirora.drumsolothegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.example.games.basegameutils.BaseGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

    Context context;

    @Before
    public void setUp() {
        context = GameHost.freshProcess();
    }

    static Intent result(String points, String stars, String lost) {
        return new Intent().putExtra("puntuacion", points).putExtra("estrellas", stars).putExtra("hasperdido", lost)
                .putExtra("maximo_historico", 5000L).putExtra("dificultad", 1)
                .putExtra("marcador_nivel_id", "leaderboard_level_2_pro");
    }

    static Score open(Intent intent) {
        return Robolectric.buildActivity(Score.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aWinShowsPointsStarsPhraseAndHighScoreAndBackClosesTheGame() {
        Score score = open(result("2500", "4", "0"));
        assertEquals("2500", text(score, R.id.puntos));
        assertEquals("5000", text(score, R.id.maximotexto));
        assertEquals(context.getString(R.string.estrellas4), text(score, R.id.frase));
        assertEquals(View.VISIBLE, score.findViewById(R.id.stars4).getVisibility());
        assertEquals(View.GONE, score.findViewById(R.id.stars5).getVisibility());

        score.findViewById(R.id.back_from_score).performClick();
        assertTrue(score.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(score).getResultCode());
        assertFalse(shadowOf(score).getResultIntent().getBooleanExtra("reiniciar", true));
    }

    @Test
    public void aLostRoundHidesPointsAndHighScoreAndRepeatAsksForTheSongAgain() {
        Score score = open(result("700", "2", "1"));
        assertEquals(View.GONE, score.findViewById(R.id.puntos).getVisibility());
        assertEquals(View.GONE, score.findViewById(R.id.maximotexto).getVisibility());
        assertEquals(View.GONE, score.findViewById(R.id.encabezadoHighScore).getVisibility());
        assertEquals(View.GONE, score.findViewById(R.id.stars1).getVisibility());
        assertEquals(context.getString(R.string.estrellas0), text(score, R.id.frase));

        score.findViewById(R.id.repeat).performClick();
        assertTrue(score.isFinishing());
        assertTrue(shadowOf(score).getResultIntent().getBooleanExtra("reiniciar", false));
    }

    @Test
    public void leadersAndCareerOpenTheLeaderboardsOnceSignedIn() {
        Score score = open(result("2500", "4", "0"));
        score.findViewById(R.id.leaders).performClick();
        assertEquals(context.getString(R.string.conecta_juegos_primero), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(score).getNextStartedActivityForResult());

        BaseGameActivity.gamesClient().connect();
        score.findViewById(R.id.leaders).performClick();
        ShadowActivity.IntentForResult leaders = shadowOf(score).getNextStartedActivityForResult();
        assertEquals(2, leaders.requestCode);
        assertEquals("leaderboard_level_2_pro", leaders.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));

        score.findViewById(R.id.career_score).performClick();
        ShadowActivity.IntentForResult career = shadowOf(score).getNextStartedActivityForResult();
        assertEquals(3, career.requestCode);
        assertEquals("leaderboard_career_score_pro", career.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
    }

    @Test
    public void achievementFlagsFromTheGameUnlockOnceSignedIn() {
        Intent intent = result("2500", "4", "0").putExtra("desbloquear_logro001", true)
                .putExtra("desbloquear_logro003", true).putExtra("desbloquear_logro004", true)
                .putExtra("desbloquear_logro005", true);
        open(intent);
        GameHost.runFor(700);
        assertFalse(Games.Achievements.isUnlocked("achievement_first_victory"));

        BaseGameActivity.gamesClient().connect();
        assertTrue(GameHost.runUntil(() -> Games.Achievements.isUnlocked("achievement_first_victory"), 3000));
        assertTrue(Games.Achievements.isUnlocked("achievement_drum_master"));
        assertTrue(Games.Achievements.isUnlocked("achievement_perfect_song"));
        assertTrue(Games.Achievements.isUnlocked("achievement_points_collector"));
    }
}
