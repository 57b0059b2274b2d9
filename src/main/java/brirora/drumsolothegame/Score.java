/*
 * Shows the end-of-level result screen. It reads the score, star count, loss flag, best score,
 * difficulty and achievement flags from the launching intent's extras, fills in the views, and
 * reports back through setResult whether the caller should restart ("reiniciar"). Non-premium
 * users get an adaptive banner placed in the top bar after half a second; for premium users the
 * bar is hidden. Each set achievement flag starts a background thread that waits for the games
 * client to connect, or for the screen to pause, and then posts an unlock runnable on mHandler.
 * Immersive full-screen mode is applied at creation, again on focus gain and after volume key
 * presses.
 */
package brirora.drumsolothegame;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.Timer;
import java.util.TimerTask;

import utilidades.ConstantesYBancos;

public class Score extends BaseGameActivity implements View.OnClickListener {
    Button backButton;
    Button repeatButton;
    Button leadersButton;
    Button careerScoreButton;
    /**
     * Score parsed from the "puntuacion" extra; the unparsed string is what the view displays.
     */
    long puntos;
    /**
     * Star count from the "estrellas" extra; showStars uses 0, 2, 3, 4 and 5 as they are, and any
     * other value gives one star.
     */
    int estrellas;
    /**
     * Zero means the level was not lost; any other value switches the screen to the lost layout in
     * onCreate.
     */
    int hasperdido;
    TextView frase;
    TextView puntua;
    TextView maximoHistorico;
    TextView textoEncabezadoHighScore;
    ImageView estrella1;
    ImageView estrella2;
    ImageView estrella3;
    ImageView estrella4;
    ImageView estrella5;
    /**
     * Leaderboard id from the "marcador_nivel_id" extra, opened by the leaders button.
     */
    String levelLeaderboardId;
    /**
     * The four achievement flags come from the extras and default to false; each true one starts
     * its own waiting thread in onCreate.
     */
    Boolean desbloquear_logro001 = false;
    Boolean desbloquear_logro003 = false;
    Boolean desbloquear_logro004 = false;
    Boolean desbloquear_logro005 = false;
    private GoogleApiClient mGoogleApiClient;
    AdView mAdView;
    FrameLayout barraSuperior;
    int bannerHeight;
    AdSize adSize;
    /**
     * Volatile because onPause and onResume write it on the main thread while the achievement
     * threads read it in their wait loops; true makes those loops stop waiting.
     */
    volatile Boolean paused = false;
    /**
     * Created during field initialization on the thread that builds the activity, so runnables
     * posted here run on that thread's looper, the main one.
     */
    private Handler mHandler = new Handler();
    /**
     * Picks the career leaderboard: 0 is normal, 1 is pro, and any other value is easy.
     */
    int dificultad=0;
    /**
     * Read from the "isPremium" preference; when true no banner is built and the top bar is
     * hidden.
     */
    Boolean premium = false;
    /**
     * Maps a star count to how many of the five star images are visible and which phrase is shown;
     * for example, s = 3 shows stars 1 to 3, hides 4 and 5, and sets the estrellas3 text. The work
     * is wrapped in runOnUiThread so the view changes happen on the UI thread.
     */
    void showStars(int s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (s) {
                    case 0:
                        estrella1.setVisibility(View.GONE);
                        estrella2.setVisibility(View.GONE);
                        estrella3.setVisibility(View.GONE);
                        estrella4.setVisibility(View.GONE);
                        estrella5.setVisibility(View.GONE);
                        frase.setText(getResources().getString(R.string.estrellas0));
                        break;
                    case 2:
                        estrella1.setVisibility(View.VISIBLE);
                        estrella2.setVisibility(View.VISIBLE);
                        estrella3.setVisibility(View.GONE);
                        estrella4.setVisibility(View.GONE);
                        estrella5.setVisibility(View.GONE);
                        frase.setText(getResources().getString(R.string.estrellas2));
                        break;
                    case 3:
                        estrella1.setVisibility(View.VISIBLE);
                        estrella2.setVisibility(View.VISIBLE);
                        estrella3.setVisibility(View.VISIBLE);
                        estrella4.setVisibility(View.GONE);
                        estrella5.setVisibility(View.GONE);
                        frase.setText(getResources().getString(R.string.estrellas3));
                        break;
                    case 4:
                        estrella1.setVisibility(View.VISIBLE);
                        estrella2.setVisibility(View.VISIBLE);
                        estrella3.setVisibility(View.VISIBLE);
                        estrella4.setVisibility(View.VISIBLE);
                        estrella5.setVisibility(View.GONE);
                        frase.setText(getResources().getString(R.string.estrellas4));
                        break;
                    case 5:
                        estrella1.setVisibility(View.VISIBLE);
                        estrella2.setVisibility(View.VISIBLE);
                        estrella3.setVisibility(View.VISIBLE);
                        estrella4.setVisibility(View.VISIBLE);
                        estrella5.setVisibility(View.VISIBLE);
                        frase.setText(getResources().getString(R.string.estrellas5));
                        break;
                    default:
                        // Any other value (including 1) shows a single star
                        estrella1.setVisibility(View.VISIBLE);
                        estrella2.setVisibility(View.GONE);
                        estrella3.setVisibility(View.GONE);
                        estrella4.setVisibility(View.GONE);
                        estrella5.setVisibility(View.GONE);
                        frase.setText(getResources().getString(R.string.estrellas1));
                        break;
                }
            }
        });
    }
    /**
     * Uses IMMERSIVE_STICKY, whereas hideSystemUi uses plain IMMERSIVE; this variant is the one
     * posted after focus gain and after volume keys.
     */
    private Runnable hideSystemUiRunnable = new Runnable() {
        @Override
        public void run() {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };
    /**
     * Called directly at the top of onCreate, before super.onCreate and before the layout is set.
     */
    void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
    void scheduleHideSystemUi() {
        // A zero delay still defers the work until the current message, such as onCreate, has
        // finished running.
        mHandler.postDelayed(hideSystemUiRunnable, 0);
    }
    /**
     * Targets 90% of the window width in dp. For example, 1080 px at density 2.625 gives 0.9 ×
     * 1080 / 2.625 ≈ 370.3, which truncates to 370 dp. On API 30 and later the width comes from
     * the current window bounds rather than the display metrics, but the density still comes from
     * the display metrics.
     */
    public AdSize getAdSize() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        int adWidthPixels = outMetrics.widthPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            adWidthPixels = getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }
        float density = outMetrics.density;
        int adWidth = (int) (0.90f * adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(Score.this, adWidth);
    }
    /**
     * Sets reiniciar = false before finishing; the result has to be set before super.onBackPressed
     * finishes the activity, or the caller would not get it. The zero transitions turn off the
     * exit animation.
     */
    @Override
    public void onBackPressed() {
        Intent intento = new Intent();
        intento.putExtra("reiniciar", false);
        setResult(RESULT_OK, intento);
        super.onBackPressed();
        overridePendingTransition(0,0);
    }
    /**
     * Back and repeat differ only in the reiniciar flag. Both call super.onBackPressed directly,
     * so the override above is bypassed and cannot overwrite the result set here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_from_score:
                Intent intento = new Intent();
                intento.putExtra("reiniciar", false);
                setResult(RESULT_OK, intento);
                super.onBackPressed();
                overridePendingTransition(0,0);
                break;
            case R.id.repeat:
                intento = new Intent();
                intento.putExtra("reiniciar", true);
                setResult(RESULT_OK, intento);
                super.onBackPressed();
                overridePendingTransition(0,0);
                break;
            case R.id.leaders:
                // The leaderboard screen opens only while the games client is connected; otherwise
                // a toast asks the player to connect first. The request code is 2 here and 3 for
                // career scores.
                if(getApiClient().isConnected()){
                    startActivityForResult(Games.Leaderboards.
                                getLeaderboardIntent(getApiClient(), levelLeaderboardId),
                        2);
                } else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.conecta_juegos_primero), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.career_score:
                if(getApiClient().isConnected()){
                    // For example, dificultad = 1 opens the pro career leaderboard, and dificultad
                    // = 5 falls through to easy.
                    if (dificultad == 0){
                        startActivityForResult(Games.Leaderboards.
                                        getLeaderboardIntent(getApiClient(), getString(R.string.leaderboard_career_score_normal)),
                                3);
                    }
                    else if (dificultad == 1){
                        startActivityForResult(Games.Leaderboards.
                                        getLeaderboardIntent(getApiClient(), getString(R.string.leaderboard_career_score_pro)),
                                3);
                    }
                    else {
                        startActivityForResult(Games.Leaderboards.
                                        getLeaderboardIntent(getApiClient(), getString(R.string.leaderboard_career_score_easy)),
                                3);
                    }

                } else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.conecta_juegos_primero), Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * The ad size and bannerHeight are computed before the layout exists, so the top bar can be
     * given the banner's height before any ad arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        hideSystemUi();
        adSize = getAdSize();
        if (adSize != null) {
            bannerHeight = adSize.getHeightInPixels(Score.this);
        } else {
            bannerHeight = 0;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score);
        // Premium status is read from the "Preferencias" file, and the value determines below
        // whether the ad bar is shown at all.
        SharedPreferences prefs = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        premium = prefs.getBoolean("isPremium", false);
        scheduleHideSystemUi();
        barraSuperior = findViewById(R.id.barrasuperior);
        // Reserving the banner's height in advance means the layout does not shift when the ad is
        // inserted 500 ms later; if adSize were null, the height would be 0.
        if(!premium){
            ViewGroup.LayoutParams params = barraSuperior.getLayoutParams();
            params.height = bannerHeight;
            barraSuperior.setLayoutParams(params);
            // The Timer task runs on the Timer's own thread, so it moves to the UI thread before
            // creating and attaching any views.
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Score.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdView = new AdView(Score.this);
                            mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                            // Logs the adSize field; the size actually applied on the next line is
                            // recomputed by calling getAdSize again.
                            ConstantesYBancos.Logg("tamano anuncio es "+adSize);
                            mAdView.setAdSize(getAdSize());
                            // Clears the bar before adding the new AdView, so the bar holds only
                            // this banner.
                            barraSuperior.removeAllViews();
                            barraSuperior.addView(mAdView);
                            AdRequest adRequest = new AdRequest.Builder()
                                    .build();
                            mAdView.loadAd(adRequest);
                            // The listener only logs load failures and whether the loaded banner
                            // is collapsible; the other overrides just call super.
                            mAdView.setAdListener(new AdListener() {
                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                }

                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    ConstantesYBancos.Logg("BANNER error " + loadAdError.toString());
                                    super.onAdFailedToLoad(loadAdError);
                                }

                                @Override
                                public void onAdImpression() {
                                    super.onAdImpression();
                                }

                                @Override
                                public void onAdLoaded() {
                                    ConstantesYBancos.Logg(String.format(
                                            "The last loaded banner is %scollapsible.",
                                            mAdView.isCollapsible() ? "" : "not "));
                                    super.onAdLoaded();
                                }

                                @Override
                                public void onAdOpened() {
                                    super.onAdOpened();
                                }
                            });
                        }
                    });
                }
            };
            // A single run, 500 ms after onCreate.
            timer.schedule(task, 500);
        } else {
            barraSuperior.setVisibility(View.GONE);
        }
        backButton = findViewById(R.id.back_from_score);
        backButton.setOnClickListener(this);
        repeatButton = findViewById(R.id.repeat);
        repeatButton.setOnClickListener(this);
        leadersButton = findViewById(R.id.leaders);
        leadersButton.setOnClickListener(this);
        careerScoreButton = findViewById(R.id.career_score);
        careerScoreButton.setOnClickListener(this);
        estrella1 = findViewById(R.id.stars1);
        estrella2 = findViewById(R.id.stars2);
        estrella3 = findViewById(R.id.stars3);
        estrella4 = findViewById(R.id.stars4);
        estrella5 = findViewById(R.id.stars5);
        // The puntuacion, estrellas and hasperdido extras must be present and numeric. Otherwise
        // the parse calls below throw and onCreate fails.
        final Bundle b = getIntent().getExtras();
        String cadena = b.getString("puntuacion");
        String cadena_stars = b.getString("estrellas");
        String perdido = b.getString("hasperdido");
        // Bundle.getLong returns 0 when the key is absent, and getInt below likewise returns 0,
        // which selects the normal difficulty.
        long maximo_historico = b.getLong("maximo_historico");
        dificultad = b.getInt("dificultad");

        desbloquear_logro001=b.getBoolean("desbloquear_logro001",false);
        desbloquear_logro003=b.getBoolean("desbloquear_logro003",false);
        desbloquear_logro004=b.getBoolean("desbloquear_logro004",false);
        desbloquear_logro005=b.getBoolean("desbloquear_logro005",false);
        levelLeaderboardId = b.getString("marcador_nivel_id");
        puntos = Long.parseLong(cadena);
        estrellas = Integer.parseInt(cadena_stars);
        hasperdido = Integer.parseInt(perdido);
        frase = findViewById(R.id.frase);
        puntua = findViewById(R.id.puntos);
        maximoHistorico = findViewById(R.id.maximotexto);
        textoEncabezadoHighScore = findViewById(R.id.encabezadoHighScore);

        // On a win the score, stars and best score are shown. On a loss those views and the
        // high-score header are hidden, and showStars(0) hides every star and sets the estrellas0
        // phrase.
        if (hasperdido == 0) {
            puntua.setText(cadena);
            showStars(estrellas);
            // Concatenating with "" turns the long into text for the view.
            maximoHistorico.setText(maximo_historico+"");
        } else {
            puntua.setVisibility(View.GONE);
            showStars(0);
            maximoHistorico.setVisibility(View.GONE);
            textoEncabezadoHighScore.setVisibility(View.GONE);
        }
        // Each achievement thread sleeps 350 ms and then spins until the games client connects or
        // paused becomes true, and only then posts its unlock runnable. The delays of 250, 300,
        // 350 and 400 ms spread the four unlock calls apart. Any exception, including an interrupt
        // during the sleep, is swallowed and the unlock is skipped.
        if(desbloquear_logro001) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(350);
                        while (!getApiClient().isConnected()) {
                            if (paused)
                                break;
                        }
                        // This line is reached even when the loop ended because of a pause; the
                        // runnable checks the connection again before it unlocks anything.
                        mHandler.postDelayed(drumMasterRunnable, 250);
                    } catch (Exception x) {

                    }

                }
            }).start();
        }
        if(desbloquear_logro003) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(350);
                        while (!getApiClient().isConnected()) {
                            if (paused)
                                break;
                        }
                        mHandler.postDelayed(perfectSongRunnable, 300);
                    } catch (Exception x) {

                    }
                }
            }).start();
        }
        if(desbloquear_logro004) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(350);
                        while (!getApiClient().isConnected()) {
                            if (paused)
                                break;
                        }
                        mHandler.postDelayed(pointsCollectorRunnable, 350);
                    } catch (Exception x) {

                    }
                }
            }).start();
        }
        if(desbloquear_logro005) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(350);
                        while (!getApiClient().isConnected()) {
                            if (paused)
                                break;
                        }
                        mHandler.postDelayed(firstVictoryRunnable, 400);
                    } catch (Exception x) {

                    }
                }
            }).start();
        }
        // This client is separate from the games client returned by getApiClient and carries only
        // the App Indexing API; it is connected in onStart and disconnected in onStop.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        // Makes the hardware volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    /**
     * Volume keys bring up the system bars, so full-screen mode is re-applied 500 ms later. The
     * key is still passed to super, so the volume still changes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                mHandler.postDelayed(hideSystemUiRunnable,500);
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on mHandler's main-thread looper. It checks the connection again, because the waiting
     * thread posts this runnable even when it stopped on a pause, and then posts the unlock itself
     * to the main looper. The other three unlock runnables follow the same pattern.
     */
    private Runnable drumMasterRunnable = new Runnable() {
        public void run() {
                if (getApiClient().isConnected()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                                Games.Achievements.unlock(getApiClient(),
                                        getResources().getString(R.string.achievement_drum_master));
                        }
                    });
            }
        }
    };

    /**
     * Unlocks the perfect-song achievement, posted by the desbloquear_logro003 thread.
     */
    private Runnable perfectSongRunnable = new Runnable() {
        public void run() {
                if (getApiClient().isConnected()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                                Games.Achievements.unlock(getApiClient(),
                                        getResources().getString(R.string.achievement_perfect_song));
                        }
                    });
            }
        }
    };

    /**
     * Unlocks the points-collector achievement, posted by the desbloquear_logro004 thread.
     */
    private Runnable pointsCollectorRunnable = new Runnable() {
        public void run() {
                if (getApiClient().isConnected()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                                Games.Achievements.unlock(getApiClient(),
                                        getResources().getString(R.string.achievement_points_collector));
                        }
                    });
            }
        }
    };

    /**
     * Unlocks the first-victory achievement, posted by the desbloquear_logro005 thread.
     */
    private Runnable firstVictoryRunnable = new Runnable() {
        public void run() {
                if (getApiClient().isConnected()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                                Games.Achievements.unlock(getApiClient(),
                                        getResources().getString(R.string.achievement_first_victory));
                        }
                    });
            }
        }
    };

    @Override
    protected void onPause() {
        // Setting paused ends the achievement threads' wait loops. mAdView is null for premium
        // users, and also until the timer task has run.
        this.paused = true;
        if(mAdView != null){
            mAdView.pause();
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing paused afterwards does not restart a thread that has already left its wait
        // loop.
        if(!premium) {
            if (mAdView != null) {
                mAdView.resume();
            }
        }
        this.paused = false;

    }

    @Override
    protected void onDestroy() {
        // Destroys the banner before the activity is torn down; the null check covers premium
        // users and an activity closed before the timer fired.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }


    /**
     * Connects the indexing client and starts a view action for the score page. onStop ends a
     * matching action built from the same title and URIs.
     */
    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Score Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://brirora.drumsolothegame/http/host/path")
        );
        AppIndex.AppIndexApi.start(mGoogleApiClient, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Score Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://brirora.drumsolothegame/http/host/path")
        );
        // The action is ended before the client is disconnected, so the end call is made while the
        // connection is still open.
        AppIndex.AppIndexApi.end(mGoogleApiClient, viewAction);
        mGoogleApiClient.disconnect();
    }
    /**
     * The sign-in callbacks do nothing. The achievement unlocks rely on polling isConnected
     * instead.
     */
    @Override
    public void onSignInFailed() {
    }
    @Override
    public void onSignInSucceeded() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // On focus gain the bars are hidden twice: once at once and again after 250 ms.
        if (hasFocus) {
            scheduleHideSystemUi();
            mHandler.postDelayed(hideSystemUiRunnable, 250);
        }
    }

}
