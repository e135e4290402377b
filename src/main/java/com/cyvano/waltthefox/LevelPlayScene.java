/*
 * Sets up a three-stage hard-mode level and supplies its own layout and draw order. The
 * constructor fixes per-stage limits and schedules, initStage builds the lists, HUD and fox, and
 * getDrawables assembles one ordered list per frame under the lock of each shared list. initStage
 * must have run with collectionsOnly false before getDrawables, since the drawables it returns
 * come from that layout.
 */
package com.cyvano.waltthefox;

import android.content.Context;
import android.os.Handler;

import com.cyvano.waltthefox.dots.Dot2;

import java.util.ArrayList;

public final class LevelPlayScene extends GameLevel
{
	public LevelPlayScene(Context context, int level, Handler handler, SaveData saveData, boolean soundEnabled)
	{
		super(context, level, handler, saveData, soundEnabled);

		// Per-stage arrays all hold three entries, matching stageCount.
		this.hardMode = true;

		// Each later stage gets less time: 400, then 300, then 200.
		stageTimeLimit = new int[] {400, 300, 200};
		totemSchedule = new int[3];
		// Only the first stage has a totem, with value 7; the zeroed lifeDotSchedule places no
		// life dots.
		totemSchedule[0] = 7;
		lifeDotSchedule = new int[3];

		stageCount = 3;
		startAction = 3;
	}

	@Override
	public final synchronized ArrayList getDrawables()
	{
		ArrayList<Dot2> drawables = new ArrayList<Dot2>();

		// Background
		if(finished) { drawables.add(backgroundLayers[0]); }

		// Overlays
		synchronized(overlays)
		{
			for(Dot2 d : (ArrayList<Dot2>) overlays)
			{ drawables.add(d); }
		}

		// Background
		if(!finished) { drawables.add(backgroundLayers[0]); }

		// Flashes
		synchronized(flashes)
		{
			// Flashes are added right after the background, so they sit behind the ground, fox and
			// all physics sprites.
			for(Dot2 d : (ArrayList<Dot2>) flashes)
			{ drawables.add(d); }
		}

		// Ground
		drawables.add(backgroundLayers[2]);

		// Fox
		drawables.add(fox);

		// Physics Dots
		synchronized(bodies)
		{
			for(Dot2 d : (ArrayList<Dot2>) bodies)
			{ drawables.add(d); }
		}

		// Explosions
		synchronized(explosions)
		{
			for(Dot2 d : (ArrayList<Dot2>) explosions)
			{ drawables.add(d); }
		}

		// Particles
		synchronized(particles)
		{
			for(Dot2 d : (ArrayList<Dot2>) particles)
			{ drawables.add(d); }
		}

		// HUD
		if (playing && playerController.state == 1062)
		{

		}
		else
		{
			// Level digits
			synchronized(livesDigits)
			{
				// Reached only when the controller is not in state 1062, the event code
				// GamePlayScene.update passes to onEvent; while that event shows, lives, score and
				// buttons are left out.
				for(Dot2 d : livesDigits)
				{ drawables.add(d); }
			}

			// Score digits
			synchronized(scoreDigits)
			{
				for(Dot2 d : scoreDigits)
				{ drawables.add(d); }
			}

			// Buttons
			synchronized(hudElements)
			{
				// Starting at 3 leaves out slots 0 to 2, the timer and its two digits.
				for(int i = 3; i < hudElements.length; i++)
				{
					drawables.add(hudElements[i]);
				}
			}
		}

		// Grass
		drawables.add(backgroundLayers[3]);
		drawables.add(backgroundLayers[1]);

		// Dots
		synchronized(dots)
		{
			for(Dot2 d : (ArrayList<Dot2>) dots)
			{ drawables.add(d); }
		}

		// Popups
		if (!isPaused)
		{
			synchronized (popups)
			{
				for (Dot2 p : (ArrayList<Dot2>) popups)
				{
					drawables.add(p);
				}
			}
		}

		// Events
		if (playing)
		{
			ArrayList<Dot2> events = playerController.getDrawables();
			drawables.addAll(events);
		}

		return drawables;
	}

