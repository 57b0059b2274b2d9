/*
 * Runs one level of a tap-the-drum rhythm game. It lays out a drum kit of tappable images, loads
 * the level's note data and song from assets, and scores taps against notes that appear as
 * converging target animations. Pending notes live in the parallel arrays noteLanes and
 * noteDeadlines: registerNote fills a slot, hitDrum clears it on a timed tap, and the polling
 * thread started by HiloJuego expires it as a miss, all under the activity's lock. Misses redden
 * the top bar and end the run at missesToLose; a finished run saves per-level bests, submits
 * leaderboard scores and opens Score for a result whose "reiniciar" extra replays. Interstitials
 * from AdMob or MAX show only after a stored interval has passed since the last one.
 */
package brirora.drumsolothegame;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import utilidades.ConstantesYBancos;

public class DrumGameActivity  extends BaseGameActivity implements View.OnTouchListener, View.OnClickListener
{

	 /**
	  * App Indexing client, built in onCreate, connected in onStart and disconnected in onStop;
	  * the Games calls use getApiClient() instead.
	  */
	 private GoogleApiClient googleApiClient;
	
	   /**
	    * Holds the buffer from the last loadAchievements call, which closes it before returning.
	    */
	   AchievementBuffer achievementBuffer = null;
	 
		/**
		 * AdMob interstitial stored by the load callback; the full-screen callbacks null it after
		 * it is dismissed or fails to show, so a loaded ad is shown at most once.
		 */
		InterstitialAd interstitialAd;
	     
		  Animation disappearAnimation;

	     long timeOffset = 0; 
	 ScaleAnimation hitScaleAnimation;
	 ImageView multiplierImage;
	 int gameLevelIndex;
	 /**
	  * Static, so shared by every instance; onResume overwrites these defaults from preferences
	  * (60 s, 20 s, 15 s), and muestraSiProcedeInterstitial rereads interstitialDelayMs with its
	  * own 15 s default.
	  */
	 static long interstitialDelayMs = 45 * 1000;
	 static long finalAdDelayMs = 30 * 1000;
	 static long initialAdDelayMs = 20*1000;
	
	/**
	 * Saved to "packguardado" in onPause and read back in onResume; it is the argument passed to
	 * loadSounds.
	 */
	static int packIndex = 1;
	
	private MaxInterstitialAd maxInterstitial;
	    
	 FrameLayout topBarFrame;
	 
	 ImageView star1Image;
	 
	 ImageView star2Image;
	  
	 ImageView star3Image;
	  
	 ImageView star4Image;
	  
	 ImageView star5Image;
	        
	 /**
	  * Five flags filled by loadAchievements in the order of its ids array: drum master, first
	  * purchase, perfect song, points collector, first victory. HiloJuego reads entries 0, 2, 3
	  * and 4.
	  */
	 Boolean[] achievementUnlocked;
	             
	 /**
	  * Becomes true only after a load with status code 0, so every achievement extra in HiloJuego
	  * is skipped until then.
	  */
	 Boolean achievementsLoaded = false;
		
	 //Proporciones de cada instrumento respecto a la pantalla; el indice 8 no tiene vista propia
	 static float[] drumScaleWidthRatios = {
	            0.4f,0.3031f,0.3042f,
	            0.2873f,0.3307f,0.2665f,0.236f,0.2313f,
	            0.f,
	            0.22f,0.251f };
	  
	/**
	 * Size of drumViews; lanes 0 to 9 are used and slot 8 stays null, which is why the loops over
	 * drumViews skip index 8.
	 */
	static int maxDrumCount = 10;
	 
	/**
	 * Heights as a fraction of drumBoard's height, matched by index to the width ratios.
	 * layoutDrumViews keeps the smaller of the two products as the side of a square, e.g. bass on
	 * a 1920 by 1000 board: 0.4*1920 = 768 against 0.8*1000 = 800, so bass is 768 px square.
	 */
	static float[] drumScaleHeightRatios = {0.8f,0.6073f,0.5808f,
		            0.5676f,0.6314f,0.4f,0.49f,0.49f,
		            0.f,
		            0.336f,0.4704f };
	/**
	 * Left margins as a fraction of the screen width. Index 0 is not read because the bass is
	 * placed with layout rules instead of margins.
	 */
	static float[] drumOffsetXRatios = {0.3f,0.1303f,0.2041f,
		            0.5069f,0.6693f,
		            0f,0f,
		            0.7687f,
		            0f,
		            0.03f,
		            0.7406f};
		    
	/**
	 * Top margins as a fraction of the board height; for lanes 4, 6 and 7 layoutDrumViews adds
	 * half the gap between the two candidate sizes on top of this.
	 */
	static float[] drumOffsetYRatios = {0.2f,0.3927f,0.f,
		    0.f,0.3686f,
		    0.3679f,0.f,0f,
		    0f,
		    0.664f,
		    0.3435f};
	 
	Animation splashAnimation;
	ImageView touchView;
    FrameLayout splashFrame;
	ImageView bassImage;
    ImageView snareImage, tomAImage, tomBImage;
    ImageView tomCImage, hihatImage, crashImage;
    ImageView rideImage,hihatTwoImage;
    /**
     * Kept as fields so layoutDrumViews can resize the same parameter objects every time the
     * window regains focus.
     */
    RelativeLayout.LayoutParams bassLayoutParams, snareLayoutParams, tomALayoutParams;
    RelativeLayout.LayoutParams tomBLayoutParams, tomCLayoutParams, hihatLayoutParams;
    RelativeLayout.LayoutParams crashLayoutParams, rideLayoutParams,hihatTwoLayoutParams;
	int maxNotes = 5;
	
	//redes de anuncios: 0 AdMob, 2 MAX
	int admobNetwork = 0;
	int maxNetwork = 2;
	/**
	 * Network order read from "pos0" to "pos4" in onResume; only slot 0 decides which network is
	 * tried first when an ad is shown. finalNetworks is read the same way from "pos5" to "pos9".
	 */
	int[] primaryNetworks = {admobNetwork,maxNetwork,-1,-1,-1};
	int[] finalNetworks = {admobNetwork,maxNetwork,-1,-1,-1};
	
	/**
	 * Receives the lists read by readRecording from the level asset; HiloPlay copies them before
	 * playback starts.
	 */
	Fichero playbackFichero;
	/**
	 * Created in onResume only for difficulty 2, level 0, and appended by onTouch under the same
	 * condition: tap time minus recordStartTime, and the lane.
	 */
	ArrayList recordedTimes;
	ArrayList recordedLanes;
    /**
     * Appended by onTouch while recording is true; onPause stores the size of its time list.
     */
    Fichero recordedFichero;
    Button backButton;
    
    /**
     * True while loadSounds runs on its background thread; onPause dismisses the loading dialog if
     * it is still set.
     */
    Boolean loadingShown = false;
    Boolean vibrationSaved = false;
    /**
     * Set true by onPause, the back paths and nothing else here; cleared by onCreate, onResume,
     * resetGame and a retry. HiloPlay and updateLevelProgress refuse to act while it is true.
     */
    Boolean paused;
    int difficultyIndex = 1;
    Boolean trueFlag = true;
	/**
	 * Sign-in results are not handled here; the game only checks getApiClient().isConnected()
	 * before each Games call.
	 */
	@Override
	public void onSignInFailed() {		
	}

	@Override
	public void onSignInSucceeded() {
	}
	
	/**
	 * Rebuilt by loadSounds; soundIds holds beep at 0 (miss), aplauso at 1 (finish and x2),
	 * abucheo at 2 (loss) and aplausob at 3 (other multipliers).
	 */
	SoundManager soundManager;
	/**
	 * onTouch ignores every touch until this is set, by the splash timer in onCreate or by
	 * whichever of relayoutRunnable and the onResume sound loader finishes second.
	 */
	Boolean gameReady = false;
	int[] soundIds = new int[4];
	Boolean recording = false;
	Boolean reverbSaved;
	Boolean playing = false;
	Boolean songLoaded = false;
	/**
	 * Created in onCreate; released in onDestroy, and also in onPause when songLoaded is set.
	 */
	MediaPlayer introPlayer;
	/**
	 * Recreated on every onResume from the level's ogg asset and prepared synchronously there;
	 * HiloPlay seeks it back to the start.
	 */
	MediaPlayer songPlayer;
	ProgressDialog loadingDialog;
	RelativeLayout drumBoard;
	LinearLayout utilArea;
	long recordStartTime = 0;
	
	/**
	 * Created with the activity on the main thread, so everything posted to it runs on the UI
	 * thread.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Indexed by lane number; slot 8 is never filled, and lanes 8 are mapped to the bass view
	 * wherever a view is needed.
	 */
	ImageView[] drumViews = new ImageView[maxDrumCount];
	int[] noteTimers = new int[25];
	

