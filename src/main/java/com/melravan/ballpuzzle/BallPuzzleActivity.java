/*
 * Runs one play session of the ball puzzle as an AndEngine activity whose GL surface sits inside
 * an Android layout. The engine calls onCreateEngineOptions, onCreateResources and onCreateScene
 * in turn. Resources loads the saved settings and board, packs every image into one texture atlas
 * and loads the sounds. The scene step builds a Game around the scene, sends it each frame's
 * elapsed time, and prepares the pause and game-over menus. Touches on the board become row and
 * column calls on Game, and Game draws its sprites from reusable pools and reads per-level tables
 * here. Back opens the pause menu and asks for an interstitial ad through a main-thread Handler.
 */
package com.melravan.ballpuzzle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melravan.ballpuzzle.util.AlarmSprite;
import com.melravan.ballpuzzle.util.BallSprite;
import com.melravan.ballpuzzle.util.BombSprite;
import com.melravan.ballpuzzle.util.Constant;
import com.melravan.ballpuzzle.util.PraiseSprite;
import com.melravan.ballpuzzle.util.ShakeCamera;
import com.ralvator.util.TextSprite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.LayoutGameActivity;

public class BallPuzzleActivity extends LayoutGameActivity implements
		IOnSceneTouchListener {
	/**
	 * Both start as 480 by 720 and are overwritten from MainActivity in onCreateEngineOptions, so
	 * every later layout uses MainActivity's size. Being static, the values are shared by all
	 * instances.
	 */
	public static int CAMERA_WIDTH = 480;
	public static int CAMERA_HEIGHT = 720;
	public TiledTextureRegion homeRegion, lastRegion;
	public TextureRegion bgRegion, scoreRegion, bestRegion;

	// sounds
	public Sound alarmSound, newLevelSound, bombSound, levelUpSound,
			gameOverSound, selectSound, moveSound, burstSound;
	/**
	 * The same camera backs the engine options and both menu scenes, so the menus cover exactly
	 * the visible area.
	 */
	public ShakeCamera mCamera;
	public Game game;
	/**
	 * newGame comes from the launching intent and defaults to true. It decides whether
	 * loadGameData restores the saved board or clears it. effectState and musicState are read from
	 * preferences and are kept apart from MainActivity's static flags, which the buttons check.
	 */
	public boolean newGame, effectState, musicState;
	/**
	 * currLevel is 1-based and every per-level table is read at currLevel-1. Each table has 20
	 * entries, so the getters need currLevel between 1 and 20. grade chooses which difficulty
	 * table the getters use and which grade image is loaded.
	 */
	public int grade, currLevel;
	private BuildableBitmapTextureAtlas mBuildableTexture;
	/**
	 * Both menus are shown as child scenes of the game scene. The back key sets pauseScene, and a
	 * shown child scene makes onSceneTouchEvent ignore board touches.
	 */
	public MenuScene pauseScene, overScene;
	// game region
	public TiledTextureRegion ballRegion, bombRegion, bombburstRegion,
			alarmRegion;
	/**
	 * Holds one int per cell, indexed [row][column]. getGameMap returns this same array, so
	 * changes made by the caller are the board that loadGameData filled.
	 */
	private int[][] gameMap;
	/**
	 * Each pool keeps every sprite it ever made. The getters hand back the first one whose in-use
	 * flag is false.
	 */
	private ArrayList<BallSprite> balls;
	private ArrayList<BombSprite> bombs;
	private ArrayList<BombSprite> bombbursts;
	private ArrayList<AlarmSprite> alarms;
	public TextureRegion bottomRegion;
	public TextureRegion cellbgRegion;

	// gradeRegion
	public TextureRegion gradeRegion;
	// scoreNumberRegion
	public TiledTextureRegion[] digitRegions;
	// scoreString
	public TextSprite scoreString;
	/**
	 * These tables are read by getNextBallNum and getBallTopColor. For example, easy level 5 reads
	 * index 4 of each table and gets 3 next balls and 3 plain colors.
	 */
	public int[] easyNextBallNum = { 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4,
			4, 4, 4, 4, 4 };
	public int[] easyBallColor = { 3, 4, 5, 5, 3, 4, 5, 5, 6, 6, 6, 5, 5, 6, 6,
			6, 7, 7, 7, 7 };
	public int[] mediumNextBallNum = { 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4,
			4, 4, 4, 4, 4, 4 };
	public int[] mediumBallColor = { 4, 5, 5, 3, 4, 5, 5, 6, 6, 6, 5, 5, 6, 6,
			6, 7, 7, 7, 7, 7 };
	public int[] hardNextBallNum = { 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4,
			4, 4, 4, 4, 4, 4 };
	public int[] hardBallColor = { 2, 3, 3, 4, 5, 5, 6, 6, 6, 5, 5, 6, 6, 6, 7,
			7, 7, 7, 7, 7 };
	/**
	 * Percent chances per level that getBallColor uses: colorBall for the special color ball and
	 * bombBall for the bomb ball. A level where both are 0 only ever yields plain colors.
	 */
	public int[] colorBall = { 0, 0, 0, 3, 0, 3, 0, 6, 6, 3, 0, 5, 3, 3, 6, 0, 6,
			6, 0, 3 };
	public int[] bombBall = { 0, 0, 0, 0, 0, 0, 3, 0, 3, 3, 5, 3, 3, 5, 2, 6,
			6, 0, 6, 3 };
	/**
	 * Score targets per level, returned by getScoreLevel. Each step adds 50 more than the last:
	 * 150, then +150 to 300, then +200 to 500, then +250 to 750, up to +1050 between 10500 and
	 * 11550.
	 */
	public int[] scoreLevel = { 150, 300, 500, 750, 1050, 1400, 1800,
			2250, 2750, 3300, 3900, 4550, 5250, 6000, 6800, 7650, 8550,
			9500, 10500, 11550 };
	// praiseRegion
	public TextureRegion[] praiseRegions;
	/**
	 * Unlike the other pools, this one is searched by both type and in-use flag, so each praise
	 * image gets its own sprites.
	 */
	private ArrayList<PraiseSprite> praiseSprites;

	// best score
	public TextSprite bestScoreString;
	public TextureRegion overTitleRegion;
	public TextureRegion scoreoverRegion, bestscoreoverRegion;
	private Random rand;
	public TiledTextureRegion replayRegion, shareRegion;

	// pause
	public TextureRegion pauseRegion;
	public TiledTextureRegion resumeRegion, menuRegion;
	/**
	 * collideSound holds two sounds loaded from names numbered from 1, and clearSounds holds six
	 * loaded from names numbered from 0.
	 */
	public Sound[] collideSound, clearSounds;

	@Override
	public void onPopulateScene(Scene pScene,
			OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		// The scene is already complete when onCreateScene hands it over, so nothing is added here
		// and the engine is only told to continue.
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		CAMERA_WIDTH = MainActivity.CAMERA_WIDTH;
		CAMERA_HEIGHT = MainActivity.CAMERA_HEIGHT;
		// The camera must exist before the options, because EngineOptions takes it and the menu
		// scenes built later reuse the field.
		mCamera = new ShakeCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		// The first argument asks for fullscreen. FillResolutionPolicy stretches the fixed camera
		// area over the whole surface, so touch coordinates arrive in camera units whatever the
		// screen size.
		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(),
				mCamera);

		// Both the sound and music managers are enabled here. Without these flags, the
		// SoundFactory calls in loadSounds would have no sound manager to load into.
		engineOptions.getAudioOptions().setNeedsSound(true).setNeedsMusic(true);

		return engineOptions;
	}

	/**
	 * Reads the "data" preferences. The settings, grade and level are always read, while the board
	 * is only restored when continuing a game. The saved board is one space-separated string in
	 * row-major order, so cell (i, j) is item i*COLUMNS+j; with 8 columns, cell (2, 3) is item 19.
	 * gameMap must already be allocated, which onCreateResources does first.
	 */
	public void loadGameData() {
		SharedPreferences sharedPre = this.getSharedPreferences("data",
				Context.MODE_APPEND);
		effectState = sharedPre.getBoolean("effect", true);
		musicState = sharedPre.getBoolean("music", true);

		// Without saved values the game starts at the easy grade and level 1, which is the first
		// entry of every per-level table.
		grade = sharedPre.getInt("grade", Constant.GRADE_EASY);
		currLevel = sharedPre.getInt("currLevel", 1);
		if (!newGame) {
			String data = sharedPre.getString("mapdata", "");
			String[] items = data.split(" ");
			for (int i = 0; i < Constant.ROWS; i++)
				for (int j = 0; j < Constant.COLUMNS; j++)
					gameMap[i][j] = Integer.parseInt(items[i * Constant.COLUMNS + j]);
		} else {
			// A new game leaves every cell at 0, overwriting nothing from the saved map.
			for (int i = 0; i < Constant.ROWS; i++)
				for (int j = 0; j < Constant.COLUMNS; j++)
					gameMap[i][j] = 0;
		}
	}

	@Override
	public void onCreateResources(
			OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception {
		// Everything below runs in order: the pools and gameMap are created before loadGameData
		// writes into the map, and loadGameData runs before loadTextures because grade picks the
		// grade image file.
		newGame = getIntent().getBooleanExtra("newGame", true);
		balls = new ArrayList<BallSprite>();
		gameMap = new int[Constant.ROWS][Constant.COLUMNS];
		bombs = new ArrayList<BombSprite>();
		bombbursts = new ArrayList<BombSprite>();
		alarms = new ArrayList<AlarmSprite>();
		praiseSprites = new ArrayList<PraiseSprite>();
		rand = new Random();
		loadGameData();
		loadTextures();
		loadSounds();
		pOnCreateResourcesCallback.onCreateResourcesFinished();

	}

	/**
	 * Every image goes into one 2048 by 2048 buildable atlas with bilinear filtering. The
	 * createFromAsset calls only register regions. build then packs them, and load uploads the
	 * atlas, so no region can be drawn before the end of this method. Tiled regions give frame
	 * counts: buttons have 2 frames (normal and pressed), balls and bombs 9, and the burst 5 by 4,
	 * which is 20 frames.
	 */
	private void loadTextures() {
		mBuildableTexture = new BuildableBitmapTextureAtlas(
				this.mEngine.getTextureManager(), 2048, 2048,
				TextureOptions.BILINEAR);
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		bgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mBuildableTexture, this, "game/gamebg.tex");
		cellbgRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBuildableTexture, this, "game/cellbg.tex");
		bottomRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mBuildableTexture, this, "game/bottom.tex");
		homeRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this,
						"game/home.tex", 2, 1);
		lastRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this,
						"game/last.tex", 2, 1);
		// balls
		ballRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this,
						"game/ball.tex", 9, 1);
		bombRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this,
						"game/bomb.tex", 9, 1);
		bombburstRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this,
						"game/bombburst.tex", 5, 4);
		alarmRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this,
						"game/alarm.tex", 2, 1);
		// The file name includes the grade number read by loadGameData, so this must run after it.
		gradeRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mBuildableTexture, this, "game/grade" + grade + ".tex");
		scoreRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mBuildableTexture, this, "game/score.tex");
		bestRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mBuildableTexture, this, "game/best.tex");
		// Two digit fonts of 10 tiles each are loaded. Both score texts on the game-over menu use
		// the second one, digitRegions[1].
		digitRegions = new TiledTextureRegion[2];
		for (int i = 0; i < digitRegions.length; i++) {
			digitRegions[i] = BitmapTextureAtlasTextureRegionFactory
					.createTiledFromAsset(mBuildableTexture, this,
							"game/font" + i + ".tex", 10, 1);
		}
		// The six praise images are indexed 0 to 5, and getPraiseSprite picks one by its type
		// argument.
		praiseRegions = new TextureRegion[6];
		for (int i = 0; i < praiseRegions.length; i++) {
			praiseRegions[i] = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(mBuildableTexture, this, "game/praise"
							+ i + ".tex");
		}

		resumeRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this,
						"game/resume.tex", 2, 1);
		pauseRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mBuildableTexture, this, "game/pause.tex");
		menuRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this,
						"game/menu.tex", 2, 1);
		overTitleRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBuildableTexture, this,
						"game/gameover.tex");
		replayRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this,
						"game/replay.tex", 2, 1);
		scoreoverRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBuildableTexture, this,
						"game/scoreover.tex");
		bestscoreoverRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBuildableTexture, this,
						"game/bestscoreover.tex");
		shareRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this,
						"game/share.tex", 2, 1);

		// The builder arguments are the atlas border spacing, the spacing between sources and the
		// padding around each source. If packing throws, the stack trace is printed and the method
		// still goes on to load the atlas.
		try {
			this.mBuildableTexture
					.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(
							0, 1, 1));
		} catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			e.printStackTrace();
		}

		this.mBuildableTexture.load();
	}

	private void loadSounds() {
		// All sounds share one try block, so an IOException on one file skips every sound after
		// it, leaving those fields null.
		try {
			SoundFactory.setAssetBasePath("audio/");
			alarmSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "alarm.ogg");
			newLevelSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "newlevel.ogg");
			collideSound = new Sound[2];
			for (int i = 0; i < collideSound.length; i++) {
				collideSound[i] = SoundFactory.createSoundFromAsset(
						this.mEngine.getSoundManager(), this, "collide"
								+ (i + 1) + ".ogg");
			}
			clearSounds = new Sound[6];
			for (int i = 0; i < clearSounds.length; i++) {
				clearSounds[i] = SoundFactory.createSoundFromAsset(
						this.mEngine.getSoundManager(), this, "clear"
								+ i + ".ogg");
			}
			bombSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "bomb.ogg");

			gameOverSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "gameover.ogg");
			burstSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "burst.ogg");
			levelUpSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "levelup.ogg");
			moveSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "move.ogg");
			selectSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "select.ogg");
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {
		// Game receives the scene and this activity, and init must run before the update handler
		// starts calling update.
		final Scene gameScene = new Scene();
		game = new Game(gameScene, this);
		game.init();

		gameScene.registerUpdateHandler(new IUpdateHandler() {

			@Override
			public void reset() {

			}

			@Override
			public void onUpdate(float pSecondsElapsed) {
				// All game logic advances here once per engine frame, with the frame's elapsed
				// seconds, on the engine's update thread.
				game.update(pSecondsElapsed);
			}
		});
		// The menus are built before the touch listener is attached, so pauseScene exists by the
		// time input arrives.
		initOverScene();
		gameScene.setOnSceneTouchListener(this);
		// With binding on ACTION_DOWN, later move and up events of a gesture that started on a
		// touch area keep going to that area.
		gameScene.setTouchAreaBindingOnActionDownEnabled(true);
		pOnCreateSceneCallback.onCreateSceneFinished(gameScene);

	}

	private void initOverScene() {
		initGameOverScene();
		initPauseScene();
	}

	/**
	 * Builds the game-over layout: a full-screen black layer at 80% opacity, a centred title at y
	 * 60, and a score label at x 90. The best label sits 40 below it with its right edge aligned
	 * to the score label. Each number is placed 10 to the right of its label and 16 down. The
	 * replay button sits 30 from the left edge and the menu button 30 from the right, with share
	 * centred 10 above them. A button only gets onAreaTouched calls because it is registered as a
	 * touch area.
	 */
	private void initGameOverScene() {
		overScene = new MenuScene(mCamera);
		overScene.setBackgroundEnabled(false);

		Rectangle overBg = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT,
				this.getVertexBufferObjectManager());
		overBg.setPosition(0, 0);
		overScene.attachChild(overBg);
		overBg.setColor(0, 0, 0);
		// The blend function lets the 0.8 alpha show the game through the layer instead of drawing
		// solid black.
		overBg.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		overBg.setAlpha(0.8f);
		final Sprite overTitle = new Sprite(0, 0, overTitleRegion,
				this.getVertexBufferObjectManager());
		// The title is centred by halving the leftover width. For example, a 300-wide title on a
		// 480-wide layer starts at (480 - 300) / 2 = 90.
		overTitle.setPosition(
				overBg.getX()
						+ (overBg.getWidthScaled() - overTitle
								.getWidthScaled()) / 2, 60);
		overScene.attachChild(overTitle);
		Sprite scoreTitle = new Sprite(0, 0, scoreoverRegion,
				this.getVertexBufferObjectManager());
		Sprite bestScoreTitle = new Sprite(0, 0, bestscoreoverRegion,
				this.getVertexBufferObjectManager());
		scoreTitle.setPosition(90, overTitle.getY()
				+ overTitle.getHeightScaled() + 80);
		bestScoreTitle.setPosition(
				scoreTitle.getX() + scoreTitle.getWidthScaled()
						- bestScoreTitle.getWidthScaled(),
				scoreTitle.getY() + scoreTitle.getHeightScaled() + 40);
		overScene.attachChild(scoreTitle);
		overScene.attachChild(bestScoreTitle);

		// Both score texts are built on overScene with the second digit font and attached at once.
		// They are then positioned from the label sprites laid out above.
		scoreString = new TextSprite(6, false, digitRegions[1], overScene,
				this);
		scoreString.attach();

		scoreString.setPosition(
				scoreTitle.getX() + scoreTitle.getWidthScaled() + 10,
				scoreTitle.getY() + 16);

		bestScoreString = new TextSprite(6, false, digitRegions[1], overScene,
				this);
		bestScoreString.attach();
		bestScoreString.setPosition(bestScoreTitle.getX()
				+ bestScoreTitle.getWidthScaled() + 10,
				bestScoreTitle.getY() + 16);

		AnimatedSprite replayButton = initReplayButton();
		replayButton.setPosition(overBg.getX() + 30,
				bestScoreTitle.getY() + 160);
		AnimatedSprite backMenuButton = initBackMenuButton();
		backMenuButton.setPosition(overBg.getX() + overBg.getWidthScaled()
				- backMenuButton.getWidthScaled() - 30, replayButton.getY());

		overScene.attachChild(replayButton);
		overScene.attachChild(backMenuButton);
		overScene.registerTouchArea(replayButton);
		overScene.registerTouchArea(backMenuButton);

		AnimatedSprite shareButton = initShareButton();
		shareButton.setPosition(overBg.getX()
				+ (overBg.getWidthScaled() - shareButton.getWidthScaled()) / 2,
				backMenuButton.getY() - shareButton.getHeightScaled() - 10);
		overScene.attachChild(shareButton);
		overScene.registerTouchArea(shareButton);
	}

	/**
	 * Uses the same dim layer as the game-over menu, with a title at y 60. The resume button is
	 * centred 120 below the title, and the menu button is centred 120 below resume. Both are
	 * registered as touch areas so they receive presses.
	 */
	private void initPauseScene() {
		pauseScene = new MenuScene(mCamera);
		pauseScene.setBackgroundEnabled(false);

		Rectangle pauseBg = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT,
				this.getVertexBufferObjectManager());
		pauseBg.setPosition(0, 0);
		pauseScene.attachChild(pauseBg);
		pauseBg.setColor(0, 0, 0);
		pauseBg.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		pauseBg.setAlpha(0.8f);
		final Sprite pauseTitle = new Sprite(0, 0, pauseRegion,
				this.getVertexBufferObjectManager());
		pauseTitle.setPosition(
				pauseBg.getX()
						+ (pauseBg.getWidthScaled() - pauseTitle
								.getWidthScaled()) / 2, 60);
		pauseScene.attachChild(pauseTitle);

		AnimatedSprite resumeButton = initResumeButton();
		resumeButton.setPosition(pauseBg.getX()
				+ (pauseBg.getWidthScaled() - resumeButton.getWidthScaled())
				/ 2, pauseTitle.getY() + pauseTitle.getHeightScaled() + 120);
		AnimatedSprite menuButton = initBackMenuButton();
		menuButton.setPosition(
				pauseBg.getX()
						+ (pauseBg.getWidthScaled() - menuButton
								.getWidthScaled()) / 2,
				resumeButton.getY() + resumeButton.getHeightScaled() + 120);
		pauseScene.attachChild(resumeButton);
		pauseScene.attachChild(menuButton);
		pauseScene.registerTouchArea(resumeButton);
		pauseScene.registerTouchArea(menuButton);

	}

	private AnimatedSprite initShareButton() {
		// On ACTION_DOWN the button plays the click sound if MainActivity's effects flag is on. It
		// then plays frames 0, 1, 0 for 50 ms each with a loop count of 0, so it runs once, and
		// acts only when the animation finishes. Returning true consumes every touch on the area,
		// including moves and ups.
		AnimatedSprite shareButton = new AnimatedSprite(0, 0, shareRegion,
				this.getVertexBufferObjectManager()) {
			@SuppressLint("DefaultLocale")
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					// A hidden share button ignores presses, so while it is not visible it neither
					// plays its sound nor opens the chooser.
					if (isVisible()) {
						if (MainActivity.effectState)
							MainActivity.buttonSound.play();
						long[] frameDur = { 50, 50, 50 };
						this.animate(frameDur, new int[] { 0, 1, 0 }, 0,
								new IAnimationListener() {

									@Override
									public void onAnimationStarted(
											AnimatedSprite pAnimatedSprite,
											int pInitialLoopCount) {

									}

									@Override
									public void onAnimationLoopFinished(
											AnimatedSprite pAnimatedSprite,
											int pRemainingLoopCount,
											int pInitialLoopCount) {

									}

									@Override
									public void onAnimationFrameChanged(
											AnimatedSprite pAnimatedSprite,
											int pOldFrameIndex,
											int pNewFrameIndex) {

									}

									@Override
									public void onAnimationFinished(
											AnimatedSprite pAnimatedSprite) {
										// The share intent is built in a Runnable queued on the
										// update thread, so it starts after the animation callback
										// returns.
										runOnUpdateThread(new Runnable() {

											@Override
											public void run() {
												// The score is read from the game-over score text
												// when the animation ends, so the message carries
												// whatever number that text holds then.
												String shareBody = "I get a very high score with "
														+ scoreString
																.getNumber()
														+ " ponits in Ball's Puzzle. Try to beat me! \nhttps://play.google.com/store/apps/details?id=com.melravan.ballpuzzle";
												Intent sharingIntent = new Intent(
														Intent.ACTION_SEND);
												sharingIntent.setType("text/plain");
												sharingIntent.putExtra(
														Intent.EXTRA_TITLE,
														"Share Via");
												sharingIntent
														.putExtra(
																Intent.EXTRA_SUBJECT,
																"Try to beat me");
												sharingIntent
														.putExtra(
																Intent.EXTRA_TEXT,
																shareBody);
												// createChooser shows the system picker titled with
												// this activity's title. The type is plain text, so
												// apps that accept text are offered.
												startActivity(Intent
														.createChooser(
																sharingIntent,
																getTitle()));
											}
										});
									}
								});
					}
				}
				return true;
			}
		};
		return shareButton;
	}

	private AnimatedSprite initBackMenuButton() {
		// The same factory makes one menu button for the game-over scene and another for the pause
		// scene. The two are separate instances with the same behaviour.
		AnimatedSprite backMenuButton = new AnimatedSprite(0, 0, menuRegion,
				this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					if (MainActivity.effectState)
						MainActivity.buttonSound.play();
					// The game is saved immediately on ACTION_DOWN, before the animation, so the
					// saved state is taken at the moment of the press.
					game.storeGameData();
					long[] frameDur = { 50, 50, 50 };
					this.animate(frameDur, new int[] { 0, 1, 0 }, 0,
							new IAnimationListener() {

								@Override
								public void onAnimationStarted(
										AnimatedSprite pAnimatedSprite,
										int pInitialLoopCount) {

								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount,
										int pInitialLoopCount) {

								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex, int pNewFrameIndex) {

								}

								@Override
								public void onAnimationFinished(
										AnimatedSprite pAnimatedSprite) {
									// Background music is restarted only if MainActivity's music
									// flag is on, the player exists and it is not already playing.
									// This avoids a second play call. finish then closes this
									// screen and returns to the activity that launched it.
									if (MainActivity.musicState
											&& MainActivity.backMusic != null
											&& !MainActivity.backMusic
													.isPlaying()) {
										MainActivity.backMusic.play();
									}
									BallPuzzleActivity.this.finish();
								}
							});
				}
				return true;
			}
		};
		return backMenuButton;
	}

	private AnimatedSprite initResumeButton() {
		AnimatedSprite resumeButton = new AnimatedSprite(0, 0, resumeRegion,
				this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					if (MainActivity.effectState)
						MainActivity.buttonSound.play();
					long[] frameDur = { 50, 50, 50 };
					this.animate(frameDur, new int[] { 0, 1, 0 }, 0,
							new IAnimationListener() {

								@Override
								public void onAnimationStarted(
										AnimatedSprite pAnimatedSprite,
										int pInitialLoopCount) {

								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount,
										int pInitialLoopCount) {

								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex, int pNewFrameIndex) {

								}

								@Override
								public void onAnimationFinished(
										AnimatedSprite pAnimatedSprite) {
									// resumeGame queues the Game call on the update thread. The
									// button itself only animates.
									resumeGame();
								}
							});
				}
				return true;
			}
		};
		return resumeButton;
	}

	private AnimatedSprite initReplayButton() {
		AnimatedSprite replayButton = new AnimatedSprite(0, 0, replayRegion,
				this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					if (MainActivity.effectState)
						MainActivity.buttonSound.play();
					long[] frameDur = { 50, 50, 50 };
					this.animate(frameDur, new int[] { 0, 1, 0 }, 0,
							new IAnimationListener() {

								@Override
								public void onAnimationStarted(
										AnimatedSprite pAnimatedSprite,
										int pInitialLoopCount) {

								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount,
										int pInitialLoopCount) {

								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex, int pNewFrameIndex) {

								}

								@Override
								public void onAnimationFinished(
										AnimatedSprite pAnimatedSprite) {
									// restartGame runs once the press animation has finished, so
									// the pressed frame is seen before the board resets.
									restartGame();
								}
							});
				}
				return true;
			}
		};
		return replayButton;
	}

	private void restartGame() {
		// The Game call is queued through runOnUpdateThread, so it runs on the engine's update
		// thread, the thread that also calls game.update.
		runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				game.restartGame();
			}
		});

	}

	private void resumeGame() {
		// The same pattern as restartGame: the Game call is queued on the update thread rather
		// than run inside the animation callback.
		runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				game.resumeGame();
			}
		});

	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// only while playing (state 2) and no menu scene is shown
		if (game == null || game.gameState != Constant.STATE_TOUCH)
			return true;
		// While the pause or game-over menu is the child scene, board touches are dropped and only
		// the menu's own touch areas respond.
		if (game.gameScene.hasChildScene())
			return true;

		// board: origin (8, 120), 58px cells, 10 rows x 8 columns
		int touchX = (int) pSceneTouchEvent.getX();
		// The cell is computed with x as the row, taken from the vertical position, and y as the
		// column, taken from the horizontal position. Game methods receive them in that order.
		int touchY = (int) pSceneTouchEvent.getY();
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			// The lower-bound check has to happen before dividing, because integer division
			// truncates toward zero. With OFFSET_X of 8, a touch at x 5 would give (5 - 8) /
			// CELL_SIZE = 0 and land in column 0 without it.
			if (touchX >= Constant.OFFSET_X && touchY >= Constant.OFFSET_Y) {
				// For example, with OFFSET_X 8, OFFSET_Y 120 and CELL_SIZE 58, a touch at (100,
				// 300) gives row (300 - 120) / 58 = 3 and column (100 - 8) / 58 = 1.
				int x = (touchY - Constant.OFFSET_Y) / Constant.CELL_SIZE;
				int y = (touchX - Constant.OFFSET_X) / Constant.CELL_SIZE;
				if (x < Constant.ROWS && x >= 0 && y < Constant.COLUMNS
						&& y >= 0) {
					game.touchDown(x, y);
				} else {
					// A press off the board on either side clears the current selection instead of
					// selecting a cell.
					game.unSelectBall();
				}
			} else {
				game.unSelectBall();
			}
		} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE) {
			if (touchX >= Constant.OFFSET_X && touchY >= Constant.OFFSET_Y) {
				int x = (touchY - Constant.OFFSET_Y) / Constant.CELL_SIZE;
				int y = (touchX - Constant.OFFSET_X) / Constant.CELL_SIZE;
				if (x < Constant.ROWS && x >= 0 && y < Constant.COLUMNS
						&& y >= 0) {
					// A move receives both the raw pixel position and the cell under it. Moves off
					// the board are ignored, so the last in-board move is the one Game saw.
					game.touchMove(touchX, touchY, x, y);
				}
			}
		} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {

			if (touchX >= Constant.OFFSET_X && touchY >= Constant.OFFSET_Y) {
				int x = (touchY - Constant.OFFSET_Y) / Constant.CELL_SIZE;
				int y = (touchX - Constant.OFFSET_X) / Constant.CELL_SIZE;
				if (x < Constant.ROWS && x >= 0 && y < Constant.COLUMNS
						&& y >= 0) {
					// Releasing on a cell goes to touchUp. Releasing anywhere off the board calls
					// backSelectBallPosition instead.
					game.touchUp(x, y);
				} else {
					game.backSelectBallPosition();
				}
			} else {
				game.backSelectBallPosition();
			}
		}
		// Every event is consumed, including those dropped by the checks above.
		return true;
	}

	@Override
	protected int getLayoutID() {
		// The layout must contain the view with id andengine_surface, which is returned below, and
		// a view with id loadingImage, which hideLoadingImage looks up.
		return R.layout.game;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.andengine_surface;
	}

	/**
	 * Views may only be changed on the UI thread, so the change is posted there and the method can
	 * be called from the engine's threads. GONE also frees the image's space in the layout.
	 */
	public void hideLoadingImage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.loadingImage).setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Returns the first ball whose in-use flag is false, with its tile set to the given color.
	 * Otherwise it creates a BALL_SIZE-square ball, adds it to the pool and returns it. The pool
	 * never sets the flag to true itself, so the caller must mark the ball in use, or the next
	 * call returns the same sprite. New sprites are not attached to any scene here.
	 */
	public BallSprite getBallSprite(int color) {
		for (int i = 0; i < balls.size(); i++) {
			BallSprite ball = balls.get(i);
			if (!ball.isInUse()) {
				ball.setCurrentTileIndex(color);
				return ball;
			}
		}
		BallSprite ball = new BallSprite(0, 0, Constant.BALL_SIZE,
				Constant.BALL_SIZE, ballRegion.deepCopy(),
				this.getVertexBufferObjectManager());
		ball.setInUse(false);
		ball.setCurrentTileIndex(color);
		ball.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		balls.add(ball);
		return ball;
	}
	
	/**
	 * Works like getBallSprite, including the rule that the caller marks the bomb in use. Bombs
	 * are built without a size argument, so they take the size of their texture region.
	 */
	public BombSprite getBombSprite(int color) {
		for (int i = 0; i < bombs.size(); i++) {
			BombSprite bomb = bombs.get(i);
			if (!bomb.isInUse()) {
				bomb.setCurrentTileIndex(color);
				return bomb;
			}
		}
		BombSprite bomb = new BombSprite(0, 0, bombRegion.deepCopy(),
				this.getVertexBufferObjectManager());
		bomb.setInUse(false);
		bomb.setCurrentTileIndex(color);
		bomb.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		bombs.add(bomb);
		return bomb;
	}
	
	/**
	 * Burst sprites are 400 by 400, and no tile is set on reuse, so a reused burst keeps whatever
	 * frame it had last.
	 */
	public BombSprite getBombBurstSprite() {
		for (int i = 0; i < bombbursts.size(); i++) {
			BombSprite burst = bombbursts.get(i);
			if (!burst.isInUse()) {
				return burst;
			}
		}
		BombSprite burst = new BombSprite(0, 0, 400,
				400, bombburstRegion.deepCopy(),
				this.getVertexBufferObjectManager());
		burst.setInUse(false);
		bombbursts.add(burst);
		return burst;
	}
	
	/**
	 * A reused alarm is returned unchanged. Only new alarms get the alpha blend function, which
	 * reused ones already have from when they were created.
	 */
	public AlarmSprite getAlarmSprite() {
		for (int i = 0; i < alarms.size(); i++) {
			AlarmSprite alarm = alarms.get(i);
			if (!alarm.isInUse()) {
				return alarm;
			}
		}
		AlarmSprite alarm = new AlarmSprite(0, 0, alarmRegion.deepCopy(),
				this.getVertexBufferObjectManager());
		alarm.setInUse(false);
		alarm.setBlendFunction(GLES20.GL_SRC_ALPHA,
				GLES20.GL_ONE_MINUS_SRC_ALPHA);
		alarms.add(alarm);
		return alarm;
	}

	/**
	 * A sprite is reused only if it is free and has the requested type. Score state and alpha are
	 * reset on both paths, so a reused sprite that was faded out appears fully opaque again. type
	 * indexes praiseRegions, so it must be 0 to 5.
	 */
	public PraiseSprite getPraiseSprite(int type) {
		for (int i = 0; i < praiseSprites.size(); i++) {
			PraiseSprite praise = praiseSprites.get(i);
			if (!praise.isInUse() && praise.getType() == type) {
				praise.setScoreState(PraiseSprite.SCORE_NORMAL);
				praise.setAlpha(1.0f);
				return praise;
			}
		}
		PraiseSprite praise = new PraiseSprite(0, 0,
				praiseRegions[type].deepCopy(),this,
				this.getVertexBufferObjectManager());
		praise.setInUse(false);
		praise.setType(type);
		praise.setScoreState(PraiseSprite.SCORE_NORMAL);
		praiseSprites.add(praise);
		praise.setAlpha(1.0f);
		return praise;
	}

	public int[][] getGameMap() {
		return gameMap;
	}
	// 7 and 8 are the special ball types, the rest are plain colors
	public int getBallColor(){
		// r is uniform over 0 to 99 and is compared with running sums of the level's chances. At
		// level 9, colorBall is 6 and bombBall is 3: r 0 to 5 gives the special color ball, 6 to 8
		// the bomb, and 9 to 99 a plain color in 0 to game.ballTopColor - 1. game must already
		// exist, since its ballTopColor bounds the plain colors.
		int r=rand.nextInt(100);
		if(r<colorBall[currLevel-1]){
			return Constant.SPECIAL_BALL_COLOR;
		}else if(r<bombBall[currLevel-1]+colorBall[currLevel-1]){
			return Constant.SPECIAL_BALL_BOMB;
		}else{
			return rand.nextInt(game.ballTopColor);
		}
	}
	public int getBallTopColor(){
		// The grade picks the table, and an unknown grade falls back to the easy table. For
		// example, hard level 3 returns 3 plain colors, while easy level 3 returns 5.
		switch(grade){
		case Constant.GRADE_EASY:
		return easyBallColor[currLevel-1];
		case Constant.GRADE_MEDIUM:
			return mediumBallColor[currLevel-1];
		case Constant.GRADE_HARD:
			return hardBallColor[currLevel-1];
		}
		return easyBallColor[currLevel-1];
	}
	public int getNextBallNum(){
		// Read the same way as getBallTopColor. For example, medium level 4 reads index 3 and
		// returns 3 next balls, while hard level 1 already returns 3.
		switch(grade){
		case Constant.GRADE_EASY:
		return easyNextBallNum[currLevel-1];
		case Constant.GRADE_MEDIUM:
			return mediumNextBallNum[currLevel-1];
		case Constant.GRADE_HARD:
			return hardNextBallNum[currLevel-1];
		}
		return easyNextBallNum[currLevel-1];
	}
	public int getScoreLevel() {
		// Level 1 needs 150, and level 20, the last entry, needs 11550.
		return scoreLevel[currLevel-1];
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the pause menu only when the game is made and no child scene is up. Otherwise
		// the press is still consumed, so back never leaves from loading or the pause or game-over menus.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (game != null && !game.gameScene.hasChildScene()){
				// gamePaused is set before the pause scene is shown. The music is paused only when
				// enabled and present, and the interstitial request is sent to the main-thread
				// Handler.
				game.gamePaused=true;
				if(MainActivity.musicState && MainActivity.backMusic!=null){
					MainActivity.backMusic.pause();
				}
				game.gameScene.setChildScene(pauseScene);
				showIMAd();
			}

		} else {
			// Only a back press is handled here. Every other key, and back key-up events, get the
			// activity's default handling.
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onResumeGame() {
		// Engine resume. Music restarts only if MainActivity's music flag is on and it is not
		// already playing, so resuming never plays it twice.
		super.onResumeGame();
		if (MainActivity.musicState && MainActivity.backMusic != null
				&& !MainActivity.backMusic.isPlaying()) {
			MainActivity.backMusic.play();
		}
	}

	@Override
	public void onPauseGame() {
		// Engine pause. Music is paused only if it is playing, mirroring onResumeGame.
		super.onPauseGame();
		if (MainActivity.musicState && MainActivity.backMusic != null
				&& MainActivity.backMusic.isPlaying()) {
			MainActivity.backMusic.pause();
		}
	}
	@Override
	public void onPause() {
		// adView exists only when onCreate added a banner, so the lifecycle calls check for null.
		// The banner is paused before the activity and resumed after it.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onDestroy() {
		// The banner is destroyed before the activity is torn down. When no banner was made,
		// nothing is done.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * adView stays null unless onCreate adds the banner.
	 */
	private AdView adView;

	/* Ad unit id used for both the banner and the interstitial. */
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	/**
	 * Both the interstitial and its request are created in onCreate, before any message can reach
	 * the Handler.
	 */
	private InterstitialAd interstitial;
	private AdRequest interAdRequest;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (interstitial.isLoaded()) {
					interstitial.show();
				}
			}else{
				interstitial.loadAd(interAdRequest);
			}

		};

	};
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		// super.onCreate runs first, so the static CAMERA_HEIGHT tested below holds the value
		// onCreateEngineOptions copied from MainActivity. The banner is added only when that
		// height is not 720. It is laid over the content at the bottom centre, at its natural
		// size.
		super.onCreate(pSavedInstanceState);
		if (CAMERA_HEIGHT != 720) {
			adView = new AdView(this);
			adView.setAdUnitId(AD_UNIT_ID);
			adView.setAdSize(AdSize.BANNER);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 0;
			params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			this.addContentView(adView, params);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(AD_UNIT_ID);
		interAdRequest = new AdRequest.Builder().build();
	}

	public void showIMAd() {
		// showIMAd and loadAd only post messages, so they return at once and can be called from
		// the engine's threads.
		handler.sendEmptyMessage(0);
	}
	public void loadAd() {
		handler.sendEmptyMessage(1);
	}

}
