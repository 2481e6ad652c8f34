/*
 * Runs the game's title screen on AndEngine. The engine calls onCreateEngineOptions,
 * onCreateResources, onCreateScene and onPopulateScene in that order: they size the camera to the
 * screen ratio, read saved settings, load sounds and locale-dependent textures, build a two-layer
 * scene and finally start the background music. Touchable sprites in the button layer play a short
 * press animation, then open Android dialogs on the UI thread, start the game activity, or open a
 * share chooser or a store search. The preferences file "data" holds the music and effect switches
 * and the saved score, which decides whether continuing is offered.
 */
package com.melravan.ballpuzzle;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.melravan.ballpuzzle.util.Constant;
import com.ralvator.util.ButtonSprite;
import com.ralvator.util.TransparentBitmapTextureAtlas;
import com.ralvator.util.YLinerSprite;

import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.Entity;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.IGameInterface;
import org.andengine.ui.activity.LayoutGameActivity;
import org.andengine.util.math.MathUtils;

/**
 * Button handlers reach the static audio fields and switches directly, so loadSounds must have run
 * before any sprite can be touched.
 */
public class MainActivity extends LayoutGameActivity {

	// ===========================================================
	// Constants
	// ===========================================================

	public static int CAMERA_WIDTH = 480;
	/**
	 * Both camera sizes are mutable statics: calScreenSize may overwrite them before the camera is
	 * built, and every layout position in onCreateScene and initButton is computed from the values
	 * at that moment.
	 */
	public static int CAMERA_HEIGHT = 720;

	/**
	 * Starts as true but is always overwritten in onCreateResources from the system language
	 * before any localized texture is picked.
	 */
	public static boolean chinese = true;

	/**
	 * Index of the first Entity attached in onCreateScene; the background, light, title and button
	 * panel hang here so they draw beneath the buttons.
	 */
	private static final int LAYER_BACK = 0;
	/**
	 * Index of the second Entity; children added later draw over earlier ones, so this layer stays
	 * above LAYER_BACK.
	 */
	private static final int LAYER_BUTTON = 1;

	/**
	 * Number of empty layer entities onCreateScene attaches; it must cover both indices above or
	 * getChildByIndex would fail.
	 */
	private static final int LAYER_COUNT = 2;

	// ===========================================================
	// Fields
	// ===========================================================

	private Camera mCamera;

	/**
	 * One 2048x2048 atlas that every main-screen region except the two toggle icons is packed into
	 * by the build step at the end of loadTextures.
	 */
	private BuildableBitmapTextureAtlas mBuildableTexture;
	
	/**
	 * Created in onCreateScene; initButton relies on it already holding its two layer entities.
	 */
	private Scene mainScene;
	/**
	 * Regions are filled in loadTextures and only become usable after the atlas build and load,
	 * which happen before onCreateScene reads them.
	 */
	public TextureRegion bgRegion;
	public TextureRegion lightRegion;

	public TextureRegion titleRegion;
	public TextureRegion buttonbgRegion;
	/**
	 * Tiled regions hold frames side by side; the start, rank, help, more and share images have 2
	 * frames, the continue image has 3.
	 */
	public TiledTextureRegion startRegion;
	public TiledTextureRegion rankRegion;
	public TiledTextureRegion contRegion;
	public TiledTextureRegion helpRegion;
	public TiledTextureRegion moreRegion;
	
	public TiledTextureRegion shareRegion;
	
	/**
	 * Each toggle icon gets its own 64x64 atlas, so its source can be cleared and replaced on
	 * touch without rebuilding the large atlas.
	 */
	public TransparentBitmapTextureAtlas musicTexture;
	public TextureRegion musicRegion;

	public TransparentBitmapTextureAtlas effectTexture;
	public TextureRegion effectRegion;

	/**
	 * Static, so the loaded music and sound outlive this activity instance and are reached from
	 * every click and touch handler.
	 */
	public static Music backMusic;
	public static Sound buttonSound;

	/**
	 * Sound-effect and music switches, read from preferences in loadSounds and flipped and saved
	 * by the two toggle sprites.
	 */
	public static boolean effectState;
	public static boolean musicState;
	
