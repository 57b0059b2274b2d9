package brirora.drumsolothegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrumGameMainTest {

    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = GameHost.freshProcess().getSharedPreferences("Preferencias", 0);
        // Remote settings were fetched just now, so a start asks no server.
        prefs.edit().putLong("t_ultima_descarga_servidor", System.currentTimeMillis()).commit();
    }

    @Test
    public void startEnablesInputOnceTheSplashHasPassed() {
        DrumGameMain main = Robolectric.buildActivity(DrumGameMain.class).setup().get();
        View splash = main.findViewById(R.id.splash_en_main);
        assertEquals(View.VISIBLE, splash.getVisibility());

        assertTrue(GameHost.runUntil(() -> main.inputEnabled, 6000));
        // 3.5 s of splash and 0.6 s of fade, counted from onCreate.
        assertTrue(System.currentTimeMillis() - main.createdTime >= 4100);
        assertEquals(View.GONE, splash.getVisibility());
        assertTrue(main.musicPlayer.isPlaying());
        assertEquals(1, prefs.getInt("ejecuciones", 0));
        // Not premium: the ad bar has the banner's height and holds the stand-in banner.
        assertEquals(main.bannerHeight, main.topBarLayout.getLayoutParams().height);
        assertTrue(main.topBarLayout.getChildAt(0) instanceof AdView);
    }
}
