/*
 * Runs a level-select screen of nine drum pads. Pads past the highest level saved for the chosen
 * difficulty are locked, and each pad shows its saved stars. onCreate wires the views and music,
 * and for non-premium users loads a banner one second later. onResume reloads the saved
 * difficulty, refreshes locks and stars, starts the looping music and starts the pad wobble. Pad
 * bounds are measured into circles once the window has focus, and onTouchEvent hit-tests a
 * first-finger press against them to spend a coin and open the game or practice activity.
 */
package brirora.drumsolothegame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.Timer;
import java.util.TimerTask;

import utilidades.ConstantesYBancos;

public class DrumGameNiveles extends BaseGameActivity implements View.OnTouchListener, View.OnClickListener {


    int initialLevel = 1;
    /**
     * dingPlayer sounds on every press, whether a pad is hit, locked or missed; musicPlayer loops
     * in the background between onResume and onPause.
     */
    MediaPlayer dingPlayer, musicPlayer;

    ImageView drumPad0, drumPad1, drumPad2, drumPad3, drumPad4, drumPad5, drumPad6, drumPad7, drumPad8;
    FrameLayout drumPadFrame0, drumPadFrame1, drumPadFrame2, drumPadFrame3, drumPadFrame4, drumPadFrame5, drumPadFrame6, drumPadFrame7, drumPadFrame8;
    FrameLayout topBarFrame ;

    Button backButton;
    RadioButton easyButton, proButton, novatoButton;
    int gameMode = 0, difficulty = 2;
    boolean paused = false;
    /**
     * Sizes both circles and padViews and bounds every pad loop, so indexes 0 to 8 line up with
     * drumPad0 to drumPad8.
     */
    int circleCount = 9;
    /**
     * Filled by computeCircleBounds. It stays null until the window first gains focus, and
     * onTouchEvent ignores touches until then.
     */
    Circulo[] circles = new Circulo[circleCount];
    Boolean launched = false;
    private Handler handler = new Handler();
    Boolean hasVoted = false, hasAccepted = false, forceNext = false;
    /**
     * Replaced in onCreate by the saved "monedas" value, which also defaults to 4.
     */
    int coins = 4;
    ImageView[] padViews = new ImageView[circleCount];
    Boolean isPremium = false;
    int adHeightPixels;
    AdView adView;
    Timer adTimer;

    LinearLayout espacioUtilLayout;
    LinearLayout coinsLayout, starsLayout;
    TextView coinsText;

    AdSize adSize;
    Boolean backPressed = false;
    /**
     * Set to true by hideUiCheck once measuring settles, and cleared on back and on pause.
     */
    Boolean busy = false;

