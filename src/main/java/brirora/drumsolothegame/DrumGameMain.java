/*
 * Runs the game's main menu screen. It shows a timed splash, sends four animated image buttons to
 * the level screen, the achievements screen or exit, and handles Play Games sign-in. On creation
 * it passes a runnable to app.ejecutaTask that starts a throttled download of a remote JSON
 * configuration, the Play Billing setup and the ad-consent check; a passing check starts banner
 * and AppLovin initialization once. Ad timing, ad-network order, run count, premium status and
 * cross-promotion data all pass through the private "Preferencias" SharedPreferences file, which
 * onResume reads back into fields. Billing results set isPremium, which hides the ad bar and stops
 * later ad and VIP-dialog work.
 */
package brirora.drumsolothegame;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import brirora.lib.bannervip.MuestraCartelVip;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import static utilidades.ConstantesYBancos.Logg;

/**
 * As the touch listener it handles the four menu ImageViews on ACTION_DOWN. As the click listener
 * it handles the sign-in, sign-out and test purchase buttons. The GoogleApiClient callbacks
 * declared here have empty bodies. The apiClient field built in onCreate serves only app indexing
 * in onStart and onStop, while sign-in and achievements use getApiClient() from the base activity.
 */
public class DrumGameMain extends BaseGameActivity implements View.OnTouchListener, View.OnClickListener,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {


    // Cliente para el indexado de la aplicación
    private GoogleApiClient apiClient;

    /**
     * Application object cast in onCreate. Its ejecutaTask and inicializaAnuncios receive the
     * startup and ad-initialization runnables.
     */
    MyApplication app;
    /**
     * Product ids sent to querySkuDetailsAsync, here only premiumSku. They are rebuilt on each
     * query.
     */
    List skuIds;
    /**
     * Cache of returned SkuDetails. onActivityResult launches the purchase flow with its first
     * element, and queries again first when it is null or empty.
     */
    List skuDetailsList;
    /**
     * Token of an owned premium purchase. Only the purchase-history query in setupBilling sets it,
     * and consumeItem passes it to consumeAsync.
     */
    String purchaseToken;
    /**
     * The "mensaje" object of the server config, mapped by Gson in parseServerConfig. The dame...
     * getters then supply every stored value.
     */
    JSONParametros serverParams;
    /**
     * Makes initAds start SDK work only once. getAndSet(true) returns the old value, so the first
     * caller sees false and proceeds while later callers return at once.
     * compruebaConsentimiento(true) clears it so a privacy-options recheck can initialize again.
     */
    private final AtomicBoolean adsInitStarted = new AtomicBoolean(false);
    /* Establecimiento de variables *************************/
    //Boton inferior izquierdo
    Button backButton;
    /**
     * Network codes used when no "pos" key is stored. They follow the numbering parseServerConfig
     * writes: ADMOB 0, UNITY 1, FBAN 2, and -1 for an empty slot.
     */
    int defaultNetworkFirst = 0; // ADMOB
    int defaultNetworkSecond = 1; // UNITY;

    //Boton jugar
    ImageView mainPlayButton;
    //Boton entrenar
    ImageView mainTrainingButton;
    //Boton de opciones (Logros, consigueme...)
    ImageView mainOptionsButton;
    //Boton de salir
    ImageView mainExitButton;
    /* Aquí termina el establecimiento  de variables *************************/

    /* Efectos de sonido********************/
    MediaPlayer dingPlayer;
    /**
     * Looping background music created by playMusic. onPause pauses it, onResume starts it again,
     * and onBackPressed and onDestroy release it.
     */
    MediaPlayer musicPlayer;
    /* Aquí terminan los efecos de sonido********************/

    /* Gestión del inicio de sesión con google*/
    Boolean signInInProgress = false;
    /**
     * Both flags are reset to false in onResume and again in onPause.
     */
    Boolean signInRequested = false;
    // Si al iniciar sesión se debe navegar a la pantalla de niveles
    Boolean navigateOnSignIn = false;

    // Variables relacionadas con AdMob
    AdView bannerAdView;                                //  Variable para poner el anuncio en el layout
    int initialCount = 5;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; hideUiRunnable is posted through it.
     */
    private Handler handler = new Handler();

    // El tiempo en milisegundos en que se muestra el siguiente anuncio

    static long tiempoSinAnuncios = 120000;
    /**
     * Ad gap times in milliseconds. onResume replaces these initial values from the
     * "t_sin_anuncios" keys (fallbacks 120000, 60000 and 30000), and parseServerConfig replaces
     * them again after storing a config. The gap and the initial gap together back-date lastAdTime
     * on early runs.
     */
    static long tiempoSinAnunciosFinal = 60000;
    static long tiempoSinAnunciosInicial = 100000;
    // Donde se almacena el tiempo en milisegundos del anuncio anterior
    long lastAdTime = 0;


    // Si la actividad está en pausa
    boolean paused = false;
    /**
     * Time in ms of the last successful config download, stored as "t_ultima_descarga_servidor".
     * Only parseServerConfig writes it, so a failed request or an error status keeps the old value
     * and the next call tries again.
     */
    long lastServerDownloadTime;

    /**
     * Minimum gap between downloads. pideDatosServidor expands it to milliseconds: 1 × 3600 × 1000
     * = 3600000.
     */
    int refreshHours = 1;           // Numero de horas que tiene que pasar para que se vuelvan a bajar datos

    int defaultGameMode = 1;
    // in app billing*****
    private BillingClient billingClient;
    /**
     * Receives purchase updates from launchBillingFlow. setupBilling assigns it before building
     * the client, because the builder takes it.
     */
    private PurchasesUpdatedListener purchasesListener;
    /**
     * premiumSku is both the id queried for details and the id matched in purchases; coinsSku
     * appears only as a field.
     */
    String premiumSku =  "premium";
    String coinsSku = "coins";
    //---------------------------
    // Donde situaremos los layout de la barra en la que se cargan los avisos de publicidad
    FrameLayout topBarLayout;
    Animation disappearAnimation;
    Boolean bannerReady = false;
    /**
     * Loaded from "isPremium" in onCreate and set true by the billing callbacks. Once true,
     * initAds skips the banner and the onCreate timers skip music and the VIP dialog.
     */
    Boolean isPremium = false;
    // Determina los disparadores publicitarios
    int adTrigger = 0; // 2: mostrar el cartel VIP tras el splash
    /**
     * Adaptive banner size computed in onCreate before the layout exists. bannerHeight is its
     * pixel height and is set as the height of topBarLayout, so the bar has room before any banner
     * loads.
     */
    AdSize adSize;
    int bannerHeight = 0;
    long createdTime = 0;
    /**
     * Timestamps in ms of creation and of the latest resume.
     */
    long resumedTime = 0;
    /**
     * One Gson instance, reused to map the server "mensaje" JSON onto JSONParametros.
     */
    private Gson gson = new Gson();

    // Splash
    FrameLayout splashLayout;
    /**
     * Uses the same disappear animation resource as disappearAnimation and is played once as the
     * splash is dismissed.
     */
    Animation splashAnimation;
    /**
     * Becomes true only when the splash is dismissed. Until then onTouch and onClick ignore all
     * input.
     */
    Boolean inputEnabled = false;
    /**
     * Splash timing base in ms. On the non-premium path the VIP trigger is decided at 3500 − 2500
     * = 1000 ms and the splash is dismissed at 3500 + 600 = 4100 ms.
     */
    long splashDelay = 3500;