	/**
	 * Consumes every touch that reaches the activity; drum taps arrive through onTouch on each
	 * drum view instead.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent)
	{
		return true;
	}
	
	void refreshLayout()
	{
		layoutDrumViews();
	}
	
	/**
	 * Applies sticky immersive mode, then posts relayoutRunnable through the same handler, so the
	 * relayout runs as a later message rather than inside this one.
	 */
	private Runnable hideUiRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN);
			
			uiHandler.postDelayed(relayoutRunnable, 0);			
		}
	};
	
	Boolean leftHanded = false;
	/**
	 * Lays the kit out and marks the intro done. gameReady needs both this and the sound loader in
	 * onResume; each side checks the other's flag, so whichever finishes last enables play.
	 */
	private Runnable relayoutRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			runOnUiThread(new Runnable()
			{
				public void run() 
				{
					refreshLayout();
					introDone = true;
					if (songReady)
					{
						menuFlag = true;
						gameReady = true;
					}
				}
			});
		}
	};
	/**
	 * Posted 500 ms after the splash ends and 1000 ms after a retry. loadLevel must run before
	 * HiloPlay, because HiloPlay copies the lists that loadLevel puts into playbackFichero.
	 */
	private Runnable startPlayRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			runOnUiThread(new Runnable()
			{
				public void run() 
				{
					loadLevel(levelNumber);
					playing = true; 
					 HiloPlay(); 
				}
			});
		}
	};
	
	/**
	 * Posts the sticky variant rather than applying it at once, so onCreate can call it before the
	 * window is set up.
	 */
	void hideSystemUiDelayed()
	{
		uiHandler.postDelayed(hideUiRunnable, 0);
	}	
	
	/**
	 * Non-sticky immersive mode, applied directly; onCreate calls it before super.onCreate and
	 * hideSystemUiDelayed then switches to the sticky flags.
	 */
	void hideSystemUi()
	{
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}
	
	/**
	 * Destroys any previous manager first so two never run at once, then loads the four clips in
	 * the fixed order that soundIds relies on.
	 */
	void loadSounds(int packIndex)
	{
		if (soundManager != null)
			soundManager.Destroy();

		soundManager = new SoundManager(getApplicationContext(),2);

		soundIds[0] = soundManager.load(R.raw.beep);
		soundIds[1] = soundManager.load(R.raw.aplauso);
		soundIds[2] = soundManager.load(R.raw.abucheo);
		soundIds[3] = soundManager.load(R.raw.aplausob);
	}

	/**
	 * Reads one serialized Fichero and takes over its two lists by reference. On any exception the
	 * stack trace is printed and playbackFichero keeps whatever lists it had before.
	 */
	void readRecording(ObjectInputStream file_in)
	{
		try 
		{
			Fichero campos_iniciales = (Fichero)file_in.readObject();
			playbackFichero.instrumentos = campos_iniciales.instrumentos;
			playbackFichero.tiempos_grabados = campos_iniciales.tiempos_grabados;
			file_in.close();
		}
		catch (FileNotFoundException file_exception)
		{
			file_exception.printStackTrace();
		}
		catch (IOException io_exception)
		{
			io_exception.printStackTrace();
		}
		catch (ClassNotFoundException class_or_data_exception)
		{
			class_or_data_exception.printStackTrace();
		}				
	}
	
	/**
	 * Sets the timing of each note: target animations last 1.05 times this (2100 ms), registerNote
	 * puts the deadline at spawn plus 2000 plus 250 ms, and hitDrum accepts a tap when less than
	 * 0.3 times this (600 ms) remains. A note spawned at time 0 can thus be hit from 1650 ms until
	 * the polling thread expires it at 2250 ms.
	 */
	float noteWindowMs = 2000.0F;
	/**
	 * Capacity of the note arrays; when all 15 slots are busy, registerNote drops the new note
	 * without error.
	 */
	int noteSlots = 15;
	//-1 indica hueco libre
	int[] noteLanes = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	
	/**
	 * Parallel to noteLanes; a freed slot has lane -1 and deadline 0, set together by the polling
	 * thread and clearNotes.
	 */
	long[] noteDeadlines = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	/**
	 * 1, 2 or 4. Set by showMultiplier at streaks 10 and 20, and reset to 1 by hideMultiplier on
	 * any miss.
	 */
	int multiplier = 1;
	int pointsPerHit = 100; 
	long score = 0;
	/**
	 * Works as a health bar: each miss adds one to missCount and each hit removes one, so reaching
	 * 12 needs a net of twelve misses. Example: 8 misses then 3 hits leaves 5.
	 */
	int missesToLose = 12;
	/**
	 * Score that stands for five stars, computed in HiloJuego; updateScore lights one more star
	 * for each fifth of it.
	 */
	long starStepScore = 0;
	
	/**
	 * Set in HiloPlay from the length of the level's lane list and used by HiloJuego for the star
	 * score.
	 */
	int songNoteCount = 0;
	
	// Leído en bucle por el hilo de sondeo: volatile para que vea el final de la partida
	volatile Boolean gameRunning = false;
	int streak = 0;
	int hitCount = 0;
	int missCount = 0;
	/**
	 * Counts every fail sound played; zero at the end of a run grants the perfect-song extra.
	 */
	int missSoundCount = 0;
	int starCount = 0;
	int levelNumber = 0;
	/**
	 * Set when a run is lost or abandoned. After its loop ends, the polling thread skips all
	 * finish work if this is set, and clears it for the next run.
	 */
	Boolean levelFinished = false;
	Boolean songReady = false;
	long historicalMax = 0; //maximo historico del nivel particular
	/**
	 * Makes the loss branch of updateLevelProgress run once per run, even though every later miss
	 * posts another check.
	 */
	Boolean finishHandled = false; 
	Boolean introDone = false;
	Boolean menuFlag = false;
	final int lastDrumIndex = 9;
	/**
	 * 0, 1 or 2, parsed from the "dificultad" extra. It selects the asset folder (easymid, promid,
	 * novatomid), the preferences prefix ("Preferencias", "PreferenciasD", "PreferenciasN") and
	 * the leaderboard set.
	 */
	int difficulty = 0;
	
	int utilAreaHeight;
	
	/**
	 * Resets the run, computes the star score and starts a polling thread that expires notes and
	 * then finishes the run. Star score is 100*9 + 100*20 + (songNoteCount-19)*400; with 50 notes
	 * that is 900 + 2000 + 12400 = 15300, so each star needs 3060 more points. It reads utilArea's
	 * height, so the layout must already have been measured.
	 */
	public void HiloJuego()
	{
		resetGame();
		
		starStepScore = pointsPerHit*9
				+ (pointsPerHit * 20)
				+ ((songNoteCount-19)*pointsPerHit*4); //puntuacion de referencia para las estrellas
		starCount = 1;
		showStars(1);
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getRealSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;
		  
		utilAreaHeight = utilArea.getHeight();
		
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		
		new Thread(new Runnable()
		{
		    public void run()
		    {
			    	// Scans every slot continuously, with no pause, until gameRunning is cleared;
			    	// the loss path in updateLevelProgress clears it.
			    	while (gameRunning)
			    	{
			    		for (int i = 0; i < noteSlots; i++)
			    		{
			    			if (noteLanes[i] != -1)
			    			{
			    				// Quick check outside the lock; the lock is only taken for slots
			    				// that look expired.
			    				if ((noteDeadlines[i]-System.currentTimeMillis()) < 0)
			    				{   
			    					// Claimed under the lock that hitDrum holds, so a note tapped as it expires
			    					// counts once, as a hit or as a miss.
			    					synchronized (DrumGameActivity.this)
			    					{
			    						if (noteLanes[i] == -1 || (noteDeadlines[i]-System.currentTimeMillis()) >= 0)
			    							continue;
				    					int lane = noteLanes[i];
			    					
				    					playMissSound(lane);
			    					
				    					// The slot is freed before quitaSiProcedeTinte runs, so
				    					// the tint check no longer sees this note in its lane.
				    					noteLanes[i] = -1;
				    					noteDeadlines[i] = 0;
				    					missCount++;
			    				
				    					quitaSiProcedeTinte(lane);
				    					updateLevelProgress();
			    			
				    					// A miss breaks the streak, so the next multiplier needs
				    					// another 10 consecutive hits.
				    					streak = 0;
				    					hideMultiplier();
			    					}
				    			}
			    			}
			    		}
			    	}	
			    	// Taken when the loop ended while the run was not marked finished, i.e. the
			    	// run was completed rather than lost or abandoned.
			    	if (!levelFinished)
			    	{
			    		runOnUiThread(new Runnable()
						{
						    public void run()
						    {  
						    	backButton.setVisibility(View.GONE);
						    }
						});
			    		
			    		// Runs on this worker thread, unlike the view changes, which are posted to
			    		// the UI thread.
			    		soundManager.play(soundIds[1]);
			    		
			    		final Intent intent = new Intent(DrumGameActivity.this, Score.class).addFlags(
			    				Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        
			    		runOnUiThread(new Runnable()
						{
						    public void run()
						    {
						    	// Offered on the UI thread, while the Score screen is only started
						    	// a second later by the thread below.
						    	muestraSiProcedeInterstitial();
						    }
			    		});
			    		
			    		String stringMarcadorNivelId = getLeaderboardId();
			    		intent.putExtra("marcador_nivel_id",stringMarcadorNivelId);
			    		
			    		// The level score goes to the per-level board from getLeaderboardId, and
			    		// only while Games is connected.
			    		if ( getApiClient().isConnected())
			    		{
				    		Games.Leaderboards.submitScore(getApiClient(),
				    		stringMarcadorNivelId, 
				    		score);
			    		}
			 			 
			    		// This editor collects the highest-level change and the 004 flag; both are
			    		// written together by the commit near the end.
			    		final SharedPreferences prefs = getSharedPreferences("Preferencias",MODE_PRIVATE);
			    		final SharedPreferences.Editor editor = prefs.edit();

			    		//nivel mas alto antes de actualizarlo, para los logros
			    		int nivelMasAltoIdentificado;
			    		
			    		// Stores the one-based number of the level just finished if it beats the
			    		// stored highest for this difficulty; finishing level index 3 stores 4.
			    		// The local keeps the value from before this update, for the achievement
			    		// checks below.
			    		if (difficulty == 0)
			    		{
				    		nivelMasAltoIdentificado = prefs.getInt("nivel_mas_alto",0);
				    		
				    		if (nivelMasAltoIdentificado < (levelNumber+1))
				    		{	 
				    			editor.putInt("nivel_mas_alto",levelNumber+1);
				    		}
			    		}
			    		else if (difficulty == 1)
			    		{
				    		nivelMasAltoIdentificado = prefs.getInt("nivel_mas_alto_pro",0);
				    		
				    		if (nivelMasAltoIdentificado < (levelNumber+1))
				    		{	 
				    			editor.putInt("nivel_mas_alto_pro",levelNumber+1);
				    		}
			    		}
			    		else if (difficulty == 2) 
			    		{
			    			//Novato o principiante
				    		nivelMasAltoIdentificado = prefs.getInt("nivel_mas_alto_novato",0);
				    		
				    		if (nivelMasAltoIdentificado < (levelNumber+1))
				    		{	 
				    			editor.putInt("nivel_mas_alto_novato",levelNumber+1);
				    		}
			    		}
			    		else
			    		{
			    			nivelMasAltoIdentificado = 0;
			    		}
			    		if (getApiClient().isConnected())
			    		{
			    			// Each extra is attached only when achievements loaded and the one
			    			// concerned is still locked; the Score screen receives these extras as
			    			// flags.
			    			if (achievementsLoaded && !achievementUnlocked[4])
			    			{
				    			intent.putExtra("desbloquear_logro005",true);
			    			}

			    			// Uses the highest level stored before this run, so a stored value of
			    			// 8 or more is required; clearing level index 7 for the first time
			    			// does not count here.
			    			if (nivelMasAltoIdentificado>7  && achievementsLoaded && !achievementUnlocked[0])
			    			{
				    			intent.putExtra("desbloquear_logro001",true);
			    			} 
			    			
			    			// missSoundCount is raised on every fail sound, so zero means the run
			    			// had no miss at all.
			    			if (missSoundCount == 0  && achievementsLoaded && !achievementUnlocked[2])
			    			{
			    				intent.putExtra("desbloquear_logro003",true);
			    			}
			    		}
			    		
			    		// Uses >=, so equalling the best also rewrites it along with the current
			    		// star count. The file name is the prefix plus the three-digit level, e.g.
			    		// "PreferenciasD003" for pro level 3.
			    		if (score >= historicalMax)
			    		{
			    			historicalMax = score;
			    			
			    			String prefsName = "";
			    			if (difficulty == 0)
			    			{
			    				prefsName = "Preferencias"+String.format("%03d", levelNumber);
			    			}
			    			else if (difficulty == 1)
			    			{ 
			    				prefsName = "PreferenciasD"+String.format("%03d", levelNumber);
			    			}
			    			else
			    			{
			    				prefsName = "PreferenciasN"+String.format("%03d", levelNumber);
			    			}
			    			
			    			final SharedPreferences prefs_reccord = 
			    			getSharedPreferences(prefsName, MODE_PRIVATE);
			    			
			    			SharedPreferences.Editor editor_mejorado = prefs_reccord.edit();
			    			editor_mejorado.putLong("maximo_historico", historicalMax);
			    			editor_mejorado.putInt("estrellas_iluminadas", starCount);
			    			editor_mejorado.commit();
			    			
			    			// Sum of the best scores of all nine levels of this difficulty, read
			    			// back after the commit above so it includes this run.
			    			long total_historico = getTotalHistoricalMax();
			    			
			    			if (getApiClient().isConnected())
			    			{
			    				if (difficulty == 0)
			    				{
			    					Games.Leaderboards.submitScore(
					                                getApiClient(),
					                                getString(R.string.leaderboard_career_score_normal),
					                                total_historico);
			    				}
			    				else if (difficulty== 1)
			    				{
			    					Games.Leaderboards.submitScore(
					                                getApiClient(),
					                                getString(R.string.leaderboard_career_score_pro),
					                                total_historico);
			    				}
			    				else
			    				{
			    					Games.Leaderboards.submitScore(
					                                getApiClient(),
					                                getString(R.string.leaderboard_career_score_easy),
					                                total_historico);
			    				}
			    			}
			    			// The 004 extra needs a connected client, a career sum over 200000 and
			    			// the achievement still locked; the flag is also kept in the main
			    			// preferences.
			    			if( getApiClient().isConnected() && total_historico > 200000 && 
			    			achievementsLoaded && !achievementUnlocked[3])
				        	{ 
		      	    			intent.putExtra("desbloquear_logro004",true);
		      	    			editor.putBoolean("logro004",true);
				        	}
			    		}
		   				 
			    		// Score and stars are passed as strings, and "hasperdido" "0" marks a
			    		// completed run, unlike the "1" sent on a loss.
			    		intent.putExtra("puntuacion", ""+score);
		    		intent.putExtra("estrellas", ""+starCount);
		    		intent.putExtra("hasperdido", "0");
					
		    		intent.putExtra("maximo_historico", historicalMax);
		    		intent.putExtra("dificultad", difficulty);
			    												
					editor.commit(); 
					
					// Waits one second on a separate thread before opening Score, leaving time for
					// the applause and the ad call.
					new Thread(new Runnable()
		            {
		                public void run()
		                {
		     				   try {
		     					   Thread.sleep(1000);
		     				   } catch (InterruptedException e) {
		     					   e.printStackTrace();
		     				   }
		     			   
		                	startActivityForResult(intent, 1);
		                }
		            }).start();
			    		
			    	}
			    	else
			    	{
			    		// Clears the flag so the next run's polling thread can reach the finish
			    		// branch.
			    		levelFinished = false;
			    	}
			                              
			    	// Runs after either branch, so the multiplier image and the red bar tint are
			    	// reset whether the run was won or lost.
			    	hideMultiplier();
			    	
			    	runOnUiThread(new Runnable()
					{
					    public void run()
					    {
					    	topBarFrame.setBackgroundColor(Color.BLACK);
					    }
					});
		    }
		}).start();
		 
	}
	
	
	/**
	 * Copies both lists so a later readRecording cannot change what is being played, and sets
	 * songNoteCount from them. Only while playing and not paused does it rewind the song and load
	 * achievements on a worker thread, because loadAchievements blocks for up to 20 s, then hand
	 * the copies to SongPlaybackTask 1500 ms later. Any exception in the worker is swallowed.
	 */
	public void HiloPlay()
	{ 
		ArrayList tiempos_grabados = new ArrayList(playbackFichero.tiempos_grabados);
		ArrayList instrumentos = new ArrayList(playbackFichero.instrumentos);

		songNoteCount = instrumentos.size();
		
		if (playing && !paused)
		{
			new Thread(new Runnable()
			{
			    public void run()
			    {
			    	try
					{
					    	if (playing && !paused)
					    	{
					    		songPlayer.seekTo(0);
						    	loadAchievements();
					    	}
					    }
			           catch (Exception exception)
					    { 
					}
			    }
			}).start();

			new Timer().schedule(new SongPlaybackTask(this, tiempos_grabados,instrumentos), 1500);
		}
		 
	}
	 
	/**
	 * Stores the value before posting, so the posted code reads the new multiplier. Value 2 plays
	 * applause clip 1 and any other value clip 3; value 4 shows the x4 image and any other value
	 * x2. The inner runOnUiThread is made from the UI thread, so Android runs it at once.
	 */
	void showMultiplier(int multiplier)
	{ 
		this.multiplier = multiplier;
		runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	multiplierImage.setVisibility(View.VISIBLE);
		    	if (DrumGameActivity.this.multiplier == 2)
		    	{
		    		soundManager.play(soundIds[1]);
		    	}
		    	else
		    	{
		    		soundManager.play(soundIds[3]);
		    	} 
		    	
		    	runOnUiThread(new Runnable()
				{
				    public void run()
				    {
				    	if (DrumGameActivity.this.multiplier == 4)
				    	{
				    		multiplierImage.setImageResource(R.drawable.x4);
				    	}
				    	else
				    	{
				    		multiplierImage.setImageResource(R.drawable.x2);
				    	}
				    	
				    	Animation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
						fadeInAnimation.setDuration(1000);
						ScaleAnimation scaleUp = new ScaleAnimation(0.5f, 1f,0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
						scaleUp.setDuration(1000); 
						AnimationSet combinedAnimation = new AnimationSet(true);
						combinedAnimation.setInterpolator(new LinearInterpolator()); 
						combinedAnimation.addAnimation(scaleUp);
						combinedAnimation.addAnimation(fadeInAnimation);
 
						multiplierImage.setAnimation(combinedAnimation);
						combinedAnimation.start();
				    }
				});
		    }
		});
	}

	int screenHeight;
	int screenWidth;
	
	/**
	 * Shows the score padded to five digits, e.g. 700 becomes "00700". Each call moves the stars
	 * up by at most one and only from the count just below the band reached; with a step of 3060,
	 * a score of 3100 turns star count 1 into 2. No band covers scores of five steps or more, so
	 * five is the highest count.
	 */
	void updateScore(final long score)
	{
		runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		        scoreText.setText(String.format("%05d", score));
		    }
		});
		
		float pasoEstrellas = starStepScore/5.0f;
		
		if( score >= pasoEstrellas && score < (pasoEstrellas*2) )
		{
			if (starCount == 1)
			{  
				starCount = 2;
				showStars(2);
			} 
		}
		else if( score >= (pasoEstrellas*2) && score < (pasoEstrellas*3) )
		{
			if (starCount == 2)
			{  
				starCount = 3;
				showStars(3);
			} 
		}
		else if( score >= (pasoEstrellas*3) && score < (pasoEstrellas*4) )
		{
			if (starCount == 3)
			{  
				starCount = 4;
				showStars(4);
			} 
		}
		else if( score >= (pasoEstrellas*4) && score < (pasoEstrellas*5) )
		{
			if (starCount == 4)
			{  
				starCount = 5;
				showStars(5);
			} 
		}
	}
	
	
	/**
	 * Records the time in memory and in "tiempo_anuncio", which muestraSiProcedeInterstitial reads
	 * back, so the interval also spans restarts of this screen.
	 */
	public void PonTiempoUltimoAnuncio()
	{
		 lastAdTime = System.currentTimeMillis();
		 
     	 SharedPreferences prefs =
	                    getSharedPreferences("Preferencias",MODE_PRIVATE);
     	 
	    SharedPreferences.Editor prefsEditor = prefs.edit();
	    prefsEditor.putLong("tiempo_anuncio", lastAdTime);
	    prefsEditor.commit();
	}
	
	/**
	 * Shares the activity lock with registerNote and the polling thread. A tap hits the first slot
	 * in its lane with less than 600 ms left; there is no lower bound, so an expired note that the
	 * poller has not yet claimed still counts. The multiplier changes before the score is added,
	 * so the 10th hit already earns 200. A tap matching no note counts as a miss and plays the
	 * fail sound.
	 */
	synchronized void hitDrum(int drumIndex)
	{
		for (int i = 0; i < noteSlots; i++)
		{
			//acierto si la nota de ese carril esta dentro de la ventana
			if (noteLanes[i] == drumIndex && noteDeadlines[i] - System.currentTimeMillis() < noteWindowMs * 0.3)
			{
				int lane = noteLanes[i];
				noteLanes[i] = -1;
				hitCount++;
				streak++;
				quitaSiProcedeTinte(lane);
				
				if (missCount != 0)
				{
					missCount--;
				}
				updateLevelProgress();
				
				if (streak == 10)
				{
					showMultiplier(2);
				}
				if (streak == 20)
				{
					showMultiplier(4);
				}
				
				score += multiplier * pointsPerHit;
				updateScore(score);
				showHitFlash(drumIndex);
				return;
			}
		}
		
		streak = 0;
		hideMultiplier();
		missCount++;
		playMissSound(drumIndex);
		updateLevelProgress();
	}
	 
	//Actualizar las barras mientras vamos perdiendo
	void updateLevelProgress()
	{ 
		// Runs its checks on the UI thread. At missCount >= 12 the run is lost, unless it is
		// paused, not playing or already handled. Below that the top bar's red grows with the
		// misses: 6 misses give 6*255/12 = 127.5, truncated to 127.
		runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	if(missCount >= missesToLose)
		    	{
		    		if (paused || !playing || finishHandled)
			    	{
			    		return;
			    	}
			    	
			    	// levelFinished makes the polling thread skip the win branch once gameRunning
			    	// is cleared below.
			    	levelFinished = true;
			    	finishHandled = true;
			    	playing = false;

			    	scoreText.setTextColor(Color.WHITE);
			    	
			    	scoreText.clearAnimation();
			    	
			    	backButton.setVisibility(View.INVISIBLE);
			    	
			    	soundManager.play(soundIds[2]);
	 
	                // Lets the boo sound play for 1.8 s before the ad and the Score screen with
	                // "hasperdido" set to "1".
	                new Thread(new Runnable()
				       {
				           public void run()
				           {
			        				   try {
			        					   Thread.sleep(1800);
			        				      	} catch (InterruptedException e) {
			        					   e.printStackTrace();
			        				   }
				        	   
			        				   runOnUiThread(new Runnable()
			        				   {
			        				              public void run()
			        				              {
			        				            	  muestraSiProcedeInterstitial();
			        				              }
			        				   });
				        	   
				        	   final Intent intent = new Intent(DrumGameActivity.this, Score.class).addFlags(
					    				Intent.FLAG_ACTIVITY_NO_ANIMATION);
					    		
					    		overridePendingTransition(0, 0); 
					    		
					    		intent.putExtra("marcador_nivel_id", getLeaderboardId());
					            
					    		intent.putExtra("puntuacion", ""+score);
					    		intent.putExtra("estrellas", ""+starCount);
					    		intent.putExtra("hasperdido", "1");
					    		intent.putExtra("dificultad", difficulty);
					    		
					    		startActivityForResult(intent, 1); 
				           }
				       }).start();
				       // Ends the polling thread's loop; it runs on the UI thread right after the
				       // delayed thread is started.
				       gameRunning = false;
		    	}
		    	else
		    	{
		    		if (missCount != 0)
		    		{
		    			topBarFrame.setBackgroundColor(Color.rgb((int)(missCount*255.f/missesToLose), 0, 0));
		    		}
		    		else
		    		{
		    			topBarFrame.setBackgroundColor(Color.BLACK);
		    		}
		    	}
		    }
		});
	}
	
	/**
	 * Level indexes 0 to 8 map to their own boards; any other index falls back to level 1's board.
	 * Any difficulty other than 0 or 1 uses the easy boards.
	 */
	String getLeaderboardId()
	{
		String id = "";
		
		if (difficulty == 0)
		{
			switch (levelNumber)
			{
				case 0:id = getString(R.string.leaderboard_level_1_normal);
					   break;
				case 1:id = getString(R.string.leaderboard_level_2_normal);
					   break;
				case 2:id = getString(R.string.leaderboard_level_3_normal);
					   break;
				case 3:id = getString(R.string.leaderboard_level_4_normal);
					   break;
				case 4:id = getString(R.string.leaderboard_level_5_normal);
					   break;
				case 5:id = getString(R.string.leaderboard_level_6_normal);
					   break;
				case 6:id = getString(R.string.leaderboard_level_7_normal);
					   break;
				case 7:id = getString(R.string.leaderboard_level_8_normal);
					   break;
				case 8:id = getString(R.string.leaderboard_level_9_normal);
					   break;
				default:id = getString(R.string.leaderboard_level_1_normal);
					   break; 
			}
		}
		else if (difficulty == 1)
		{ 
			switch (levelNumber)
			{
				case 0:id = getString(R.string.leaderboard_level_1_pro);
					   break;
				case 1:id = getString(R.string.leaderboard_level_2_pro);
					   break;
				case 2:id = getString(R.string.leaderboard_level_3_pro);
					   break;
				case 3:id = getString(R.string.leaderboard_level_4_pro);
					   break;
				case 4:id = getString(R.string.leaderboard_level_5_pro);
					   break;
				case 5:id = getString(R.string.leaderboard_level_6_pro);
					   break;
				case 6:id = getString(R.string.leaderboard_level_7_pro);
					   break;
				case 7:id = getString(R.string.leaderboard_level_8_pro);
					   break;
				case 8:id = getString(R.string.leaderboard_level_9_pro);
					   break;
				default:id = getString(R.string.leaderboard_level_1_pro);
					   break; 
			}
		}
		else
		{
			switch (levelNumber)
			{
				case 0:id = getString(R.string.leaderboard_level_1_easy);
					   break;
				case 1:id = getString(R.string.leaderboard_level_2_easy);
					   break;
				case 2:id = getString(R.string.leaderboard_level_3_easy);
					   break;
				case 3:id = getString(R.string.leaderboard_level_4_easy);
					   break;
				case 4:id = getString(R.string.leaderboard_level_5_easy);
					   break;
				case 5:id = getString(R.string.leaderboard_level_6_easy);
					   break;
				case 6:id = getString(R.string.leaderboard_level_7_easy);
					   break;
				case 7:id = getString(R.string.leaderboard_level_8_easy);
					   break;
				case 8:id = getString(R.string.leaderboard_level_9_easy);
					   break;
				default:id = getString(R.string.leaderboard_level_1_easy);
					   break; 
			}
		}
    	
    	return id;
	}
	
	/**
	 * Sums "maximo_historico" over the nine per-level files of the current difficulty; a file or
	 * key that does not exist adds 0.
	 */
	long getTotalHistoricalMax()
	{
		long maximo_historico = 0;
        String nombre_completo = "";
        if (difficulty == 0)
        {
    		for (int nivel = 0; nivel < 9; nivel++)
            {
        		nombre_completo = "Preferencias"+String.format("%03d", nivel);
            	
            	SharedPreferences prefs = 
    			getSharedPreferences(nombre_completo, MODE_PRIVATE);
    			
            	maximo_historico +=  
                		prefs.getLong("maximo_historico", 0);
            }
        }
        else if (difficulty == 1)
        {
    		for (int nivel = 0; nivel < 9; nivel++)
            {
        		nombre_completo = "PreferenciasD"+String.format("%03d", nivel);
            	
            	SharedPreferences prefs = 
    			getSharedPreferences(nombre_completo, MODE_PRIVATE);

            	maximo_historico +=  
                		prefs.getLong("maximo_historico", 0);
            }
        }
        else
        {
    		for (int nivel = 0; nivel < 9; nivel++)
            {
        		nombre_completo = "PreferenciasN"+String.format("%03d", nivel);
            	
            	SharedPreferences prefs = 
    			getSharedPreferences(nombre_completo, MODE_PRIVATE);

            	maximo_historico +=  
                		prefs.getLong("maximo_historico", 0);
            }
        }  
        
        return maximo_historico;
	}
	
	/**
	 * Resets the multiplier at once on the calling thread and only posts the view change, so it
	 * can be called from the polling thread.
	 */
	void hideMultiplier()
	{ 
		multiplier = 1;
		runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	multiplierImage.setVisibility(View.INVISIBLE);
		    }
		});
	}
	
	/**
	 * Lane 8 has no view, so its flash goes to the bass view at index 0.
	 */
	void showHitFlash(int drumIndex)
	{
		if (!playing)
		{
			return;	
		}
		
		if (drumIndex < 0)
			return;
		
		if (drumIndex == 8)
			drumIndex = 0;
		
		runOnUiThread(new SuccessAnimation(this,drumIndex));
	}
	 
	/**
	 * Does nothing when not playing or for a negative index. Every sound played here is counted in
	 * missSoundCount.
	 */
	void playMissSound(int drumIndex)
	{  
		if (!playing)
		{
			return;	
		}
		
		if (drumIndex < 0)
			return;
		
		if (drumIndex == 8)
			drumIndex = 0;
		
		soundManager.play(soundIds[0]);
		missSoundCount++;
		runOnUiThread(new FailAnimation(this, drumIndex));
	}
	
	/**
	 * Adds six image views to drumBoard, so it must run on the UI thread. Four side pieces start
	 * at the left, right, top and bottom edges of the drum, each 13% of its size, and move to the
	 * centre over 2100 ms while growing from half to 1.5 times and fading in. It tints the drum,
	 * hands the views to the remover threads and registers the note last.
	 */
	void createTargetAnimation(int drumIndex)
	{  
		// No new targets once the run has been lost or abandoned.
		if (levelFinished)
			return;
		
		if (drumIndex == 8)
			drumIndex = 0;
 
		RelativeLayout.LayoutParams targetLayoutParamsCT = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT); 
        final ImageView targetImageCT = new ImageView(this);
        drumBoard.addView(targetImageCT, targetLayoutParamsCT);
        
        // Example: a 400 px drum gives 52 px pieces, centred vertically on the left edge.
        targetLayoutParamsCT.width = (int)(drumViews[drumIndex].getWidth() * .13f);
        targetLayoutParamsCT.height = (int)(drumViews[drumIndex].getHeight() * .13f);
        targetLayoutParamsCT.setMargins((int)(drumViews[drumIndex].getX()),(int)(drumViews[drumIndex].getY()+
        		drumViews[drumIndex].getHeight()/2-targetLayoutParamsCT.height/2),0,0);
 
		final RelativeLayout.LayoutParams targetLayoutParamsCB = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT); 
        final ImageView targetImageCB = new ImageView(this);
        drumBoard.addView(targetImageCB, targetLayoutParamsCB);
        
        targetLayoutParamsCB.width = (int)(drumViews[drumIndex].getWidth() * .13f);
        targetLayoutParamsCB.height = (int)(drumViews[drumIndex].getHeight() * .13f);
        targetLayoutParamsCB.setMargins((int)(drumViews[drumIndex].getX()+
        		drumViews[drumIndex].getWidth()-targetLayoutParamsCB.width),(int)(drumViews[drumIndex].getY()+
        		drumViews[drumIndex].getHeight()/2-targetLayoutParamsCB.height/2),0,0);
	 
		final RelativeLayout.LayoutParams targetLayoutParamsM1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT); 
        final ImageView targetImageM1 = new ImageView(this);
        drumBoard.addView(targetImageM1, targetLayoutParamsM1);
        
        targetLayoutParamsM1.width = (int)(drumViews[drumIndex].getWidth() * .13f);
        targetLayoutParamsM1.height = (int)(drumViews[drumIndex].getHeight() * .13f);
        targetLayoutParamsM1.setMargins((int)(drumViews[drumIndex].getX()+
        		drumViews[drumIndex].getWidth()/2-targetLayoutParamsM1.width/2),(int)(drumViews[drumIndex].getY()),0,0);
	 
		final RelativeLayout.LayoutParams targetLayoutParamsM2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT); 
        final ImageView targetImageM2 = new ImageView(this);
        drumBoard.addView(targetImageM2, targetLayoutParamsM2);
         
        targetLayoutParamsM2.width = (int)(drumViews[drumIndex].getWidth() * .13f);
        targetLayoutParamsM2.height = (int)(drumViews[drumIndex].getWidth() * .13f);
        targetLayoutParamsM2.setMargins((int)(drumViews[drumIndex].getX()+
        		drumViews[drumIndex].getWidth()/2-targetLayoutParamsM1.width/2),(int)(drumViews[drumIndex].getY()+
        		drumViews[drumIndex].getHeight()-targetLayoutParamsM2.height),0,0);
		
		final RelativeLayout.LayoutParams targetLayoutParamsM3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT); 
        final ImageView targetImageM3 = new ImageView(this);
        drumBoard.addView(targetImageM3, targetLayoutParamsM3);
         
        // The centre target is 25% of the drum's width and the hidden circle below 20%, both
        // centred on the drum.
        targetLayoutParamsM3.width = (int)(drumViews[drumIndex].getWidth() * .25f);
        targetLayoutParamsM3.height = (int)(drumViews[drumIndex].getWidth() * .25f);
        targetLayoutParamsM3.setMargins((int)(drumViews[drumIndex].getX()+
        		drumViews[drumIndex].getWidth()/2-targetLayoutParamsM3.width/2),(int)(drumViews[drumIndex].getY()+
        		drumViews[drumIndex].getHeight()/2-targetLayoutParamsM3.height/2),0,0);
	 
		final RelativeLayout.LayoutParams targetLayoutParamsM4 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT); 
        final ImageView targetImageM4 = new ImageView(this);
        drumBoard.addView(targetImageM4, targetLayoutParamsM4);
         
        targetLayoutParamsM4.width = (int)(drumViews[drumIndex].getWidth() * .20f);
        targetLayoutParamsM4.height = (int)(drumViews[drumIndex].getWidth() * .20f);
        targetLayoutParamsM4.setMargins((int)(drumViews[drumIndex].getX()+
        		drumViews[drumIndex].getWidth()/2-targetLayoutParamsM4.width/2),(int)(drumViews[drumIndex].getY()+
        		drumViews[drumIndex].getHeight()/2-targetLayoutParamsM4.height/2),0,0);
 
        targetImageM4.setImageResource(R.drawable.circulo_central);
        
        targetImageM4.setVisibility(View.INVISIBLE);
        
       // Lanes without their own artwork, including lane 9, reuse the high tom images.
       if (drumIndex == 0)
       { 
	        targetImageCT.setImageResource(R.drawable.ciano_bass_c3);
	        targetImageCB.setImageResource(R.drawable.ciano_bass_c1);
	        targetImageM1.setImageResource(R.drawable.ciano_bass_c2);
	        targetImageM2.setImageResource(R.drawable.ciano_bass_c4);
	        targetImageM3.setImageResource(R.drawable.target_bass);
       }
       else if (drumIndex == 1)
       { 
	        targetImageCT.setImageResource(R.drawable.ciano_snare_c3);
	        targetImageCB.setImageResource(R.drawable.ciano_snare_c1);
	        targetImageM1.setImageResource(R.drawable.ciano_snare_c2);
	        targetImageM2.setImageResource(R.drawable.ciano_snare_c4);
	        targetImageM3.setImageResource(R.drawable.target_snare);
       }
       else  if (drumIndex == 2)
       { 
	        targetImageCT.setImageResource(R.drawable.ciano_tomh_c3);
	        targetImageCB.setImageResource(R.drawable.ciano_tomh_c1);
	        targetImageM1.setImageResource(R.drawable.ciano_tomh_c2);
	        targetImageM2.setImageResource(R.drawable.ciano_tomh_c4);
	        targetImageM3.setImageResource(R.drawable.target_tomh);
	   }
       else if (drumIndex == 3)
       { 
	        targetImageCT.setImageResource(R.drawable.ciano_tomm_c3);
	        targetImageCB.setImageResource(R.drawable.ciano_tomm_c1);
	        targetImageM1.setImageResource(R.drawable.ciano_tomm_c2);
	        targetImageM2.setImageResource(R.drawable.ciano_tomm_c4);
	        targetImageM3.setImageResource(R.drawable.target_tomm);
       }
       else if (drumIndex == 4)
       { 
	        targetImageCT.setImageResource(R.drawable.ciano_tf_c3);
	        targetImageCB.setImageResource(R.drawable.ciano_tf_c1);
	        targetImageM1.setImageResource(R.drawable.ciano_tf_c2);
	        targetImageM2.setImageResource(R.drawable.ciano_tf_c4);
	        targetImageM3.setImageResource(R.drawable.target_blue);
       }
       else if (drumIndex == 5)
       { 
	        targetImageCT.setImageResource(R.drawable.ciano_hihato_c3);
	        targetImageCB.setImageResource(R.drawable.ciano_hihato_c1);
	        targetImageM1.setImageResource(R.drawable.ciano_hihato_c2);
	        targetImageM2.setImageResource(R.drawable.ciano_hihato_c4);
	        targetImageM3.setImageResource(R.drawable.target_hihato);
       }
       else if (drumIndex == 6)
       { 
	        targetImageCT.setImageResource(R.drawable.ciano_crash_c3);
	        targetImageCB.setImageResource(R.drawable.ciano_crash_c1);
	        targetImageM1.setImageResource(R.drawable.ciano_crash_c2);
	        targetImageM2.setImageResource(R.drawable.ciano_crash_c4);
	        targetImageM3.setImageResource(R.drawable.target_crash);
       }
       else if (drumIndex == 7)
       { 
	        targetImageCT.setImageResource(R.drawable.ciano_ride_c3);
	        targetImageCB.setImageResource(R.drawable.ciano_ride_c1);
	        targetImageM1.setImageResource(R.drawable.ciano_ride_c2);
	        targetImageM2.setImageResource(R.drawable.ciano_ride_c4);
	        targetImageM3.setImageResource(R.drawable.target_ride);
       }
       else
       { 
	        targetImageCT.setImageResource(R.drawable.ciano_tomh_c3);
	        targetImageCB.setImageResource(R.drawable.ciano_tomh_c1);
	        targetImageM1.setImageResource(R.drawable.ciano_tomh_c2);
	        targetImageM2.setImageResource(R.drawable.ciano_tomh_c4);
	        targetImageM3.setImageResource(R.drawable.target_tomh);
       }

        //las cuatro piezas convergen hacia el centro del instrumento
        Animation moveRightAnimation = new TranslateAnimation(0F, (drumViews[drumIndex].getWidth()/2 -
        		targetLayoutParamsCT.width/2), 
				0F, 0F);
		moveRightAnimation.setDuration((long) (noteWindowMs * 1.05F)); 
		
		Animation moveLeftAnimation = new TranslateAnimation(0F, -(drumViews[drumIndex].getWidth()/2 -
		targetLayoutParamsCB.width/2), 
				0F, 0F);
		moveLeftAnimation.setDuration((long) (noteWindowMs * 1.05F));
		
		Animation moveDownAnimation = new TranslateAnimation(0F, 0, 
				0F, (drumViews[drumIndex].getWidth()/2 - 
				targetLayoutParamsM1.height/2));
		moveDownAnimation.setDuration((long) (noteWindowMs * 1.05F));
		
		Animation moveUpAnimation = new TranslateAnimation(0F, 0, 
				0F, -(drumViews[drumIndex].getWidth()/2 - 
				targetLayoutParamsM1.height/2));
		moveUpAnimation.setDuration((long) (noteWindowMs * 1.05F));
		
		// One scale animation shared by all four sets, so all pieces grow in step.
		Animation growAnimation = new ScaleAnimation(.5f,1.5f,.5f,1.5f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		growAnimation.setDuration((long) (noteWindowMs * 1.05F));
		
		AnimationSet combinedAnimationL = new AnimationSet(true);
		combinedAnimationL.setInterpolator(new LinearInterpolator()); 
		combinedAnimationL.addAnimation(growAnimation);
		combinedAnimationL.addAnimation(moveRightAnimation); 
		targetImageCT.setAnimation(combinedAnimationL);
		
		combinedAnimationL.start();
		
		AnimationSet combinedAnimationR = new AnimationSet(true);
		combinedAnimationR.setInterpolator(new LinearInterpolator()); 
		combinedAnimationR.addAnimation(growAnimation);
		combinedAnimationR.addAnimation(moveLeftAnimation);
 
		targetImageCB.setAnimation(combinedAnimationR);
		
		combinedAnimationR.start();
		
		AnimationSet combinedAnimationUp = new AnimationSet(true);
		combinedAnimationUp.setInterpolator(new LinearInterpolator()); 
		combinedAnimationUp.addAnimation(growAnimation);
		combinedAnimationUp.addAnimation(moveDownAnimation);
 
		targetImageM1.setAnimation(combinedAnimationUp);
		
		combinedAnimationUp.start();
		
		AnimationSet combinedAnimationDown = new AnimationSet(true);
		combinedAnimationDown.setInterpolator(new LinearInterpolator()); 
		combinedAnimationDown.addAnimation(growAnimation);
		combinedAnimationDown.addAnimation(moveUpAnimation);
 
		targetImageM2.setAnimation(combinedAnimationDown);
		
		combinedAnimationDown.start();
		
        // Added to all four sets after they were started, with the same 2100 ms duration.
        Animation fadeInAnimation = new AlphaAnimation(.01f, 1.0F);
		fadeInAnimation.setDuration((long) (noteWindowMs * 1.05F)); 

		combinedAnimationL.addAnimation(fadeInAnimation);
		combinedAnimationR.addAnimation(fadeInAnimation);
		combinedAnimationUp.addAnimation(fadeInAnimation);
		combinedAnimationDown.addAnimation(fadeInAnimation);

		// An 800 ms fade-out set handed to AnimationSequenceFinisher with the pieces.
		AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0F, 0.f);
		fadeOutAnimation.setDuration( (long)(noteWindowMs * .4F)  ); 
		
		AnimationSet cleanCombinedAnimation = new AnimationSet(true);
		cleanCombinedAnimation.setInterpolator(new LinearInterpolator()); 
		cleanCombinedAnimation.addAnimation(fadeOutAnimation);
		
		// Blue tint marking a pending note in this lane; quitaSiProcedeTinte removes it once the
		// lane has no notes left, and layoutDrumViews clears all tints.
		drumViews[drumIndex].setColorFilter(Color.argb(100, 86, 116, 185));
		new Thread(new ViewPairRemover(this,targetImageM3,targetImageM4)).start();
		new Thread(new ViewPairFadeRemover(this,targetImageM3,targetImageM4)).start();
		
		new Thread(new AnimationSequenceFinisher(this,targetImageCT,targetImageCB,targetImageM1,
				targetImageM2,targetImageM4,fadeOutAnimation,cleanCombinedAnimation)).start();
		
		registerNote(drumIndex);
	}
	
	/**
	 * Takes the first free slot. The deadline is now + 2000 + 250 ms; a note spawned at 10000 ms
	 * expires at 12250 ms.
	 */
	synchronized void registerNote(int drumIndex)
	{
		for (int i = 0; i < noteSlots; i++)
		{  
			if (noteLanes[i] == -1)  
			{   
				noteDeadlines[i] = System.currentTimeMillis()+(long)noteWindowMs+250; //250 de tolerancia
				noteLanes[i] = drumIndex; 
				return;
			} 
		} 
	}
	
	/**
	 * Counts 2 to 5 only reveal one more star; any other count, such as 1 at the start of a run,
	 * shows the first star and hides the rest. The second posted block then plays a one-second
	 * grow-and-fade on the star just shown.
	 */
	void showStars(final int cuantas)
	{
		runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	switch (cuantas)
		    	{
		    		case 2:star2Image.setVisibility(View.VISIBLE);
		    			    break;
		    		case 3:star3Image.setVisibility(View.VISIBLE);
	        				break;
		    		case 4:star4Image.setVisibility(View.VISIBLE);
					       break;
		    		case 5:star5Image.setVisibility(View.VISIBLE);
	        				break;
	        			default:star1Image.setVisibility(View.VISIBLE);
	        					star2Image.setVisibility(View.INVISIBLE);
	        					star3Image.setVisibility(View.INVISIBLE);
	        					star4Image.setVisibility(View.INVISIBLE);
	        					star5Image.setVisibility(View.INVISIBLE);
	        					break;
	        		}
		    }
		});
		
		runOnUiThread(new Runnable()
		{
		    public void run()
		    {
			    	Animation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
					fadeInAnimation.setDuration(1000);
					ScaleAnimation scaleUp = new ScaleAnimation(0.5f, 1f,
	                        0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
	                        Animation.RELATIVE_TO_SELF, 0.5f);
					scaleUp.setDuration(1000); 
					AnimationSet combinedAnimation = new AnimationSet(true);
					combinedAnimation.setInterpolator(new LinearInterpolator()); 
					combinedAnimation.addAnimation(scaleUp);
					combinedAnimation.addAnimation(fadeInAnimation);
					
			    	switch (cuantas)
			    	{
			    		case 2:star2Image.setAnimation(combinedAnimation);
			    			    break;
			    		case 3:star3Image.setAnimation(combinedAnimation);
		        				break;
			    		case 4:star4Image.setAnimation(combinedAnimation);
						       break;
			    		case 5:star5Image.setAnimation(combinedAnimation);
		        				break;
		        			default:star1Image.setAnimation(combinedAnimation);
		        					break;
		        		}
			    	combinedAnimation.start();
		    }
		});
	}
	
	void clearNotes()
	{
		for (int i = 0; i < noteSlots; i++)
		{
			noteLanes[i] = -1;
		} 
		for (int i = 0; i < noteSlots; i++)
		{
			noteDeadlines[i] = 0;
		}
	} 
	
	/**
	 * Resets counters and slots for a new run and sets gameRunning, which the polling thread in
	 * HiloJuego loops on.
	 */
	void resetGame()
	{
		clearNotes();
		gameRunning = true;
		hitCount = 0;
		missCount = 0;
		missSoundCount = 0;
		score = 0;
		streak = 0;
		multiplier = 1;
		finishHandled = false;
		playing = true; 
		paused = false;
		
		 runOnUiThread(new Runnable()
		 {
		     public void run() 
		     {
		    	 topBarFrame.setBackgroundColor(Color.BLACK);
		     }
		 });

		updateScore(score);
	}
	
	TextView scoreText;
	long lastAdTime = 0;
	
	/**
	 * Maps the touch point from view to bitmap pixels: a 512 px bitmap drawn in a 256 px view
	 * gives scale 2, so touch x 100 reads pixel 200. Alpha below 220 counts as empty. Any
	 * exception, such as a drawable that is not a bitmap or a point outside the bitmap, counts as
	 * filled.
	 */
	public boolean esPixelRelleno(View view, MotionEvent motionEvent)
	{
		try
		{
	        int x = (int) motionEvent.getX();
	        int y = (int) motionEvent.getY();
	        
	        ImageView imageView = (ImageView) view;
	         
	        Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();

	        //Mapeo de proporciones reales
	        float bitmapScaleX = bitmap.getWidth()*1.0f/view.getWidth();
	        float bitmapScaleY = bitmap.getHeight()*1.0f/view.getHeight();
	        
	        int pixel = bitmap.getPixel((int)(x*bitmapScaleX), (int)(y*bitmapScaleY)); 
	        int alpha = Color.alpha(pixel);
	        
	        if (alpha < 220) 
	        { 
	            return false;
	        }
		}
		catch (Exception E)
		{
		}
	    
	    return true;
	}

	/**
	 * Fills drumViews by lane and leaves slot 8 empty. Views are added in a fixed order, and
	 * RelativeLayout draws later children on top, so the second hi-hat lies under the first, and
	 * crash and ride lie above both.
	 */
	void initDrumViews()
	{
		 bassLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		 snareLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		 tomALayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		 tomBLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		 tomCLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		 hihatLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		 crashLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		 rideLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		 
		 hihatTwoLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		 bassImage = new ImageView(this);
		 snareImage = new ImageView(this);
		 tomAImage = new ImageView(this);
		 tomBImage = new ImageView(this);
		 tomCImage = new ImageView(this);
		 hihatImage = new ImageView(this);
		 crashImage = new ImageView(this);
		 rideImage = new ImageView(this);
		 hihatTwoImage = new ImageView(this);
		 
		 drumViews[0] = bassImage;
		 drumViews[1] = snareImage;
		 drumViews[2] = tomAImage;
		 drumViews[3] = tomBImage;
		 drumViews[4] = tomCImage;
		 drumViews[5] = hihatImage;
		 drumViews[6] = crashImage;
		 drumViews[7] = rideImage;
		 
		 //el indice 8 queda sin vista
		 drumViews[9] = hihatTwoImage;
	     
		 bassImage.setImageResource(R.drawable.drum_bass);
		 snareImage.setImageResource(R.drawable.drum_snare);
		 tomAImage.setImageResource(R.drawable.drum_toma);
		 tomBImage.setImageResource(R.drawable.drum_tomb);
		 tomCImage.setImageResource(R.drawable.drum_tomc); 
		 hihatImage.setImageResource(R.drawable.drum_hihat);
		 crashImage.setImageResource(R.drawable.drum_crash);
		 rideImage.setImageResource(R.drawable.drum_ride); 
		 hihatTwoImage.setImageResource(R.drawable.drum_hihat);
		 
		 for (int i = 0; i < drumViews.length; i++)
		 {	
			 if (i != 8)
			 {
				 drumViews[i].setOnTouchListener(this);
				 drumViews[i].setScaleType(ImageView.ScaleType.FIT_XY);  
				 drumViews[i].setAdjustViewBounds(true);
			 }
		 }
		
		 drumBoard.addView(bassImage,bassLayoutParams);
		 drumBoard.addView(snareImage,snareLayoutParams);
		 drumBoard.addView(tomAImage,tomALayoutParams);
		 drumBoard.addView(tomBImage,tomBLayoutParams);
		 drumBoard.addView(tomCImage,tomCLayoutParams);
		 drumBoard.addView(hihatTwoImage,hihatTwoLayoutParams);
		 drumBoard.addView(hihatImage,hihatLayoutParams);
		 drumBoard.addView(crashImage,crashLayoutParams);
		 drumBoard.addView(rideImage,rideLayoutParams);
	}
	
	// Avisa al jugador de que no se pueden leer los datos de la canción
	void onSongDataError(final int level)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(getApplicationContext(), getString(R.string.song_data_error), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	void setTimeOffset(long offset)
	{
		timeOffset = offset;
	}
	
	//Cada instrumento es cuadrado: se usa el menor de los dos lados posibles
	void layoutDrumViews()
	{
		try
		{
			// Combines the real screen width with drumBoard's measured height, so it needs a
			// laid-out board: with a height of 0 every ratio comparison picks the height side and
			// every drum gets size 0. Any exception is swallowed and leaves the previous layout.
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getRealSize(size);
			int screenWidth = size.x;
			int boardHeight = drumBoard.getHeight();
			
			float width = screenWidth;
			float height = boardHeight;
			
			// Uses the smaller candidate as the side of a square; see the ratio tables for the
			// bass example.
			if (drumScaleWidthRatios[0] * width > drumScaleHeightRatios[0] * height)
			{
				bassLayoutParams.width = (int)(drumScaleHeightRatios[0] * height);
				bassLayoutParams.height = (int)(drumScaleHeightRatios[0] * height);
			}
			else
			{
				bassLayoutParams.width = (int)(drumScaleWidthRatios[0] * width);
				bassLayoutParams.height = (int)(drumScaleWidthRatios[0] * width);
			}
			// The bass is positioned by bottom and centre rules instead of margins.
			bassLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bassLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			if (drumScaleWidthRatios[1] * width > drumScaleHeightRatios[1] * height)
			{
				snareLayoutParams.width = (int)(drumScaleHeightRatios[1] * height);
				snareLayoutParams.height = (int)(drumScaleHeightRatios[1] * height);
			}
			else
			{
				snareLayoutParams.width = (int)(drumScaleWidthRatios[1] * width);
				snareLayoutParams.height = (int)(drumScaleWidthRatios[1] * width);
			}
			snareLayoutParams.setMargins((int)(drumOffsetXRatios[1] * width), (int)(drumOffsetYRatios[1] * height), 0, 0);
			
			if (drumScaleWidthRatios[2] * width > drumScaleHeightRatios[2] * height)
			{
				tomALayoutParams.width = (int)(drumScaleHeightRatios[2] * height);
				tomALayoutParams.height = (int)(drumScaleHeightRatios[2] * height);
			}
			else
			{
				tomALayoutParams.width = (int)(drumScaleWidthRatios[2] * width);
				tomALayoutParams.height = (int)(drumScaleWidthRatios[2] * width);
			}
			tomALayoutParams.setMargins((int)(drumOffsetXRatios[2] * width), (int)(drumOffsetYRatios[2] * height), 0, 0);
			
			if (drumScaleWidthRatios[3] * width > drumScaleHeightRatios[3] * height)
			{
				tomBLayoutParams.width = (int)(drumScaleHeightRatios[3] * height);
				tomBLayoutParams.height = (int)(drumScaleHeightRatios[3] * height);
			}
			else
			{
				tomBLayoutParams.width = (int)(drumScaleWidthRatios[3] * width);
				tomBLayoutParams.height = (int)(drumScaleWidthRatios[3] * width);
			}
			tomBLayoutParams.setMargins((int)(drumOffsetXRatios[3] * width), (int)(drumOffsetYRatios[3] * height), 0, 0);
			
			// Half the gap between the two candidate sizes moves the drum down. Crash on a 1920 by
			// 1000 board: 0.236*1920 = 453 against 0.49*1000 = 490, so it is 453 px square and
			// moves down 18 px.
			float diferenciaTomC = Math.abs(drumScaleWidthRatios[4] * width - drumScaleHeightRatios[4] * height);
			if (drumScaleWidthRatios[4] * width > drumScaleHeightRatios[4] * height)
			{
				tomCLayoutParams.width = (int)(drumScaleHeightRatios[4] * height);
				tomCLayoutParams.height = (int)(drumScaleHeightRatios[4] * height);
			}
			else
			{
				tomCLayoutParams.width = (int)(drumScaleWidthRatios[4] * width);
				tomCLayoutParams.height = (int)(drumScaleWidthRatios[4] * width);
			}
			tomCLayoutParams.setMargins((int)(drumOffsetXRatios[4] * width), (int)(drumOffsetYRatios[4] * height + diferenciaTomC / 2.0f), 0, 0);
			
			if (drumScaleWidthRatios[9] * width > drumScaleHeightRatios[9] * height)
			{
				hihatTwoLayoutParams.width = (int)(drumScaleHeightRatios[9] * height);
				hihatTwoLayoutParams.height = (int)(drumScaleHeightRatios[9] * height);
			}
			else
			{
				hihatTwoLayoutParams.width = (int)(drumScaleWidthRatios[9] * width);
				hihatTwoLayoutParams.height = (int)(drumScaleWidthRatios[9] * width);
			}
			hihatTwoLayoutParams.setMargins((int)(drumOffsetXRatios[9] * width), (int)(drumOffsetYRatios[9] * height), 0, 0);
			
			if (drumScaleWidthRatios[5] * width > drumScaleHeightRatios[5] * height)
			{
				hihatLayoutParams.width = (int)(drumScaleHeightRatios[5] * height);
				hihatLayoutParams.height = (int)(drumScaleHeightRatios[5] * height);
			}
			else
			{
				hihatLayoutParams.width = (int)(drumScaleWidthRatios[5] * width);
				hihatLayoutParams.height = (int)(drumScaleWidthRatios[5] * width);
			}
			hihatLayoutParams.setMargins((int)(drumOffsetXRatios[5] * width), (int)(drumOffsetYRatios[5] * height), 0, 0);
			
			float diferenciaCrash = Math.abs(drumScaleWidthRatios[6] * width - drumScaleHeightRatios[6] * height);
			if (drumScaleWidthRatios[6] * width > drumScaleHeightRatios[6] * height)
			{
				crashLayoutParams.width = (int)(drumScaleHeightRatios[6] * height);
				crashLayoutParams.height = (int)(drumScaleHeightRatios[6] * height);
			}
			else
			{
				crashLayoutParams.width = (int)(drumScaleWidthRatios[6] * width);
				crashLayoutParams.height = (int)(drumScaleWidthRatios[6] * width);
			}
			crashLayoutParams.setMargins((int)(drumOffsetXRatios[6] * width), (int)(drumOffsetYRatios[6] * height + diferenciaCrash / 2.0f), 0, 0);
			
			float diferenciaRide = Math.abs(drumScaleWidthRatios[7] * width - drumScaleHeightRatios[7] * height);
			if (drumScaleWidthRatios[7] * width > drumScaleHeightRatios[7] * height)
			{
				rideLayoutParams.width = (int)(drumScaleHeightRatios[7] * height);
				rideLayoutParams.height = (int)(drumScaleHeightRatios[7] * height);
			}
			else
			{
				rideLayoutParams.width = (int)(drumScaleWidthRatios[7] * width);
				rideLayoutParams.height = (int)(drumScaleWidthRatios[7] * width);
			}
			rideLayoutParams.setMargins((int)(drumOffsetXRatios[7] * width), (int)(drumOffsetYRatios[7] * height + diferenciaRide / 2.0f), 0, 0);
			
			// Left-handed mode mirrors the whole board horizontally instead of changing any
			// margins.
			if (!leftHanded)
			{
				drumBoard.setScaleX(1.0f);
			}
			else
			{
				drumBoard.setScaleX(-1.0f);
			}
			
			bassImage.setLayoutParams(bassLayoutParams);
			snareImage.setLayoutParams(snareLayoutParams);
			tomAImage.setLayoutParams(tomALayoutParams);
			tomBImage.setLayoutParams(tomBLayoutParams);
			tomCImage.setLayoutParams(tomCLayoutParams);
			hihatTwoImage.setLayoutParams(hihatTwoLayoutParams);
			hihatImage.setLayoutParams(hihatLayoutParams);
			crashImage.setLayoutParams(crashLayoutParams);
			rideImage.setLayoutParams(rideLayoutParams);
			
			// Relayout clears every pending-note tint, including those of lanes that still hold
			// notes.
			for (int i = 0; i < drumViews.length; i++)
			{
				if (i != 8)
				{
					drumViews[i].setColorFilter(Color.TRANSPARENT);
				}
			}
			
			drumBoard.requestLayout();
		}
		catch (Exception exception)
		{
		}
	}
	
	/**
	 * Blocks for up to 20 s on the Games result, so it must not run on the UI thread; HiloPlay
	 * calls it from a worker. On a non-zero status it releases the result and leaves
	 * achievementsLoaded as it was. Achievements not found keep null entries.
	 */
	public void loadAchievements()
	{
		Achievements.LoadAchievementsResult result = Games.Achievements.load(getApiClient(), false)
				.await(20L, TimeUnit.SECONDS);
		
		if (result.getStatus().getStatusCode() != 0)
		{
			result.release();
			return;
		}
		
		achievementBuffer = result.getAchievements();
		int count = achievementBuffer.getCount();
		achievementUnlocked = new Boolean[5];
		
		for (int i = 0; i < count; i++)
		{
			Achievement achievement = achievementBuffer.get(i);
			String achievementId = achievement.getAchievementId();
			
			String[] ids = {getResources().getString(R.string.achievement_drum_master),
					getResources().getString(R.string.achievement_first_purchase),
					getResources().getString(R.string.achievement_perfect_song),
					getResources().getString(R.string.achievement_points_collector),
					getResources().getString(R.string.achievement_first_victory)};
			
			boolean unlocked = achievement.getState() == Achievement.STATE_UNLOCKED;
			
			if (ids[0].equals(achievementId))
			{
				achievementUnlocked[0] = unlocked;
			}
			else if (ids[1].equals(achievementId))
			{
				achievementUnlocked[1] = unlocked;
			}
			else if (ids[2].equals(achievementId))
			{
				achievementUnlocked[2] = unlocked;
			}
			else if (ids[3].equals(achievementId))
			{
				achievementUnlocked[3] = unlocked;
			}
			else if (ids[4].equals(achievementId))
			{
				achievementUnlocked[4] = unlocked;
			}
		}
		
		achievementsLoaded = true;
		achievementBuffer.close();
		result.release();
	}
	
	/**
	 * Marks the run finished and paused so updateLevelProgress ignores later misses, offers an ad,
	 * then leaves without a transition.
	 */
	@Override
	public void onBackPressed()
	{
		menuFlag = false;
		
		introDone = false;
		songReady = false;
		playing = false;
		paused = true;
		levelFinished = true;
		
		muestraSiProcedeInterstitial();
		
		super.onBackPressed();
		overridePendingTransition(0, 0); 
	}
	
	/**
	 * Same as the back key, but also pauses the song before leaving.
	 */
	@Override
	public void onClick(View view) 
	{
		if (view == backButton)
		{
	    	menuFlag = false;
	    	
			introDone = false;
			songReady = false;
			playing = false;
			paused = true;
			levelFinished = true;
			
			if (songPlayer != null && songPlayer.isPlaying())
			{ 
				songPlayer.pause();
			}
			
			muestraSiProcedeInterstitial();
			super.onBackPressed();
			overridePendingTransition(0, 0); 
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{ 
		// Immersive flags are set before super.onCreate and again later through the handler.
		hideSystemUi();
		hideSystemUiDelayed();

		super.onCreate(savedInstanceState);
		
		SharedPreferences prefs = getSharedPreferences("Preferencias",MODE_PRIVATE);
		
		// Premium users never load ads here; muestraSiProcedeInterstitial also returns at once for
		// them.
		premium = prefs.getBoolean("isPremium", false);
		if (!premium)
			loadAds();
		
		introPlayer = new MediaPlayer();
		
		disappearAnimation = AnimationUtils.loadAnimation(this, R.anim.disappear);
    	
		setContentView(R.layout.bateria);
		
		drumBoard = findViewById(R.id.ventana_bateria);
		utilArea = findViewById(R.id.espacio_util);
		touchView = findViewById(R.id.view);
		touchView.setOnTouchListener(this);
			    	
		multiplierImage = findViewById(R.id.multiplicadorImagen);
		scoreText = findViewById(R.id.puntuacionTexto);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getResources().getString(R.string.please_wait));

		recordedFichero = new Fichero();
		playbackFichero = new Fichero();
		
		hitScaleAnimation = new ScaleAnimation(1.055f, 1f,
				1.055f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
		
		hitScaleAnimation.setDuration(55); 
 		
		initDrumViews();
		
		star1Image = findViewById(R.id.star1);
		star2Image = findViewById(R.id.star2);
		star3Image = findViewById(R.id.star3);
		star4Image = findViewById(R.id.star4);
		star5Image = findViewById(R.id.star5);
		
		star1Image.setVisibility(View.GONE);
		star2Image.setVisibility(View.GONE);
		star3Image.setVisibility(View.GONE);
		star4Image.setVisibility(View.GONE);
		star5Image.setVisibility(View.GONE);
	    
		backButton = findViewById(R.id.backBateria);
		backButton.setOnClickListener(this);
		 
		googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
		
		paused = false;

		topBarFrame = findViewById(R.id.barrasuperior);
		 
		splashFrame = findViewById(R.id.splash_en_main);
		
		splashAnimation = AnimationUtils.loadAnimation(this, R.anim.disappear);
	
    	// After 6 s the splash fades and is removed, play is enabled, and the level starts 500 ms
    	// later through startPlayRunnable.
    	new Timer().schedule(new TimerTask()
	    {
	        @Override
	        public void run()
	        {
	        	runOnUiThread(new Runnable()
				{
				    public void run() 
				    {
		        		// The visibility check lets the splash teardown run only once;
		        		// removeViewAt drops the splash frame's first child.
		        		if (splashFrame.getVisibility() != View.GONE)
		        		{
		        			splashFrame.startAnimation(splashAnimation);
				     	
		        			splashFrame.setVisibility(View.GONE);
		        			splashFrame.removeViewAt(0);
		        		}
		        	 
		        		gameReady = true;
						uiHandler.postDelayed(startPlayRunnable, 500);
				    }
				});
	        }
    	}, 6000);
	}
	
	/**
	 * Asset path is the difficulty's folder plus "a" and the three-digit level; level 3 at
	 * difficulty 0 reads "easymid/a003". FileNotFoundException is a subclass of IOException, so it
	 * is caught first; on failure the previous note lists stay in place.
	 */
	void loadLevel(int levelNumber)
	{
	    InputStream inputStream;
	    
	    try 
	    {
			AssetManager assetManager = getAssets();	
			if (difficulty == 0)
		    inputStream = assetManager.open("easymid/a"+String.format("%03d", levelNumber));
			else if (difficulty == 1)
	    	inputStream = assetManager.open("promid/a"+String.format("%03d", levelNumber));
			else
			inputStream = assetManager.open("novatomid/a"+String.format("%03d", levelNumber));
					                          	 	  
			ObjectInputStream filein = new ObjectInputStream(inputStream);
			readRecording(filein);  
	    }
	    catch (FileNotFoundException fileException)
		{
			fileException.printStackTrace();
		}
		catch (IOException io_exception)
		{
			io_exception.printStackTrace();
		}
	}
	
	/**
	 * Releases the players, dialog and sounds; each is null-checked because onCreate or onResume
	 * may not have created it.
	 */
	@Override
	protected void onDestroy()
	{
		if (songPlayer != null)
			songPlayer.release();
		
		if (loadingDialog != null)
		{
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
		
		if (soundManager != null)
			soundManager.Destroy();
		
		if (introPlayer != null)
			introPlayer.release();
		
		super.onDestroy();
	}
	
	/**
	 * Leaving the screen while a run is active finishes the activity instead of pausing the run.
	 * The settings written here are the ones onResume reads back.
	 */
	@Override
	protected void onPause()
	{
		paused = true;
		
		if (gameRunning)
			this.finish();
		
		menuFlag = false;

		introDone = false;
		songReady = false;

		if (songPlayer != null && songPlayer.isPlaying())
    	{ 
    		songPlayer.pause();
    	}
		
		SharedPreferences prefs = getSharedPreferences("Preferencias",MODE_PRIVATE);
	    SharedPreferences.Editor prefsEditor = prefs.edit();
	    
	    prefsEditor.putBoolean("reverbguardado", reverbSaved);
	    prefsEditor.putBoolean("vibracionguardado", vibrationSaved);
	    prefsEditor.putBoolean("configuracion_zurdo", leftHanded);
	    prefsEditor.putInt("packguardado", packIndex);
	    prefsEditor.putBoolean("esta_grabando_save", recording);
	    prefsEditor.putInt("tamano_record", recordedFichero.tiempos_grabados.size());
	    prefsEditor.commit();
		 
		if (songLoaded)
    	{  
			if (introPlayer != null)
			{
				introPlayer.stop();
	    		introPlayer.release();
			}
		}
		
		recording = false;
		playing = false;
		songLoaded = false;
		
		if (loadingShown)
		{
			loadingDialog.dismiss();
			loadingShown = false;
		} 
    	
		super.onPause();
	}
	
	/**
	 * Resets play flags, reloads settings and ad configuration, and reads the level from the
	 * "cancion" and "dificultad" string extras, which Integer.parseInt requires to be numeric.
	 * Sounds load on a background thread only when no manager exists yet. The song is prepared
	 * synchronously on the UI thread, and the level's best score is loaded for the finish check.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		playing = false;
		songLoaded = false;
		recording = false;
		paused = false;
		 
		SharedPreferences prefs = getSharedPreferences("Preferencias",MODE_PRIVATE);
		
		 reverbSaved = prefs.getBoolean("reverbguardado", false);
		 vibrationSaved = prefs.getBoolean("vibracionguardado", false);
		 leftHanded = prefs.getBoolean("configuracion_zurdo", false);
		 
		 interstitialDelayMs = prefs.getLong("t_sin_anuncios", 60*1000);
		 finalAdDelayMs = prefs.getLong("t_sin_anuncios_final", 20*1000);
		 initialAdDelayMs = prefs.getLong("t_sin_anuncios_inicial", 15*1000);
		 lastAdTime = prefs.getLong("tiempo_anuncio", 0);
		 
		 primaryNetworks[0] = prefs.getInt("pos0",admobNetwork);
		 primaryNetworks[1] = prefs.getInt("pos1",maxNetwork);
		 primaryNetworks[2] = prefs.getInt("pos2",-1);
		 primaryNetworks[3] = prefs.getInt("pos3",-1);
		 primaryNetworks[4] = prefs.getInt("pos4",-1);
		 
		 finalNetworks[0] = prefs.getInt("pos5",admobNetwork);
		 finalNetworks[1] = prefs.getInt("pos6",maxNetwork);
		 finalNetworks[2] = prefs.getInt("pos7",-1);
		 finalNetworks[3] = prefs.getInt("pos8",-1);
		 finalNetworks[4] = prefs.getInt("pos9",-1); 
		 
		 try
		 {
			 // A stored value of another type throws here, and the catch then uses pack 0.
			 packIndex = prefs.getInt("packguardado", 1);
		 }
		 catch (Exception ee)
		 {
			 packIndex = 0;
		 }
		
		 if (soundManager == null)
		{
			new Thread()
		    {public void run()
				{
		    		try
		    		{
		    			loadingShown = true;
		    			loadSounds(packIndex);
		    			loadingShown = false;
		    			
		    			songReady = true;
		            	// Counterpart of the check in relayoutRunnable. The game becomes ready
		            	// only when intro and sounds are both done.
		            	if (introDone)
		        		{
		        			menuFlag = true;
		        			gameReady = true;
		        		}
		    		}
		    		catch (Exception eee)
		    		{
		    		}
		    	} 
		    }.start();
		}
		
		Bundle extras = getIntent().getExtras();
		
		String cancion = extras.getString("cancion");
		String dificultadString = extras.getString("dificultad");

		levelNumber = Integer.parseInt(cancion);
		difficulty = Integer.parseInt(dificultadString);
		 
		// Only difficulty 2, level 0 records taps; onTouch checks the same condition before
		// appending.
		if (difficulty == 2 && levelNumber == 0)
		{
			recordedTimes = new ArrayList();
			recordedLanes = new ArrayList();
		}

		if (songPlayer != null)
			songPlayer.release();
		
		songPlayer = new MediaPlayer();

				AssetFileDescriptor descriptor;
				try
				{
					 AssetManager assetsx = getAssets();
					descriptor = assetsx
							.openFd("ogg/t"+String.format("%03d", levelNumber) + ".ogg");

					songPlayer.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
					descriptor.close();
					songPlayer.prepare();
					songPlayer.setVolume(1.0f, 1.0f); 
				} 
				catch (IOException e)
				{
					e.printStackTrace(); 
				}
				
		String prefsName = "";
		if (difficulty == 0)
		{
			prefsName = "Preferencias"+String.format("%03d", levelNumber);
		}
		else if (difficulty == 1)
		{
			prefsName = "PreferenciasD"+String.format("%03d", levelNumber);
		}
		else
		{
			prefsName = "PreferenciasN"+String.format("%03d", levelNumber);
		}
			
		final SharedPreferences prefs_reccord = 
		getSharedPreferences(prefsName, MODE_PRIVATE);
		
		historicalMax = prefs_reccord.getLong("maximo_historico", 0);   
	}
	
	/**
	 * Reports a view action to App Indexing each time the screen starts; onStop ends it before
	 * disconnecting the client.
	 */
	@Override
	public void onStart() 
	{
		super.onStart();
		googleApiClient.connect();
		
		 Action viewAction = Action.newAction(
			      Action.TYPE_VIEW, "DrumGame Page", 
			      Uri.parse("http://host/path"),
			      Uri.parse("android-app://app.example/http/host/path")
			  );
			  
			  AppIndex.AppIndexApi.start(googleApiClient, viewAction);
	}
	
	@Override
	public void onStop() 
	{
	  super.onStop();
	    
		 Action viewAction = Action.newAction(
			      Action.TYPE_VIEW, "DrumGame Page", 
			      Uri.parse("http://host/path"),
			      Uri.parse("android-app://app.example/http/host/path")
			  );
			  
			  AppIndex.AppIndexApi.end(googleApiClient, viewAction);
			  
	  googleApiClient.disconnect();
	}
	
	/**
	 * Uses ACTION_MASK so a second finger's POINTER_DOWN also counts as a tap. A touch on a
	 * transparent pixel returns false, except on lane 9, so the parent can pass it on to an
	 * overlapping drum below. Taps score only while gameRunning, but the pulse animation plays on
	 * every accepted touch.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		if (gameReady)
		{
			int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
			{
				//Parte para determinar si se toco un instrumento
				int drumIndex = -1;
				for (int i = 0; i < drumViews.length; i++)
				{
					if (view == drumViews[i])
					{
						drumIndex = i;
						// Setting i to the length ends the loop at the first matching view.
						i = drumViews.length;
					}
				}
				
				if (drumIndex != -1)
				{
					if (!esPixelRelleno(view,motionEvent) && drumIndex != 9)
					{
						return false;
					}
					
					if (gameRunning)
					{
						hitDrum(drumIndex);
						
						if (difficulty == 2 && levelNumber == 0)
						{ 
							recordedTimes.add(System.currentTimeMillis()-recordStartTime);
							recordedLanes.add(drumIndex);
						}
					}
					if (drumIndex == 8)
					{
						drumViews[0].startAnimation(hitScaleAnimation);
					}
					else if (drumIndex != 9 && drumIndex != 11) 
			    	{  
						drumViews[drumIndex].startAnimation(hitScaleAnimation); 
			    	}
					else 
					{  
						drumViews[drumIndex].startAnimation(hitScaleAnimation);  
					}
					
					// While recording, the lane and absolute time go to recordedFichero, and the
					// return ends the handling there.
					if (recording)
					{
						recordedFichero.instrumentos.add(drumIndex);
						recordedFichero.tiempos_grabados.add(System.currentTimeMillis());
						return true;
					}
				}
				return true;
			}
		}
		return true;
	}

	/**
	 * Looks for a process named like this package with foreground importance; a null process list
	 * counts as background.
	 */
	private boolean isAppInForeground(final Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		final String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	Boolean premium = false;
	/**
	 * Shows nothing for premium users or while the app is not in the foreground. The interval and
	 * last ad time are reread from preferences on each call; with the 15 s default and the last ad
	 * 10 s ago nothing is shown. Any exception is swallowed.
	 */
	public void muestraSiProcedeInterstitial() {

		if (premium) {
			return;
		}
		try {

			if (isAppInForeground(this)) {
				SharedPreferences prefs = getSharedPreferences("Preferencias", MODE_PRIVATE);

				interstitialDelayMs = prefs.getLong("t_sin_anuncios", 15 * 1000);
				lastAdTime = prefs.getLong("tiempo_anuncio", 0);

					ConstantesYBancos.Logg("tiempo sin anuncioes es " + interstitialDelayMs + " y prikmera red es " + primaryNetworks[0]
					+ " y tiempo " + (System.currentTimeMillis() - lastAdTime));

					if ((System.currentTimeMillis() - lastAdTime > interstitialDelayMs)) {

						ConstantesYBancos.Logg("entramos en bucle  anuncios");

						// primaryNetworks[0] picks the preferred network, 0 for AdMob or 2 for MAX,
						// and the other network is the fallback. Any other value shows nothing.
						if (primaryNetworks[0] == admobNetwork) //entra AdMob como primero
						{
							if (interstitialAd != null) {
								interstitialAd.show(DrumGameActivity.this);
							} else if (maxInterstitial != null && maxInterstitial.isReady()) {
								maxInterstitial.showAd(DrumGameActivity.this);
							}
						} else if (primaryNetworks[0] == maxNetwork) //entra MAX como primero
						{
							if (maxInterstitial != null && maxInterstitial.isReady()) {
								ConstantesYBancos.Logg("Se deberia mostrar max en max");
								maxInterstitial.showAd(DrumGameActivity.this);

							} else if (interstitialAd != null) {
								ConstantesYBancos.Logg("Se deberia mostrar admob en max");
								interstitialAd.show(DrumGameActivity.this);
							}
						}

						ConstantesYBancos.Logg("ningun anuncio");
					}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Request code 1 is the Score screen started at the end of a run. A result without "reiniciar"
	 * finishes this screen; with it the UI is hidden again, the level restarts after 1 s and ads
	 * are reloaded unless premium. Other results leave the screen as it is.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 1 && resultCode == RESULT_OK) //score
		{
				Boolean reintentar =
				data.getBooleanExtra("reiniciar", false);
				
				if (!reintentar) 
				{
					finish(); 
				}
				else   
				{ 
					hideSystemUiDelayed();

					 uiHandler.postDelayed(startPlayRunnable, 1000);
					  
						paused = false; 
						
						SharedPreferences prefs = getSharedPreferences("Preferencias",MODE_PRIVATE);
							
						 premium = prefs.getBoolean("isPremium", false);
						 if (!premium)
							loadAds();
				}
		}
	}
	
	/**
	 * Nulls the ad after it is dismissed or fails to show so it cannot be shown twice, and records
	 * the ad time both when it shows and when it is dismissed.
	 */
	public void iniciaListenerInterst()
	{  
		if(interstitialAd != null)
		{ 
			interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			    @Override
			    public void onAdDismissedFullScreenContent() {
					interstitialAd = null;
					ConstantesYBancos.Logg("BBB se disminuye inter y se nulea");
			    PonTiempoUltimoAnuncio();
			    }
		
			    @Override
			    public void onAdFailedToShowFullScreenContent(AdError adError) {
					interstitialAd = null;
					ConstantesYBancos.Logg("BBB error al mostrarlo en pantalla completa y nuleamos");
			    }
		
			    @Override
			    public void onAdShowedFullScreenContent() {
					ConstantesYBancos.Logg("BBB se muestra en pantalla completa y no nuleamos de momento");
			    	PonTiempoUltimoAnuncio();
			    }
			});
		}
	}

	/**
	 * Loads one ad from each network, so the fallback in muestraSiProcedeInterstitial has
	 * something to show.
	 */
	void loadAds()
	{
		loadInterstitialAd();
		initMaxInterstitial();
	}

	/**
	 * Marks user consent, creates the MAX interstitial, records the ad time when it is displayed
	 * and requests a single ad.
	 */
	private void initMaxInterstitial() {

		AppLovinPrivacySettings.setHasUserConsent( true , this);

		maxInterstitial = new MaxInterstitialAd( "YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", this );

		maxInterstitial.setListener(new MaxAdListener() {
			@Override
			public void onAdLoaded(MaxAd ad) {
				ConstantesYBancos.Logg("BBB cargado max");
			}

			@Override
			public void onAdLoadFailed(String adUnitId, MaxError error) {
				ConstantesYBancos.Logg("BBB fallado max "+error.toString()+" / "+adUnitId);
			}

			@Override
			public void onAdDisplayed(MaxAd ad) {
				PonTiempoUltimoAnuncio();
			}

			@Override
			public void onAdClicked(MaxAd ad) {
			}

			@Override
			public void onAdHidden(MaxAd ad) {
				ConstantesYBancos.Logg("BBB Se demsmuestra el anuncio");
			}

			@Override
			public void onAdDisplayFailed(MaxAd ad, MaxError error) {
			}
		});

		maxInterstitial.loadAd();
	}


	/**
	 * The ad unit is chosen by difficultyIndex. On success the ad is stored and its callbacks
	 * attached; on failure the field is nulled so nothing stale is shown.
	 */
	void loadInterstitialAd()
	{
		String interstitialAdUnitId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";

		 if (difficultyIndex == 1)
		{
			interstitialAdUnitId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID_1";
		}
		else if (difficultyIndex == 2)
		{
			interstitialAdUnitId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID_2";
		}

		InterstitialAd.load(this, interstitialAdUnitId,
				new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
						DrumGameActivity.this.interstitialAd = interstitialAd;
						iniciaListenerInterst();
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						DrumGameActivity.this.interstitialAd = null;
					}
				});    
	}
	
	/**
	 * Each time focus returns, the back button is shown again (the finish paths hide it) and the
	 * kit is laid out again for the current board size.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus)
		{
			backButton.setVisibility(View.VISIBLE);
			refreshLayout();
		}
	} 
	
	/**
	 * Removes the lane's tint only when no slot still holds that lane, so callers must free their
	 * own slot first, as hitDrum and the polling thread do. The view change is posted to the UI
	 * thread.
	 */
	public void quitaSiProcedeTinte(final int carril)
	{
		//solo se quita el tinte si no quedan notas pendientes en ese carril
		boolean quita = false;
		for (int i = 0; i < noteLanes.length; i++)
		{ 
			if (noteLanes[i] == carril)
			{
				quita = true;
			}
		}
		
		if (!quita)
		{
			runOnUiThread(new Runnable()
			{
			    public void run() 
			    {
			    	drumViews[carril].setColorFilter(Color.TRANSPARENT);
			    }
			});
		}
	}
}