	public static int musicIndex = 0;
	
	/**
	 * Kept as a field so onResumeGame can refresh its frame after the game activity may have
	 * changed the saved score.
	 */
	private ButtonSprite contButton;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onPopulateScene(Scene pScene, IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback)
			throws Exception {

		// Signals the engine first, then starts music only when the saved switch is on; backMusic
		// stays null if loading failed in loadSounds, which only logs the error.
		pOnPopulateSceneCallback.onPopulateSceneFinished();
		if (musicState) {
			if (backMusic != null) {
				backMusic.play();
			}
		}
	}

	/**
	 * Picks a taller camera for elongated screens, testing the ratio both ways so
	 * landscape-reported metrics count too. Example: 1080x1920 gives 1920/1080 = 1.78, which is
	 * 1.7 or more, so 480x854; 800x1280 gives 1.6, so 480x800; 768x1024 gives 1.33, so neither
	 * branch runs and the fields keep their current values, 480x720 in a fresh process.
	 */
	private void calScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if ((float) dm.widthPixels / (float) dm.heightPixels >= 1.7f
				|| (float) dm.heightPixels / (float) dm.widthPixels >= 1.7f) {
			CAMERA_WIDTH = 480;
			CAMERA_HEIGHT = 854;
		} else if ((float) dm.widthPixels / (float) dm.heightPixels >= 1.6f
				|| (float) dm.heightPixels / (float) dm.widthPixels >= 1.6f) {
			CAMERA_WIDTH = 480;
			CAMERA_HEIGHT = 800;
		}

	}

	@Override
	public EngineOptions onCreateEngineOptions() {

		// Must run before the Camera is built, because the camera and all later layout use
		// CAMERA_WIDTH and CAMERA_HEIGHT.
		calScreenSize();

		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

		// FillResolutionPolicy stretches the fixed camera to the whole surface, so the aspect
		// match from calScreenSize keeps the stretching small.
		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(),
				mCamera);

		// Both audio flags must be set here, or the managers used by MusicFactory and SoundFactory
		// in loadSounds would not be available.
		engineOptions.getAudioOptions().setNeedsSound(true).setNeedsMusic(
				true);

		return engineOptions;
	}

	@Override
	public void onCreateResources(IGameInterface.OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception {
		// Runs before loadTextures because it reads musicState and effectState, which choose the
		// on or off icon files there.
		loadSounds();

		// pick localized textures by the system language
		Resources resource = getResources();
		Configuration config = resource.getConfiguration();
		// Any language code "zh", whatever the region, selects the Chinese title and button
		// images.
		if (config.locale.getLanguage().equals("zh")) {
			chinese = true;
		} else {
			chinese = false;
		}

		loadTextures();
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	/**
	 * Queues regions into the big atlas, loads the two icon atlases at once, then packs and loads
	 * the big atlas; the regions made before build only have valid coordinates after it.
	 */
	private void loadTextures() {

		mBuildableTexture = new BuildableBitmapTextureAtlas(
				mEngine.getTextureManager(), 2048, 2048, TextureOptions.BILINEAR);

		// Sets a global base path for the factory, so every asset name below is relative to "gfx/"
		// in the app assets.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		bgRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBuildableTexture, this, "mainbg.tex");

		titleRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBuildableTexture, this, chinese ? "titlezh.tex" : "titleen.tex");

		buttonbgRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBuildableTexture, this, "buttonbg.tex");

		// The last two arguments split the image into columns and rows; 2,1 means two frames in a
		// row, which the button press animation switches between.
		startRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, chinese ? "start1.tex":"start.tex",
						2, 1);
		
		// Three columns here: frames 0 and 1 are used by the press animation and frame 2 is the
		// disabled look set when no score is saved.
		contRegion = BitmapTextureAtlasTextureRegionFactory
		.createTiledFromAsset(mBuildableTexture, this, chinese ? "cont1.tex":"cont.tex",
				3, 1);

		rankRegion = BitmapTextureAtlasTextureRegionFactory
		.createTiledFromAsset(mBuildableTexture, this, chinese ? "rank1.tex":"rank.tex",
				2, 1);

		moreRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this, "more.tex", 2,
						1);
		
		helpRegion = BitmapTextureAtlasTextureRegionFactory
		.createTiledFromAsset(mBuildableTexture, this, "help.tex", 2,
				1);
				

		lightRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBuildableTexture, this, "light.tex");
		
		
		// Taken from a subfolder of the same base path, so the main screen reuses the share image
		// of the game screen.
		shareRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/share.tex", 2, 1);	
		
		// Regions in these small atlases are placed explicitly at 0,0, so they need no builder and
		// can be loaded at once.
		musicTexture = new TransparentBitmapTextureAtlas(getTextureManager(),
				64, 64, TextureOptions.BILINEAR);
		musicRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(musicTexture, this, musicState ? "musicon.tex"
						: "musicoff.tex", 0, 0);
		musicTexture.load();

		effectTexture = new TransparentBitmapTextureAtlas(getTextureManager(),
				64, 64, TextureOptions.BILINEAR);
		effectRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(effectTexture, this,
						effectState ? "effecton.tex" : "effectoff.tex", 0, 0);
		effectTexture.load();

		// Build packs every region queued in mBuildableTexture; a packing failure is only logged,
		// and load still runs, leaving those regions without valid image data.
		try {
			mBuildableTexture
					.build(new BlackPawnTextureAtlasBuilder<>(
							0, 1, 1));
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {

			e.printStackTrace();
		}
		mBuildableTexture.load();

	}

	/**
	 * Returns true only when Calendar.MONTH is 0 (months count from 0) and DAY_OF_MONTH is 1,
	 * using the device's default calendar and time zone.
	 */
	private boolean isHoliday() {
		boolean holiday = false;

		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (month == 0 && day == 1) {
			holiday = true;
		} 
		return holiday;
	}

	/**
	 * Loads saved switches and audio; any IOException or IllegalStateException is logged and the
	 * remaining assets in the try block are skipped.
	 */
	private void loadSounds() {

		// Missing keys fall back to true, so a first launch has both music and effects switched
		// on.
		SharedPreferences sharedPre = getSharedPreferences("data",
				Context.MODE_APPEND);
		effectState = sharedPre.getBoolean("effect", true);
		musicState = sharedPre.getBoolean("music", true);
		
		
		musicIndex = sharedPre.getInt("musicIndex", 0);
		// nextInt(2) returns 0 or 1, so outside the holiday one of two tracks, back0 or back1, is
		// chosen at random per load.
		Random rand = new Random();
		
		try {

			MusicFactory.setAssetBasePath("audio/");
			if(isHoliday()){
				backMusic = MusicFactory.createMusicFromAsset(
						mEngine.getMusicManager(), this, "back2.ogg");
			}else{
				backMusic = MusicFactory.createMusicFromAsset(
						mEngine.getMusicManager(), this, "back"+rand.nextInt(2)+".ogg");
			}
			
			// Looping keeps the track going on the title screen until onPauseGame or the music
			// toggle pauses it.
			backMusic.setLooping(true);

			SoundFactory.setAssetBasePath("audio/");
			buttonSound = SoundFactory.createSoundFromAsset(
					this.getSoundManager(), this, "button.ogg");

		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateScene(IGameInterface.OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {

		// The scene starts with two empty Entities that serve as layers; every sprite is attached
		// to one of them rather than to the scene itself.
		mainScene = new Scene();
		for (int i = 0; i < LAYER_COUNT; i++) {
			mainScene.attachChild(new Entity());
		}

		// ------------BACK Layer
		mainScene.setBackgroundEnabled(false);
		// The background fills the camera exactly, so it also takes the width and height chosen by
		// calScreenSize.
		mainScene.getChildByIndex(LAYER_BACK).attachChild(
				new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, bgRegion,
						getVertexBufferObjectManager()));

		Sprite lightSprite = new Sprite(0, 0, lightRegion,
				getVertexBufferObjectManager());
		// Centers the light using its scaled size; rotation turns it around its own center, so it
		// spins in place.
		lightSprite.setPosition((CAMERA_WIDTH - lightSprite.getWidthScaled())
				/ 2, (CAMERA_HEIGHT - lightSprite.getHeightScaled()) / 2);

		// One full turn every 10 seconds, repeated without end because the loop modifier gets no
		// count.
		lightSprite.registerEntityModifier(new LoopEntityModifier(
				new RotationModifier(10, 0, 360)));
		mainScene.getChildByIndex(LAYER_BACK).attachChild(lightSprite);

		initButton();
		// Moves and releases are sent to the area that received the press, so a finger sliding off
		// a button still reaches that button's handler.
		mainScene.setTouchAreaBindingOnActionDownEnabled(true);
		pOnCreateSceneCallback.onCreateSceneFinished(mainScene);
	}

	@Override
	protected int getLayoutID() {
		// LayoutGameActivity inflates this layout and draws the engine into the view found by
		// getRenderSurfaceViewID.
		return R.layout.main;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.main_surface;
	}
	
	/**
	 * Creates the dialog on the UI thread because it is called from an engine animation callback;
	 * cont, derived from a nonzero saved score, decides whether the continue button can be
	 * pressed.
	 */
	private void showChoiceDialog(final boolean cont){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ChoiceDialog dialog = new ChoiceDialog(MainActivity.this, R.style.customdialog);
				dialog.show();
				Button contButton= (Button)dialog.findViewById(R.id.contbutton);
				Button easyButton= (Button)dialog.findViewById(R.id.easybutton);
				Button mediumButton= (Button)dialog.findViewById(R.id.mediumbutton);
				Button hardButton= (Button)dialog.findViewById(R.id.hardbutton);
				
				// Continue starts the game with newGame false, so the game activity is told to
				// resume instead of resetting.
				contButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								BallPuzzleActivity.class);
						intent.putExtra("newGame", false);
						startActivity(intent);
						dialog.dismiss();
						if (effectState) {
							buttonSound.play();
						}
					}
				});
				
				// Enabling and the background image are switched together so the disabled button
				// looks and acts disabled.
				if(cont){
					contButton.setEnabled(true);
					contButton.setBackgroundResource(R.drawable.continuebutton);
				}else{
					contButton.setEnabled(false);
					contButton.setBackgroundResource(R.drawable.cont_dis);
				}
				
				
				
				easyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// start new
						SharedPreferences sharedPre = getSharedPreferences("data",
								Context.MODE_APPEND);
						SharedPreferences.Editor edit = sharedPre.edit();
						edit.putInt("currLevel", 1);
						edit.putInt("score", 0);
						edit.putInt("grade", Constant.GRADE_EASY);
						// commit writes synchronously, so the values are stored before the game
						// activity is started and reads them.
						edit.commit();
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								BallPuzzleActivity.class);
						intent.putExtra("newGame", true);
						startActivity(intent);
						dialog.dismiss();
						if (effectState) {
							buttonSound.play();
						}
					}
				});
				
				mediumButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// start new
						SharedPreferences sharedPre = getSharedPreferences("data",
								Context.MODE_APPEND);
						SharedPreferences.Editor edit = sharedPre.edit();
						edit.putInt("currLevel", 1);
						edit.putInt("score", 0);
						edit.putInt("grade", Constant.GRADE_MEDIUM);
						edit.commit();
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								BallPuzzleActivity.class);
						intent.putExtra("newGame", true);
						startActivity(intent);
						dialog.dismiss();
						if (effectState) {
							buttonSound.play();
						}
					}
				});
				
				hardButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// start new
						SharedPreferences sharedPre = getSharedPreferences("data",
								Context.MODE_APPEND);
						SharedPreferences.Editor edit = sharedPre.edit();
						edit.putInt("currLevel", 1);
						edit.putInt("score", 0);
						edit.putInt("grade", Constant.GRADE_HARD);
						edit.commit();
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								BallPuzzleActivity.class);
						intent.putExtra("newGame", true);
						startActivity(intent);
						dialog.dismiss();
						if (effectState) {
							buttonSound.play();
						}
					}
				});
			}
		});
	}

	/**
	 * Places the title, the button panel and every touchable button; most positions are offsets
	 * from buttonBg, so moving the panel moves all buttons but the share button with it.
	 */
	private void initButton() {

		YLinerSprite title = new YLinerSprite(0, 0, titleRegion,
				getVertexBufferObjectManager());
		// Centers the title horizontally 10 units from the top; setInitXY is used instead of
		// setPosition for this sprite type.
		title.setInitXY((CAMERA_WIDTH - title.getWidthScaled()) / 2, 10);
		mainScene.getChildByIndex(LAYER_BACK).attachChild(title);
		title.setRange(8);

		Sprite buttonBg = new Sprite(0, 0, buttonbgRegion,
				getVertexBufferObjectManager());
		// Right edge 15 units in from the camera edge and bottom flush with it. Example: a panel
		// 300 wide and 400 high in a 480x854 camera lands at x = 480 - 300 - 15 = 165 and y = 854
		// - 400 = 454.
		buttonBg.setPosition(
				CAMERA_WIDTH - buttonBg.getWidthScaled() - 15, CAMERA_HEIGHT
						- buttonBg.getHeightScaled());
		mainScene.getChildByIndex(LAYER_BACK).attachChild(buttonBg);

		// -----------BUTTON Layer
		ButtonSprite startButton = new ButtonSprite(0, 0, startRegion,
				getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				if (effectState) {
					buttonSound.play();
				}
				// The score is read at press time, so the dialog reflects the latest saved game
				// even while the title screen stays open.
				SharedPreferences sharedPre = getSharedPreferences("data",
						Context.MODE_APPEND);
				final int score=sharedPre.getInt("score", 0);
				// Shows frames 0, 1, 0 for 50 ms each, a 150 ms press effect played once (loop
				// count 0) before the listener acts.
				long[] PLAYER_TILES_ANIMATE = new long[] { 50, 50, 50 };
				animate(PLAYER_TILES_ANIMATE, new int[] { 0, 1, 0 }, 0,
						new IAnimationListener(){

							@Override
							public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
								showChoiceDialog(score!=0);
							}

							@Override
							public void onAnimationFrameChanged(
									AnimatedSprite pAnimatedSprite,
									int pOldFrameIndex, int pNewFrameIndex) {
								
							}

							@Override
							public void onAnimationLoopFinished(
									AnimatedSprite pAnimatedSprite,
									int pRemainingLoopCount,
									int pInitialLoopCount) {
								
							}

							@Override
							public void onAnimationStarted(
									AnimatedSprite pAnimatedSprite,
									int pInitialLoopCount) {
								
							}
						
				});
			}
		};
		// Each button in the start, continue and rank column sits 10 units further right and 2
		// units below the one above, forming a slanted stack.
		startButton.setPosition(buttonBg.getX() + 20, buttonBg.getY() + 20);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(startButton);
		mainScene.registerTouchArea(startButton);

		// The coordinates passed to the constructor are replaced by setPosition below.
		contButton = new ButtonSprite(248, 314, contRegion,
				getVertexBufferObjectManager()) {

			@Override
			public void buttonAction() {
				// tile 2 marks the disabled state when there is no saved game
				if (getCurrentTileIndex() != 2) {
					if (effectState) {
						buttonSound.play();
					}

					long[] PLAYER_TILES_ANIMATE = new long[] { 50, 50, 50 };
					animate(PLAYER_TILES_ANIMATE, new int[] { 0, 1, 0 }, 0,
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
									Intent intent = new Intent();
									intent.setClass(MainActivity.this,
											BallPuzzleActivity.class);
									intent.putExtra("newGame", false);
									startActivity(intent);
								}
							});
				}
			}
		};
		contButton.setPosition(startButton.getX() + 10, startButton.getY()
				+ startButton.getHeightScaled() + 2);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(contButton);
		mainScene.registerTouchArea(contButton);
		// Sets the disabled frame from the saved score at build time; onResumeGame repeats the
		// same rule when the screen is shown again.
		SharedPreferences sharedPre = getSharedPreferences("data",
				Context.MODE_APPEND);
		int score=sharedPre.getInt("score", 0);
		if (score == 0) {
			contButton.setCurrentTileIndex(2);
		} else {
			contButton.setCurrentTileIndex(0);
		}

		// The constructor position is overwritten by setPosition relative to the continue button.
		ButtonSprite rankButton = new ButtonSprite(165, 519, rankRegion,
				getVertexBufferObjectManager()) {

			@Override
			public void buttonAction() {
				if (effectState) {
					buttonSound.play();
				}
				long[] PLAYER_TILES_ANIMATE = new long[] { 50, 50, 50 };
				animate(PLAYER_TILES_ANIMATE, new int[] { 0, 1, 0 }, 0,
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
								showScoreRankDialog();
							}
						});
			}
		};
		rankButton.setPosition(contButton.getX() + 10, contButton.getY()
				+ contButton.getHeightScaled() + 2);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(rankButton);
		mainScene.registerTouchArea(rankButton);

		// A plain Sprite with its own touch handling instead of a ButtonSprite, since it has no
		// press frames, only an on and off image.
		Sprite musicButton = new Sprite(0, 610, musicRegion,
				getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {

				// Only a press toggles; the click sound plays before the switch, using the old
				// effect setting.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					if (effectState) {
						buttonSound.play();
					}
					musicState = !musicState;
					// The region made in loadTextures keeps pointing at 0,0 of this atlas, so
					// swapping the atlas source changes the shown icon without a new sprite or
					// region.
					musicTexture.clearTextureAtlasSources();
					BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(musicTexture, MainActivity.this,
									musicState ? "musicon.tex"
											: "musicoff.tex", 0, 0);

					SharedPreferences sharedPre = getSharedPreferences("data",
							Context.MODE_APPEND);
					SharedPreferences.Editor edit = sharedPre.edit();
					edit.putBoolean("music", musicState);
					edit.commit();

					// Plays or pauses at once so the saved switch and the audible music stay in
					// step.
					if (musicState) {
						backMusic.play();
					} else {
						backMusic.pause();
					}
				}

				// Returns true for every action so the touch stays with this sprite rather than
				// reaching areas beneath it.
				return true;
			}
		};
		musicButton.setPosition(buttonBg.getX() + 25, buttonBg.getY() + 245);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(musicButton);
		mainScene.registerTouchArea(musicButton);

		Sprite effectButton = new Sprite(390, 610, effectRegion,
				getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					if (effectState) {
						buttonSound.play();
					}
					// Flipped after the sound so turning effects off still gives one final click,
					// while turning them on is silent.
					effectState = !effectState;
					effectTexture.clearTextureAtlasSources();
					BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(effectTexture, MainActivity.this,
									effectState ? "effecton.tex"
											: "effectoff.tex", 0, 0);

					SharedPreferences sharedPre = getSharedPreferences("data",
							Context.MODE_APPEND);
					SharedPreferences.Editor edit = sharedPre.edit();
					edit.putBoolean("effect", effectState);
					edit.commit();
				}
				return true;
			}
		};
		effectButton.setPosition(buttonBg.getX() + 85, buttonBg.getY() + 240);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(effectButton);
		mainScene.registerTouchArea(effectButton);
		
		ButtonSprite helpButton = new ButtonSprite(0, 0, helpRegion,
				getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				if (effectState) {
					buttonSound.play();
				}
				long[] PLAYER_TILES_ANIMATE = new long[] { 50, 50, 50 };
				animate(PLAYER_TILES_ANIMATE, new int[] { 0, 1, 0 }, 0,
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
								showHelpDialog();
							}
						});
	
			}
		};
		helpButton.setPosition(buttonBg.getX() + 150, buttonBg.getY() + 235);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(helpButton);
		mainScene.registerTouchArea(helpButton);

		ButtonSprite moreButton = new ButtonSprite(0, 0, moreRegion,
				getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				if (effectState) {
					buttonSound.play();
				}

				long[] PLAYER_TILES_ANIMATE = new long[] { 50, 50, 50 };
				animate(PLAYER_TILES_ANIMATE, new int[] { 0, 1, 0 }, 0,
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
									showMoreApp();

							}
						});
			
			}
		};
		moreButton.setPosition(buttonBg.getX() + 210, buttonBg.getY() + 230);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(moreButton);
		mainScene.registerTouchArea(moreButton);
		
		ButtonSprite shareButton = new ButtonSprite(0, 0, shareRegion,
				getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				if (effectState) {
					buttonSound.play();
				}

				long[] PLAYER_TILES_ANIMATE = new long[] { 50, 50, 50 };
				animate(PLAYER_TILES_ANIMATE, new int[] { 0, 1, 0 }, 0,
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
								
								String shareBody="I find a great awesome game:Ball's Puzzle.Come play with me.\n"
										+"https://play.google.com/store/apps/details?id=com.melravan.ballpuzzle";
								Intent sharingIntent = new Intent(Intent.ACTION_SEND);
								sharingIntent.setType("text/plain");
								sharingIntent.putExtra(Intent.EXTRA_TITLE, "Share Via");
								sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Play With Me");
								sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
								startActivity(Intent.createChooser(sharingIntent, getTitle()));
							}
						});
			
			}
		};
		// Placed from the camera size, not the panel: 5 units in from the bottom-right corner.
		shareButton.setPosition(CAMERA_WIDTH-shareButton.getWidthScaled()-5, CAMERA_HEIGHT-shareButton.getHeightScaled()-5);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(shareButton);
		mainScene.registerTouchArea(shareButton);

	}

	public void showMoreApp() {
		// MathUtils.random(0, 1) includes both bounds, so each of the two query strings is chosen
		// about half the time.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"+( MathUtils.random(0, 1)==0?"sampleStudio":"SampleStudio")));
		try {
			startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			// No store app is installed.
			e.printStackTrace();
		}
	}

	/**
	 * Like the other dialogs it is built on the UI thread, since it is invoked from an engine
	 * animation callback.
	 */
	private void showScoreRankDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ScoreRankDialog dialog = new ScoreRankDialog(
						MainActivity.this, R.style.customdialog);

				dialog.show();

				Button closeButton = (Button) dialog
						.findViewById(R.id.closebutton);

				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (effectState) {
							buttonSound.play();
						}
					}
				});
			}
		});
	}

	/**
	 * Differs from the rank dialog only in dialog class and close-button id.
	 */
	private void showHelpDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final HelpDialog dialog = new HelpDialog(MainActivity.this,
						R.style.customdialog);

				dialog.show();

				Button closeButton = (Button) dialog.findViewById(R.id.clbutton);

				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (effectState) {
							buttonSound.play();
						}
					}
				});

			}
		});
	}

	@Override
	public void onResumeGame() {
		// The base class runs first, then the continue frame is refreshed, because the game
		// activity may have saved or cleared the score while this screen was hidden.
		super.onResumeGame();

		SharedPreferences sharedPre = getSharedPreferences("data",
				Context.MODE_APPEND);
		int score = sharedPre.getInt("score", 0);
		if (score == 0) {
			contButton.setCurrentTileIndex(2);
		} else {
			contButton.setCurrentTileIndex(0);
		}

		if (musicState) {
			// The isPlaying check avoids calling play on a track that is already running.
			if (backMusic != null && !backMusic.isPlaying()) {
				backMusic.play();
			}
		}

	}

	@Override
	public void onPauseGame() {
		super.onPauseGame();

		// When the switch is off the music was already paused by the toggle, so only the on case
		// needs pausing here.
		if (musicState) {
			if (backMusic != null && backMusic.isPlaying()) {
				backMusic.pause();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key down opens the exit dialog and is consumed by returning true; any other key
		// goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			showExitDialog();
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	/**
	 * ExitDialog needs no listener set here, unlike the other dialogs, which wire their own close
	 * buttons.
	 */
	private void showExitDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ExitDialog dialog = new ExitDialog(MainActivity.this,
						R.style.customdialog);

				dialog.show();

			}
		});
	}

}
