package com.cyvano.waltthefox;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

// The view of our activity
// Contains the renderer
public final class GameView extends GLSurfaceView {
	GameRenderer renderer;
	Handler handler;
	BaseScreen scene;
	
	// Set up the renderer for when the game starts
	public GameView(Context context, Handler pHandler, BaseScreen pScene, boolean english) {
		super(context);
	
	    handler = pHandler;
	    scene = pScene;
	    
	    renderer = new GameRenderer(context, scene);
	    renderer.english = english;
	    setRenderer(renderer);
	}
	
	// Ask the current scene to pause
	public final void pauseGame() {
		// Only pauses a level that is not already paused and is not playing; other scenes are only
		// reassigned to the renderer.
		if(scene instanceof GameLevel && scene.isPaused == false && ((GameLevel)scene).playing == false) {
			scene.isPaused = true;
			scene.onPauseStateChanged(true);
			scene.onEvent(0);
		}
		// The renderer must point at the current scene after every change of state, or it draws an
		// old one.
		renderer.game = scene;
	}
	
	// Set the game to the new scene
	public final void setScene(BaseScreen newScene) {
		scene = newScene;
		renderer.game = scene;
	}
	
	// Unpause the game
	public final void resumeGame() {
		// Undoes pauseGame's flag and pause state before calling onResumed on the scene.
		scene.isPaused = false;
		scene.onPauseStateChanged(false);
	    scene.onResumed();
		renderer.game = scene;
	}
	
	/**
	 * Makes the renderer switch to French; switchToEnglish switches back to English.
	 */
	public final void switchToFrench() {
		renderer.switchToFrench = true;
		renderer.switchToEnglish = false;
	}
	
	public final void switchToEnglish() {
		renderer.switchToFrench = false;
		renderer.switchToEnglish = true;
	}
	
	// Called when the activity is paused
	@Override
	public final void onPause() {
		pauseGame();
		renderer.game = scene;
		super.onPause();
	}
	
	// Called when the activity is resumed
	@Override
	public final void onResume() {
		
		renderer.game = scene;
		super.onResume();
	}
	
	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		renderer.game = scene;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	// Forwards touch input to the current scene
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		boolean handled = true;
		int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        // Finds which finger triggered the event, so secondary fingers report their own
        // coordinates.
        int point = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        
        // Finger down
        switch (actionCode) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
			scene.onPress(event.getX(point), event.getY(point), event.getEventTime());
			break;

			// Finger up
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			scene.onTap(event.getX(point), event.getY(point));
			break;
		case MotionEvent.ACTION_MOVE :
			// Moves report only the X of the finger in the action, which for ACTION_MOVE is always
			// index 0.
			scene.onTouchMove(event.getX(point));
			break;
		default:
			// Returning false for other actions lets the system handle them.
			handled = false;
			break;
        }
		
		return handled;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		renderer.game = scene;
		super.surfaceCreated(holder);
	}
	
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Flags are cleared before the surface goes, so the renderer rebuilds textures on the next
		// surface.
		renderer.spritesReady = false;
		renderer.surfaceReady = false;
		super.surfaceDestroyed(holder);
	}
}