    /**
     * Gives each of the nine pad frames an endless rotation between -0.25 and 0.25 degrees,
     * pivoting on the frame's top-left corner as the two-argument RotateAnimation does. Durations
     * from 120 to 300 ms and separate start times keep the pads out of step. It is called from
     * every onResume, so each frame's new animation replaces the previous one.
     */
    void startRotationAnimations() {
        RotateAnimation animRotacion = new RotateAnimation(
                -0.25f,
                0.25f
        );

        animRotacion.setDuration(300);
        animRotacion.setStartOffset(0);
        // REVERSE with INFINITE makes each cycle swing back the way it came instead of jumping to
        // the start angle.
        animRotacion.setRepeatMode(Animation.REVERSE);
        animRotacion.setRepeatCount(Animation.INFINITE);
        drumPadFrame0.startAnimation(animRotacion);

        animRotacion = new RotateAnimation(
                -0.25f,
                0.25f
        );

        animRotacion.setDuration(250);
        animRotacion.setStartTime(System.currentTimeMillis() + 150);
        animRotacion.setRepeatMode(Animation.REVERSE);
        animRotacion.setRepeatCount(Animation.INFINITE);
        drumPadFrame1.startAnimation(animRotacion);

        animRotacion = new RotateAnimation(
                -0.25f,
                0.25f
        );

        animRotacion.setDuration(200);
        animRotacion.setStartTime(System.currentTimeMillis() + 350);
        animRotacion.setRepeatMode(Animation.REVERSE);
        animRotacion.setRepeatCount(Animation.INFINITE);
        drumPadFrame2.startAnimation(animRotacion);

        animRotacion = new RotateAnimation(
                -0.25f,
                0.25f
        );

        animRotacion.setDuration(150);
        animRotacion.setStartTime(System.currentTimeMillis() + 375);
        animRotacion.setRepeatMode(Animation.REVERSE);
        animRotacion.setRepeatCount(Animation.INFINITE);
        drumPadFrame3.startAnimation(animRotacion);

        animRotacion = new RotateAnimation(
                -0.25f,
                0.25f
        );

        animRotacion.setDuration(120);
        animRotacion.setStartTime(System.currentTimeMillis() + 450);
        animRotacion.setRepeatMode(Animation.REVERSE);
        animRotacion.setRepeatCount(Animation.INFINITE);
        drumPadFrame4.startAnimation(animRotacion);


        animRotacion = new RotateAnimation(
                -0.25f,
                0.25f
        );

        animRotacion.setDuration(140);
        animRotacion.setStartTime(System.currentTimeMillis() + 290);
        animRotacion.setRepeatMode(Animation.REVERSE);
        animRotacion.setRepeatCount(Animation.INFINITE);
        drumPadFrame5.startAnimation(animRotacion);

        animRotacion = new RotateAnimation(
                -0.25f,
                0.25f
        );

        animRotacion.setDuration(170);
        animRotacion.setStartTime(System.currentTimeMillis() + 380);
        animRotacion.setRepeatMode(Animation.REVERSE);
        animRotacion.setRepeatCount(Animation.INFINITE);
        drumPadFrame6.startAnimation(animRotacion);

        animRotacion = new RotateAnimation(
                -0.25f,
                0.25f
        );

        animRotacion.setDuration(190);
        animRotacion.setStartTime(System.currentTimeMillis() + 350);
        animRotacion.setRepeatMode(Animation.REVERSE);
        animRotacion.setRepeatCount(Animation.INFINITE);
        drumPadFrame7.startAnimation(animRotacion);

        animRotacion = new RotateAnimation(
                -0.25f,
                0.25f
        );

        animRotacion.setDuration(200);
        animRotacion.setStartTime(System.currentTimeMillis() + 420);
        animRotacion.setRepeatMode(Animation.REVERSE);
        animRotacion.setRepeatCount(Animation.INFINITE);
        drumPadFrame8.startAnimation(animRotacion);
    }

    /**
     * Delegates to computeCircleBounds with the same flag and returns the on-screen y of drumPad3.
     */
    int measureCircles(Boolean forcearRecalculo) {
        return computeCircleBounds(forcearRecalculo);
    }