	@Override
	public final void initStage(boolean collectionsOnly)
	{
    	backgroundLayers = new MovingDot[4];
    	transitionLayers = new MovingDot[3];
    	// Three more slots than GamePlayScene, used for the icon in slot 9.
    	hudElements = new Dot2[10];
    	livesDigits = new PhysicsDot[2];
    	scoreDigits = new PhysicsDot[7];

    	dots = new ArrayList<Dot2>();
    	explosions = new ArrayList<Dot2>();
    	popups = new ArrayList<Dot2>();
    	particles = new ArrayList<Dot2>();
    	flashes = new ArrayList<Dot2>();
    	overlays = new ArrayList<Dot2>();

    	// Same centring as GamePlayScene: half of the unused width of a 1024-unit texture, as a
    	// fraction.
    	offsetX = (1024f - screenWidth / scale) / 2f / 1024f;
    	offsetY = (1024f - screenHeight / scale) / 2f / 1024f;

    	// With collectionsOnly set, the lists are rebuilt but the sprites and fox stay null.
    	if(!collectionsOnly)
    	{
    		// No frameIndex is set on these layers, unlike GamePlayScene, which takes it from
    		// stageBackground.
    		backgroundLayers[0] = new MovingDot(screenWidth / 2, screenHeight / 2, screenWidth, screenHeight, 17);
    		backgroundLayers[0].sprite.setTexCoords(new float[] { 0f, 1f, 0f, (1024f - 512 * screenHeight / screenWidth) / 1024f, 1f, 1f,  1f, (1024f - 512 * screenHeight / screenWidth) / 1024f });
    		backgroundLayers[1] = new MovingDot(screenWidth / 2, (screenHeight - screenWidth / 16), screenWidth, screenWidth / 8, 18);
    		backgroundLayers[2] = new MovingDot((screenWidth - screenWidth / 8), (screenHeight - screenWidth / 2), screenWidth / 4, screenWidth, 25);
    		backgroundLayers[3] = new MovingDot((screenWidth - screenWidth / 8), (screenHeight - screenWidth / 2), screenWidth / 4, screenWidth, 251);

    		// Level text
    		livesDigits[0] = new PhysicsDot(screenWidth - 44.0f * scale, 32.0f * scale, 32.0f * scale, lives / 10);
    		livesDigits[1] = new PhysicsDot(screenWidth - 26.0f * scale, 32.0f * scale, 32.0f * scale, lives % 10);

        	// Sound toggle
        	AnimatedDot toggleSound = new AnimatedDot((screenWidth - 66.0f * scale) , 32.0f * scale, 32.0f * scale, 32.0f * scale, 23);
        	toggleSound.frames = new int[] { 7 };
        	hudElements[4] = toggleSound;

        	// Mute overlay
        	toggleSound = new AnimatedDot((screenWidth - 90.0f * scale), 32.0f * scale, 32.0f * scale, 32.0f * scale, 23);
        	toggleSound.frames = new int[] { 16 };
        	hudElements[5] = toggleSound;

        	// Timer
        	AnimatedDot visualTimer = new AnimatedDot((10.0f * scale + 64.0f * scale), 32.0f * scale, 64.0f * 2.0f * scale, 32.0f * scale, 23);
        	visualTimer.frames = new int[] { 6 };
        	hudElements[0] = visualTimer;

        	hudElements[1] = new PhysicsDot(104.0f * scale, 32.0f * scale, 32.0f * scale, 0);
        	hudElements[2] = new PhysicsDot(122.0f * scale, 32.0f * scale, 32.0f * scale, 0);

        	// External Menu Button
        	AnimatedDot toggleMenu = new AnimatedDot(26.0f * scale , 64.0f * scale, 32.0f * scale, 32.0f * scale, 23);
        	toggleMenu.frames = new int[] { 7 };
        	hudElements[6] = toggleMenu;

        	hudElements[3] = new PhysicsDot((26.0f * scale + 18.0f * scale), 64.0f * scale, 32.0f * scale, 1);

        	// Icon
    		hudElements[9] = new PhysicsDot((26.0f * scale), 32.0f * scale, 32.0f * scale, 23);

        	// Score
        	for(int i = 0; i < 7; i++)
        	{
        		// The score starts at 52 * scale to make room for the icon.
        		scoreDigits[i] = new PhysicsDot((52f * scale) + i * (18) * scale, 32.0f * scale, 32.0f * scale, 0);
        	}

        	// The opening popup is in place from the start, so update's wait for an empty popups
        	// list holds off the next round until it dies.
        	AnimatedDot popupDot = new AnimatedDot(screenWidth / 2, screenHeight / 2, 128.0f * scale, 64.0f * scale, 23);
    		popupDot.speed = 1f;
    		popups.add(popupDot);

    		// Build Fox
    		fox = new Fox(70.0f * scale, 82.0f * scale, 128.0f * scale);

    		// Create schedules
    		randomizeSchedules();
    	}
	}
}