    /**
     * Starts true, so the VIP dialog can open before billing setup finishes. A successful setup
     * sets it true again and a service disconnect sets it false.
     */
    Boolean billingReady = true;
    /**
     * Consent state from the User Messaging Platform, assigned in compruebaConsentimiento.
     * initAdsIfConsented and initAppLovin read it, so they must run after that method.
     */
    private ConsentInformation consentInfo;

    /**
     * Builds the BillingClient and connects it. After a successful setup it queries the premium
     * product details, caching the price, and the owned in-app purchases, restoring premium status
     * and purchaseToken. Calling it again replaces billingClient and the listener.
     */
    private void setupBilling(){
        // Asigna el listener de compra del producto -> PurchasesUpdatedListener
        purchasesListener = (billingResult, purchases) -> {
            // The update callback acts only on an OK response with a non-null list. For each
            // purchase it reads only the first SKU, which counts when it contains "premium" and
            // the state is PURCHASED. A pending purchase is skipped until a later update reports
            // it as purchased.
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null){
                for (Purchase purchase : purchases){
                    List skus = purchase.getSkus();

                    if (skus.get(0).toString().contains(premiumSku)
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                        // Acciones para compra de producto a implementar
                        SharedPreferences prefes = getSharedPreferences("Preferencias", MODE_PRIVATE);
                        // commit writes synchronously, so the premium flag is on disk before the
                        // UI changes and the purchase is acknowledged.
                        SharedPreferences.Editor editor = prefes.edit();
                        editor.putBoolean("isPremium", true);
                        editor.commit();
                        // Hides the ad bar and the buy button at once, so the new premium state
                        // shows without waiting for a restart.
                        topBarLayout.setVisibility(View.GONE);
                        findViewById(R.id.testBuyPremium).setVisibility(View.GONE);
                        isPremium = true;

                        // The achievement unlock is tried only while the Games client is
                        // connected, and is posted to a handler on the main looper. Without a
                        // connection nothing is unlocked.
                        if (getApiClient().isConnected()) {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable unlockFirstPurchase = new Runnable() {
                                @Override
                                public void run() {
                                    Games.Achievements.unlock(getApiClient(), getResources().getString(R.string.achievement_first_purchase));
                                }
                            };
                            mainHandler.post(unlockFirstPurchase);
                        }
                        // Acknowledgement follows the local grant. acknowledgePurchase itself
                        // skips purchases that are already acknowledged.
                        acknowledgePurchase(purchase);
                    }
                }
            }else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED){
                // Acciones a implementar cuando el usuario cancela la compra
            }
        };
        // enablePendingPurchases lets pending purchases reach the listener with a state other than
        // PURCHASED; the checks above ignore them.
        billingClient = BillingClient.newBuilder(this).setListener(purchasesListener).enablePendingPurchases().build();
        // Contecta a la tienda de aplicaciones - GooglePlay
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billResult) {
                // The detail and history queries run only after a successful setup. The detail
                // query asks for type "inapp" with the single id premiumSku.
                if (billResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                    billingReady = true;
                    skuIds = new ArrayList<String>();
                    skuIds.add(premiumSku);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuIds).setType("inapp");
                    // Obtiene el detalle del producto premiun de GooglePlay
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billResult,
                                                                 List skuDetails) {
                                    if (billResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // Each OK response replaces the cache. The price stored as
                                        // "precioPremium" is what showVipDialog later passes to
                                        // the offer dialog.
                                        skuDetailsList = new ArrayList<SkuDetails>();
                                        for (int i = 0; i < skuDetails.size(); i++) {
                                                skuDetailsList.add((SkuDetails) skuDetails.get(i));
                                                if(((SkuDetails) skuDetails.get(i)).getSku().compareTo(premiumSku) == 0){
                                                    // Guarda el precio del producto premium
                                                    SharedPreferences prefes = getSharedPreferences("Preferencias", MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = prefes.edit();
                                                    editor.putString("precioPremium", ((SkuDetails) skuDetails.get(i)).getPrice());
                                                    // The price is written asynchronously with apply,
                                                    // while premium status uses the blocking commit.
                                                    editor.apply();
                                                }
                                            }
                                        }
                                    }
                            } );
                    // Consultamos historial de compras de "inapp"
                        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                            .setProductType("inapp").build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse( BillingResult result, List list) {
                            // The purchase history restores premium status from owned purchases
                            // without a new purchase flow. An OK response with no premium purchase
                            // leaves isPremium and the stored flag unchanged, so this query never
                            // removes premium.
                            if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                for (int i = 0; i < list.size(); i++) {
                                    List skus = ((Purchase)list.get(i)).getSkus();
                                    // This check needs an exact id match anywhere in the SKU list,
                                    // while the update listener tests whether the first SKU
                                    // contains the id.
                                    if (skus.contains(premiumSku)
                                            && ((Purchase)list.get(i)).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        isPremium = true;
                                        // When several purchases match, the token of the last one
                                        // is kept for consumeItem.
                                        purchaseToken = ((Purchase)list.get(i)).getPurchaseToken();
                                        // Guardamos la variable isPremium en SharedPreferences ( para asegurar tener esta info de manera offline.
                                        SharedPreferences prefes = getSharedPreferences("Preferencias", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefes.edit();
                                        editor.putBoolean("isPremium", isPremium);
                                        editor.commit();
                                    }
                                }
                            }
                        }
                    });

                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag changes here. The client is not reconnected, so showVipDialog and
                // the premium button do nothing until a setup reports success again.
                billingReady = false;
                // Acciones en caso de desconexión una vez iniciado el servicio
            }
        });
    }

    /**
     * The runnable chain goes first to app.ejecutaTask and then to app.inicializaAnuncios. The
     * completion runnable of inicializaAnuncios switches to the UI thread to load the banner and
     * start AppLovin. Both calls are skipped for premium users.
     */
    private void initAds() {
        if (adsInitStarted.getAndSet(true)) return;
        app.ejecutaTask(new Runnable() {
            @Override
            public void run() {
                app.inicializaAnuncios(new Runnable() {
                    @Override
                    public void run() {
                        // La carga del banner se hace siempre en el hilo de UI
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // isPremium is read at the last moment, so a premium purchase
                                // restored by the billing queries before this point still prevents
                                // any banner.
                                if (isPremium) return;
                                // cargar Admob banner no bloqueante
                                Logg("carga Admob");
                                loadBannerAd();
                                initAppLovin();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Returns true only if a running process named exactly like this package has
     * IMPORTANCE_FOREGROUND. A null process list counts as background. Both splash timers call it,
     * so the VIP trigger and dialog are skipped while the app is not in front.
     */
    private boolean isAppInForeground(Context ctx){
        ActivityManager am = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        if (procs == null) return false;
        String pkg = ctx.getPackageName();
        for(ActivityManager.RunningAppProcessInfo p : procs){
            if(p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    p.processName.equals(pkg)) return true;
        }
        return false;
    }

    /**
     * Callback of the privacy-options form. The error is ignored and the normal consent check runs
     * again, which can start ads because adsInitStarted was cleared before the form opened.
     */
    private void recheckConsent(FormError error) {
        compruebaConsentimiento(false);
    }

    /**
     * Callback after the consent form has been shown or skipped. Ads start only if the updated
     * consent allows ad requests.
     */
    private void initAdsIfConsented(FormError error) {
        if (consentInfo.canRequestAds()) {
            initAds();
        }
    }

    /**
     * With withOptions true it shows the privacy-options form and leaves the rest to
     * recheckConsent. Otherwise it requests a consent update; a successful update shows the form
     * if one is required, and update errors are dropped.
     */
    public void compruebaConsentimiento(boolean withOptions) {
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder()
                        .build();
        if (withOptions) {
            adsInitStarted.set(false);
            UserMessagingPlatform.showPrivacyOptionsForm(this, this::recheckConsent);
            return;
        }
        consentInfo.requestConsentInfoUpdate(this, params,
                this::showConsentForm,
                DrumGameMain::ignoreConsentError);
        // canRequestAds is read right after the update request is sent, so it reflects consent
        // stored in an earlier session. With none stored, ads wait for the form callback. The
        // adsInitStarted flag keeps the two paths from starting ads twice.
        if (consentInfo.canRequestAds()) {
            initAds();
            return;
        }
    }
    private void showConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, this::initAdsIfConsented);
    }

    /**
     * Errors are dropped, so after a failed update no form appears and only the immediate
     * canRequestAds check can start ads.
     */
    private static void ignoreConsentError(FormError error) { /* no-op */ }

    // AcknowledgePurchase
    void acknowledgePurchase(Purchase purchase){
        // Only PURCHASED purchases that are not yet acknowledged are sent. The response listener
        // ignores the result, so a failed acknowledgement is neither retried nor reported here.
        if(purchase.getPurchaseState()== Purchase.PurchaseState.PURCHASED)
            if(!purchase.isAcknowledged()){
                AcknowledgePurchaseParams params =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                };
                billingClient.acknowledgePurchase(params, listener);
            }
    }

    /**
     * Uses the sticky immersive flag, so bars swiped into view hide again by themselves.
     * setFullscreen uses the non-sticky IMMERSIVE flag instead.
     */
    private Runnable hideUiRunnable = new Runnable() {
            // Oculta las barras del sistema (modo inmersivo)
            @Override
            public void run() {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        };

    boolean crossShown = false;

    /**
     * Este método se encarga de identificar cuando se pulsa uno de los botones... (Jugar, entrenar, opciones y salir)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!inputEnabled) return false;
        // Masking removes the pointer-index bits so only the action type is compared. All work
        // happens on ACTION_DOWN; ACTION_UP does nothing.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                //Debemos gestionar 4 regiones. El boton de inicio.
                //El boton de entrenar, el de mejoras y salir

                if (mainPlayButton == null) return false;

                // Gestión del botón jugar
                if (v == mainPlayButton) {
                    // Si no se espera a iniciar sesión para navegar.

                    if (!navigateOnSignIn) {
                        // Si no estamos navegando al iniciar juego seguramente jugaremos directamente.
                        // No obstante si no estamos conectados lo pediremos.
                        if (!getApiClient().isConnected()) {
                            // Usamos un dialog para que se pida
                            AlertDialog.Builder dlg = new AlertDialog.Builder(DrumGameMain.this);
                            // The user is not signed in and no navigation is pending, so a dialog
                            // offers sign-in. OK starts sign-in and sets navigateOnSignIn, so
                            // onSignInSucceeded opens the levels later. Cancel opens the levels at
                            // once in mode 0 without signing in.
                            dlg.setTitle(getResources().getString(R.string.alerta));
                            dlg.setMessage(getResources().getString(R.string.mensaje_para_conectarse));
                            dlg.setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Inicia el proceso de inicio de sesión
                                            beginUserInitiatedSignIn();
                                            navigateOnSignIn = true;
                                        }
                                    }
                            );
                            dlg.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The flag is set before the launch and cleared after it, so
                                    // it ends false and a later sign-in will not open the level
                                    // screen a second time.
                                    navigateOnSignIn = true;
                                    Intent i2 = new Intent(DrumGameMain.this, DrumGameNiveles.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    i2.putExtra("modojuego", 0);
                                    startActivity(i2);
                                    dialogInterface.cancel();
                                    navigateOnSignIn = false;
                                }
                            });
                            dlg.show();
                        } else {
                            // Already signed in, so DrumGameNiveles opens directly with
                            // "modojuego" 0. The training button passes 1 instead.
                            Intent i = new Intent(DrumGameMain.this, DrumGameNiveles.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            i.putExtra("modojuego", 0);
                            startActivity(i);
                        }

                    } else {

                        // Navigation after sign-in is already pending, so another tap opens the
                        // level screen immediately.
                        Intent i = new Intent(DrumGameMain.this, DrumGameNiveles.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.putExtra("modojuego", 0);
                        startActivity(i);
                    }

                } else {
                    // Gestionamos los demás botones

                    // Si es el botón entrenar lanzamos la actividad de entrenamiento.
                    if (v == mainTrainingButton) {
                        // setFlags replaces any flags with FLAG_ACTIVITY_NO_ANIMATION alone, which
                        // has the same effect as the addFlags calls on the fresh intents for play.
                        Intent i = new Intent(DrumGameMain.this, DrumGameNiveles.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        i.putExtra("modojuego", 1);
                        startActivity(i);
                    } else {
                        // Si es el botón salir cerramos
                        if (v == mainExitButton) {
                            // The exit image reuses onBackPressed, which also clears pending
                            // navigation and releases the music player.
                            onBackPressed();
                        } else {

                            //Finalmente si es el botón de opciones.
                            if (v == mainOptionsButton) {
                                // Si está conectado se muestran los logros
                                if (getApiClient().isConnected()) {
                                    // Opens the Play Games achievements screen with request code
                                    // 112. onActivityResult acts only on 766, so this result
                                    // passes to the superclass only.
                                    startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 112);
                                } else {

                                    // Ponemos un mensaje de Toast
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.conecta_juegos_primero),
                                            Toast.LENGTH_SHORT).show();
                                }

                            }
                        }

                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                break;
            }

        }
        // Every path returns false and leaves the event unconsumed, so later events of the gesture
        // may not reach this listener. The work is done on the first down event.
        return false;
    }

    /**
     * Waits 2500 ms on a Timer thread, then on the UI thread builds a new AdView sized by a fresh
     * getAdSize() call, replaces whatever topBarLayout holds and requests a banner.
     */
    void loadBannerAd() {
        Timer timer = new Timer();
        TimerTask tarea = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerAdView = new AdView(DrumGameMain.this);
                        bannerAdView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
                        Logg("tamano anuncio es " + adSize);
                        bannerAdView.setAdSize(getAdSize());
                        topBarLayout.removeAllViews();
                        topBarLayout.addView(bannerAdView);
                        Logg("Numero ejecuciones son " + runCount);
                        // A partir de la segunda ejecución se pide un banner colapsable.
                        AdRequest adRequest;
                        // runCount comes from onResume, which has already incremented it. The
                        // first resume stores 1 and gets a normal banner; from a count of 2 on,
                        // the AdMob adapter extras request a collapsible banner anchored at the
                        // bottom.
                        if (runCount > 1) {
                            Logg("se pide colabsable");
                            Bundle extras = new Bundle();
                            extras.putString("collapsible", "bottom");
                            adRequest = new AdRequest.Builder()
                                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                    .build();

                        } else {
                            adRequest = new AdRequest.Builder()
                                    .build();
                        }

                        // Lanzamos la próxima requisición de anuncio.
                        bannerAdView.loadAd(adRequest);

                        // The listener is attached after loadAd. Its callbacks only log and call
                        // the superclass, so a failed load is logged but not retried here.
                        bannerAdView.setAdListener(new AdListener() {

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
                                Logg("BANNER error " + loadAdError.toString());
                                super.onAdFailedToLoad(loadAdError);
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdLoaded() {

                                // isCollapsible reports whether the served banner actually
                                // collapses, which can differ from what the request asked for.
                                Logg(String.format("The last loaded banner is %scollapsible.",
                                        bannerAdView.isCollapsible() ? "" : "not "));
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
        timer.schedule(tarea, 2500);

    }

    /**
     * Records the current time as the last ad time, in the field and under "tiempo_anuncio". The
     * splash timers compare that stored time against a 25000 ms threshold before offering the VIP
     * dialog.
     */
    public void PonTiempoUltimoAnuncio() {
        Logg("ALGUIEN LLAMA A TIEMPO");
        lastAdTime = System.currentTimeMillis();
        SharedPreferences prefes = getSharedPreferences("Preferencias", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefes.edit();
        editor.putLong("tiempo_anuncio", lastAdTime);
        editor.commit();
    }

    /**
     * Starts an app-indexing view action for this screen on the client built in onCreate. onStop
     * ends an action with the same title and URIs and then disconnects.
     */
    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "DrumGameMain Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://drumgame.example/http/host/path")
        );
        AppIndex.AppIndexApi.start(apiClient, viewAction);
    }


    /**
     * Sets AppLovin's consent flag, then the "max" mediation provider, then starts the SDK; the
     * completion callback only logs. The flag is true for any consent status other than OBTAINED.
     * With OBTAINED it depends only on whether the stored "IABTCF_PurposeConsents" string from the
     * default preferences begins with "1". consentInfo must already be assigned.
     */
    void initAppLovin(){
        Logg("llamada a carga max");
        // AppLovin recibe el consentimiento antes de inicializarse: la respuesta del formulario
        // (cadena TCF que guarda el formulario, propósito 1) o, si no hizo falta formulario, sí.
        AppLovinPrivacySettings.setHasUserConsent(consentInfo.getConsentStatus() != ConsentInformation.ConsentStatus.OBTAINED
                || PreferenceManager.getDefaultSharedPreferences(this).getString("IABTCF_PurposeConsents", "").startsWith("1"), this);
        AppLovinSdk.getInstance( this ).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk( this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                Logg("inicializado max");
            }
        } );
    }

    /**
     * Releases any earlier player before creating a new looping one from R.raw.musicafondo, so
     * repeated calls never stack tracks. An IllegalStateException is swallowed and the music stays
     * silent.
     */
    void playMusic() {
        try {
            if (musicPlayer != null) {
                musicPlayer.release();
                musicPlayer = null;
            }
            musicPlayer = MediaPlayer.create(this, R.raw.musicafondo);
            musicPlayer.setLooping(true);
            musicPlayer.start();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * se ejecuta cuando se vuelve a usar en juego
     */
    //******* Control del evento onResume
    @Override
    protected void onResume() {

        // The banner is resumed only for non-premium users, matching the pause in onPause.
        super.onResume();
        if (!isPremium) {
            if (bannerAdView != null) {
                bannerAdView.resume();
            }
        }
        // La música que onPause detuvo vuelve a sonar
        if (musicPlayer != null) {
            // Starts the track again where onPause left it, since onPause only paused it.
            musicPlayer.start();
        }

        // Recogemos las preferencias almacenadas en el sharedPreferences (datos que hemos grabado anteriormente).
        SharedPreferences prefes = getSharedPreferences("Preferencias", MODE_PRIVATE);
        signInInProgress = signInRequested = false;
        paused = false;
        // Se obtiene el tiempo que debe pasar hasta mostrar los diferentes anuncios
        runCount = prefes.getInt("ejecuciones", 0);
        // Reads the ad gaps, network order and flags that parseServerConfig stored. The fallbacks
        // apply until a config has been downloaded.
        tiempoSinAnuncios = prefes.getLong("t_sin_anuncios", 120000);
        tiempoSinAnunciosFinal = prefes.getLong("t_sin_anuncios_final", 60000);
        tiempoSinAnunciosInicial = prefes.getLong("t_sin_anuncios_inicial", 30000);
        // Slots 0–4 hold the primary order from pos0–pos4, and the final order comes from
        // pos5–pos9. Codes follow the mapping in parseServerConfig.
        primaryNetworks[0] = prefes.getInt("pos0", defaultNetworkFirst);
        primaryNetworks[1] = prefes.getInt("pos1", defaultNetworkSecond);
        primaryNetworks[2] = prefes.getInt("pos2", -1);
        primaryNetworks[3] = prefes.getInt("pos3", -1);
        primaryNetworks[4] = prefes.getInt("pos4", -1);
        finalNetworks[0] = prefes.getInt("pos5", defaultNetworkFirst);
        finalNetworks[1] = prefes.getInt("pos6", defaultNetworkSecond);
        finalNetworks[2] = prefes.getInt("pos7", -1);
        finalNetworks[3] = prefes.getInt("pos8", -1);
        finalNetworks[4] = prefes.getInt("pos9", -1);
        showHomeAd = prefes.getInt("anuncio_inicial_nuevo", 0);

        // El tiempo desde la última descarga de datos del servidor.
        lastServerDownloadTime = prefes.getLong("t_ultima_descarga_servidor", 0);
        // The vote and accept flags are loaded here and saved in onPause; the code here does
        // nothing else with them.
        hasVoted = prefes.getBoolean("havotado", false);
        hasAccepted = prefes.getBoolean("haaceptado", false);

        // With no stored ad time, lastAdTime is back-dated by the gap minus the initial gap. With
        // the fallbacks 120000 and 30000 it becomes now − 90000, so against a 120000 ms gap only
        // 30000 ms remain.
        lastAdTime = prefes.getLong("tiempo_anuncio", 0);
        if (lastAdTime == 0) {
            lastAdTime = System.currentTimeMillis() - (tiempoSinAnuncios - tiempoSinAnunciosInicial);
            Logg("Se escribe  a 0 el tiempo sin anuncios");
        }
        // Incrementa en uno la variable runCount
        runCount++;
        //Guarda el nuevo número de ejecuciones
        SharedPreferences.Editor editor = prefes.edit();
        // runCount grows on every resume, not only on launch, and is saved at once. For example, a
        // stored 2 becomes 3, which passes the splash timer's runCount > 2 test.
        editor.putInt("ejecuciones", runCount);
        editor.commit();
        resumedTime = System.currentTimeMillis();
    }

    //******* Fin del evento onResume

    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        // Clearing the flag stops a pending sign-in from opening the level screen after leaving.
        // The player is released before the activity finishes, and any error is ignored.
        navigateOnSignIn = false;
        try {
            if (musicPlayer != null) {
                musicPlayer.release();
            }
        } catch (Exception e) {
        }
        super.onBackPressed();

    }

    /**
     * Opens the VIP offer with request code 766 and the cached price string; the default is an
     * empty string when no price has been stored. Nothing happens while billing is not ready. The
     * user's choice comes back in onActivityResult.
     */
    void showVipDialog() {
        if (billingReady){
        SharedPreferences prefes = getSharedPreferences("Preferencias", MODE_PRIVATE);
        String precioString = prefes.getString("precioPremium", "");
        MuestraCartelVip muestradialogobuy = new MuestraCartelVip();
        muestradialogobuy.openVipforResult(this, 766, new int[]{1, 2}, precioString, false);}
    }

    /**
     * Runs in onCreate before super.onCreate, with the non-sticky IMMERSIVE flag. hideUiRunnable
     * later switches to sticky mode.
     */
    void setFullscreen() {
        int uiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;

        getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
    }

    // Vuelve a ocultar las barras del sistema
    void scheduleHideUi() {
        // Even with no delay the runnable goes through the message queue, so the flags are applied
        // after the current callback, such as a focus change, has finished.
        handler.postDelayed(hideUiRunnable, 0);
    }

    // The arrays to keep the waiting networks
    int[] primaryNetworks = {0, 1, -1, -1, -1};
    /**
     * Five network codes per order, with -1 marking an empty slot. The initial values match the
     * defaults onResume falls back to.
     */
    int[] finalNetworks = {0, 1, -1, -1, -1};
    /**
     * Count of resumes, stored under "ejecuciones"; onPause saves it as well.
     */
    int runCount = 0;

     Boolean hasVoted = false;
     Boolean hasAccepted = false;
    // Variable para mostrar la imagen del cross
    String crossImageUrl;
    /**
     * Cross-promotion data: the destination package name and image URL from the server, the
     * private file the image is saved to, and whether saving and the package lookup succeeded.
     */
    String destinationPackage;
    String crossImageFileName = "cross.png";
    boolean imageSaved = false;
    Boolean crossAppInstalled = false;


    public static VolleySingleton singleton;

    /**
     * Acts only when "estado" is "1". It maps "mensaje" with Gson, converts network names to
     * codes, commits everything to preferences and reads it back into fields, then downloads the
     * cross image and checks whether the destination package is installed. Any other estado
     * changes nothing, so the download time stays old and the next call tries again.
     */
    private void parseServerConfig(JSONObject response) {
        try {
            String estado = response.getString("estado");
            switch (estado) {
                case "1":
                    JSONObject mensaje = response.getJSONObject("mensaje");
                    serverParams = gson.fromJson(mensaje.toString(), JSONParametros.class);

                    // Preferencias
                    SharedPreferences prefes = getSharedPreferences("Preferencias", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefes.edit();

                    // ======= publicidad =======
                    editor.putLong("t_sin_anuncios", Long.valueOf(serverParams.dameTiempoSinAnuncios()));
                    // Long.valueOf parses the times from strings. A non-numeric value throws
                    // NumberFormatException out of this method before anything is committed.
                    editor.putLong("t_sin_anuncios_final", Long.valueOf(serverParams.dameTiempoSinAnunciosFinal()));
                    editor.putLong("t_sin_anuncios_inicial", Long.valueOf(serverParams.dameTiempoSinAnunciosInicial()));

                    // Proveedores primarios
                    String primera = serverParams.damePrimeraRed();
                    // The mapping is "ADMOB" → 0, "UNITY" → 1, "FBAN" → 2, and anything else → -1.
                    // For example, primera "UNITY", segunda "ADMOB" and an unknown tercera store
                    // pos0=1, pos1=0 and pos2=-1.
                    if (primera.compareTo("ADMOB") == 0) editor.putInt("pos0", 0);
                    else if (primera.compareTo("FBAN") == 0) editor.putInt("pos0", 2);
                    else if (primera.compareTo("UNITY") == 0) editor.putInt("pos0", 1);
                    else editor.putInt("pos0", -1);

                    String segunda = serverParams.dameSegundaRed();
                    if (segunda.compareTo("ADMOB") == 0) editor.putInt("pos1", 0);
                    else if (segunda.compareTo("FBAN") == 0) editor.putInt("pos1", 2);
                    else if (segunda.compareTo("UNITY") == 0) editor.putInt("pos1", 1);
                    else editor.putInt("pos1", -1);

                    String tercera = serverParams.dameTerceraRed();
                    if (tercera.compareTo("ADMOB") == 0) editor.putInt("pos2", 0);
                    else if (tercera.compareTo("FBAN") == 0) editor.putInt("pos2", 2);
                    else if (tercera.compareTo("UNITY") == 0) editor.putInt("pos2", 1);
                    else editor.putInt("pos2", -1);
                    // The server fills only three primary slots; the fourth and fifth are always
                    // set to -1.
                    editor.putInt("pos3", -1);
                    editor.putInt("pos4", -1);

                    // Proveedores finales
                    String primeraf = serverParams.damePrimeraRedFinal();
                    // The same mapping fills the final order in pos5–pos7, and pos8 and pos9 are
                    // always set to -1.
                    if (primeraf.compareTo("ADMOB") == 0) editor.putInt("pos5", 0);
                    else if (primeraf.compareTo("FBAN") == 0) editor.putInt("pos5", 2);
                    else if (primeraf.compareTo("UNITY") == 0) editor.putInt("pos5", 1);
                    else editor.putInt("pos5", -1);

                    String segundaf = serverParams.dameSegundaRedFinal();
                    if (segundaf.compareTo("ADMOB") == 0) editor.putInt("pos6", 0);
                    else if (segundaf.compareTo("FBAN") == 0) editor.putInt("pos6", 2);
                    else if (segundaf.compareTo("UNITY") == 0) editor.putInt("pos6", 1);
                    else editor.putInt("pos6", -1);

                    String terceraf = serverParams.dameTerceraRedFinal();
                    if (terceraf.compareTo("ADMOB") == 0) editor.putInt("pos7", 0);
                    else if (terceraf.compareTo("FBAN") == 0) editor.putInt("pos7", 2);
                    else if (terceraf.compareTo("UNITY") == 0) editor.putInt("pos7", 1);
                    else editor.putInt("pos7", -1);
                    editor.putInt("pos8", -1);
                    editor.putInt("pos9", -1);

                    // Recording the download time starts the one-hour throttle checked in
                    // pideDatosServidor.
                    editor.putLong("t_ultima_descarga_servidor", System.currentTimeMillis());
                    editor.putLong("tiempo_anuncio", lastAdTime);
                    // The assignments inside the put calls update the fields and the preferences
                    // together.
                    editor.putInt("anuncio_inicial_nuevo", showHomeAd = Integer.valueOf(serverParams.dameSiAnuncioHome()));
                    editor.putInt("anuncio_final", showFinalAd = Integer.valueOf(serverParams.dameSiAnuncioFinal()));

                    // === Datos del Cross ===
                    crossImageUrl = serverParams.dameUrlImagenCross();
                    // The value from dameUrlCrossGP is used later as a package name for the
                    // installed-app check.
                    destinationPackage = serverParams.dameUrlCrossGP();
                    editor.putString("direccionImagen", crossImageUrl);
                    editor.putString("direccionAplicacionGP", destinationPackage);

                    // Normaliza lastAdTime en las primeras ejecuciones
                    if (lastAdTime == 0 || runCount <= 1) {
                        // On the first run (runCount ≤ 1), or with no ad time, lastAdTime is
                        // back-dated as in onResume, using the gap fields still in memory, which
                        // are re-read from preferences only after the commit. This put replaces
                        // the "tiempo_anuncio" value written above.
                        lastAdTime = System.currentTimeMillis() - (tiempoSinAnuncios - tiempoSinAnunciosInicial);
                    }
                    editor.putLong("tiempo_anuncio", lastAdTime);

                    // Se guardan las preferencias antes de descargar la imagen
                    editor.commit();

                    // Releer preferencias que usa onResume (coherencia)
                    tiempoSinAnuncios = prefes.getLong("t_sin_anuncios", 100000);
                    // The keys were written and committed just above, so these reads return the
                    // server values and the fallbacks here do not apply.
                    tiempoSinAnunciosFinal = prefes.getLong("t_sin_anuncios_final", 45000);
                    tiempoSinAnunciosInicial = prefes.getLong("t_sin_anuncios_inicial", 18000);
                    primaryNetworks[0] = prefes.getInt("pos0", defaultNetworkFirst);
                    primaryNetworks[1] = prefes.getInt("pos1", defaultNetworkSecond);
                    primaryNetworks[2] = prefes.getInt("pos2", -1);
                    primaryNetworks[3] = prefes.getInt("pos3", -1);
                    primaryNetworks[4] = prefes.getInt("pos4", -1);
                    finalNetworks[0] = prefes.getInt("pos5", defaultNetworkFirst);
                    finalNetworks[1] = prefes.getInt("pos6", defaultNetworkSecond);
                    finalNetworks[2] = prefes.getInt("pos7", -1);
                    finalNetworks[3] = prefes.getInt("pos8", -1);
                    finalNetworks[4] = prefes.getInt("pos9", -1);
                    showHomeAd = prefes.getInt("anuncio_inicial_nuevo", 0);
                    showFinalAd = prefes.getInt("anuncio_final", 0);

                    // ======= Descarga de la imagen del cross =======
                    RequestQueue queue = VolleySingleton.getInstance(this).getRequestQueue();
                    // The image comes through the shared Volley queue with a maximum size of 0 ×
                    // 0, so it is decoded at full resolution. On success it is written as
                    // cross.png and "decodificadaImagen" is stored true; any failure stores false.
                    try {
                        queue.add(new ImageRequest(
                                crossImageUrl,
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap bitmap) {
                                        try {
                                            // openFileOutput in MODE_PRIVATE overwrites any
                                            // earlier cross.png. The bitmap is recycled after
                                            // writing because only the file is kept.
                                            FileOutputStream outputStream = openFileOutput(crossImageFileName, MODE_PRIVATE);
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                            imageSaved = true;
                                            outputStream.close();
                                            bitmap.recycle();

                                            SharedPreferences p = getSharedPreferences("Preferencias", MODE_PRIVATE);
                                            SharedPreferences.Editor e = p.edit();
                                            e.putBoolean("decodificadaImagen", true);
                                            e.commit();
                                        } catch (FileNotFoundException e) {
                                            imageSaved = false;
                                            SharedPreferences p = getSharedPreferences("Preferencias", MODE_PRIVATE);
                                            SharedPreferences.Editor ed = p.edit();
                                            ed.putBoolean("decodificadaImagen", false);
                                            ed.commit();
                                            e.printStackTrace();
                                        } catch (IOException ioe) {
                                            imageSaved = false;
                                            SharedPreferences p = getSharedPreferences("Preferencias", MODE_PRIVATE);
                                            SharedPreferences.Editor e2 = p.edit();
                                            e2.putBoolean("decodificadaImagen", false);
                                            e2.commit();
                                            ioe.printStackTrace();
                                        }
                                    }
                                },
                                0, 0, ImageView.ScaleType.CENTER_CROP, null,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A network or decode error clears the saved flag in
                                        // memory and in preferences, so the stored flag never
                                        // claims an image that failed to download.
                                        imageSaved = false;
                                        SharedPreferences p = getSharedPreferences("Preferencias", MODE_PRIVATE);
                                        SharedPreferences.Editor ed = p.edit();
                                        ed.putBoolean("decodificadaImagen", false);
                                        ed.commit();
                                    }
                                }
                        ));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // ======================================================================

                    // Comprueba si está la app de cross
                    PackageManager pm = getPackageManager();
                    // getPackageInfo throws when the package is not installed, and any exception
                    // takes the false branch. Either outcome is stored as
                    // "tieneInstaladaAppDestino".
                    try {
                        pm.getPackageInfo(destinationPackage, 0);
                        crossAppInstalled = true;
                        SharedPreferences pref = getSharedPreferences("Preferencias", MODE_PRIVATE);
                        SharedPreferences.Editor edi = pref.edit();
                        edi.putBoolean("tieneInstaladaAppDestino", crossAppInstalled);
                        edi.commit();
                    } catch (Exception ep) {
                        crossAppInstalled = false;
                        SharedPreferences pref = getSharedPreferences("Preferencias", MODE_PRIVATE);
                        SharedPreferences.Editor edi = pref.edit();
                        edi.putBoolean("tieneInstaladaAppDestino", crossAppInstalled);
                        edi.commit();
                    }
                    break;

                case "2":
                    // estado de error del server
                    break;
            }
        } catch (JSONException e) {
            // A missing key or malformed JSON throws before the commit, so nothing from this
            // response is stored.
            e.printStackTrace();
        }
    }


    // Mostrará el anuncio inicial o no
    int showHomeAd = 0;

    // Mostrará el final o no
    int showFinalAd = 0;

    /**
     * Método que pide datos al servidor
     */
    public void pideDatosServidor() {

        // Comprobamos si ha pasado tiempo suficiente para descargar nuevamente los datos del servidor
        SharedPreferences prefes = getSharedPreferences("Preferencias", MODE_PRIVATE);
        // Reads the stored time instead of the field, so a download committed since onResume is
        // counted.
        lastServerDownloadTime = prefes.getLong("t_ultima_descarga_servidor", 0);

        // Si no ha pasado suficiente tiempo no se vuelven a descargar los datos
        if (System.currentTimeMillis() - lastServerDownloadTime < refreshHours * 3600 * 1000) {
            // With refreshHours 1 the download waits until 3600000 ms have passed since the last
            // success. A stored default of 0 lets the first call go through.
            return;
        }

        // An empty JSON object is passed as the request body of the GET.
        JSONObject jsonParams = new JSONObject();

        // The response goes straight to parseServerConfig, and the empty error listener keeps the
        // stored time, so the next call tries again. The retry policy set below allows one retry;
        // the first attempt waits 30000 ms, and with multiplier 1 Volley's backoff adds the
        // current timeout, so the retry waits 60000 ms.
        Request jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://config.example/apps_config/json/drumhero.json", jsonParams, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Procesa la configuración recibida del servidor
                parseServerConfig((JSONObject) response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8" + getParamsEncoding();
            }


            @Override
            public Map<String, String> getHeaders() {
                // Headers declare JSON as both the body type and the accepted response type.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                return headers;
            }

        };

        // Hacemos que sólo haya un reintento
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000*2,
                1,
                1f));
        // Esto nunca debe cachearse
        jsonObjectRequest.setShouldCache(false);
        //Lanzamos la requisición al singleton de Volley
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }


    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // Only the VIP dialog result, code 766 with RESULT_OK, starts a purchase. Other codes,
        // such as 112 from achievements, reach only the superclass.
        if (request == 766 && response == RESULT_OK) {
            // Al aceptar el cartel VIP se lanza la compra del producto premium
                try {
                    if (billingReady) {
                        // With no cached details, they are queried first and the purchase flow is
                        // launched from inside the response. Otherwise the flow is launched at
                        // once with the first cached SkuDetails. Either way the result arrives in
                        // purchasesListener.
                        if ( (skuDetailsList == null)||(skuDetailsList.size() == 0) ){
                            skuIds = new ArrayList<String>();
                            skuDetailsList = new ArrayList<SkuDetails>();
                            skuIds.add(premiumSku);
                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(skuIds).setType("inapp");
                            // Obtiene el detalle del producto premiun de GooglePlay
                            billingClient.querySkuDetailsAsync(params.build(),
                                    new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(BillingResult billResult,
                                                                         List skuDetails) {
                                            if (billResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                for (int i = 0; i < skuDetails.size(); i++) {
                                                    skuDetailsList.add((SkuDetails) skuDetails.get(i));
                                                    if(((SkuDetails) skuDetails.get(i)).getSku().compareTo(premiumSku) == 0){
                                                        // Guarda el precio del producto premium
                                                        SharedPreferences prefes = getSharedPreferences("Preferencias", MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = prefes.edit();
                                                        editor.putString("precioPremium", ((SkuDetails) skuDetails.get(i)).getPrice());
                                                        editor.apply();
                                                    }
                                                    // Activa el listener purchasesListener-PurchasesUpdatedListener
                                                    billingClient.launchBillingFlow(DrumGameMain.this, BillingFlowParams.newBuilder()
                                                            .setSkuDetails((SkuDetails) skuDetailsList.get(0)).build());
                                                }

                                            }
                                        }
                                    } );
                        }else {
                            // Activa el listener purchasesListener-PurchasesUpdatedListener
                            billingClient.launchBillingFlow(DrumGameMain.this, BillingFlowParams.newBuilder()
                                    .setSkuDetails((SkuDetails) skuDetailsList.get(0)).build());
                        }
                    }
                }catch (Exception e)
                {
                    // An exception thrown while starting the purchase here shows a short "Error"
                    // toast. Failures inside the asynchronous detail callback are not caught by
                    // this block.
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * Evento: onCreate se lanza la primera vez que el juego se crea (cuando se lanza por primera vez)
     */
    //******* Control del evento onCreate
    @Override
    public void onCreate(Bundle icicle) {
        // The app reference, fullscreen flags and ad size are set up before super.onCreate. The
        // startup runnable handed to app.ejecutaTask then requests the config, sets up billing and
        // switches to the UI thread for the consent check, which shows its forms on this activity.
        app = (MyApplication) getApplicationContext();
        // Establece el juego a pantalla completa
        setFullscreen();
        // getAdSize needs only display and window metrics, so it works before setContentView. A
        // null result leaves the ad bar at zero height.
        adSize = getAdSize();
        if (adSize != null){
            bannerHeight = adSize.getHeightInPixels(this);
        } else {
            bannerHeight = 0;
        }
        VolleySingleton.getInstance(this);
        // Guarda un marca de tiempo de la creación de la clase.
        createdTime = System.currentTimeMillis();

        // Llama al padre con los datos actuales del juego.
        super.onCreate(icicle);

        SharedPreferences prefes = getSharedPreferences("Preferencias", MODE_PRIVATE);
        // El tiempo desde la última descarga de datos del servidor.
        lastServerDownloadTime = prefes.getLong("t_ultima_descarga_servidor", 0);

        // Se llama para conseguir los últimos datos del servidor.
        app.ejecutaTask(new Runnable() {
            @Override
            public void run() {
                // Within an hour of the last successful download pideDatosServidor returns early,
                // so the runnable then only sets up billing and checks consent.
                pideDatosServidor();
                setupBilling();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        compruebaConsentimiento(false);
                    }
                });
            }
        });

        // Posts the sticky-immersive flags so they replace the plain immersive mode set above once
        // the current work finishes.
        scheduleHideUi();
        // Recuperamos de las preferencias si el usuario tiene comprado el producto.

        isPremium = prefes.getBoolean("isPremium", false);
        // Recupera el layout de la primera actividad-> main.xml y lo pinta en la ventana.
        setContentView(R.layout.main);
        topBarLayout = findViewById(R.id.barrasuperior);
        disappearAnimation = AnimationUtils.loadAnimation(this, R.anim.disappear);

        // Establece la visualización del splash
        splashLayout = findViewById(R.id.splash_en_main);
        splashAnimation = AnimationUtils.loadAnimation(this, R.anim.disappear);

        // Non-premium path. The top bar gets the banner height and two timers run: at 1000 ms the
        // VIP trigger is decided and music starts, and at 4100 ms the splash is dismissed and the
        // dialog may open.
        if (!isPremium) {
            ViewGroup.LayoutParams params = topBarLayout.getLayoutParams();
            // Changes the height and width to the specified *pixels*
            params.height = bannerHeight;
            topBarLayout.setLayoutParams(params);
            // Tras el splash se habilita la entrada y se muestra el cartel VIP si procede
            Timer timerInicio = new Timer();
            TimerTask tareaInicio = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The visibility check makes the dismissal happen once.
                            // removeViewAt(0) drops the splash's first child view.
                            if (splashLayout.getVisibility() != View.GONE) {
                                splashLayout.startAnimation(splashAnimation);
                                splashLayout.setVisibility(View.GONE);
                                // Elimina el splash para ahorrar memoria
                                splashLayout.removeViewAt(0);
                            }
                            inputEnabled = true;

                            SharedPreferences prefes = getSharedPreferences("Preferencias", MODE_PRIVATE);
                            // Recupera el número de ejecuciones
                            runCount = prefes.getInt("ejecuciones", 0);
                            // runCount here already includes the increment done in onResume.
                            // Requiring more than 2 keeps the VIP dialog off the first two
                            // resumes.
                            lastAdTime = prefes.getLong("tiempo_anuncio", 0);
                            if (runCount > 2) {
                                if (adTrigger == 2){
                                    // Muestra el cartel VIP si la app está en primer plano
                                    if (isAppInForeground(DrumGameMain.this)){
                                        long ahora = System.currentTimeMillis();
                                        // The dialog opens only while the app is still in front
                                        // and more than 25000 ms have passed since the stored ad
                                        // time. adTrigger is reset once it was 2, whatever the
                                        // outcome, so the dialog is offered at most once per
                                        // creation.
                                        if ( (ahora - lastAdTime > 25000)){
                                            showVipDialog();
                                        }
                                    }
                                    adTrigger = 0;
                                }
                            }
                        }
                    });
                }
            };
            timerInicio.schedule(tareaInicio, splashDelay + 600);
            // Decide si se mostrará el cartel VIP y arranca la música
            Timer timer = new Timer();
            TimerTask tarea = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Returns without music if isPremium became true during the first
                            // second, for example from a restored purchase.
                            if (isPremium) return;
                            SharedPreferences prefes = getSharedPreferences("Preferencias", MODE_PRIVATE);

                            showHomeAd = prefes.getInt("anuncio_inicial_nuevo", 0);

                            // adTrigger becomes 2 only while the app is in front and the stored ad
                            // time is over 25000 ms old. For example, a time 40000 ms ago sets it
                            // and one 10000 ms ago does not.
                            lastAdTime = prefes.getLong("tiempo_anuncio", 0);

                            // Si ha pasado tiempo suficiente desde el último anuncio se marca el disparador
                            if (isAppInForeground(DrumGameMain.this)){
                                long ahora = System.currentTimeMillis();
                                if ( (ahora - lastAdTime > 25000)){
                                    if ((!isPremium)){
                                        adTrigger = 2;
                                    }else {
                                        return;
                                    }
                                }
                            }
                            // Music starts here for every non-premium run, whether or not the
                            // trigger was set.
                            playMusic();
                        }
                    });
                }
            };
            timer.schedule(tarea, splashDelay - 2500);
        }else{
            // Premium path: the bar is hidden and the splash is dismissed after 10000 ms. No
            // trigger or music timer is scheduled.
            topBarLayout.setVisibility(View.GONE);
            // Si la aplicación es premium se oculta el splash a los 10 segundos
            Timer timerSplash = new Timer();
            TimerTask tareaSplash = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (splashLayout.getVisibility() != View.GONE) {
                                splashLayout.startAnimation(splashAnimation);
                                splashLayout.setVisibility(View.GONE);
                                splashLayout.removeViewAt(0);
                            }
                            inputEnabled = true;

                        }
                    });
                }
            };
            timerSplash.schedule(tareaSplash, 10000);
        }
        // Los botones de volumen controlan el volumen de la música
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Any earlier ding player is released before a new one is created from R.raw.ding.
        if (dingPlayer != null) {
            dingPlayer.release();
        }
        dingPlayer = MediaPlayer.create(this, R.raw.ding);
        // Each menu image sends its touches to onTouch, which tells them apart by view identity.
        mainPlayButton = findViewById(R.id.main_play_button);
        mainPlayButton.setOnTouchListener(this);
        mainTrainingButton = findViewById(R.id.main_training_button);
        mainTrainingButton.setOnTouchListener(this);
        mainOptionsButton = findViewById(R.id.main_options_button);
        mainOptionsButton.setOnTouchListener(this);
        mainExitButton = findViewById(R.id.main_exit_button);
        mainExitButton.setOnTouchListener(this);


        // Each button wobbles between −0.25 and +0.25 degrees around its top-left corner and
        // reverses forever. The different durations (300, 250, 200 and 240 ms) and start times
        // keep the four buttons out of step.
        RotateAnimation objectAnim = new RotateAnimation(-0.25f, 0.25f);
        objectAnim.setDuration(300);
        objectAnim.setStartOffset(0);
        objectAnim.setRepeatMode(Animation.REVERSE);
        objectAnim.setRepeatCount(Animation.INFINITE);

        mainPlayButton.startAnimation(objectAnim);

        RotateAnimation objectAnim2 = new RotateAnimation(-0.25f, 0.25f);
        objectAnim2.setDuration(250);
        objectAnim2.setStartTime(System.currentTimeMillis() + 150);
        objectAnim2.setRepeatMode(Animation.REVERSE);
        objectAnim2.setRepeatCount(Animation.INFINITE);
        mainTrainingButton.startAnimation(objectAnim2);

        RotateAnimation objectAnim3 = new RotateAnimation(-0.25f, 0.25f);
        objectAnim3.setDuration(200);
        objectAnim3.setStartTime(System.currentTimeMillis() + 350);
        objectAnim3.setRepeatMode(Animation.REVERSE);
        objectAnim3.setRepeatCount(Animation.INFINITE);
        mainOptionsButton.startAnimation(objectAnim3);

        RotateAnimation objectAnim4 = new RotateAnimation(-0.25f, 0.25f);
        objectAnim4.setDuration(240);
        objectAnim4.setStartTime(System.currentTimeMillis() + 410);
        objectAnim4.setRepeatMode(Animation.REVERSE);
        objectAnim4.setRepeatCount(Animation.INFINITE);
        mainExitButton.startAnimation(objectAnim4);
        // Boton de iniciar sesión en la actividad principal
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        // Boton de cerrar sesión en la actividad principal
        findViewById(R.id.sign_out_button).setOnClickListener(this);
        // Boton de compra de monedas 'purchase'
        findViewById(R.id.testBuyCoins).setOnClickListener(this);
        // Boton de consumir el producto comprado 'purchase'
        findViewById(R.id.testConsume).setOnClickListener(this);
        // Boton de compra del vip 'premium-purchase'
        findViewById(R.id.testBuyPremium).setOnClickListener(this);
        // A premium user has no use for the buy button, so it is hidden from the start.
        if (isPremium) {
            findViewById(R.id.testBuyPremium).setVisibility(View.GONE);
        }
        // Para facilitar el indexado y las pruebas creamos el cliente API
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
      }

    /**
     * Evento: onPause
     * ocurre cuando la actividad pasa a segundo plano
     */
    //******* Control del evento onPause
    @Override
    protected void onPause() {
        // Clearing navigateOnSignIn stops a sign-in that finishes while the screen is hidden from
        // opening the level screen.
        paused = true;
        navigateOnSignIn = false;
        // Music is only paused, not released, so onResume can start it again. Exceptions are
        // ignored.
        if (musicPlayer != null) {
            try {
                if (musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                }
            } catch (Exception e) {
            }
        }
        // Saves the run count and the vote and accept flags synchronously before the activity
        // leaves the foreground.
        SharedPreferences prefes = getSharedPreferences("Preferencias", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefes.edit();
        editor.putInt("ejecuciones", runCount);
        editor.putBoolean("havotado", hasVoted);
        editor.putBoolean("haaceptado", hasAccepted);
        editor.commit();
        signInInProgress = false;
        signInRequested = false;
        // The banner is paused here and resumed in onResume.
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();

    }
    //******* Fin del evento onPause

    //******* Control del evento onDestroy
    @Override
    protected void onDestroy() {
        // Both players are released when the activity is destroyed, whichever path created them.
        if (dingPlayer != null) {
            dingPlayer.release();
        }
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tras pulsar las teclas de volumen se vuelven a ocultar las barras del sistema
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Reapplies the sticky-immersive flags 500 ms after a volume key. The key still goes
            // to the superclass, so the volume changes as usual.
            handler.postDelayed(hideUiRunnable, 500);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, reapplies immersive mode.
        if (hasFocus) {
            scheduleHideUi();
        }
    }

    /**
     * Shows the sign-in button again and hides sign-out, so the user can retry.
     */
    @Override
    public void onSignInFailed() {
        // Show artwork on sign in button
        findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
        findViewById(R.id.sign_out_button).setVisibility(View.GONE);
    }

    @Override
    public void onSignInSucceeded() {
        // Show sign-out button on main menu
        findViewById(R.id.sign_in_button).setVisibility(View.GONE);
        findViewById(R.id.sign_out_button).setVisibility(View.VISIBLE);

        // Navigation runs on a new thread that waits 1500 ms before opening the levels in mode 0.
        // The flag is cleared as the thread starts, so a repeated success callback does not start
        // a second launch.
        if (navigateOnSignIn) {
            Thread launchThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    navigateOnSignIn = false;
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    Intent i = new Intent(DrumGameMain.this, DrumGameNiveles.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.putExtra("modojuego", 0);
                    startActivity(i);
                    navigateOnSignIn = false;
                }
            });
            launchThread.start();

        }
    }

    /**
     * These callbacks are empty, so the state of the indexing client's connection is not tracked.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Ends the indexing view action started in onStart, then disconnects the client.
     */
    @Override
    public void onStop() {
        super.onStop();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "DrumGameMain Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://drumgame.example/http/host/path")
        );
        AppIndex.AppIndexApi.end(apiClient, viewAction);
        apiClient.disconnect();
    }

    /**
     * Evento: onClick
     * Se lanza cuando se pulsa en un determinado "lugar"
     */
    //******* Control del evento onClick
    @Override
    public void onClick(View v) {
        // Clicks before the splash is dismissed are ignored, like touches in onTouch.
        if (!inputEnabled) return;
        if (v.getId() == R.id.sign_in_button) {
            // Start the sign-in flow ->
            beginUserInitiatedSignIn();
        } else if (v.getId() == R.id.sign_out_button) {
            // sign out.
            signOut();
            // show sign-in button, hide the sign-out button
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            findViewById(R.id.sign_out_button).setVisibility(View.GONE);
        } else if (v.getId() == R.id.testBuyPremium){
            //purchase premium dialog
            if (billingReady){
                // The premium button only opens the VIP dialog. The purchase itself starts in
                // onActivityResult when the dialog returns RESULT_OK.
                showVipDialog();
            }
        } else if (v.getId() == R.id.testConsume) {
            consumeItem();
        }
        if (v == backButton) {
            onBackPressed();
        }
    }

    // Consumes the item
    public void consumeItem(){
        // Consumes the purchase whose token the history query stored. The response listener is
        // empty, so the outcome is not checked and isPremium is left unchanged.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Computes an anchored adaptive banner size for the current orientation at 90 % of the
     * available width, in dp. From API 30 it measures the current window bounds; below that it
     * uses the display metrics width.
     */
    public AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int adWidthPixels = widthPixels;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            adWidthPixels = bounds.width();
        }

        float density = displayMetrics.density;
        // For example, 1080 px at density 2.625 gives 1080 × 0.9 / 2.625 ≈ 370.3, truncated to 370
        // dp.
        int adWidth = (int) (adWidthPixels * 0.9f / density);

        // Determine the ad size to use.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

}