    /**
     * Shows the star row under the pad at gamePosition (0 to 8) with cantidadEstrellas of its five
     * star views visible.
     */
    void showStars(int gamePosition, int cantidadEstrellas) {
        Resources resources = getResources();

        // View ids are built from the 1-based pad number and looked up by name at run time. For
        // example, position 2 gives "estrellas003_01" through "estrellas003_05".
        String imageId = "estrellas00" + (gamePosition + 1) + "_01";
        int idImagen = resources.getIdentifier(imageId, "id", getPackageName());
        imageId = "estrellas00" + (gamePosition + 1) + "_02";
        int idImagen2 = resources.getIdentifier(imageId, "id", getPackageName());
        imageId = "estrellas00" + (gamePosition + 1) + "_03";
        int idImagen3 = resources.getIdentifier(imageId, "id", getPackageName());
        imageId = "estrellas00" + (gamePosition + 1) + "_04";
        int idImagen4 = resources.getIdentifier(imageId, "id", getPackageName());
        imageId = "estrellas00" + (gamePosition + 1) + "_05";
        int idImagen5 = resources.getIdentifier(imageId, "id", getPackageName());

        ImageView vistaEstrellas1 = findViewById(idImagen);
        ImageView vistaEstrellas2 = findViewById(idImagen2);
        ImageView vistaEstrellas3 = findViewById(idImagen3);
        ImageView vistaEstrellas4 = findViewById(idImagen4);
        ImageView vistaEstrellas5 = findViewById(idImagen5);

        // All five views are made visible first, so hidden stars left by an earlier call, such as
        // one for another difficulty, do not linger.
        vistaEstrellas1.setVisibility(View.VISIBLE);
        vistaEstrellas2.setVisibility(View.VISIBLE);
        vistaEstrellas3.setVisibility(View.VISIBLE);
        vistaEstrellas4.setVisibility(View.VISIBLE);
        vistaEstrellas5.setVisibility(View.VISIBLE);

        // A count of n hides the first 5 - n views and keeps the last n; for example, 2 hides _01
        // to _03. Counts of 5 or more, or below 0, fall to default and show all five.
        switch (cantidadEstrellas) {
            case 0:
                vistaEstrellas1.setVisibility(View.GONE);
                vistaEstrellas2.setVisibility(View.GONE);
                vistaEstrellas3.setVisibility(View.GONE);
                vistaEstrellas4.setVisibility(View.GONE);
                vistaEstrellas5.setVisibility(View.GONE);
                break;
            case 1:
                vistaEstrellas1.setVisibility(View.GONE);
                vistaEstrellas2.setVisibility(View.GONE);
                vistaEstrellas3.setVisibility(View.GONE);
                vistaEstrellas4.setVisibility(View.GONE);
                break;
            case 2:
                vistaEstrellas1.setVisibility(View.GONE);
                vistaEstrellas2.setVisibility(View.GONE);
                vistaEstrellas3.setVisibility(View.GONE);
                break;
            case 3:
                vistaEstrellas1.setVisibility(View.GONE);
                vistaEstrellas2.setVisibility(View.GONE);
                break;
            case 4:
                vistaEstrellas1.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the status and navigation bars and lays content out behind them. It runs before
     * super.onCreate and leaves out the sticky flag, which hideUiRunnable adds later.
     */
    void hideSystemUi() {
        int hideOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(hideOption);
    }

    /**
     * Reads the saved progress for this difficulty, unlocks pads 0 through that value, and
     * refreshes every pad's stars from its own preferences file.
     */
    void enableLevels(int difficulty) {

        int maxSongPlayed;
        SharedPreferences prefs;

        prefs = getSharedPreferences("Preferencias",
                Context.MODE_PRIVATE);

        // The difficulty picks the progress key. 0 reads "nivel_mas_alto", 1 reads the "_pro" key,
        // and any other value reads the "_novato" key.
        if (difficulty == 0) {
            maxSongPlayed = prefs.getInt("nivel_mas_alto", 0);

        } else if (difficulty == 1) {
            maxSongPlayed = prefs.getInt("nivel_mas_alto_pro", 0);

        } else {
            maxSongPlayed = prefs.getInt("nivel_mas_alto_novato", 0);
        }

        // Every pad is locked first, so switching to a difficulty with less progress relocks pads
        // opened under another one.
        for (int i = 0; i < circleCount; i++) {
            padViews[i].setEnabled(false);
        }

        // A stored 9, meaning every level is reached, is clamped to 8 so the loop below stays
        // inside padViews.
        if (maxSongPlayed == circleCount) {
            maxSongPlayed--;
        }
        // Pad i is open when i is at most the stored value. A stored 0 opens only pad 0, and 3
        // opens pads 0 to 3.
        for (int i = 0; i <= maxSongPlayed; i++) {
            padViews[i].setEnabled(true);
        }
        if (maxSongPlayed < circleCount - 1) {
            for (int i = maxSongPlayed + 1; i < circleCount; i++) {
                padViews[i].setEnabled(false);
            }
        }

        for (int i = 0; i < circleCount; i++) {
            String sharePref;
            if (difficulty == 0) {
                // Each pad's stars live in their own preferences file, named by a prefix plus a
                // three-digit index. For example, i = 3 with difficulty 1 gives "PreferenciasD003".
                sharePref = "Preferencias" + String.format("%03d", i);
            } else if (difficulty == 1) {
                sharePref = "PreferenciasD" + String.format("%03d", i);
            } else {
                sharePref = "PreferenciasN" + String.format("%03d", i);
            }

            // A missing file or key reads as 0 stars, which hides all five views.
            SharedPreferences prefsStars = getSharedPreferences(sharePref, Context.MODE_PRIVATE);
            int cantidadEstrellas = prefsStars.getInt("estrellas_iluminadas", 0);
            showStars(i, cantidadEstrellas);
        }
    }

    /**
     * Waits 250 ms before hiding the bars. Called from onCreate and on every focus change.
     */
    void scheduleHideUi() {
        handler.postDelayed(hideUiRunnable, 250L);
    }

    /**
     * Applies sticky immersive full screen, then queues hideUiCheck right away so the pads are
     * re-measured after the flags are set.
     */
    private Runnable hideUiRunnable = new Runnable() {
        @Override
        public void run() {
            int hideOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(hideOption);
            handler.postDelayed(hideUiCheck, 0);
        }
    };

    /**
     * Counts hideUiCheck runs in a row where drumPad3's y was still 0 or forceNext was set.
     */
    int hideAttempts = 0;
    // Re-measures the pads, counting attempts while they are not laid out yet
    private Runnable hideUiCheck = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int thirdPadY = measureCircles(true);
                    // While the y is 0 or forceNext is set, the first five such runs only count
                    // up. The sixth, or any run with a nonzero y, resets the count and sets busy.
                    if (hideAttempts < 5 && (thirdPadY == 0 || forceNext)) {
                        hideAttempts++;
                        forceNext = false;
                    } else {
                        hideAttempts = 0;
                        forceNext = false;
                        busy = true;
                    }
                }
            });
        }
    };

    /**
     * Rebuilds all nine entries of circles from each pad's current size and screen position, so
     * hit tests follow the laid-out views. It returns drumPad3's y, which hideUiCheck reads as a
     * sign of layout when it is nonzero.
     */
    int computeCircleBounds(Boolean forceTask) {
        int height = drumPad0.getHeight();
        int width = drumPad0.getWidth();
        // One array is reused for all nine reads, and each getLocationOnScreen call overwrites
        // both slots before they are read.
        int locationOnScreen[] = new int[2];
        drumPad0.getLocationOnScreen(locationOnScreen);
        int x = locationOnScreen[0];
        int y = locationOnScreen[1];

        circles[0] = new Circulo(x, y, width, height, 0);

        height = drumPad1.getHeight();
        width = drumPad1.getWidth();
        drumPad1.getLocationOnScreen(locationOnScreen);
        x = locationOnScreen[0];
        y = locationOnScreen[1];
        circles[1] = new Circulo(x, y, width, height, 1);

        height = drumPad2.getHeight();
        width = drumPad2.getWidth();
        drumPad2.getLocationOnScreen(locationOnScreen);
        x = locationOnScreen[0];
        y = locationOnScreen[1];
        circles[2] = new Circulo(x, y, width, height, 1);

        height = drumPad3.getHeight();
        width = drumPad3.getWidth();
        drumPad3.getLocationOnScreen(locationOnScreen);
        x = locationOnScreen[0];
        y = locationOnScreen[1];
        circles[3] = new Circulo(x, y, width, height, 1);
        int thirdPadY = y;

        height = drumPad4.getHeight();
        width = drumPad4.getWidth();
        drumPad4.getLocationOnScreen(locationOnScreen);
        x = locationOnScreen[0];
        y = locationOnScreen[1];
        circles[4] = new Circulo(x, y, width, height, 1);

        height = drumPad5.getHeight();
        width = drumPad5.getWidth();
        drumPad5.getLocationOnScreen(locationOnScreen);
        x = locationOnScreen[0];
        y = locationOnScreen[1];
        circles[5] = new Circulo(x, y, width, height, 1);

        height = drumPad6.getHeight();
        width = drumPad6.getWidth();
        drumPad6.getLocationOnScreen(locationOnScreen);
        x = locationOnScreen[0];
        y = locationOnScreen[1];
        circles[6] = new Circulo(x, y, width, height, 1);

        height = drumPad7.getHeight();
        width = drumPad7.getWidth();
        drumPad7.getLocationOnScreen(locationOnScreen);
        x = locationOnScreen[0];
        y = locationOnScreen[1];
        circles[7] = new Circulo(x, y, width, height, 1);

        height = drumPad8.getHeight();
        width = drumPad8.getWidth();
        drumPad8.getLocationOnScreen(locationOnScreen);
        x = locationOnScreen[0];
        y = locationOnScreen[1];
        circles[8] = new Circulo(x, y, width, height, 1);
        return thirdPadY;
    }

    /**
     * Returns an anchored adaptive banner size for 90% of the window width in dp. For example,
     * 1080 px at density 2.75 gives (1080 × 0.9) / 2.75 = 353.45, cast down to 353 dp.
     */
    public AdSize getAdSize() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        float widthPixels = outMetrics.widthPixels;
        // On Android 11 and later the current window bounds replace the display width, so a
        // resized window sizes the banner to itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            widthPixels = getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }

        float density = outMetrics.density;


        int adWidth = (int) ((widthPixels * 0.9f) / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Clears busy and backPressed and marks the screen paused before super closes it;
     * overridePendingTransition(0, 0) drops the exit animation.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {

        backPressed = false;
        busy = false;
        paused = true;

        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        int idBoton = view.getId();
        // The back button is matched by identity and the three difficulty radios by id. Each radio
        // stores its difficulty (0, 1 or 2) and at once refreshes locks and stars. The choice is
        // saved in onPause.
        if (view == backButton) {
            onBackPressed();
            overridePendingTransition(0, 0);
        } else
            switch (idBoton) {
                case R.id.botonEasy:
                    difficulty = 0;
                    enableLevels(difficulty);
                    break;
                case R.id.botonPro:
                    difficulty = 1;
                    enableLevels(difficulty);
                    break;
                case R.id.botonNovato:
                    difficulty = 2;
                    enableLevels(difficulty);
                    break;
                default:
                    break;
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window flags are set before super.onCreate, so the screen starts without system
        // bars.
        hideSystemUi();
        super.onCreate(savedInstanceState);
        // The banner size is computed before any layout so the top bar can reserve exactly the
        // banner height. The height falls back to 0 when no size comes back.
        adSize = getAdSize();
        if(adSize != null) {
            adHeightPixels = adSize.getHeightInPixels(this);
        } else {
            adHeightPixels = 0;
        }

        SharedPreferences prefs;
        prefs = getSharedPreferences("Preferencias",
                Context.MODE_PRIVATE);

        Boolean tutorial_pasado = prefs.getBoolean("tutorial_pasado", false);
        // The tutorial opens on top without animation. This screen still finishes its setup
        // underneath, so leaving the tutorial lands here.
        if (!tutorial_pasado) {
            Intent tutorialIntent = new Intent(this, DrumTutorialVideoActivity.class);
            tutorialIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(tutorialIntent);
        }

        setContentView(R.layout.niveles);

        isPremium = prefs.getBoolean("isPremium", false);

        scheduleHideUi();

        launched = false;

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        topBarFrame = findViewById(R.id.barrasuperior_niveles);
        espacioUtilLayout = findViewById(R.id.espacio_util);
        if(!isPremium) {
            // Non-premium users get a top bar sized to the banner height.
            ViewGroup.LayoutParams params = topBarFrame.getLayoutParams();
            params.height = adHeightPixels;
            topBarFrame.setLayoutParams(params);
            adTimer = new Timer();
            // The banner is built one second later. TimerTask runs on the timer's own thread, so
            // the AdView is created and attached on the UI thread.
            adTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adView = new AdView(DrumGameNiveles.this);
                            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");


                            ConstantesYBancos.Logg("tamano anuncio es " + adSize);
                            // getAdSize is called again here instead of reusing the cached adSize,
                            // so the banner takes the window width at that moment.
                            adView.setAdSize(getAdSize());
                            // The bar is cleared so only this new banner sits in it.
                            topBarFrame.removeAllViews();
                            topBarFrame.addView(adView);

                            AdRequest adRequest = new AdRequest.Builder().build();
                            adView.loadAd(adRequest);

                            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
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
                                    // Logs whether the loaded banner is collapsible. The other
                                    // listener callbacks only pass through to super.
                                    ConstantesYBancos.Logg(String.format("The last loaded banner is %scollapsible.",
                                            adView.isCollapsible() ? "" : "not "));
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
            }, 1000);

        } else {
            // Premium users have the bar removed from the layout entirely.
            topBarFrame.setVisibility(View.GONE);
        }

        // Any earlier player is released before a new one is created, so none is left holding its
        // resources.
        if (dingPlayer != null)
            dingPlayer.release();

        dingPlayer = MediaPlayer.create(this, R.raw.ding);

        if (musicPlayer != null)
            musicPlayer.release();

        musicPlayer = MediaPlayer.create(this, R.raw.musicafondo);
        // Looping is set here; playback starts in onResume and pauses in onPause.
        musicPlayer.setLooping(true);

        drumPad0 = findViewById(R.id.bt0);
        drumPad0.setOnTouchListener(this);
        drumPad1 = findViewById(R.id.bt1);
        drumPad1.setOnTouchListener(this);
        drumPad2 = findViewById(R.id.bt2);
        drumPad2.setOnTouchListener(this);
        drumPad3 = findViewById(R.id.bt3);
        drumPad3.setOnTouchListener(this);
        drumPad4 = findViewById(R.id.bt4);
        drumPad4.setOnTouchListener(this);
        drumPad5 = findViewById(R.id.bt5);
        drumPad5.setOnTouchListener(this);
        drumPad6 = findViewById(R.id.bt6);
        drumPad6.setOnTouchListener(this);
        drumPad7 = findViewById(R.id.bt7);
        drumPad7.setOnTouchListener(this);
        drumPad8 = findViewById(R.id.bt8);
        drumPad8.setOnTouchListener(this);

        drumPadFrame0 = findViewById(R.id.bt0_frame);
        drumPadFrame1 = findViewById(R.id.bt1_frame);
        drumPadFrame2 = findViewById(R.id.bt2_frame);
        drumPadFrame3 = findViewById(R.id.bt3_frame);
        drumPadFrame4 = findViewById(R.id.bt4_frame);
        drumPadFrame5 = findViewById(R.id.bt5_frame);
        drumPadFrame6 = findViewById(R.id.bt6_frame);
        drumPadFrame7 = findViewById(R.id.bt7_frame);
        drumPadFrame8 = findViewById(R.id.bt8_frame);

        backButton = findViewById(R.id.back_from_levels);
        backButton.setOnClickListener(this);

        // padViews gives the pads index access for the lock loops and for the enable check in
        // onTouchEvent, in the same order as circles.
        padViews[0] = drumPad0;
        padViews[1] = drumPad1;
        padViews[2] = drumPad2;
        padViews[3] = drumPad3;
        padViews[4] = drumPad4;
        padViews[5] = drumPad5;
        padViews[6] = drumPad6;
        padViews[7] = drumPad7;
        padViews[8] = drumPad8;

        coinsLayout = findViewById(R.id.monedasLayout);
        starsLayout = findViewById(R.id.estrellas001);

        coinsText = findViewById(R.id.monedasTexto);

        easyButton = findViewById(R.id.botonEasy);
        proButton = findViewById(R.id.botonPro);
        easyButton.setOnClickListener(this);
        proButton.setOnClickListener(this);
        novatoButton = findViewById(R.id.botonNovato);
        novatoButton.setOnClickListener(this);

        Bundle extra = this.getIntent().getExtras();
        // The "modojuego" extra picks where an open pad leads: 0 opens DrumGameActivity, and any
        // other value opens DrumEnsayoActivity.
        gameMode = extra.getInt("modojuego");
        // Coins, which default to 4, are read in every mode, since opening a pad spends one. Only
        // mode 1 uses the practice background and shows them, printed as two digits. Other modes
        // hide the counter but keep its space.
        coins = prefs.getInt("monedas", 4);
        if (gameMode == 1) {
            espacioUtilLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.fondo_ensayo, getTheme()));
            coinsText.setText(String.format("%02d", coins));
        } else {
            coinsLayout.setVisibility(View.INVISIBLE);
        }


        // The client is built here, connected in onStart and disconnected in onStop.
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onDestroy() {
        // The banner's timer and the banner go with the screen.
        if (adTimer != null)
            adTimer.cancel();
        if (adView != null)
            adView.destroy();
        // Both media players are released, and super.onDestroy runs only after all of this
        // cleanup.
        if (dingPlayer != null)
            dingPlayer.release();

        if (musicPlayer != null)
            musicPlayer.release();
        super.onDestroy();
    }

    /**
     * Sign-in results need no action on this screen, so both callbacks are empty.
     */
    @Override
    public void onSignInFailed() {

    }

    @Override
    public void onSignInSucceeded() {

    }

    /**
     * After a volume key press the immersive flags are reapplied 500 ms later. The key still
     * reaches super, so the volume changes as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            handler.postDelayed(hideUiRunnable, 500L);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves difficulty and the vote and accept flags with commit, which writes before returning,
     * so the next onResume reads back the same difficulty. It also pauses the music and the banner
     * and clears busy and backPressed.
     */
    @Override
    protected void onPause() {
        paused = true;
        backPressed = false;
        busy = false;
        if (musicPlayer != null)
            musicPlayer.pause();
        SharedPreferences prefs;

        prefs = getSharedPreferences("Preferencias",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("dificultad", difficulty);
        editor.putBoolean("havotado", hasVoted);
        editor.putBoolean("haaceptado", hasAccepted);
        editor.commit();
        if(adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The banner resumes only when one was created, which happens only for non-premium users
        // after the one-second timer.
        super.onResume();
        if(!isPremium && adView != null) {
            adView.resume();
        }
        SharedPreferences prefs;

        prefs = getSharedPreferences("Preferencias",
                Context.MODE_PRIVATE);

        paused = false;
        // The default of 2 matches the field's starting value, so a first launch opens on the
        // third difficulty.
        difficulty = prefs.getInt("dificultad", 2);

        // Only 0, 1 and 2 check a radio button. Any other stored value still reaches enableLevels,
        // which treats it like 2.
        if (difficulty == 0) {
            easyButton.setChecked(true);
        } else if (difficulty == 1) {
            proButton.setChecked(true);
        } else if (difficulty == 2) {
            novatoButton.setChecked(true);
        }
        enableLevels(difficulty);

        if (musicPlayer != null)
            musicPlayer.start();


        // The wobble is restarted on each resume, since the animations were started against the
        // previous visible session.
        startRotationAnimations();

    }

    private GoogleApiClient apiClient;

    /**
     * Connects the client and starts an App Indexing view action. onStop ends an action built from
     * the same title and URIs before it disconnects.
     */
    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "DrumGameNiveles Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://brirora.drumsolothegame/http/host/path")
        );
        AppIndex.AppIndexApi.start(apiClient, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "DrumGameNiveles Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://brirora.drumsolothegame/http/host/path")
        );
        AppIndex.AppIndexApi.end(apiClient, viewAction);
        apiClient.disconnect();
    }

    /**
     * Leaves the pad's touch unconsumed here; pad selection is done by hit-testing in
     * onTouchEvent.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Turns a press into a pad choice. A locked pad or a miss only dings; an open pad spends one
     * coin, saves the new count and opens the level.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored until circles has been filled after the window first gains focus.
        if(circles[0] != null) {
            int action = event.getAction();
            // Masking strips the pointer-index bits. Only ACTION_DOWN, the first finger of a
            // gesture, is acted on, so extra fingers never pick a pad.
            int actionAndMask = action & MotionEvent.ACTION_MASK;
            int pointerIndex = event.getActionIndex();
            int touchedPad = -1;

            if (actionAndMask == MotionEvent.ACTION_DOWN) {

                // Every pad is tested, so when two overlap at the touch point the higher index
                // wins.
                for (int count = 0; count < circleCount; count++)
                {
                    if (circles[count].PuntoDentroCirculo((int) event.getX(pointerIndex), (int) event.getY(pointerIndex))) {
                        touchedPad = count;
                    }
                }

                if (touchedPad != -1) {
                    if (!padViews[touchedPad].isEnabled()) {
                        dingPlayer.start();
                    } else {
                        // The coin is spent and saved with commit before the next activity starts,
                        // so the new count is already stored when it opens.
                        coins--;
                        coinsText.setText(String.format("%02d", coins));
                        SharedPreferences prefs;

                        prefs = getSharedPreferences("Preferencias",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("monedas", coins);
                        editor.commit();

                        dingPlayer.start();
                        // Both extras are sent as strings. For example, pad 4 on difficulty 1
                        // sends cancion "4" and dificultad "1".
                        if (gameMode == 0) {
                            Intent intentObject = new Intent(this, DrumGameActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intentObject.putExtra("cancion", "" + touchedPad);
                            intentObject.putExtra("dificultad", "" + difficulty);
                            startActivity(intentObject);
                        } else {
                            Intent intentObject = new Intent(this, DrumEnsayoActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intentObject.putExtra("cancion", "" + touchedPad);
                            intentObject.putExtra("dificultad", "" + difficulty);
                            startActivity(intentObject);
                        }
                    }
                } else {
                    dingPlayer.start();
                }
            }
        }
        // Always returns false, so the event is never reported as consumed here.
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Pads are measured only when focus is gained, once the layout is placed. The hide is
            // rescheduled whether focus is gained or lost.
            measureCircles(false);
        }
        scheduleHideUi();
    }
}
