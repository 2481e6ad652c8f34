/*
 * Runs one board of a line-clearing ball puzzle: an int grid (map, holding tile index plus one,
 * with 0 for empty) and a parallel grid of sprites are kept in step while the player taps or drags
 * a ball to a reachable cell, lines of five or more are removed, and preview balls become real
 * balls after a move that clears nothing. The constructor builds the layered scene, init()
 * allocates the board and loads the level, and update() then runs every frame as a state machine
 * on gameState. Touch handlers start STATE_MOVE, and the finished move goes to logicCheck, which
 * clears lines and returns to STATE_TOUCH or, when nothing clears, usually inserts the previews
 * and checks them in logicNewBallCheck; a full board leads to STATE_OVER. Cleared balls wait in
 * ballClearList and burst one per removeInteval, adding their score at that moment, and progress
 * plus a ranked score list are kept in the "data" shared preferences.
 */
package com.melravan.ballpuzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Point;

import com.melravan.ballpuzzle.util.AlarmSprite;
import com.melravan.ballpuzzle.util.BallSprite;
import com.melravan.ballpuzzle.util.BombSprite;
import com.melravan.ballpuzzle.util.Constant;
import com.melravan.ballpuzzle.util.PraiseSprite;
import com.ralvator.util.AStart;
import com.ralvator.util.ButtonSprite;
import com.ralvator.util.Node;
import com.ralvator.util.TextSprite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;

/**
 * Implements Constant so grid sizes, layer indices, state codes, move codes and special tile
 * indices are used unqualified.
 */
public class Game implements Constant {
	// ===========================================================
	// Fields
	// ===========================================================
	private boolean loadComplete = false;
	// main scene
	public Scene gameScene;

	// bottom layer
	private int[][] map;// 地图
	/**
	 * Pixel top-left of every cell, filled in init from CELL_SIZE and the offsets; the move
	 * methods slide balls toward these points.
	 */
	private Point[][] points;
	/**
	 * Sprite for each occupied cell, null where map is 0; every change to one grid is paired with
	 * the same change to the other.
	 */
	private BallSprite[][] ballSprites;
	/**
	 * Last cell touchMove ran a path search for, so the search repeats only when the finger
	 * crosses into a different cell.
	 */
	private int hoverRow;
	private int hoverColumn;
	/**
	 * The ball chosen by touch; while moving it is out of both grids, and its row and column name
	 * the next corner it is heading to until logicCheck writes it back.
	 */
	private BallSprite selectBall;
	/**
	 * Remaining route from the path search, where a node's getX is a row and getY a column; an
	 * empty list means the target is unreachable.
	 */
	private List<Node> path;
	private AStart aStar;
	/**
	 * Balls to clear in the current check, keyed by cell so a ball found by several line scans is
	 * counted once.
	 */
	private HashMap<String, BallSprite> ballClears;
	/**
	 * Queue of removed balls still on screen; bombBallSprite drains it one ball at a time.
	 */
	private ArrayList<BallSprite> ballClearList;
	/**
	 * Direction of the current straight slide; MOVE_NONE tells update to fetch the next corner
	 * from the path.
	 */
	private int moveDirect;
	/**
	 * Set from the activity when a level loads and on level-up.
	 */
	public int ballTopColor;
	/**
	 * How many preview slots initNextBall and insertNextBallIntoCell use; nextBallsInCell has four
	 * slots, so this must stay at most 4.
	 */
	private int nextBallNum;
	/**
	 * Modifier templates; each use registers a deepCopy, because a modifier keeps its own elapsed
	 * time and could not run on several sprites at once.
	 */
	private ScaleModifier scaleToNormal;
	private LoopEntityModifier scaleSmallLoop;
	private LoopEntityModifier scaleSelectLoop;
	/**
	 * Preview balls shown small on free cells; they are not written into map or ballSprites, so
	 * they block no path until inserted.
	 */
	private BallSprite[] nextBallsInCell;

	// middle layer
	private TextSprite levelString;
	private TextSprite scoreString;
	private TextSprite bestString;

	// top layer
	private AlarmSprite alarm;

	/**
	 * -1 matches no case in update, so the board logic idles (only queued bursts and the score
	 * display keep running) until start-up or a restart sets a real state.
	 */
	public int gameState = -1;
	/**
	 * One time accumulator shared by bombBallSprite, logicOver and logicRefresh to pace their
	 * one-at-a-time removals.
	 */
	private float removeTime = 0;
	private float removeInteval = 0.02f;
	/**
	 * Set by the home button and cleared by resumeGame and initLevel; while true update returns
	 * before any game logic.
	 */
	public boolean gamePaused;
	/**
	 * Set when the board fills, so storeGameData will not overwrite the data clearGameData has
	 * just reset.
	 */
	private boolean gameOver = false;

	/**
	 * Real score; the on-screen number catches up to it gradually in update.
	 */
	int score;// 棋盘上的分数

	// 1:down 2:up 3:left 4:right

	private ArrayList<BallSprite> horiList;
	/**
	 * Result lists of the four line scans, overwritten on each scan; logicCheck also reads their
	 * sizes to pick a sound.
	 */
	private ArrayList<BallSprite> vertList;
	private ArrayList<BallSprite> leftUpList;
	private ArrayList<BallSprite> rightUpList;
	/**
	 * Balls just placed by insertNextBallIntoCell, which may complete lines themselves and are
	 * checked in logicNewBallCheck.
	 */
	private ArrayList<BallSprite> newBallChecks;
	private Random rand;
	/**
	 * Supplies sprite pools, texture regions, sounds, level settings and preferences.
	 */
	private final BallPuzzleActivity gameActivity;

