// Stand-in for the game engine: an Activity that makes the engine, creates the game and runs it; no OpenGL.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.IGameInterface;

public abstract class BaseGameActivity extends Activity implements IGameInterface {
	protected Engine mEngine;
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mEngine = new Engine(onCreateEngineOptions());
		onSetContentView();
		// Creation runs here, at once, unlike AndEngine, which starts creating the game only once
		// the render surface has been created.
		createResources();
	}

	/**
	 * Shows the content with a RenderSurfaceView joined to the engine (LayoutGameActivity takes it
	 * from a layout).
	 */
	protected abstract void onSetContentView();

	// The game is created in three steps: resources, then the scene (handed to the engine), then
	// populating it. Each step starts when the previous one calls back.
	private void createResources() {
		runStep("onCreateResources", () -> onCreateResources(() -> createScene()));
	}

	private void createScene() {
		runStep("onCreateScene", () -> onCreateScene(pScene -> populateScene(pScene)));
	}

	private void populateScene(final Scene pScene) {
		this.mEngine.setScene(pScene);
		// Nothing follows the populating: the game is created.
		runStep("onPopulateScene", () -> onPopulateScene(pScene, () -> {
		}));
	}

	private interface GameStep {
		void run() throws Exception;
	}

	/**
	 * A step that fails stops the activity's creation with an unchecked exception.
	 */
	private static void runStep(final String pName, final GameStep pStep) {
		try {
			pStep.run();
		} catch (final RuntimeException e) {
			throw e;
		} catch (final Exception e) {
			throw new RuntimeException(pName + " failed", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.mEngine.start();
		onResumeGame();
	}

	@Override
	protected void onPause() {
		onPauseGame();
		this.mEngine.stop();
		super.onPause();
	}

	/**
	 * Empty in this stub, unlike AndEngine, whose default starts the engine; here onResume starts
	 * it instead.
	 */
	@Override
	public void onResumeGame() {
	}

	@Override
	public void onPauseGame() {
	}

	public Engine getEngine() {
		return this.mEngine;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		// This stub keeps its own manager, unlike AndEngine, which returns the engine's.
		return this.mVertexBufferObjectManager;
	}

	public TextureManager getTextureManager() {
		return this.mEngine.getTextureManager();
	}

	public SoundManager getSoundManager() {
		return this.mEngine.getSoundManager();
	}

	/**
	 * The runnable runs at the start of the engine's next update.
	 */
	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mEngine.runOnUpdateThread(pRunnable);
	}
}
