/*
 * Hosts the game's OpenGL surface: it owns a GameRenderer, keeps the renderer's scene field
 * pointing at the current GameScene, and forwards touches and pause/resume to that scene. onPause
 * pauses the scene, then detaches it from the renderer. onResume, surfaceCreated and onSizeChanged
 * each reattach it. Destroying the surface resets the renderer's setup flags.
 */
package com.cyvano.waltthefox;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class GLGameView extends GLSurfaceView {

    GameRenderer renderer;

    GameScene game;

    Handler handler;

    public GLGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        game = new DefaultGameScene(context, handler);
        renderer = new GameRenderer(context);
        setRenderer(renderer);
    }

    public GLGameView(Context context, Handler handler, GameScene game, boolean isPaused) {
        super(context);
        this.handler = handler;
        this.game = game;

        renderer = new GameRenderer(context, this.game);
        // Set before setRenderer, which starts the GL thread, so the first frame already sees the
        // requested pause state.
        renderer.paused = isPaused;
        setRenderer(renderer);
    }

    public final void pauseGame() {
        // Only a PausableGameScene that is running and has pausing enabled is paused; any other
        // scene is left untouched, but the renderer is still reattached below.
        if (game instanceof PausableGameScene && !game.paused && !((PausableGameScene)game).pauseDisabled) {
            game.paused = true;
            game.onPauseStateChanged(true);
            game.setMode(0);
        }
        renderer.scene = game;
    }

    public final void setGame(GameScene game) {
        this.game = game;
        renderer.scene = game;
    }

    public final void resumeGame() {
        // Unlike pauseGame, this runs for any scene type and even when the scene was not paused.
        game.paused = false;
        game.onPauseStateChanged(false);
        game.onResumed();
        renderer.scene = game;
    }

    public final void enableAlternateRendering() {
        // The two renderer flags are always set as opposites by this pair of methods.
        renderer.alternateRenderingEnabled = true;
        renderer.defaultRenderingEnabled = false;
    }

    public final void disableAlternateRendering() {
        renderer.alternateRenderingEnabled = false;
        renderer.defaultRenderingEnabled = true;
    }

    @Override
    public void onPause(){
        pauseGame();
        // After pausing, the renderer has no scene until one of the lifecycle callbacks below
        // reattaches it.
        renderer.scene = null;
        super.onPause();
    }

    @Override
    public void onResume(){
        renderer.scene = game;
        super.onResume();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The GL context goes away with the surface, so these flags mark setup and loaded
        // resources as needing to be redone on the next surface.
        renderer.surfaceInitialized = false;
        renderer.resourcesLoaded = false;
        super.surfaceDestroyed(holder);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        renderer.scene = game;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        renderer.scene = game;
        super.surfaceCreated(holder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x, y;
        long eventTime;
        int ptrIndex;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pointer index sits in the action's high bits. For example, 0x0105 masked
                // with 0xff00 gives 0x0100, and shifting right by 8 gives pointer 1.
                ptrIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                x = event.getX(ptrIndex);
                y = event.getY(ptrIndex);
                eventTime = event.getEventTime();
                game.onTouchDown(x, y, eventTime);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                ptrIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                x = event.getX(ptrIndex);
                y = event.getY(ptrIndex);
                game.onTouchUp(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                // For ACTION_MOVE the index bits are zero, so only pointer 0's x is reported.
                ptrIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                x = event.getX(ptrIndex);
                y = event.getY(ptrIndex);
                game.onTouchMove(x);
                return true;
            default:
                // Cancel and other actions are not consumed.
                return false;
        }
    }
}
