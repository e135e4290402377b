/*
 * Runs the whole game in one activity: a single GameView draws the current BaseScreen, and
 * handleMessage reads the Bundle of each Message to swap screens, music, language and sign-in
 * state. The screen, saveGame, soundPlayer and playServices objects are shared by all these paths,
 * and every screen is built with the same ActivityHandler. The current screen survives a
 * configuration change through onRetainNonConfigurationInstance and is re-bound to the new handler
 * in onCreate. saveGame is written locally on pause, finish and several messages, and when
 * playServices.c() is true it is also passed to submitScores, syncWithGames and saveToCloud. Cloud
 * copies arrive in onStateLoaded and onStateConflict, where they are merged into the local save or
 * raise a conflict dialog.
 */
package com.cyvano.waltthefox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.google.a.a.a.a;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;

import java.util.Locale;

public class GameActivity extends Activity implements
		com.google.a.a.a.b, OnStateLoadedListener,
		OnAchievementsLoadedListener {

	/**
	 * Shared decode options; onCreate sets them to ARGB_8888 to match the RGBA_8888 window format.
	 */
	public static BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	private GameView gameView;
	private GameLevel gameScreen;
	private BaseScreen screen;

	private ActivityHandler handler;
	private GameScreen menuScreen;
	private ModeSelectScreen modeScreen;
	private GameCenterMenuScene statsScreen;

	private LevelSelectScreen selectScreen;
	private MenuScene infoScreen;
	private MainMenuScene endScreen;

	private boolean soundOn = true;

	// some static fields
	public static int screenHeight = 800;
	public static int screenWidth = 480;
	/**
	 * Ratio of the shorter screen side to 480; a 720 by 1280 display gives 720 / 480 = 1.5.
	 */
	public static float scale = 1.0f;

	/**
	 * Id of the last dialog prepared, or -1 when none is recorded.
	 */
	int dialogId = -1;

	/**
	 * Used for the leaderboard and achievement screens; onActivityResult passes every result code
	 * on to playServices.
	 */
	final int requestCode = 256256;

	private boolean hardMode = false;
	private int rotation = 0;
	/**
	 * Raw resource id of the ambient track B while a level runs, or -1 on menus; onResume uses it
	 * to choose between game music and menu music.
	 */
	int musicTrack = -1;
	MusicPlayer soundPlayer;

	String signInStatus;

	/**
	 * True while the game shows English: the saved "lang" score is 0, and 1 for French.
	 */
	boolean english = true;

	protected int appStateKey = 5;
	/**
	 * saveGame is the live save that every screen receives, and cloudSave holds the last copy read
	 * in onStateLoaded.
	 */
	SaveData saveGame, cloudSave;

	private a playServices;

	boolean merged = false;
	/**
	 * Set after a cloud copy is merged or status 2002 arrives; a() skips a reload while this is
	 * true and the save's player id matches the current player.
	 */
	boolean cloudLoaded = false;


	/**
	 * Created again in each onStart because onStop clears it, so code that uses it outside a load
	 * checks for null first.
	 */
	ProgressDialog progressDialog = null;
	
	/**
	 * Set when a level is paused by the back key, a "dialog" message or a "pause" message; a later
	 * back press in a level goes to the player controller instead of pausing again.
	 */
	boolean paused = false;

	static void resetDialogId(GameActivity activity) {
		activity.dialogId = -1;
	}
	
	private void sendAnalytics(String msg){
		playServices.a(msg);
	}
	
	/**
	 * Only acts once the main menu exists; when playServices.c() is true the title becomes the
	 * sign-in label plus the player's display name, otherwise the sign-out label.
	 */
	private void updateSignInLabel(){
		if(menuScreen!=null){
			if (playServices.c()) {
				signInStatus = getString(R.string.signin_name) + " "
						+ playServices.a().getCurrentPlayer().getDisplayName();
				menuScreen.setPlayerTitle(signInStatus);
			} else {
				signInStatus = getString(R.string.signout_name);
				menuScreen.setLocalTitle(signInStatus);
			}
		}
	}
	
	@Override
	public final void a() {
		if (!cloudLoaded
				|| !saveGame.playerId.equals(playServices.a()
						.getCurrentPlayerId())) {
			
			if (!playServices.b().isConnecting()
					&& playServices.b().isConnected()) {

				if (progressDialog != null)
					progressDialog.show();
				playServices.b().loadState(this, 0);
			}
		}

		updateSignInLabel();
	}

	@Override
	public final void b() {
		if (menuScreen != null) {
			signInStatus = getString(R.string.signout_name);
			menuScreen.setLocalTitle(signInStatus);
		}
	}

	protected final GamesClient getGamesClient() {
		return playServices.a();
	}

	protected final void signIn() {
		playServices.f();
	}

	protected final void signOut() {
		playServices.e();
	}

	@Override
	public void finish() {
		saveGame.save();
		if (playServices.c()) {
			saveGame.submitScores(playServices.a());
			saveGame.syncWithGames(playServices.a());
			saveGame.saveToCloud(playServices.b());
		}
		soundPlayer.release();
		// announce to the gamescreen that the activty is finishing
		if (gameScreen != null)
			gameScreen.releaseSounds();
		if (menuScreen != null) {
			menuScreen.releaseSound();
		}
		super.finish();
	}

	public void onAchievementsLoaded(int statusCode, AchievementBuffer buffer) {
		// Status 0 merges the buffer into the save and pushes it; 2 calls playServices.g(); 1, 3,
		// 4 and 7 send a warning string through sendAnalytics; any other status is ignored.
		switch (statusCode) {
		case 0:
			saveGame.loadFromBuffer(buffer);
			/* successfully loaded achievements into the save file, sync */
			if (playServices.c()) {
				saveGame.submitScores(playServices.a());
				saveGame.syncWithGames(playServices.a());
				saveGame.saveToCloud(playServices.b());
			}
			break;
		case 1:
			sendAnalytics(getString(R.string.load_error_warning));
			break;
		case 2:
			playServices.g();
			break;
		case 3:
			sendAnalytics(getString(R.string.stale_data_warning));
			break;
		case 4:
			sendAnalytics(getString(R.string.no_data_warning));
			break;
		case 7:
			sendAnalytics(getString(R.string.load_error_warning));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int response, Intent data) {
		super.onActivityResult(requestCode, response, data);
		playServices.a(requestCode,response);
	}

	@Override
	public void onBackPressed() {
		if (this.screen instanceof LevelSelectScreen) {
			selectScreen = (LevelSelectScreen) this.screen;
			selectScreen.releaseSound();

			modeScreen = new ModeSelectScreen(this, handler, saveGame, soundOn);
			modeScreen.onResize(GameActivity.screenWidth, GameActivity.screenHeight);
			this.screen = modeScreen;
			gameView.setScene(modeScreen);
		} else if (this.screen instanceof MenuScene) {
			infoScreen = (MenuScene) this.screen;
			infoScreen.releaseSound();

			menuScreen = new GameScreen(this, handler, saveGame, soundOn);
			menuScreen.useFrench = english;
			menuScreen.onResize(GameActivity.screenWidth,
					GameActivity.screenHeight);
			updateSignInLabel();
			this.screen = menuScreen;
			gameView.setScene(menuScreen);
		} else if (this.screen instanceof ModeSelectScreen) {
			modeScreen = (ModeSelectScreen) this.screen;
			modeScreen.releaseSound();

			menuScreen = new GameScreen(this, handler, saveGame, soundOn);
			menuScreen.useFrench = english;
			menuScreen.onResize(GameActivity.screenWidth,
					GameActivity.screenHeight);
			updateSignInLabel();
			this.screen = menuScreen;
			gameView.setScene(menuScreen);
		} else if (this.screen instanceof GameCenterMenuScene) {
			statsScreen = (GameCenterMenuScene) this.screen;
			statsScreen.releaseSound();

			menuScreen = new GameScreen(this, handler, saveGame, soundOn);
			menuScreen.useFrench = english;
			menuScreen.onResize(GameActivity.screenWidth,
					GameActivity.screenHeight);
			updateSignInLabel();
			this.screen = menuScreen;
			gameView.setScene(menuScreen);
		} else if (this.screen instanceof MainMenuScene) {
			endScreen = (MainMenuScene) this.screen;
			endScreen.releaseSound();

			menuScreen = new GameScreen(this, handler, saveGame, soundOn);
			menuScreen.useFrench = english;
			menuScreen.onResize(GameActivity.screenWidth,
					GameActivity.screenHeight);
			updateSignInLabel();
			this.screen = menuScreen;
			gameView.setScene(menuScreen);
		} else {
			if (this.screen instanceof GameScreen) {
				// Back on the main menu opens the quit dialog, id 3, which onCreateDialog maps to
				// QuitDialog.
				showDialog(3);
				dialogId = 3;
				
			} else {				
				// Any other screen is a level: the first press pauses the view and the ambient
				// track, and later presses are handed to the player controller.
				if(paused){
					gameScreen.playerController.handleBack();
				} else {
					soundPlayer.pauseTrackB();
					paused = true;
					gameView.pauseGame();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Leaves unless the launching intent carries the expected extra value.
		if (!getIntent().getStringExtra("TESSURCAMARCHE").equals(
				"MAISOUAIMONGARS")) {
			finish();
		}

		// no actionbar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		playServices = new a(this);
	    playServices.b("WALT APP STATE DEBUG");
	    playServices.a(this, appStateKey);
		
		// create the savegame manager
		saveGame = new SaveData(this);
		// Loaded before the language lookup below, which reads the "lang" score from it.
		saveGame.load();
		// activate the activityhandler for passing infos later
		handler = new ActivityHandler(this);

		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		getWindow().getAttributes().format = PixelFormat.RGBA_8888;

		WindowManager windowm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowm.getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		// scale against the shorter side of the screen
		scale = screenHeight <= screenWidth ? screenHeight / 480.0f : screenWidth / 480.0f;

		// set correct language

		int usesFrench = saveGame.getScore("lang");
		if (usesFrench == -1) {
			if (Locale.getDefault().getDisplayLanguage().contains("fr")) {
				saveGame.putScore("lang", 1);
				english = false;
			} else {
				saveGame.putScore("lang", 0);
				english = true;
			}
		} else if (usesFrench == 1) {
			english = false;
		} else {
			english = true;
		}

		saveGame.save();

		GameLevel.screenHeight = screenHeight;
		GameLevel.screenWidth = screenWidth;

		rotation = display.getRotation();
		// Non-null only after a configuration change, when onRetainNonConfigurationInstance handed
		// back the previous screen; a fresh start builds the main menu instead.
		screen = (BaseScreen) getLastNonConfigurationInstance();
		soundPlayer = new MusicPlayer(this);

		if (screen == null) {
			menuScreen = new GameScreen(this, handler, saveGame);
			
			menuScreen.useFrench = english;
			screen = menuScreen;
			screen.onResize(GameActivity.screenWidth, GameActivity.screenHeight);
			updateSignInLabel();
			gameView = new GameView(this, handler, screen,english);
			
		} else {
			// The retained screen still holds the old activity's handler.
			screen.handler = handler;
			// A retained level also needs the new handler in its player controller and must reload
			// the sounds that onPause released.
			if (screen instanceof GameLevel) {
				gameScreen = (GameLevel) screen;
				gameScreen.playerController.handler = handler;
				gameScreen.onResize(GameActivity.screenWidth,
						GameActivity.screenHeight);
				gameScreen.loadSounds();
				gameScreen.setSoundEnabled(soundOn);
			} else {
				screen.onResize(GameActivity.screenWidth,
						GameActivity.screenHeight);

			}
			gameView = new GameView(this, handler, screen,english);
		}

		setContentView(gameView);

	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		if(id == 0){
			Dialog dialog = new SignInDialog(this, english,this);
			dialog.setOnDismissListener(new ActivityDismissListener(this));
			return dialog;} else if(id == 21) {
				
				AlertDialog loadConflictDialog = new AlertDialog.Builder(
						this ) 
						.setTitle(R.string.signin_conflic_dialog_title)
						.setMessage(R.string.signin_conflic_dialog_explanation)
						.setPositiveButton(R.string.signin_conflic_dialog_ok, new AchievementsClickListener(this))
						.setNegativeButton(R.string.signin_conflic_dialog_signout, new GameClickListener(this)).create();
				
				return loadConflictDialog;
			} else {
			Dialog dialog = new QuitDialog(this, english);
			dialog.setOnDismissListener(new FinishOnDismissListener(this));
			return dialog;
		}
	}
	
	@Override
	protected void onPause() {
		saveGame.save();

		soundPlayer.release();
		super.onPause();
		gameView.onPause();
		if (gameScreen != null) {
			gameScreen.releaseSounds();
		}
		if (menuScreen != null) {
			menuScreen.releaseSound();
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		dialogId = id;
		if(dialog instanceof QuitDialog){
			((QuitDialog) dialog).english = english;
			((QuitDialog) dialog).setupViews();
		}
		
		super.onPrepareDialog(dialogId, dialog);
	}
	

	@Override
	protected void onResume() {

		if (musicTrack != -1 && soundPlayer != null) {
			soundPlayer.loadTrackB(musicTrack,1);
			if(soundOn) soundPlayer.startTrackB();

			soundPlayer.loadTrackA(R.raw.theme_game, 1);
			if(soundOn)soundPlayer.startTrackA();
				
			
		} else if (soundPlayer != null) {
			soundPlayer.loadTrackA(R.raw.theme_menu,1);
			if(soundOn)soundPlayer.startTrackA();
				
			
		}
		
		if(gameView!=null) {
			gameView.onResume();
			// A level is not resumed here, so it stays paused until a "resume" message arrives.
			if(!(screen instanceof GameLevel))
				gameView.resumeGame();
		}
		if(menuScreen!=null) menuScreen.initSound();
		// update the name
		updateSignInLabel();

		if (gameScreen != null)
			gameScreen.loadSounds();

		super.onResume();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// Hands the current screen to the next instance, which picks it up in onCreate.
		return this.screen;
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Called after super.onStart, and the new progress dialog is ready before any load that
		// a() may start.
		playServices.a(this);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading_from_cloud));

	}

	/**
	 * Both copies are merged only when they belong to the same player or the local save still has
	 * "noId"; otherwise the server copy is sent back unchanged. In both cases it keeps the live
	 * save's firstLoad value.
	 */
	public void onStateConflict(int stateKey, String version,
			byte[] localContents, byte[] serverContents) {

		SaveData local = new SaveData(localContents, this);
		SaveData server = new SaveData(serverContents, this);

		if (local.playerId.equals(server.playerId)
				|| saveGame.playerId.equals("noId")) {
			server = local.merge(server);
		}

		server.firstLoad = saveGame.firstLoad;
		playServices.b().resolveState(this, 0, version, server.toBytes());
	}
	
	/**
	 * Status 0 with a save from another player, when the local save is not "noId", opens conflict
	 * dialog 21. Otherwise the cloud copy is merged in, the save takes the current player id and
	 * achievements are requested. Status 2002 only marks the load as done.
	 */
	public void onStateLoaded(int statusCode, int stateKey, byte[] data) {

		// The load may finish after onStop dropped the dialog.
		if (progressDialog != null)
			progressDialog.dismiss();
		switch (statusCode) {
		case 0:
			cloudSave = new SaveData(data, this);
			/* successfully loaded data */
			if (!saveGame.playerId.equals(cloudSave.playerId)&& !saveGame.playerId.equals("noId")) {
				showDialog(21);
				
		
			} else {
				/* merge the cloud data into the local save */
				saveGame = saveGame.merge(cloudSave);
				saveGame.playerId = playServices.a().getCurrentPlayerId();
				playServices.a().loadAchievements(this);
				cloudLoaded = true;
			}
			break;
		case 2:
			playServices.g();
			break;
		case 3:
			sendAnalytics(getString(R.string.stale_data_warning));
			break;
		case 4:
			sendAnalytics(getString(R.string.no_data_warning));
			break;
		case 2002:
			cloudLoaded = true;
			break;
		default:
			sendAnalytics(getString(R.string.load_error_warning));
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		playServices.d();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The keys of one Bundle are handled in the fixed order below, so a step can add a key that a
	 * later step reads. Signing out puts "launch" = "menu" into the same Bundle, and the launch
	 * block then returns to the main menu in the same call.
	 */
	public final void handleMessage(Message msg) {
		Bundle datas = msg.getData();

		// Each "updatescore" message writes the save locally, and also pushes it when
		// playServices.c() is true.
		if (datas.containsKey("updatescore")) {
			saveGame.save();
			if (playServices.c()) {
				progressDialog = new ProgressDialog(this);
				progressDialog
						.setMessage(getString(R.string.uploading_to_cloud));
				progressDialog.show();
				saveGame.submitScores(playServices.a());
				saveGame.syncWithGames(playServices.a());
				saveGame.saveToCloud(playServices.b());
				progressDialog.dismiss();
			}
		}

		if (datas.containsKey("sign")) {
			String value = datas.getString("sign");
			
			if (!playServices.c() && value.equals("in")) {
				playServices.f();
				
			} else if (playServices.c() && value.equals("out")) {
				saveGame.save();
				if (playServices.c()) {
					saveGame.submitScores(playServices.a());
					saveGame.syncWithGames(playServices.a());
					saveGame.saveToCloud(playServices.b());
				}
				playServices.e();
				
				datas.putString("launch", "menu");
			}
		}
		
		// "dialog" only pauses the ambient track and marks the game paused, while "pause" also
		// pauses the game view.
		if(datas.getBoolean("dialog")){
			soundPlayer.pauseTrackB();
			paused = true;
		}

		if (datas.getBoolean("pause")) {
			gameView.pauseGame();
			soundPlayer.pauseTrackB();
			paused = true;
		}

		// The saved value is 1 for "fr" and 0 for anything else. The renderer switches to French for
		// "fr" and to English otherwise.
		if (datas.containsKey("lang")) {
			if (datas.getString("lang").equals("fr")) {
				gameView.switchToFrench();
				saveGame.putScore("lang", 1);
				english = false;
			} else {
				gameView.switchToEnglish();
				saveGame.putScore("lang", 0);
				english = true;
			}
		}
		if (datas.containsKey("sound")) {
			String sound = datas.getString("sound");
			// Stopping sets track A's volume to 0 before pausing it; playing sets a target volume
			// of 0.1 inside a level and 1 elsewhere, then starts track A.
			if (sound.equals("stop")) {
				soundPlayer.pauseTrackB();
				soundPlayer.volumeA = 0f;
				soundPlayer.pauseTrackA();
				soundOn = false;
			}

			if (sound.equals("play")) {
				if (screen instanceof GameLevel)
					soundPlayer.targetVolumeA = 0.1f;
				else
					soundPlayer.targetVolumeA = 1f;
				soundPlayer.startTrackA();
				soundOn = true;
			}

			// The current screen must learn the new setting, since only later screens get soundOn
			// in their constructor.
			screen.soundEnabled = soundOn;
		}
		if (datas.containsKey("launch")) {
			String option = datas.getString("launch");

			if (option.equals("play")) {
				// A negative "classic0" score is first recorded as progress at level 0 before mode
				// select opens.
				if(saveGame.getScore("classic0") < 0) saveGame.onLevelProgress("classic", 0);

				menuScreen = (GameScreen) screen;

				modeScreen = new ModeSelectScreen(this, handler, saveGame, soundOn);
				modeScreen.onResize(screenWidth, screenHeight);

				this.screen = modeScreen;
				gameView.setScene(modeScreen);
			}

			// Leaving a level for the end scene switches track A to the menu theme and clears
			// musicTrack, so onResume picks menu music.
			if (option.equals("end")) {
				gameScreen  = (GameLevel) screen;

				endScreen = new MainMenuScene(this, handler, saveGame,
						soundOn);
				endScreen.onResize(screenWidth, screenHeight);

				this.screen = endScreen;
				musicTrack = -1;
				if(this.soundOn) 
				{
					soundPlayer.switchTrackA(R.raw.theme_menu, 1f);
				soundPlayer.pauseTrackB();
				} else {
					soundPlayer.switchTrackA(R.raw.theme_menu, 0f);
					soundPlayer.pauseTrackA();
					
				}
				gameView.setScene(endScreen);
			}

			if (option.equals("preend")) {
				
				// Uses the spring ambience; with sound off, track B is loaded but not started and
				// the theme is switched at volume 0 and paused.
				gameScreen = new GamePlayScene(this,0, handler, saveGame,
						soundOn);
				gameScreen.onResize(screenWidth, screenHeight);			
				
				musicTrack = R.raw.naturesoundsspring;
				
				if (this.soundOn)
				 {	
				soundPlayer.switchTrackA(R.raw.theme_game, 0.2f);
				
					soundPlayer.loadTrackB(musicTrack,0.4f);
					soundPlayer.startTrackB();
				
				} else{				
				soundPlayer.switchTrackA(R.raw.theme_game, 0f);
				soundPlayer.pauseTrackA();
					
					soundPlayer.loadTrackB(musicTrack,0.4f);
				
				}
				gameScreen.setSoundEnabled(this.soundOn);
				
				
				this.screen = gameScreen;
				
				gameView.setScene(gameScreen);
			}

			if (option.equals("select")) {
				modeScreen = (ModeSelectScreen) screen;
				selectScreen = new LevelSelectScreen(this, handler, saveGame, soundOn);

				selectScreen.onResize(screenWidth, screenHeight);

				this.screen = selectScreen;
				gameView.setScene(selectScreen);
			}
			if (option.equals("selecttime")) {
				modeScreen = (ModeSelectScreen) screen;
				selectScreen = new TurtleLevel(this, handler, saveGame, soundOn);

				selectScreen.onResize(screenWidth, screenHeight);

				this.screen = selectScreen;
				gameView.setScene(selectScreen);
			}
			
			if (option.equals("selectfury")) {
				modeScreen = (ModeSelectScreen) screen;
				selectScreen = new RabbitLevel(this, handler, saveGame, soundOn);

				selectScreen.onResize(screenWidth, screenHeight);

				this.screen = selectScreen;
				gameView.setScene(selectScreen);
			}
			// The ambient track follows the current stage's background: 0 summer, 1 autumn, 2
			// winter, 3 spring; any other value keeps the previous musicTrack.
			if (option.equals("resume")) {
				gameView.resumeGame();
				paused = false;
				
				switch(gameScreen.stageBackground[gameScreen.stage]) {
				case 0:musicTrack = R.raw.naturesoundssummer;
				break;
				case 1:musicTrack = R.raw.naturesoundsautomn;
				break;
				case 2:musicTrack = R.raw.naturesoundswinter;
				break;
				case 3:musicTrack = R.raw.naturesoundsspring;
				break;
				}
				
				if (this.soundOn)
					soundPlayer.switchTrackB(musicTrack);


			}

			// Rebuilds a level of the same subclass, checked before the plain GameLevel fallback,
			// keeping the stage from roundInfo.score and the hard mode. A GameScene copies
			// startTime into both startTime and elapsedMillis.
			if (option.equals("restart")) {
				
				
				gameScreen.releaseSounds();
				GameLevel restarted;
				if(gameScreen instanceof  LevelPlayScene) {
				restarted = new LevelPlayScene(this,rotation, handler,
						saveGame, soundOn);
				} else if(gameScreen instanceof  GameScene){
					restarted = new GameScene(this,rotation, handler,
							saveGame, soundOn);
					restarted.startTime = gameScreen.startTime;					
					restarted.elapsedMillis = gameScreen.startTime;
					
				} else if(gameScreen instanceof  GamePlayScene ){
					restarted = new GamePlayScene(this,rotation, handler,
							saveGame, soundOn);
					
				} else { 
					restarted = new GameLevel(this,rotation, handler,
							saveGame, soundOn);
			}
				restarted.stage = gameScreen.roundInfo.score;
				restarted.onResize(screenWidth, screenHeight);
				restarted.hardMode = gameScreen.hardMode;
				gameScreen = restarted;
				paused = false;

				this.screen = gameScreen;
				if (this.soundOn)
					soundPlayer.switchTrackB(musicTrack);

				gameView.setScene(gameScreen);

			}

			// Returns to the selector that matches the level's mode; the plain selector opens on
			// page stage / 5, so stage 12 opens page 2.
			if (option.equals("quit")) {
				gameScreen = (GameLevel) this.screen;
				gameScreen.releaseSounds();
				if(gameScreen instanceof LevelPlayScene) {
					selectScreen = new RabbitLevel(this, handler, saveGame, soundOn);
					
					
				} else if (gameScreen instanceof GameScene) {
					selectScreen = new TurtleLevel(this, handler, saveGame, soundOn);
				
					
				} else {
					selectScreen = new LevelSelectScreen(this, handler, saveGame, soundOn);

					selectScreen.setPage(gameScreen.stage / 5);
				}
				selectScreen.onResize(screenWidth, screenHeight);

				this.screen = selectScreen;

				if(soundOn) {
					soundPlayer.switchTrackA(R.raw.theme_menu, 1f);
					
					soundPlayer.pauseTrackB();
				} else {
					soundPlayer.switchTrackA(R.raw.theme_menu, 0f);
					soundPlayer.pauseTrackA();
					
				}
				// Clearing musicTrack makes onResume play menu music from now on.
				musicTrack = -1;
				gameView.setScene(screen);
			}

			

			// The new level takes the selector's currentLevel and the activity's hardMode, and its
			// background picks the ambient track in the same way as "resume".
			if (option.equals("classic")) {
				paused = false;
				selectScreen = (LevelSelectScreen) this.screen;
				 int stage = selectScreen.currentLevel;
				 gameScreen = new GameLevel(this, 0, handler, saveGame, soundOn);
				 
				 switch(gameScreen.stageBackground[stage]) {
					case 0:musicTrack = R.raw.naturesoundssummer;				
					break;
					case 1:musicTrack = R.raw.naturesoundsautomn;
					break;
					case 2:musicTrack = R.raw.naturesoundswinter;
					break;
					case 3:musicTrack = R.raw.naturesoundsspring;
					break;
					} 
				
				if (this.soundOn)
				 {	
				soundPlayer.switchTrackA(R.raw.theme_game, 0.2f);
				
					soundPlayer.loadTrackB(musicTrack,0.4f);
					soundPlayer.startTrackB();
				
				} else{				
				soundPlayer.switchTrackA(R.raw.theme_game, 0f);
				soundPlayer.pauseTrackA();
					
					soundPlayer.loadTrackB(musicTrack,0.4f);
				
				}
				gameScreen.stage = stage;
				gameScreen.onResize(screenWidth, screenHeight);
				gameScreen.setHardMode(this.hardMode);
								gameScreen.setSoundEnabled(this.soundOn);
				
				
				this.screen = gameScreen;
				gameView.setScene(gameScreen);
			}
			
			// The level is read through a RabbitLevel cast, and the same screen is also stored as
			// the LevelSelectScreen it extends.
			if (option.equals("fury")) {
				paused = false;
				int selectedLevel = ((RabbitLevel)this.screen).currentLevel;
			
				selectScreen = (LevelSelectScreen) this.screen;
				gameScreen = new LevelPlayScene(this, 0, handler, saveGame, soundOn);
				gameScreen.onResize(screenWidth, screenHeight);
				gameScreen.stage = selectedLevel;
				musicTrack = R.raw.naturesoundsspring;
				if (this.soundOn)
				 {	
				soundPlayer.switchTrackA(R.raw.theme_game, 0.2f);
				
					soundPlayer.loadTrackB(musicTrack,0.4f);
					soundPlayer.startTrackB();
				
				} else{				
				soundPlayer.switchTrackA(R.raw.theme_game, 0f);
				soundPlayer.pauseTrackA();
					
					soundPlayer.loadTrackB(musicTrack,0.4f);
				
				}
				gameScreen.setSoundEnabled(this.soundOn);
				this.screen = gameScreen;
				
				gameView.setScene(gameScreen);
			}
			
			if (option.equals("time")) {
				paused = false;
				int selectedLevel = ((TurtleLevel)this.screen).currentLevel;

				selectScreen = (LevelSelectScreen) this.screen;
				gameScreen = new GameScene(this, 0, handler, saveGame, soundOn);
				gameScreen.onResize(screenWidth, screenHeight);
				gameScreen.stage = selectedLevel;
				// The time limit is 30000 per level plus 30000 and is also used as the start
				// value, so level 2 gives 2 * 30000 + 30000 = 90000.
				gameScreen.elapsedMillis = selectScreen.currentLevel*30000+30000;
				gameScreen.startTime = selectScreen.currentLevel*30000+30000;

				musicTrack = R.raw.naturesoundsspring;
				if (this.soundOn) {
					soundPlayer.switchTrackA(R.raw.theme_game, 0.2f);

					soundPlayer.loadTrackB(musicTrack, 0.4f);
					soundPlayer.startTrackB();

				} else {
					soundPlayer.switchTrackA(R.raw.theme_game, 0f);
					soundPlayer.pauseTrackA();

					soundPlayer.loadTrackB(musicTrack, 0.4f);

				}

				gameScreen.setSoundEnabled(this.soundOn);

				this.screen = gameScreen;
				gameView.setScene(gameScreen);
			}

			// The save is written before the current screen is replaced by a new main menu; only a
			// GameScreen sender has its sound released here.
			if (option.equals("menu")) {
				saveGame.save();
				// The screen that sent it is left for good, as on the back key.
				if (this.screen instanceof GameScreen)
					((GameScreen) this.screen).releaseSound();

				if (this.screen instanceof MainMenuScene)
					endScreen = (MainMenuScene) this.screen;

				if (this.screen instanceof MenuScene) {
					infoScreen = (MenuScene) this.screen;
				}
				if (this.screen instanceof ModeSelectScreen) {
					modeScreen = (ModeSelectScreen) this.screen;
				}
				menuScreen = new GameScreen(this, handler, saveGame, soundOn);
				menuScreen.useFrench = english;
				menuScreen.onResize(GameActivity.screenWidth,
						GameActivity.screenHeight);
				updateSignInLabel();
				this.screen = menuScreen;
				gameView.setScene(menuScreen);
			}

			if (option.equals("info")) {
				menuScreen = (GameScreen) this.screen;

				infoScreen = new MenuScene(this, handler, saveGame, soundOn);
				infoScreen.onResize(screenWidth, screenHeight);

				this.screen = infoScreen;
				gameView.setScene(infoScreen);
			}

			// Only when playServices.c() is true, and the save is pushed before the stats screen
			// opens so it shows current data; otherwise the sign-in dialog, id 0, opens.
			if (option.equals("stat")) {
				if (playServices.c()) {
					saveGame.save();
					if (playServices.c()) {
						saveGame.submitScores(playServices.a());
						saveGame.syncWithGames(playServices.a());
						saveGame.saveToCloud(playServices.b());
					}

					menuScreen = (GameScreen)this.screen;
					statsScreen = new GameCenterMenuScene(this, handler, saveGame, soundOn);
					statsScreen.signedIn = playServices.c();
					statsScreen.lastAction = playServices.a().getCurrentPlayer().getDisplayName();
					statsScreen.onResize(screenWidth, screenHeight);

					this.screen = statsScreen;
					gameView.setScene(statsScreen);

				} else {
					showDialog(0);
				}
			}

			// Clears the local save and writes the empty copy to the cloud; the local file is
			// written at the next save.
			if (option.equals("resetscore")) {
				if (playServices.c()) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage("Clearing Progress");
					progressDialog.show();
					saveGame.reset();
					saveGame.saveToCloud(playServices.b());

					progressDialog.dismiss();
				} else {
					showDialog(0);
				}
			}

			// The leaderboard and achievement screens both use requestCode; the sign-in dialog
			// opens instead when playServices.c() is false.
			if (option.equals("leaderboard")) {
				if (playServices.c()) {
					startActivityForResult(playServices.a()
							.getAllLeaderboardsIntent(), requestCode);
				} else {
					showDialog(0);
				}
			}

			if (option.equals("achievement")) {

				if (playServices.c()) {
					startActivityForResult(playServices.a().getAchievementsIntent(),
							requestCode);
				} else {
					showDialog(0);
				}
			}

			if (option.equals("share")) {
				
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I just played Walt The Fox! So fun. Get it ! http://market.android.com/details?id="+getPackageName());
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Walt The Fox");
				startActivity(Intent.createChooser(shareIntent, "Share using"));}

		}

		// The sender supplies the text, and the store link for this package is appended directly
		// after it.
		if (datas.containsKey("share")) {
			String content = datas.getString("share");
			content += "http://market.android.com/details?id="+getPackageName();
			
			Intent shareIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Walt the Fox");
			startActivity(Intent.createChooser(shareIntent, "Share using"));
		}

	}

}