	/**
	 * Builds the static scene; init() must still be called to create the board before update runs.
	 */
	public Game(Scene scene, BallPuzzleActivity cntx) {
		gameScene = scene;
		gameActivity = cntx;
		rand = new Random();

		// The layer entities are attached first, so the LAYER_* constants can be used as child
		// indices; within a layer, later children draw over earlier ones.
		for (int i = 0; i < LAYER_COUNT; i++) {
			gameScene.attachChild(new Entity());
		}

		gameScene.getChildByIndex(LAYER_BACKGROUND).attachChild(
				new Sprite(0, 0, BallPuzzleActivity.CAMERA_WIDTH, BallPuzzleActivity.CAMERA_HEIGHT,
						gameActivity.bgRegion, gameActivity
								.getVertexBufferObjectManager()));

		initButtonSprites();
		gameScene.getChildByIndex(LAYER_BACKGROUND).attachChild(
				new Sprite(0, 0, gameActivity.cellbgRegion, gameActivity
						.getVertexBufferObjectManager()));
		gameScene.getChildByIndex(LAYER_BACKGROUND).attachChild(
				new Sprite(177, 18, gameActivity.gradeRegion, gameActivity
						.getVertexBufferObjectManager()));

		initStrings();

		// Grows a ball from 0.3 to full size over 0.6 s, used when a preview becomes a real ball
		// and for board balls at start-up.
		scaleToNormal = new ScaleModifier(0.6f, 0.3f, 1.0f);
		// Preview pulse: 0.2 to 0.35 and back, 0.5 s each way, repeating.
		scaleSmallLoop = new LoopEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(0.5f, 0.2f, 0.35f), new ScaleModifier(0.5f,
						0.35f, 0.2f)));
		// Selection pulse: 0.82 to 1.14 and back, 0.6 s each way, repeating.
		scaleSelectLoop = new LoopEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(0.6f, 0.82f, 1.14f), new ScaleModifier(0.6f,
						1.14f, 0.82f)));

		// The alarm marks the touched target cell; its loop pulses scale 0.9 to 1.5 and alpha 0.4
		// to 0.7, and it stays hidden until a touch shows it.
		alarm = gameActivity.getAlarmSprite();
		alarm.setInUse(true);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(alarm);
		LoopEntityModifier alarmAnimate = new LoopEntityModifier(
				new SequenceEntityModifier(
						new ParallelEntityModifier(
								new ScaleModifier(0.5f, 0.9f, 1.5f),
								new AlphaModifier(0.5f, 0.4f, 0.7f)),
						new ParallelEntityModifier(new ScaleModifier(0.5f,
								1.5f, 0.9f), new AlphaModifier(0.5f, 0.7f,
								0.4f))));
		alarm.registerEntityModifier(alarmAnimate);
		alarm.setVisible(false);
	}

	/**
	 * Saves grade, level, score and the board, written row by row as space-separated map values; a
	 * 2x2 board [[0,3],[1,0]] becomes "0 3 1 0 ".
	 */
	public void storeGameData() {
		if (!gameOver) {
			SharedPreferences sharedPre = gameActivity.getSharedPreferences(
					"data", Context.MODE_APPEND); // 获取保存数据对象
			String mapData = "";
			for (int i = 0; i < ROWS; i++) {
				for (int j = 0; j < COLUMNS; j++) {
					mapData = mapData + map[i][j] + " ";
				}
			}
			Editor edit = sharedPre.edit();
			edit.putInt("grade", gameActivity.grade);
			edit.putInt("currLevel", gameActivity.currLevel);
			edit.putInt("score", score);
			edit.putString("mapdata", mapData);
			edit.commit();// 将数据真正写入xml文件中
		}
	}

	/**
	 * Builds the ranked list of 50 scores written by clearGameData; a stored list must hold at
	 * least 50 numbers.
	 */
	private String getRankScore() {
		int[] scores = new int[50];
		String rankscore;
		String[] scoredata;
		SharedPreferences sharedPre = gameActivity.getSharedPreferences("data",
				Context.MODE_APPEND);
		rankscore = sharedPre.getString("rankscore", null);
		// First game: 49 zeros and the current score, which the sort below moves to the front.
		if (rankscore == null) {
			for (int i = 0; i < scores.length; i++) {
				scores[i] = 0;
			}
			scores[0] = score;
		} else {
			scoredata = rankscore.split(" ");
			for (int i = 0; i < scores.length; i++) {
				scores[i] = Integer.parseInt(scoredata[i]);
			}
			// The list is stored highest first, so the last entry is the lowest; the current score
			// replaces it only when it beats it.
			if (score > scores[scores.length - 1]) {
				scores[scores.length - 1] = score;
			}
		}

		// Ascending sort, then read backwards so the string is written highest first; with scores
		// 90, 40, 0 and a new 60 the string starts "90 60 40 ".
		Arrays.sort(scores);
		rankscore = "";
		for (int i = scores.length - 1; i >= 0; i--) {
			rankscore = rankscore + scores[i] + " ";
		}
		return rankscore;
	}

	/**
	 * Ends a game in storage: raises the best score if beaten, records the ranking, and resets
	 * level to 1, score to 0 and the board to ROWS*COLUMNS zeros; the grade is left as stored.
	 */
	private void clearGameData() {
		SharedPreferences sharedPre = gameActivity.getSharedPreferences("data",
				Context.MODE_APPEND);
		int best = sharedPre.getInt("best", 0);
		Editor edit = sharedPre.edit();
		if (score > best) {
			edit.putInt("best", score);
		}
		edit.putString("rankscore", getRankScore());
		edit.putInt("currLevel", 1);
		edit.putInt("score", 0);
		String mapData = "";
		for (int i = 0; i < ROWS; i++) {
			for (int j = 0; j < COLUMNS; j++) {
				mapData = mapData + "0 ";
			}
		}
		edit.putString("mapdata", mapData);
		edit.commit();
	}

	/**
	 * Both buttons ignore presses while a child scene is shown or the board is not in STATE_TOUCH,
	 * so they cannot act in the middle of a move, check or burst.
	 */
	private void initButtonSprites() {
		ButtonSprite homeButton = new ButtonSprite(2, 18, gameActivity.homeRegion,
				gameActivity.getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				if (gameScene.hasChildScene())
					return;

				if (gameState == STATE_TOUCH) {

					if (MainActivity.effectState)
						MainActivity.buttonSound.play();
					// Paused at once rather than after the 150 ms press animation (three 50 ms
					// frames), so nothing advances while the pause scene is being opened.
					gamePaused = true;
					if (MainActivity.musicState && MainActivity.backMusic != null)
						MainActivity.backMusic.pause();

					long[] frameDurations = { 50, 50, 50 };
					int[] frames = { 0, 1, 0 };
					animate(frameDurations, frames, 0,
							new AnimatedSprite.IAnimationListener() {
								@Override
								public void onAnimationFinished(
										AnimatedSprite pAnimatedSprite) {
									gameScene
											.setChildScene(gameActivity.pauseScene);

								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex, int pNewFrameIndex) {
								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount, int pInitialLoopCount) {
								}

								@Override
								public void onAnimationStarted(
										AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
								}
							});
					gameActivity.showIMAd();

				}
			}
		};
		ButtonSprite lastButton = new ButtonSprite(
				BallPuzzleActivity.CAMERA_WIDTH - 57, 18,
				gameActivity.lastRegion, gameActivity
						.getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				if (gameScene.hasChildScene())
					return;
				if (gameState == STATE_TOUCH) {
					if (MainActivity.effectState)
						MainActivity.buttonSound.play();
					long[] frameDurations = { 50, 50, 50 };
					int[] frames = { 0, 1, 0 };
					animate(frameDurations, frames, 0,
							new AnimatedSprite.IAnimationListener() {
								@Override
								public void onAnimationFinished(
										AnimatedSprite pAnimatedSprite) {
									// Resets the stored game before STATE_REFRESH, whose
									// logicRefresh bursts every ball and then reloads the level.
									clearGameData();
									gameState = STATE_REFRESH;
								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex, int pNewFrameIndex) {
								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount, int pInitialLoopCount) {
								}

								@Override
								public void onAnimationStarted(
										AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
								}
							});
				}
			}
		};

		gameScene.getChildByIndex(LAYER_BACKGROUND).attachChild(homeButton);
		gameScene.getChildByIndex(LAYER_BACKGROUND).attachChild(lastButton);

		// The scene only passes touches to areas registered with it, so without this the buttons
		// would not respond.
		gameScene.registerTouchArea(homeButton);
		gameScene.registerTouchArea(lastButton);
	}

	/**
	 * Places the fixed labels and the three number displays; initLevel, logicCheck and update set
	 * their values later.
	 */
	private void initStrings() {
		gameScene.getChildByIndex(LAYER_BACKGROUND).attachChild(
				new Sprite(75, 30, gameActivity.scoreRegion, gameActivity
						.getVertexBufferObjectManager()));
		gameScene.getChildByIndex(LAYER_BACKGROUND).attachChild(
				new Sprite(330, 24, gameActivity.bestRegion, gameActivity
						.getVertexBufferObjectManager()));

		levelString = new TextSprite(2, true, gameActivity.digitRegions[1],
				gameScene, gameActivity);
		levelString.attach(LAYER_BACKGROUND);
		levelString.setPosition(220, 67);

		scoreString = new TextSprite(6, true, gameActivity.digitRegions[0],
				gameScene, gameActivity);
		scoreString.attach(LAYER_BACKGROUND);
		scoreString.setPosition(55, 75);

		bestString = new TextSprite(6, true, gameActivity.digitRegions[0],
				gameScene, gameActivity);
		bestString.attach(LAYER_BACKGROUND);
		bestString.setPosition(310, 75);
	}

	/**
	 * Allocates the board and working lists, then loads the current level; cell (2,3) gets x =
	 * 3*CELL_SIZE + OFFSET_X and y = 2*CELL_SIZE + OFFSET_Y.
	 */
	public void init() {
		map = new int[ROWS][COLUMNS];
		points = new Point[ROWS][COLUMNS];
		ballSprites = new BallSprite[ROWS][COLUMNS];
		nextBallsInCell = new BallSprite[4];
		for (int i = 0; i < ROWS; i++) {
			for (int j = 0; j < COLUMNS; j++) {
				points[i][j] = new Point();
				points[i][j].x = j * CELL_SIZE + OFFSET_X;
				points[i][j].y = i * CELL_SIZE + OFFSET_Y;
			}
		}
		path = new ArrayList<Node>();
		// Path search sized to the board; it is given the live map, where any non-zero cell is a
		// ball.
		aStar = new AStart(ROWS, COLUMNS);
		ballClears = new HashMap<String, BallSprite>();
		ballClearList = new ArrayList<BallSprite>();
		horiList = new ArrayList<BallSprite>();
		vertList = new ArrayList<BallSprite>();
		leftUpList = new ArrayList<BallSprite>();
		rightUpList = new ArrayList<BallSprite>();
		newBallChecks = new ArrayList<BallSprite>();
		initLevel();
	}

	/**
	 * Places preview slot index on a random empty cell, chosen uniformly by counting empty cells
	 * row by row; with empty cells (0,1),(0,4),(1,0) and next 2 the choice is (1,0).
	 */
	private void initNextBall(int index) {
		int num = getNumUnUseOfGrids();// 获取地图中为空的单元格数
		// No free cell: the slot is left as it was.
		if (num == 0)
			return;
		int next = rand.nextInt(num);
		int temp = -1;
		int row = 0;
		int column = 0;
		// 遍历地图，查找出空的单元格中的第next个作为新生成的下一个球所在的单元格
		for (int i = 0; i < map.length; i++) {
			// The inner break only leaves the column loop; this check stops the row loop too once
			// the chosen cell is found.
			if (temp == next) {
				break;
			}
			for (int j = 0; j < map[i].length; j++) {
				if (map[i][j] == 0) {// 如果map[i][j]==0，表示该单元格为空
					temp++;
					if (temp == next) {// 如果当前单元格为空，且为所有空白单元格中的第next个，则选中该位置的单元格
						row = i;
						column = j;
						break;
					}
				}
			}
		}
		// The preview's tile index is its colour; it becomes the map value minus one on insertion.
		int color = gameActivity.getBallColor();// 获取球的颜色
		nextBallsInCell[index] = gameActivity.getBallSprite(color);
		nextBallsInCell[index].setRowColumn(row, column);
		nextBallsInCell[index].setInUse(true);
		nextBallsInCell[index].setPosition(points[row][column].x,
				points[row][column].y);
		nextBallsInCell[index].setScale(0.2f);
		gameScene.getChildByIndex(LAYER_BALL).attachChild(nextBallsInCell[index]);
		// Cleared first so only the preview pulse runs on a pooled sprite.
		nextBallsInCell[index].clearEntityModifiers();
		nextBallsInCell[index].registerEntityModifier(scaleSmallLoop
				.deepCopy());
	}

	private void initNextBall() {
		for (int i = 0; i < nextBallNum; i++)
			initNextBall(i);
	}

	/**
	 * Rebuilds the board from the activity's map and the saved score, creating a sprite for each
	 * non-zero cell with colour index map value minus one, then resets displays, level settings,
	 * previews and selection flags; used by init, restartGame and logicRefresh.
	 */
	private void initLevel() {
		SharedPreferences sharedPre = gameActivity.getSharedPreferences("data",
				Context.MODE_APPEND); // 获取保存数据对象
		map = gameActivity.getGameMap();
		score = sharedPre.getInt("score", 0);
		// 根据map来绘制面板
		for (int i = 0; i < ROWS; i++) {
			for (int j = 0; j < COLUMNS; j++) {
				if (map[i][j] == 0)
					continue;
				ballSprites[i][j] = gameActivity.getBallSprite(map[i][j] - 1);
				ballSprites[i][j].setRowColumn(i, j);
				ballSprites[i][j].setInUse(true);
				ballSprites[i][j].clearEntityModifiers();
				ballSprites[i][j].setScale(1);
				ballSprites[i][j]
						.setPosition(points[i][j].x, points[i][j].y);
				gameScene.getChildByIndex(LAYER_BALL).attachChild(ballSprites[i][j]);
				// Board balls start at preview size; the start-up branch of update grows them back
				// with scaleToNormal.
				ballSprites[i][j].setScale(0.2f);
			}
		}

		int best = sharedPre.getInt("best", 0);
		scoreString.setNumber(score);
		bestString.setNumber(best);

		ballTopColor = gameActivity.getBallTopColor();
		nextBallNum = gameActivity.getNextBallNum();

		initNextBall();
		levelString.setNumber(gameActivity.currLevel);
		selectBall = null;
		moveDirect = MOVE_NONE;
		gamePaused = false;
		gameOver = false;
		gameActivity.loadAd();
	}

	/**
	 * Counts cells whose map value is 0.
	 */
	private int getNumUnUseOfGrids() {
		int num = 0;
		for (int i = 0; i < ROWS; i++) {
			for (int j = 0; j < COLUMNS; j++) {
				if (map[i][j] == 0) {
					++num;
				}
			}
		}

		return num;
	}

	/**
	 * Commits every preview first, so the new previews are chosen among cells left empty after the
	 * insertion.
	 */
	private void insertNextBallIntoCell() {
		for (int i = 0; i < nextBallNum; i++)
			insertNextBallIntoCell(i);
		initNextBall();
	}

	/**
	 * Turns one preview into a board ball, writing it to ballSprites and map and queuing it for a
	 * line check; an empty slot is skipped.
	 */
	private void insertNextBallIntoCell(int index) {
		if (nextBallsInCell[index] == null)
			return;
		int row = nextBallsInCell[index].getRow();
		int column = nextBallsInCell[index].getColumn();
		// The player has moved a ball onto the preview's cell, so the preview is moved to another
		// random empty cell picked the same row-by-row way, or thrown away if none is left.
		if (ballSprites[row][column] != null) {// 地图中已经有球,因为之前生成位置的单元格已经被玩家选中移动位置了
			int num = getNumUnUseOfGrids();// 获取地图中为空的单元格数
			if (num == 0) {
				nextBallsInCell[index].detachSelf();
				nextBallsInCell[index].setInUse(false);
				nextBallsInCell[index] = null;
				return;
			}
			int next = rand.nextInt(num);// 在num个单元格中随机选取一个位置
			int temp = -1;
			for (int i = 0; i < map.length; i++) {
				if (temp == next) {
					break;
				}
				for (int j = 0; j < map[i].length; j++) {
					if (map[i][j] == 0) {// 如果map[i][j]==0，表示该单元格为空
						temp++;
						if (temp == next) {// 如果当前单元格为空，且为所有空白单元格中的第next个，则选中该位置的单元格
							row = i;
							column = j;
							break;
						}
					}
				}
			}
			nextBallsInCell[index].setRowColumn(row, column);
			nextBallsInCell[index].setPosition(points[row][column].x,
					points[row][column].y);
		}

		ballSprites[row][column] = nextBallsInCell[index];
		ballSprites[row][column].clearEntityModifiers();
		ballSprites[row][column].registerEntityModifier(scaleToNormal
				.deepCopy());
		// Stored as tile index plus one so that 0 keeps meaning empty; tile 0 is written as 1.
		map[row][column] = ballSprites[row][column].getCurrentTileIndex() + 1;// 将新加入的球的  原始地图中该单元格的位置设置为该球的颜色
		newBallChecks.add(ballSprites[row][column]);// 将新加入的球放入到待检查的球列表中
	}

	/**
	 * Called every frame; the first call finishes loading, later calls run the current state, then
	 * drain one queued burst and advance the shown score.
	 */
	public void update(float secondsElapsed) {
		if (!loadComplete) {
			loadComplete = true;
			gameActivity.hideLoadingImage();
			for (int i = 0; i < ROWS; i++) {
				for (int j = 0; j < COLUMNS; j++) {
					if (ballSprites[i][j] != null) {
						ballSprites[i][j].clearEntityModifiers();
						ballSprites[i][j]
								.registerEntityModifier(scaleToNormal
										.deepCopy());
					}
				}
			}

			// A saved game with points keeps its previews as previews; a zero score is taken as a
			// fresh start, so the first balls are placed now.
			if (score == 0) {
				insertNextBallIntoCell();
			}

			if (gameActivity.effectState)
				gameActivity.newLevelSound.play();
			gameState = STATE_TOUCH;
			return;
		}

		if (gamePaused)
			return;

		switch (gameState) {
		case STATE_MOVE:
			switch (moveDirect) {
			// The last slide ended: take the next corner, which moves the ball's logical cell and
			// sets moveDirect, or, when the path is used up, check the destination.
			case MOVE_NONE:
				Node node = getCornerNode();
				if (node != null)
					selectBall.setRowColumn(node.getX(),
							node.getY());
				else
					gameState = STATE_CHECK;
				break;
			case MOVE_DOWN:
				moveDown();
				break;
			case MOVE_UP:
				moveUp();
				break;
			case MOVE_LEFT:
				moveLeft();
				break;
			case MOVE_RIGHT:
				moveRight();
				break;
			default:
				break;
			}
			break;
		case STATE_OVER:
			logicOver(secondsElapsed);
			break;
		case STATE_CHECK:
			logicCheck();
			break;
		case STATE_NEWBALL_CHECK:
			logicNewBallCheck();
			break;
		case STATE_REFRESH:
			logicRefresh(secondsElapsed);
			break;
		default:
			break;
		}

		bombBallSprite(secondsElapsed);

		// The shown score rises by 1 each frame, plus 10 more while still more than 10 behind:
		// shown 100 with score 150 goes to 101, then 111, next frame 112, then 122.
		if (scoreString.getNumber() < score) {// 分数由选中的某个球动画的延迟形式汇总到总的游戏分数中
			scoreString.setNumber(scoreString.getNumber() + 1);
			if (scoreString.getNumber() + 10 < score) {
				scoreString.setNumber(scoreString.getNumber() + 10);
			}
		}

	}

	/**
	 * Bursts at most one queued ball per update once removeTime reaches removeInteval (0.02 s); at
	 * 1/60 s per frame the time reaches it every second frame, so six queued balls take about
	 * twelve frames.
	 */
	private void bombBallSprite(float secondsElapsed) {
		if (ballClearList.size() == 0)
			return;
		removeTime += secondsElapsed;
		if (removeTime < removeInteval)
			return;
		removeTime = 0;
		BallSprite ball = ballClearList.remove(0);
		addBombSprite(ball);
		// Points for a cleared ball are added here, when it bursts, not when it was found.
		addScoreSprite(ball);
		ball.detachSelf();
		ball.setInUse(false);
	}

	/**
	 * Starts the burst effect for a removed ball, centred on its cell; the effect sprite is
	 * returned to its pool when its animation ends.
	 */
	private void addBombSprite(BallSprite ball) { 
		// A bomb ball gets a frame animation on the top layer, 40 ms per frame, played once.
		if (ball.getCurrentTileIndex() == SPECIAL_BALL_BOMB) {
			final BombSprite bomb = gameActivity.getBombBurstSprite();
			// Centres the effect: a 100-pixel-wide effect over a 60-pixel cell starts 20 pixels
			// left of the cell.
			bomb.setPosition(ball.getX() + (CELL_SIZE - bomb.getWidth()) / 2, ball.getY()
					+ (CELL_SIZE - bomb.getHeight()) / 2);
			gameScene.getChildByIndex(LAYER_TOP).attachChild(bomb);
			bomb.setInUse(true);

			bomb.animate(40, false, new AnimatedSprite.IAnimationListener() {

				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
					removeBombSprite(bomb);
				}

				@Override
				public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,
						int pOldFrameIndex, int pNewFrameIndex) {

				}

				@Override
				public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
						int pRemainingLoopCount, int pInitialLoopCount) {

				}

				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {

				}
			});
		} else {
			// Other balls get their colour's sprite, which grows 0.6 to 2.0 while brightening over
			// 0.14 s, then 2.0 to 5.4 while fading to 0 over 0.2 s.
			final BombSprite bomb = gameActivity.getBombSprite(ball
					.getCurrentTileIndex());
			bomb.setPosition(ball.getX() + (CELL_SIZE - bomb.getWidth()) / 2, ball.getY()
					+ (CELL_SIZE - bomb.getHeight()) / 2);
			gameScene.getChildByIndex(LAYER_BALL).attachChild(bomb);
			bomb.setInUse(true);

			SequenceEntityModifier bombScale = new SequenceEntityModifier(
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							removeBombSprite(bomb);
						}

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
						}
					}, new ParallelEntityModifier(new ScaleModifier(0.14f,
							0.6f, 2.0f), new AlphaModifier(0.14f, 0.8f, 1.0f)),
					new ParallelEntityModifier(new ScaleModifier(0.2f, 2.0f,
							5.4f), new AlphaModifier(0.2f, 1.0f, 0.0f)));
			bomb.clearEntityModifiers();
			bomb.registerEntityModifier(bombScale);
			bombScale.setAutoUnregisterWhenFinished(true);
		}
	}

	/**
	 * Adds the ball's own score, which clearBalls or the bomb code set before queuing it.
	 */
	private void addScoreSprite(BallSprite ball) {
		score += ball.getScore();
	}

	/**
	 * The detach is posted to the update thread instead of being done inside the finishing
	 * callback, which runs while the engine is updating that entity.
	 */
	private void removeBombSprite(final BombSprite bomb) {
		gameActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				bomb.detachSelf();
				bomb.setInUse(false);
			}
		});
	}

	/**
	 * Collapses the path into straight runs: drop nodes on the ball's current cell, take the next
	 * node, then keep consuming nodes in the same row (or same column) to reach the corner, and
	 * set moveDirect toward it.
	 */
	private Node getCornerNode() {
		if (path.size() == 0 || selectBall == null)
			return null;

		Node tempNode;
		while (path.size() > 0) {
			tempNode = path.get(0);
			if (tempNode.getX() == selectBall.getRow()
					&& tempNode.getY() == selectBall.getColumn()) {
				path.remove(0);
			} else {
				break;
			}
		}

		// At least one node must remain after dropping the start cell.
		Node node = path.remove(0);
		// Same row as the ball means a horizontal run; otherwise the run is taken as vertical.
		// Ball (2,2) with path (2,2),(2,3),(2,4),(3,4) yields (2,4) moving right, and the next
		// call yields (3,4) moving down.
		if (node.getX() == selectBall.getRow()) {
			while (path.size() > 0) {
				tempNode = path.get(0);
				if (tempNode.getX() == selectBall.getRow()) {
					node = path.remove(0);
				} else {
					break;
				}
			}

		} else {
			while (path.size() > 0) {
				tempNode = path.get(0);
				if (tempNode.getY() == selectBall.getColumn()) {
					node = path.remove(0);
				} else {
					break;
				}
			}
		}

		// Rows grow downward on screen, since a cell's y rises with its row.
		if (node.getX() > selectBall.getRow())
			moveDirect = MOVE_DOWN;
		else if (node.getX() < selectBall.getRow())
			moveDirect = MOVE_UP;
		else if (node.getY() < selectBall.getColumn())
			moveDirect = MOVE_LEFT;
		else
			moveDirect = MOVE_RIGHT;

		return node;
	}

	/**
	 * Slides the ball MOVE_SPEED pixels per frame, independent of elapsed time, toward the point
	 * of the cell it now belongs to; on overshoot it snaps to the point and sets MOVE_NONE so
	 * update fetches the next corner.
	 */
	private void moveUp() {
		if (selectBall == null) {
			moveDirect = MOVE_NONE;
			return;
		}
		selectBall.setPosition(selectBall.getX(),
				selectBall.getY() - MOVE_SPEED);
		if (selectBall.getY() < points[selectBall.getRow()][selectBall
				.getColumn()].y) {
			selectBall.setPosition(selectBall.getX(),
					points[selectBall.getRow()][selectBall.getColumn()].y);
			moveDirect = MOVE_NONE;
		}
	}

	/**
	 * Downward counterpart of moveUp; a ball lost mid-move just stops the slide.
	 */
	private void moveDown() {
		if (selectBall == null) {
			moveDirect = MOVE_NONE;
			return;
		}
		selectBall.setPosition(selectBall.getX(),
				selectBall.getY() + MOVE_SPEED);
		if (selectBall.getY() > points[selectBall.getRow()][selectBall
				.getColumn()].y) {
			selectBall.setPosition(selectBall.getX(),
					points[selectBall.getRow()][selectBall.getColumn()].y);
			moveDirect = MOVE_NONE;
		}
	}

	/**
	 * Horizontal counterpart of moveUp, snapping on the x coordinate.
	 */
	private void moveLeft() {
		if (selectBall == null) {
			moveDirect = MOVE_NONE;
			return;
		}
		selectBall.setPosition(selectBall.getX() - MOVE_SPEED,
				selectBall.getY());
		if (selectBall.getX() < points[selectBall.getRow()][selectBall
				.getColumn()].x) {
			selectBall.setPosition(
					points[selectBall.getRow()][selectBall.getColumn()].x,
					selectBall.getY());
			moveDirect = MOVE_NONE;
		}
	}

	/**
	 * Horizontal counterpart of moveDown, snapping on the x coordinate.
	 */
	private void moveRight() {
		if (selectBall == null) {
			moveDirect = MOVE_NONE;
			return;
		}
		selectBall.setPosition(selectBall.getX() + MOVE_SPEED,
				selectBall.getY());
		if (selectBall.getX() > points[selectBall.getRow()][selectBall
				.getColumn()].x) {
			selectBall.setPosition(
					points[selectBall.getRow()][selectBall.getColumn()].x,
					selectBall.getY());
			moveDirect = MOVE_NONE;
		}
	}

	/**
	 * Joins row and column digits, so (3,7) gives "37".
	 */
	private String getKey(int row, int column) {
		return row + "" + column;
	}

	/**
	 * Finishes a move: puts the ball back into both grids at its destination, finds what it
	 * clears, chooses the next state, applies any level-up and drops the selection.
	 */
	private void logicCheck() {
		int row = selectBall.getRow();
		int column = selectBall.getColumn();

		ballSprites[row][column] = selectBall;
		map[row][column] = selectBall.getCurrentTileIndex() + 1;

		ballClears.clear();
		boolean bombBall = false;
		// A bomb clears its 3x3 block straight into ballClearList and skips the line checks.
		if (selectBall.getCurrentTileIndex() == SPECIAL_BALL_BOMB) {
			checkBombBall(selectBall);
			bombBall = true;
		} else {
			// A colour ball first checks lines through its neighbours, then the usual lines
			// through itself.
			if (selectBall.getCurrentTileIndex() == SPECIAL_BALL_COLOR) {
				checkColorBall(selectBall);
			}

			checkBall(selectBall);
		}

		// Bomb removals never enter ballClears, so a bomb always takes this branch.
		if (ballClears.size() == 0) {
			if (bombBall) {
				// Only an explosion that empties the whole board brings in new balls; otherwise
				// play resumes without them.
				if (getNumUnUseOfGrids() == ROWS * COLUMNS) {
					newBallChecks.clear();
					insertNextBallIntoCell();
					gameState = STATE_NEWBALL_CHECK;
				} else {
					gameState = STATE_TOUCH;
				}
			} else {
				newBallChecks.clear();
				insertNextBallIntoCell();
				if (gameActivity.effectState) {
					// Any direction of four or more (origin included) selects the second sound.
					if (horiList.size() > 3 || vertList.size() > 3
							|| leftUpList.size() > 3 || rightUpList.size() > 3) {
						gameActivity.collideSound[1].play();
					} else {
						gameActivity.collideSound[0].play();
					}
				}

				gameState = STATE_NEWBALL_CHECK;
			}
		} else {
			// Praise for six or more cleared balls: 6 gives index 0, 8 gives 2, and 11 or more are
			// capped at 5.
			int index = ballClears.size() - 6;
			if (index >= 0) {
				if (index > 5)
					index = 5;
				PraiseSprite praise = gameActivity.getPraiseSprite(index);
				praise.setPosition((BallPuzzleActivity.CAMERA_WIDTH - praise.getWidthScaled()) / 2,
						(720 - praise.getHeightScaled()) / 2);
				praise.setInUse(true);
				gameScene.getChildByIndex(LAYER_BALL).attachChild(praise);
				praise.setScoreState(PraiseSprite.SCORE_UP);
			}
			// A clearing move adds no new balls.
			clearBalls(ballClears.size());
			if (gameActivity.effectState)
				gameActivity.collideSound[1].play();

			gameState = STATE_TOUCH;
		}

		// At most one level per check; the level is capped at 20 and the sound plays only on a
		// real rise, and new colour and preview settings apply from the next preview.
		if (score > gameActivity.getScoreLevel()) {
			gameActivity.currLevel++;
			if (gameActivity.currLevel > 20) {
				gameActivity.currLevel = 20;
			} else {
				if (gameActivity.effectState)
					gameActivity.levelUpSound.play();
			}

			levelString.setNumber(gameActivity.currLevel);

			ballTopColor = gameActivity.getBallTopColor();
			nextBallNum = gameActivity.getNextBallNum();

			gameActivity.showIMAd();
		}
		selectBall = null;
	}

	/**
	 * Fills horiList with the run of matching balls through a cell; colour-ball cells match any
	 * colour, and the origin is added last so the size counts it. Row R R C R R scanned from
	 * column 0 gives 5; an empty cell gives an empty list.
	 */
	private void checkHorizontal(int row, int column, boolean doubleDir) {
		horiList.clear();
		if (map[row][column] == 0)
			return;
		// One-direction mode skips a cell that is not the left end of its run, so a run is counted
		// once from its first cell.
		if (!doubleDir && column > 0) {
			if (map[row][column] == map[row][column - 1])
				return;
		}
		for (int j = column + 1; j < COLUMNS; j++) {
			// Compares against the origin's value, so a colour ball as origin matches only other
			// colour balls; checkColorBall starts from neighbours because of this.
			if (map[row][column] == map[row][j] || map[row][j] == SPECIAL_BALL_COLOR + 1) {
				horiList.add(ballSprites[row][j]);
			} else {
				break;
			}
		}
		if (doubleDir) {
			for (int j = column - 1; j >= 0; j--) {
				if (map[row][column] == map[row][j] || map[row][j] == SPECIAL_BALL_COLOR + 1) {
					horiList.add(ballSprites[row][j]);
				} else {
					break;
				}
			}
		}
		horiList.add(ballSprites[row][column]);
	}

	/**
	 * Same rule as checkHorizontal along the column, going down first and then up.
	 */
	private void checkVertical(int row, int column, boolean doubleDir) {
		vertList.clear();
		if (map[row][column] == 0)
			return;
		if (!doubleDir && row > 0) {
			if (map[row][column] == map[row - 1][column])
				return;
		}
		for (int j = row + 1; j < ROWS; j++) {
			if (map[row][column] == map[j][column] || map[j][column] == SPECIAL_BALL_COLOR + 1) {
				vertList.add(ballSprites[j][column]);
			} else {
				break;
			}
		}
		if (doubleDir) {
			for (int j = row - 1; j >= 0; j--) {
				if (map[row][column] == map[j][column] || map[j][column] == SPECIAL_BALL_COLOR + 1) {
					vertList.add(ballSprites[j][column]);
				} else {
					break;
				}
			}
		}
		vertList.add(ballSprites[row][column]);
	}

	/**
	 * Same rule along the down-right diagonal from the cell, then up-left.
	 */
	private void checkLeftUp(int row, int column, boolean doubleDir) {
		leftUpList.clear();
		if (map[row][column] == 0)
			return;
		if (!doubleDir && row > 0 && column > 0) {
			if (map[row][column] == map[row - 1][column - 1])
				return;
		}
		for (int i = row + 1, j = column + 1; i < ROWS && j < COLUMNS; i++, j++) {
			if (map[row][column] == map[i][j] || map[i][j] == SPECIAL_BALL_COLOR + 1) {
				leftUpList.add(ballSprites[i][j]);
			} else {
				break;
			}
		}
		if (doubleDir) {
			for (int i = row - 1, j = column - 1; i >= 0 && j >= 0; i--, j--) {
				if (map[row][column] == map[i][j] || map[i][j] == SPECIAL_BALL_COLOR + 1) {
					leftUpList.add(ballSprites[i][j]);
				} else {
					break;
				}
			}
		}
		leftUpList.add(ballSprites[row][column]);
	}

	/**
	 * Same rule along the down-left diagonal from the cell, then up-right.
	 */
	private void checkRightUp(int row, int column, boolean doubleDir) {
		rightUpList.clear();
		if (map[row][column] == 0)
			return;
		if (!doubleDir && row > 0 && column < COLUMNS - 1) {
			if (map[row][column] == map[row - 1][column + 1])
				return;
		}
		for (int i = row + 1, j = column - 1; i < ROWS && j >= 0; i++, j--) {
			if (map[row][column] == map[i][j] || map[i][j] == SPECIAL_BALL_COLOR + 1) {
				rightUpList.add(ballSprites[i][j]);
			} else {
				break;
			}
		}
		if (doubleDir) {
			for (int i = row - 1, j = column + 1; i >= 0 && j < COLUMNS; i--, j++) {
				if (map[row][column] == map[i][j] || map[i][j] == SPECIAL_BALL_COLOR + 1) {
					rightUpList.add(ballSprites[i][j]);
				} else {
					break;
				}
			}
		}
		rightUpList.add(ballSprites[row][column]);
	}

	/**
	 * Scans the four lines through a ball and adds every line of five or more to ballClears; a
	 * cross of two lines removes the shared ball once.
	 */
	private void checkBall(BallSprite ballToCheck) {
		if (ballToCheck == null)
			return;
		int row = ballToCheck.getRow();
		int column = ballToCheck.getColumn();

		// check horizontal direction
		checkHorizontal(row, column, true);

		// check vertical direction
		checkVertical(row, column, true);

		// check 45 left/up direction
		checkLeftUp(row, column, true);

		// check 45 right/up direction
		checkRightUp(row, column, true);

		if (horiList.size() >= 5) {
			for (int i = 0; i < horiList.size(); i++) {
				ballToCheck = horiList.get(i);
				ballClears.put(getKey(ballToCheck.getRow(),
						ballToCheck.getColumn()), ballToCheck);
			}
		}

		if (vertList.size() >= 5) {
			for (int i = 0; i < vertList.size(); i++) {
				ballToCheck = vertList.get(i);
				ballClears.put(getKey(ballToCheck.getRow(),
						ballToCheck.getColumn()), ballToCheck);
			}
		}

		if (leftUpList.size() >= 5) {
			for (int i = 0; i < leftUpList.size(); i++) {
				ballToCheck = leftUpList.get(i);
				ballClears.put(getKey(ballToCheck.getRow(),
						ballToCheck.getColumn()), ballToCheck);
			}
		}

		if (rightUpList.size() >= 5) {
			for (int i = 0; i < rightUpList.size(); i++) {
				ballToCheck = rightUpList.get(i);
				ballClears.put(getKey(ballToCheck.getRow(),
						ballToCheck.getColumn()), ballToCheck);
			}
		}
	}

	/**
	 * For each of the eight directions, walks past adjacent colour balls to the first ordinary
	 * ball, stopping at an empty cell or bomb, and checks the line through that ball in both
	 * directions; with R R X R R and the colour ball X in column 2, the left walk finds column 1
	 * and its scan counts all five.
	 */
	private void checkColorBall(BallSprite ballToCheck) {
		int row = ballToCheck.getRow();
		int column = ballToCheck.getColumn();

		// horizontal left where not color ball
		int tempColumn = -1;
		for (int j = column - 1; j >= 0; j--) {
			if (ballSprites[row][j] == null
					|| ballSprites[row][j].getCurrentTileIndex() == SPECIAL_BALL_BOMB)
				break;
			if (ballSprites[row][j].getCurrentTileIndex() == SPECIAL_BALL_COLOR)
				continue;
			tempColumn = j;
			break;
		}

		if (tempColumn != -1) {
			checkHorizontal(row, tempColumn, true);
			if (horiList.size() >= 5) {
				for (int i = 0; i < horiList.size(); i++) {
					ballToCheck = horiList.get(i);
					ballClears.put(getKey(ballToCheck.getRow(),
							ballToCheck.getColumn()), ballToCheck);
				}
			}
		}

		// horizontal right where not color ball
		tempColumn = -1;
		for (int j = column + 1; j < COLUMNS; j++) {
			if (ballSprites[row][j] == null
					|| ballSprites[row][j].getCurrentTileIndex() == SPECIAL_BALL_BOMB)
				break;
			if (ballSprites[row][j].getCurrentTileIndex() == SPECIAL_BALL_COLOR)
				continue;
			tempColumn = j;
			break;
		}

		if (tempColumn != -1) {
			checkHorizontal(row, tempColumn, true);
			if (horiList.size() >= 5) {
				for (int i = 0; i < horiList.size(); i++) {
					ballToCheck = horiList.get(i);
					ballClears.put(getKey(ballToCheck.getRow(),
							ballToCheck.getColumn()), ballToCheck);
				}
			}
		}

		// vertical up where not color ball
		int tempRow = -1;
		for (int j = row - 1; j >= 0; j--) {
			if (ballSprites[j][column] == null
					|| ballSprites[j][column].getCurrentTileIndex() == SPECIAL_BALL_BOMB)
				break;
			if (ballSprites[j][column].getCurrentTileIndex() == SPECIAL_BALL_COLOR) {
				continue;
			} else {
				tempRow = j;
				break;
			}
		}

		if (tempRow != -1) {
			checkVertical(tempRow, column, true);
			if (vertList.size() >= 5) {
				for (int i = 0; i < vertList.size(); i++) {
					ballToCheck = vertList.get(i);
					ballClears.put(getKey(ballToCheck.getRow(),
							ballToCheck.getColumn()), ballToCheck);
				}
			}
		}

		// vertical down where not color ball
		tempRow = -1;
		for (int j = row + 1; j < ROWS; j++) {
			if (ballSprites[j][column] == null
					|| ballSprites[j][column].getCurrentTileIndex() == SPECIAL_BALL_BOMB)
				break;
			if (ballSprites[j][column].getCurrentTileIndex() == SPECIAL_BALL_COLOR) {
				continue;
			} else {
				tempRow = j;
				break;
			}
		}

		if (tempRow != -1) {
			checkVertical(tempRow, column, true);
			if (vertList.size() >= 5) {
				for (int i = 0; i < vertList.size(); i++) {
					ballToCheck = vertList.get(i);
					ballClears.put(getKey(ballToCheck.getRow(),
							ballToCheck.getColumn()), ballToCheck);
				}
			}
		}

		// 45 left up where not color ball
		tempColumn = -1;
		tempRow = -1;
		// A diagonal needs both indices found; tempRow alone would not show that the walk stopped
		// on a ball.
		for (int i = row - 1, j = column - 1; i >= 0 && j >= 0; i--, j--) {
			if (ballSprites[i][j] == null
					|| ballSprites[i][j].getCurrentTileIndex() == SPECIAL_BALL_BOMB) {
				break;
			}
			if (ballSprites[i][j].getCurrentTileIndex() == SPECIAL_BALL_COLOR) {
				continue;
			} else {
				tempRow = i;
				tempColumn = j;
				break;
			}
		}

		if (tempRow != -1 && tempColumn != -1) {
			checkLeftUp(tempRow, tempColumn, true);
			if (leftUpList.size() >= 5) {
				for (int i = 0; i < leftUpList.size(); i++) {
					ballToCheck = leftUpList.get(i);
					ballClears.put(getKey(ballToCheck.getRow(),
							ballToCheck.getColumn()), ballToCheck);
				}
			}
		}

		// 45 right down where not color ball
		tempColumn = -1;
		tempRow = -1;
		// Same diagonal as the left-up walk in the other direction, so it uses the same scan.
		for (int i = row + 1, j = column + 1; i < ROWS && j < COLUMNS; i++, j++) {
			if (ballSprites[i][j] == null
					|| ballSprites[i][j].getCurrentTileIndex() == SPECIAL_BALL_BOMB) {
				break;
			}
			if (ballSprites[i][j].getCurrentTileIndex() == SPECIAL_BALL_COLOR) {
				continue;
			} else {
				tempRow = i;
				tempColumn = j;
				break;
			}
		}

		if (tempRow != -1 && tempColumn != -1) {
			checkLeftUp(tempRow, tempColumn, true);
			if (leftUpList.size() >= 5) {
				for (int i = 0; i < leftUpList.size(); i++) {
					ballToCheck = leftUpList.get(i);
					ballClears.put(getKey(ballToCheck.getRow(),
							ballToCheck.getColumn()), ballToCheck);
				}
			}
		}

		// 45 right up where not color ball
		tempColumn = -1;
		tempRow = -1;
		for (int i = row - 1, j = column + 1; i >= 0 && j < COLUMNS; i--, j++) {
			if (ballSprites[i][j] == null
					|| ballSprites[i][j].getCurrentTileIndex() == SPECIAL_BALL_BOMB) {
				break;
			}
			if (ballSprites[i][j].getCurrentTileIndex() == SPECIAL_BALL_COLOR) {
				continue;
			} else {
				tempRow = i;
				tempColumn = j;
				break;
			}
		}

		if (tempRow != -1 && tempColumn != -1) {
			checkRightUp(tempRow, tempColumn, true);
			if (rightUpList.size() >= 5) {
				for (int i = 0; i < rightUpList.size(); i++) {
					ballToCheck = rightUpList.get(i);
					ballClears.put(getKey(ballToCheck.getRow(),
							ballToCheck.getColumn()), ballToCheck);
				}
			}
		}

		// 45 left down where not color ball
		tempColumn = -1;
		tempRow = -1;
		// Same diagonal as the right-up walk in the other direction.
		for (int i = row + 1, j = column - 1; i < ROWS && j >= 0; i++, j--) {
			if (ballSprites[i][j] == null
					|| ballSprites[i][j].getCurrentTileIndex() == SPECIAL_BALL_BOMB) {
				break;
			}
			if (ballSprites[i][j].getCurrentTileIndex() == SPECIAL_BALL_COLOR) {
				continue;
			} else {
				tempRow = i;
				tempColumn = j;
				break;
			}
		}

		if (tempRow != -1 && tempColumn != -1) {
			checkRightUp(tempRow, tempColumn, true);
			if (rightUpList.size() >= 5) {
				for (int i = 0; i < rightUpList.size(); i++) {
					ballToCheck = rightUpList.get(i);
					ballClears.put(getKey(ballToCheck.getRow(),
							ballToCheck.getColumn()), ballToCheck);
				}
			}
		}
	}

	/**
	 * Removes one neighbour of an exploding bomb; off-board and empty cells are ignored, and a
	 * neighbouring bomb explodes in turn.
	 */
	private void addBombBallToClearsBall(int row, int column) {
		if (row < 0 || column < 0 || row >= ROWS || column >= COLUMNS)
			return;
		if (ballSprites[row][column] != null) {
			if (ballSprites[row][column].getCurrentTileIndex() == SPECIAL_BALL_BOMB) {
				checkBombBall(ballSprites[row][column]);
			} else {
				// Exploded balls score a flat 20 each.
				ballSprites[row][column].setScore(20);
				ballClearList.add(ballSprites[row][column]);
				ballSprites[row][column] = null;
				map[row][column] = 0;
			}
		}
	}

	/**
	 * Removes a bomb and its eight neighbours, chaining into further bombs, then plays the bomb
	 * sound and shakes the camera.
	 */
	private void checkBombBall(BallSprite ball) {
		int row = ball.getRow();
		int column = ball.getColumn();

		ball.setScore(20);
		ballClearList.add(ball);
		// The bomb leaves the grid before its neighbours are visited, so a chained bomb cannot
		// explode it again and the recursion ends.
		ballSprites[row][column] = null;
		map[row][column] = 0;

		addBombBallToClearsBall(row - 1, column - 1);
		addBombBallToClearsBall(row - 1, column);
		addBombBallToClearsBall(row - 1, column + 1);
		addBombBallToClearsBall(row, column - 1);
		addBombBallToClearsBall(row, column + 1);
		addBombBallToClearsBall(row + 1, column - 1);
		addBombBallToClearsBall(row + 1, column);
		addBombBallToClearsBall(row + 1, column + 1);

		if (gameActivity.effectState)
			gameActivity.bombSound.play();
		gameActivity.mCamera.shake(0.8f, 4.0f);
	}

	/**
	 * Checks every newly placed ball, skipping bombs so a placed bomb does not go off, clears any
	 * lines, then ends the game if no cell is free.
	 */
	private void logicNewBallCheck() {
		ballClears.clear();
		while (newBallChecks.size() != 0) {
			BallSprite ballToCheck = newBallChecks.remove(0);
			if (ballToCheck.getCurrentTileIndex() == SPECIAL_BALL_BOMB) {
				continue;
			}

			if (ballToCheck.getCurrentTileIndex() == SPECIAL_BALL_COLOR) {
				checkColorBall(ballToCheck);
			}

			checkBall(ballToCheck);
		}

		clearBalls(ballClears.size());
		int num = getNumUnUseOfGrids();// 获取地图中为空的单元格数
		if (num == 0) {
			SharedPreferences sharedPre = gameActivity
					.getSharedPreferences("data", Context.MODE_APPEND);
			int best = sharedPre.getInt("best", 0);
			// Shows the final and best scores on the activity's displays before clearGameData
			// records them.
			gameActivity.scoreString.setNumber(score);
			gameActivity.bestScoreString.setNumber(best);
			clearGameData();
			gameOver = true;
			gameState = STATE_OVER;
		} else {
			gameState = STATE_TOUCH;
		}
	}

	/**
	 * Takes every ball in ballClears out of both grids and queues it; scores rise 5, 10, 15 and so
	 * on in map order, so five balls earn 75 in total.
	 */
	private void clearBalls(int size) {
		if (size == 0)
			return;

		Iterator<Map.Entry<String, BallSprite>> iter = ballClears.entrySet()
				.iterator();
		int ballScore = 5;// 表示该球待消除的顺序的消除分数
		while (iter.hasNext()) {
			Map.Entry<String, BallSprite> entry = iter.next();
			// Same ball as entry.getValue().
			BallSprite ball = ballClears.get(entry.getKey());
			ball.setScore(ballScore);
			ballScore += 5;
			ballClearList.add(ball);

			int row = ball.getRow();
			int column = ball.getColumn();
			ballSprites[row][column] = null;
			map[row][column] = 0;
		}

		playClearSound(size);
	}

	/**
	 * Picks the clear sound by count: under 5 and exactly 5 use index 0, 7 uses 2, and 10 or more
	 * use index 5.
	 */
	private void playClearSound(int size) {
		if (gameActivity.effectState) {
			int index = 0;
			if (size < 5) {
				index = 0;
			} else if (size > 10) {
				index = 5;
			} else {
				index = size - 5;
			}
			gameActivity.clearSounds[index].play();// play the clear sound of 5 balls,6 balls,7balls ......
		}
	}

	/**
	 * Game-over clear-out: each interval bursts one random occupied cell, picked row by row like
	 * the previews; once the board is empty it shows the over scene, drops the previews and idles
	 * with state -1.
	 */
	private void logicOver(float secondsElapsed) {
		removeTime += secondsElapsed;
		if (removeTime < removeInteval)
			return;
		removeTime = 0;
		int num = getNumUseOfGrids();
		if (num == 0) {
			if (gameActivity.effectState)
				gameActivity.gameOverSound.play();// play game over sound
			gameScene.setChildScene(gameActivity.overScene);
			removeNextBalls();
			gameActivity.showIMAd();

			gameState = -1;
		} else {
			int row = 0;
			int column = 0;
			int next = rand.nextInt(num);

			int temp = -1;
			for (int i = 0; i < map.length; i++) {
				if (temp == next) {
					break;
				}
				for (int j = 0; j < map[i].length; j++) {
					if (map[i][j] != 0) {
						temp++;
						if (temp == next) {
							row = i;
							column = j;
							break;
						}
					}
				}
			}

			if (ballSprites[row][column] != null) {
				addBombSprite(ballSprites[row][column]);
				ballSprites[row][column].detachSelf();
				ballSprites[row][column].setInUse(false);
				ballSprites[row][column] = null;
				map[row][column] = 0;
				if (gameActivity.effectState)
					gameActivity.burstSound.play();
			}
		}
	}

	/**
	 * Counts cells whose map value is non-zero.
	 */
	private int getNumUseOfGrids() {
		int num = 0;
		for (int i = 0; i < ROWS; i++) {
			for (int j = 0; j < COLUMNS; j++) {
				if (map[i][j] != 0) {
					++num;
				}
			}
		}

		return num;
	}

	/**
	 * Same timed clear-out as logicOver, but an empty board reloads the level, places fresh balls
	 * and resumes play.
	 */
	private void logicRefresh(float secondsElapsed) {
		removeTime += secondsElapsed;
		if (removeTime < removeInteval)
			return;
		removeTime = 0;
		int num = getNumUseOfGrids();
		// Previews go first so initLevel makes a new set, and inserting them right away gives the
		// reloaded board its first balls.
		if (num == 0) {
			removeNextBalls();
			gameActivity.loadGameData();
			initLevel();
			insertNextBallIntoCell();
			if (gameActivity.effectState)
				gameActivity.newLevelSound.play();
			gameState = STATE_TOUCH;
		} else {
			int row = 0;
			int column = 0;
			int next = rand.nextInt(num);

			int temp = -1;
			for (int i = 0; i < map.length; i++) {
				if (temp == next) {
					break;
				}
				for (int j = 0; j < map[i].length; j++) {
					if (map[i][j] != 0) {
						temp++;
						if (temp == next) {
							row = i;
							column = j;
							break;
						}
					}
				}
			}

			if (ballSprites[row][column] != null) {
				addBombSprite(ballSprites[row][column]);
				ballSprites[row][column].detachSelf();
				ballSprites[row][column].setInUse(false);
				ballSprites[row][column] = null;
				map[row][column] = 0;
				if (gameActivity.effectState)
					gameActivity.burstSound.play();
			}
		}
	}

	/**
	 * Tap handling: tapping a ball selects it with a pulse, replacing any earlier choice; tapping
	 * an empty cell with a ball selected searches a path and either shows the red alarm and drops
	 * the selection or starts the move.
	 */
	public void touchDown(int row, int column) {
		if (ballSprites[row][column] != null) {
			// Unselect Previous Selected Ball
			unSelectBall();
			// Select Current Ball
			selectBall = ballSprites[row][column];
			selectBall.clearEntityModifiers();
			selectBall.registerEntityModifier(scaleSelectLoop.deepCopy());
			if (gameActivity.effectState)
				gameActivity.selectSound.play();
		} else {
			if (selectBall != null) {
				path = aStar.getResultPath(map, selectBall.getRow(),
						selectBall.getColumn(), row, column);

				if (path.size() == 0) {
					unSelectBall();
					alarm.setPosition(
							(points[row][column].x + (CELL_SIZE - alarm
									.getWidth()) / 2),
							(points[row][column].y + (CELL_SIZE - alarm
									.getHeight()) / 2));
					alarm.setCurrentTileIndex(0);
					alarm.setVisible(true);
					if (gameActivity.effectState)
						gameActivity.alarmSound.play();
				} else {
					selectBall.clearEntityModifiers();
					selectBall.setScale(1.0f);
					// The ball leaves both grids at the start so its old cell is free; logicCheck
					// writes it back at the destination.
					ballSprites[selectBall.getRow()][selectBall
							.getColumn()] = null;
					map[selectBall.getRow()][selectBall.getColumn()] = 0;
					// Hard grade adds 10 per move, medium 5, and any other grade nothing.
					if (gameActivity.grade == GRADE_HARD)
						score += 10;// 关卡等级为3时，分数设定为10
					else if (gameActivity.grade == GRADE_MEDIUM)
						score += 5;// 关卡等级为2时，分数设定为5
					if (gameActivity.effectState)
						gameActivity.moveSound.play();
					gameState = STATE_MOVE;
				}
			}
		}
	}

	/**
	 * Stops the pulse and restores normal size before forgetting the ball.
	 */
	public void unSelectBall() {
		if (selectBall != null) {
			selectBall.clearEntityModifiers();
			selectBall.setScale(1.0f);
			selectBall = null;
		}
	}

	/**
	 * Drag handling: the ball follows the finger, centred under it, and on entering a new cell the
	 * path is searched again and the alarm shows frame 1 for a reachable cell or frame 0 with a
	 * sound for an unreachable one.
	 */
	public void touchMove(int x, int y, int row, int column) {
		if (selectBall != null) {
			selectBall.setPosition(x - (selectBall.getWidth())
					/ 2, y - (selectBall.getHeight()) / 2);
			if (hoverRow != row || hoverColumn != column) {
				hoverRow = row;
				hoverColumn = column;
				path = aStar.getResultPath(map, selectBall.getRow(),
						selectBall.getColumn(), row, column);
				alarm.setPosition(
						(points[row][column].x + (CELL_SIZE - alarm.getWidth()) / 2),
						(points[row][column].y + (CELL_SIZE - alarm
								.getHeight()) / 2));
				if (path.size() == 0) {
					alarm.setCurrentTileIndex(0);
					if (gameActivity.effectState)
						gameActivity.alarmSound.play();
				} else {
					alarm.setCurrentTileIndex(1);
				}
				alarm.setVisible(true);
			}
		}
	}

	/**
	 * The sprite snaps back to its cell first, so an accepted move animates from there. path is
	 * the one from the last touchMove. Dropping on the ball's own cell cancels the move.
	 */
	public void touchUp(int row0, int column0) {
		// The alarm is only a drag hint, so it is hidden on every release.
		if (alarm.isVisible())
			alarm.setVisible(false);

		if (selectBall != null) {
			backSelectBallPosition();
			// An unreachable drop leaves the ball selected in its own cell.
			if (path.size() == 0)
				return;
			if (row0 == selectBall.getRow()
					&& column0 == selectBall.getColumn())
				return;
			selectBall.clearEntityModifiers();
			selectBall.setScale(1.0f);
			// Same start-of-move steps and grade bonus as a tap move.
			ballSprites[selectBall.getRow()][selectBall.getColumn()] = null;
			map[selectBall.getRow()][selectBall.getColumn()] = 0;
			if (gameActivity.grade == GRADE_HARD)
				score += 10;// 关卡等级为3时，分数设定为10
			else if (gameActivity.grade == GRADE_MEDIUM)
				score += 5;// 关卡等级为2时，分数设定为5
			if (gameActivity.effectState)
				gameActivity.moveSound.play();
			gameState = STATE_MOVE;
		}
	}

	/**
	 * Puts the selected ball back on its cell's point after a drag moved it by pixels.
	 */
	public void backSelectBallPosition() {
		if (selectBall != null) {
			selectBall.setPosition(
					points[selectBall.getRow()][selectBall.getColumn()].x,
					points[selectBall.getRow()][selectBall.getColumn()].y);
		}
	}

	/**
	 * Closes the pause scene, restarts the music if enabled and lets update run again.
	 */
	public void resumeGame() {
		gameScene.clearChildScene();
		if (MainActivity.musicState && MainActivity.backMusic != null)
			MainActivity.backMusic.play();// 开始播放
		gamePaused = false;
		gameActivity.loadAd();
	}

	/**
	 * Reloads level data, rebuilds the board and places the first balls, then resumes touch input
	 * with the new-level sound.
	 */
	public void restartGame() {
		gameScene.clearChildScene();
		gameActivity.loadGameData();
		initLevel();
		insertNextBallIntoCell();

		if (gameActivity.effectState)
			gameActivity.newLevelSound.play();
		gameState = STATE_TOUCH;
	}

	/**
	 * Detaches previews still attached and returns them to the pool; every slot is nulled so later
	 * inserts skip it.
	 */
	private void removeNextBalls() {
		for (int i = 0; i < nextBallsInCell.length; i++) {
			if (nextBallsInCell[i] != null && nextBallsInCell[i].hasParent()) {
				nextBallsInCell[i].detachSelf();
				nextBallsInCell[i].setInUse(false);
			}
			nextBallsInCell[i] = null;
		}
	}
}
