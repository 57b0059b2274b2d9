/*
 * Robolectric tests for the main menu. They cover the splash and when input is enabled, the play,
 * training, options and exit buttons, and signing in and out. They also cover a premium purchase
 * through the billing client, the consent form that must be answered before ads start, and the
 * remote settings fetched from a local HTTP server. setUp gives each test a fresh process and
 * stamps the last server download as now, so a plain start asks no server. Only the
 * remote-settings test clears that stamp to force a request.
 */
package brirora.drumsolothegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.sun.net.httpserver.HttpServer;

import brirora.lib.bannervip.CartelVipActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
        // The splash is visible as soon as setup returns, before any time passes.
        DrumGameMain main = Robolectric.buildActivity(DrumGameMain.class).setup().get();
        View splash = main.findViewById(R.id.splash_en_main);
        assertEquals(View.VISIBLE, splash.getVisibility());

        // Input waits for the splash and its fade: 3500 + 600 = 4100 ms after createdTime at the
        // earliest.
        assertTrue(GameHost.runUntil(() -> main.inputEnabled, 6000));
        // 3.5 s of splash and 0.6 s of fade, counted from onCreate.
        assertTrue(System.currentTimeMillis() - main.createdTime >= 4100);
        assertEquals(View.GONE, splash.getVisibility());
        assertTrue(main.musicPlayer.isPlaying());
        assertTrue(main.musicPlayer.isLooping());
        assertTrue(main.mainExitButton.getAnimation().getRepeatCount() == android.view.animation.Animation.INFINITE);
        // ejecuciones counts the starts of the menu; the first start of a fresh process stores 1.
        assertEquals(1, prefs.getInt("ejecuciones", 0));
        // Not premium: the ad bar has the banner's height and holds the stand-in banner.
        assertEquals(main.bannerHeight, main.topBarLayout.getLayoutParams().height);
        // The first child of the ad bar is the banner view that is added when the player is not
        // premium.
        assertTrue(main.topBarLayout.getChildAt(0) instanceof AdView);
    }

    /**
     * Waits until input is enabled, so the presses that follow land after the splash.
     */
    static DrumGameMain startMenu() {
        DrumGameMain main = Robolectric.buildActivity(DrumGameMain.class).setup().get();
        assertTrue(GameHost.runUntil(() -> main.inputEnabled, 6000));
        return main;
    }

    /**
     * Only ACTION_DOWN is sent, at (5, 5) inside the view, so the menu buttons must react to the
     * down event alone.
     */
    static void press(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls check successive
     * starts. modojuego is 0 for play and 1 for training.
     */
    static void assertOpensLevels(Activity from, int modojuego) {
        Intent levels = shadowOf(from).getNextStartedActivity();
        assertEquals(DrumGameNiveles.class.getName(), levels.getComponent().getClassName());
        assertEquals(modojuego, levels.getIntExtra("modojuego", -1));
    }

    /**
     * There are three presses. A declined sign-in still opens the levels right away. An accepted
     * one connects, hides the sign-in button and opens the levels only after a delay. Once signed
     * in, the levels open with no dialog.
     */
    @Test
    public void playAsksToSignInFirstAndOpensTheLevelsEitherWay() {
        DrumGameMain main = startMenu();
        press(main.mainPlayButton);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.mensaje_para_conectarse), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameHost.runFor(50);
        assertOpensLevels(main, 0);

        press(main.mainPlayButton);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameHost.runFor(100);
        assertTrue(main.getApiClient().isConnected());
        assertEquals(View.GONE, main.findViewById(R.id.sign_in_button).getVisibility());
        // Nothing has started right after connecting; the levels open within the next 2.5 s.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(GameHost.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 2500));
        assertOpensLevels(main, 0);

        // Signed in: no question.
        press(main.mainPlayButton);
        assertOpensLevels(main, 0);
    }

    @Test
    public void trainingOptionsAndExit() {
        DrumGameMain main = startMenu();
        press(main.mainTrainingButton);
        assertOpensLevels(main, 1);

        press(main.mainOptionsButton);
        // Without a connection, Options only shows a toast. Once connected, it opens the
        // achievements screen for result with request code 112.
        assertEquals(main.getString(R.string.conecta_juegos_primero), ShadowToast.getTextOfLatestToast());
        BaseGameActivity.gamesClient().connect();
        press(main.mainOptionsButton);
        ShadowActivity.IntentForResult achievements = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(112, achievements.requestCode);
        assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());

        press(main.mainExitButton);
        assertTrue(main.isFinishing());
    }

    @Test
    public void signInAndSignOutButtonsSwap() {
        DrumGameMain main = startMenu();
        View signIn = main.findViewById(R.id.sign_in_button);
        View signOut = main.findViewById(R.id.sign_out_button);
        // Sign-in needs time to connect, so the test waits 100 ms. Sign-out below is checked at
        // once, with no wait.
        signIn.performClick();
        GameHost.runFor(100);
        assertTrue(main.getApiClient().isConnected());
        assertEquals(View.GONE, signIn.getVisibility());
        assertEquals(View.VISIBLE, signOut.getVisibility());

        signOut.performClick();
        assertFalse(main.getApiClient().isConnected());
        assertEquals(View.VISIBLE, signIn.getVisibility());
        assertEquals(View.GONE, signOut.getVisibility());
    }

    /**
     * Collects the store's in-app purchases through a new client. The 50 ms wait lets the
     * asynchronous callback fill the list before it is returned; the purchase-update listener
     * ignores all updates.
     */
    static List<Purchase> storePurchases(Activity activity) {
        List<Purchase> owned = new ArrayList<>();
        BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (result, purchases) -> owned.addAll(purchases));
        GameHost.runFor(50);
        return owned;
    }

    /**
     * The buy button opens the VIP offer for result with request code 766 and the store's price.
     * Returning RESULT_OK with no data accepts the offer and starts the purchase flow.
     */
    static void acceptVipOffer(DrumGameMain main) {
        main.findViewById(R.id.testBuyPremium).performClick();
        ShadowActivity.IntentForResult offer = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(766, offer.requestCode);
        assertEquals(BillingClient.PRICE, offer.intent.getStringExtra(CartelVipActivity.EXTRA_PRICE));
        shadowOf(main).receiveResult(offer.intent, Activity.RESULT_OK, null);
        GameHost.runFor(100);
    }

    @Test
    public void premiumIsBoughtOnlyWhenPaidThenRestoredAndConsumed() {
        DrumGameMain main = startMenu();
        // The start of the menu stores the store's price under precioPremium.
        assertEquals(BillingClient.PRICE, prefs.getString("precioPremium", ""));
        // The store answers unpaid.
        acceptVipOffer(main);
        assertFalse(prefs.getBoolean("isPremium", false));
        assertTrue(storePurchases(main).isEmpty());

        // The games client is connected first so the first-purchase achievement can be unlocked.
        // payNextFlow makes the next purchase flow paid, unlike the unpaid one before.
        BaseGameActivity.gamesClient().connect();
        BillingClient.payNextFlow();
        acceptVipOffer(main);
        assertTrue(prefs.getBoolean("isPremium", false));
        // Premium hides the ad bar and the buy button, and the store purchase ends up
        // acknowledged.
        assertEquals(View.GONE, main.topBarLayout.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.testBuyPremium).getVisibility());
        assertTrue(Games.Achievements.isUnlocked("achievement_first_purchase"));
        assertTrue(storePurchases(main).get(0).isAcknowledged());

        // A later start restores premium from the purchase history; Consume gives the purchase back.
        prefs.edit().remove("isPremium").commit();
        DrumGameMain later = startMenu();
        assertTrue(prefs.getBoolean("isPremium", false));
        later.findViewById(R.id.testConsume).performClick();
        GameHost.runFor(50);
        assertTrue(storePurchases(later).isEmpty());
    }

    @Test
    public void aRequiredConsentFormComesFirstThenAdsStartOnce() {
        // The consent requirement is set through a static call and stays in place after the test,
        // so the finally block resets it for the other tests.
        ConsentInformation.setConsentRequired(true);
        try {
            DrumGameMain main = startMenu();
            AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(form.isShowing());
            // While the form is open no banner is added and AppLovin is not yet initialized.
            assertEquals(0, main.topBarLayout.getChildCount());
            assertFalse(AppLovinSdk.getInstance(main).isInitialized());

            // Declined: ads may still be requested, but AppLovin is told there is no consent.
            form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(GameHost.runUntil(() -> main.topBarLayout.getChildCount() > 0, 4000));
            assertTrue(UserMessagingPlatform.getConsentInformation(main).canRequestAds());
            assertTrue(main.topBarLayout.getChildAt(0) instanceof AdView);
            assertTrue(AppLovinSdk.getInstance(main).isInitialized());
            assertFalse(AppLovinPrivacySettings.hasUserConsent(main));
            // A second check after ads have started adds no second banner: the bar still holds one
            // child 3 s later.
            main.compruebaConsentimiento(false);
            GameHost.runFor(3000);
            assertEquals(1, main.topBarLayout.getChildCount());

            // Consent given later in the privacy options form reaches AppLovin.
            main.compruebaConsentimiento(true);
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            GameHost.runFor(3000);
            assertTrue(AppLovinPrivacySettings.hasUserConsent(main));
        } finally {
            ConsentInformation.setConsentRequired(false);
        }
    }

    @Test
    public void remoteSettingsAreStoredAtMostOnceAnHour() throws Exception {
        // requests counts hits on the config path. answer holds the body to serve, so the test can
        // change it between requests. Port 0 takes any free local port.
        AtomicInteger requests = new AtomicInteger();
        AtomicReference<String> answer = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/apps_config/json/drumhero.json", exchange -> {
            requests.incrementAndGet();
            byte[] body = answer.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A real PNG file from the resources is served, so the downloaded image can be decoded.
        server.createContext("/cross.png", exchange -> {
            byte[] body = Files.readAllBytes(new File("src/main/res/drawable-nodpi/ok.png").toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The image URL base inside the config file is replaced with the local server's
            // address.
            answer.set(new String(Files.readAllBytes(new File("stubs/remote-config.json").toPath()), StandardCharsets.UTF_8)
                    .replace("https://config.example/apps_config/img", local));
            // The app's config URL is served from this machine.
            RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication(),
                    new HurlStack(url -> url.replace("https://config.example", local)));
            // Reflection puts the rewriting queue into VolleySingleton's private requestQueue
            // field, so the app's requests reach the local server.
            Field field = VolleySingleton.class.getDeclaredField("requestQueue");
            field.setAccessible(true);
            field.set(VolleySingleton.getInstance(RuntimeEnvironment.getApplication()), queue);
            // Clearing the preferences drops the download stamp set in setUp, so this start does
            // ask the server.
            prefs.edit().clear().commit();

            DrumGameMain main = Robolectric.buildActivity(DrumGameMain.class).setup().get();
            // decodificadaImagen is the last value the test waits for, after the image has been
            // downloaded and decoded. The values checked next are those expected from the served
            // config file.
            assertTrue(GameHost.runUntil(() -> prefs.contains("decodificadaImagen"), 8000));
            assertEquals(90000L, prefs.getLong("t_sin_anuncios", 0));
            assertEquals(20000L, prefs.getLong("t_sin_anuncios_inicial", 0));
            assertEquals(1, prefs.getInt("pos0", -9));
            assertEquals(0, prefs.getInt("pos1", -9));
            assertEquals(2, prefs.getInt("pos2", -9));
            assertEquals(-1, prefs.getInt("pos6", -9));
            assertEquals(1, prefs.getInt("anuncio_inicial_nuevo", -9));
            assertEquals(0, prefs.getInt("anuncio_final", -9));
            assertTrue(prefs.getBoolean("decodificadaImagen", false));
            assertTrue(new File(main.getFilesDir(), "cross.png").length() > 0);
            assertFalse(prefs.getBoolean("tieneInstaladaAppDestino", true));

            // Within the hour nothing is asked; an answer with estado 2 changes nothing.
            main.pideDatosServidor();
            GameHost.runFor(1000);
            assertEquals(1, requests.get());
            answer.set("{\"estado\":\"2\"}");
            prefs.edit().clear().commit();
            main.pideDatosServidor();
            assertTrue(GameHost.runUntil(() -> requests.get() == 2, 5000));
            GameHost.runFor(500);
            // The answer with estado "2" stores no settings, so t_sin_anuncios stays absent.
            assertFalse(prefs.contains("t_sin_anuncios"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
