/*
 * Runs one play mode: each frame, update advances the physics world, sprite lists and fox, spawns
 * a CrownDot when the screen is clear, and counts ticks until the scene is marked finished. Taps
 * either release the fox or, on a dot, play a panned sound and call controller.onKingOfChickens;
 * onDotRemoved turns a removed dot into a dynamic chicken body. The lists dots, bodies, overlays,
 * explosions, particles and popups are shared with getDrawables and are each locked on the list
 * itself whenever iterated or changed. initStage must run with collectionsOnly false before update
 * or getDrawables, since it creates the fox and background layers.
 */
package com.cyvano.waltthefox;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.cyvano.waltthefox.physics.AnimatedCircle;
import com.cyvano.waltthefox.dots.CrownDot;
import com.cyvano.waltthefox.dots.Dot;
import com.cyvano.waltthefox.dots.Dot2;

import java.util.ArrayList;
import java.util.Iterator;

import org.jbox2d.dynamics.BodyType;

public final class GamePlayScene extends GameLevel
{
	int rewardCounter;

	public GamePlayScene(Context context, int level, Handler handler, SaveData saveData, boolean soundEnabled)
	{
		super(context, level, handler, saveData, soundEnabled);

		rewardCounter = 0;

		// One slot per stage index 0 to 18; a positive entry fires event 1062 once when update
		// reaches that stage. Since initStage sets stage to 18, the entry 8 there fires first.
		totemSchedule = new int[19];
		totemSchedule[0] = 1;
		totemSchedule[3] = 2;
		totemSchedule[7] = 3;
		totemSchedule[12] = 4;
		totemSchedule[15] = 5;
		totemSchedule[18] = 8;

		// Two digits show lives, so the count shown stays correct from 0 to 99.
		lives = 0;
	}

	@Override
	public final void update(float elapsedTime)
	{
		// Every later step uses the scaled step, so speedFactor 2 makes a 16 ms frame advance
		// objects as if 32 ms had passed.
		float timeStep = elapsedTime * speedFactor;

		// A new round waits until all popups have died and been removed by updateObjects.
		if(roundOver && popups.size() == 0) {startNextRound(); }

		if (playing)
			playerController.update(timeStep);

		if(!endingStarted && finished && !hudHidden && !isPaused)
		{
			// While a totem is pending, elapsedMillis is wound back 50 ms for each unit of time
			// step.
			if (waitingForTotem) { elapsedMillis -= 50L * timeStep; }

			// Update world
			updateWorld(timeStep);

			updateObjects(dots, timeStep);
			updateObjects(explosions, timeStep);
			updateObjects(particles, timeStep);
			updateObjects(overlays, timeStep);

			updateObjects(popups, timeStep);

			fox.update(timeStep);

			// Crown spawn
			long now = System.currentTimeMillis();
			// lastTickTime is shared with the tick block below; the two never run in the same call
			// because one needs finished true and the other false.
			long elapsed = now - lastTickTime;

			// When the time limit has passed but the screen is not clear, lastTickTime is left
			// alone, so this check repeats every frame until the crown can spawn.
			if(dotsRemaining > 0 && elapsed >= roundTimeLimit)
			{
				// A chicken body from onDotRemoved counts in bodies, so a crown cannot spawn while
				// one is still alive.
				if (dots.size() <= 0 && fox.state != 6 && bodies.size() <= 0)
				{
					CrownDot objective = new CrownDot(screenWidth / 2 - dotSize / 2, screenHeight / 2 - dotSize / 2, dotSize, this);
					synchronized (dots) {dots.add(objective); }
					lastTickTime = now;
				}
			}
		}

		if(!finished && !isPaused)
		{
			long now = System.currentTimeMillis();
			long elapsed = now - lastTickTime;

			// isPaused is checked only when this block is entered, so the tick step below still
			// runs in this same call.
			if (totemSchedule[stage] > 0)
			{
				// isPaused is set before onEvent so that both update blocks and all press handling
				// skip while the event runs.
				isPaused = true;
				onEvent(1062);

				// Clearing the slot makes the event fire once per stage.
				totemSchedule[stage] = 0;
			}

			if(elapsed >= spawnInterval)
			{
				ticksToEnd++;

				// The test is an exact match; once finished is true this block stops running, so
				// ticksToEnd does not pass 3.
				if (ticksToEnd == 3)
				{
					finished = true;
					synchronized (overlays) { overlays.clear(); }
				}

				lastTickTime = now;
			}
		}
	}

	@Override
	public final void onPress(float x, float y, long tapDuration)
	{
		if(playing)
			playerController.onPress(x, y, tapDuration);

		if (!roundOver && !endingStarted && !isPaused)
		{
			// Release Fox
			if (fox.contains(x, y))
			{
				// A tap on the fox in state 4 or 3 does nothing, so the sound cannot restart while
				// the fox is already released.
				if(fox.getState() != 4 && fox.getState() != 3)
				{
					if(soundEnabled)
						soundPool.play(rrrSoundId, 0.7f, 0.2f, 0, 0, 1f);

					fox.setState(3);
				}

			}

			// Eliminate dots
			synchronized (dots)
			{
				for(Dot2 b : (ArrayList<Dot2>) dots)
				{
					if(b.hitTest(x, y))
					{
						if(soundEnabled)
						{
							// bx is the dot's share of the screen width: a dot a quarter of the
							// way across plays at left 0.75, right 0.25.
							float bx = b.getPosition().x / screenWidth;
							// Smaller dots play faster: a dot half of dotSize gets rate 0.8 + 0.5
							// = 1.3, and a full-size dot 0.8.
							soundPool.play(dropSoundId, 1.0f - bx, bx, 0, 0, 0.8f + ((dotSize - b.getSize()) / dotSize));
						}

						// Hit dots are not removed here, and each overlapping dot under the tap
						// triggers its own call.
						controller.onKingOfChickens();
					}
				}
			}
		}
	}

	@Override
	public final void updateObjects(ArrayList objects, float timeStep)
	{
		// Removing through the iterator under the list's lock lets dead entries go without a
		// ConcurrentModificationException in this loop or in getDrawables.
		synchronized (objects)
		{
			Iterator iterator = objects.listIterator();

			while(iterator.hasNext())
			{
				Dot2 entity = (Dot2)(iterator.next());
				entity.update(timeStep);

				if(entity.isDead()) {iterator.remove(); }
			}
		}
	}

	@Override
	public final void initStage(boolean collectionsOnly)
	{
		// The fixed stage also picks stageBackground[18] for every background layer below.
		stage = 18;

    	backgroundLayers = new MovingDot[4];
    	transitionLayers = new MovingDot[3];
    	hudElements = new Dot2[7];
    	livesDigits = new PhysicsDot[2];
    	scoreDigits = new PhysicsDot[7];

    	dots = new ArrayList<Dot2>();
    	explosions = new ArrayList<Dot2>();
    	popups = new ArrayList<Dot2>();
    	particles = new ArrayList<Dot2>();
    	overlays = new ArrayList<Dot2>();

    	// Half of the unused width of a 1024-unit texture, as a fraction: with screenWidth / scale
    	// = 800, offsetX = 224 / 2 / 1024, about 0.109.
    	offsetX = (1024f - screenWidth / scale) / 2f / 1024f;
    	offsetY = (1024f - screenHeight / scale) / 2f / 1024f;

    	// With collectionsOnly set, only the arrays and lists are rebuilt. The sprites and the fox are
    	// left null, so getDrawables must not run until a full layout has been done.
    	if(!collectionsOnly)
    	{
    		backgroundLayers[0] = new MovingDot(screenWidth / 2, screenHeight / 2, screenWidth, screenHeight, 12);
    		backgroundLayers[0].frameIndex = stageBackground[stage];
    		backgroundLayers[0].sprite.setTexCoords(new float[] { 0f, 1f, 0f, (1024f - 512 * screenHeight / screenWidth) / 1024f, 1f, 1f,  1f, (1024f - 512 * screenHeight / screenWidth) / 1024f });
    		backgroundLayers[1] = new MovingDot(screenWidth / 2, (screenHeight - screenWidth / 16), screenWidth, screenWidth / 8, 13);
    		backgroundLayers[1].frameIndex = stageBackground[stage];
    		backgroundLayers[2] = new MovingDot((screenWidth - screenWidth / 8), (screenHeight - screenWidth / 2), screenWidth / 4, screenWidth, 24);
    		backgroundLayers[2].frameIndex = stageBackground[stage];
    		// Same box as layer 2 but another image; getDrawables draws layer 2 before the fox and
    		// bodies and layer 3 after the particles, so the two enclose them.
    		backgroundLayers[3] = new MovingDot((screenWidth - screenWidth / 8), (screenHeight - screenWidth / 2), screenWidth / 4, screenWidth, 241);
    		backgroundLayers[3].frameIndex = stageBackground[stage];

    		// Level text
    		livesDigits[0] = new PhysicsDot(screenWidth - 44.0f * scale, 32.0f * scale, 32.0f * scale, lives / 10);
    		// Tens and units of lives: 37 gives 3 and 7.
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

        	// Score
        	for(int i = 0; i < 7; i++)
        	{
        		// Seven digits from 26 * scale in steps of 18 * scale, so the last sits at 134 *
        		// scale.
        		scoreDigits[i] = new PhysicsDot((26f * scale) + i * (18) * scale, 32.0f * scale, 32.0f * scale, 0);
        	}

    		// Build Fox
    		fox = new Fox(70.0f * scale, 82.0f * scale, 128.0f * scale);

    		// Create schedules
    		randomizeSchedules();
    	}
	}

	@Override
	public final void loadSounds()
	{
		// Up to 30 streams can play at once. SoundPool.load is asynchronous, so a play call made
		// before a sound finishes loading produces nothing.
		soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);

		dropSoundId = soundPool.load(context, R.raw.dropsound, 1);
		rrrSoundId = soundPool.load(context, R.raw.rrr, 1);
		bonusSoundId = soundPool.load(context, R.raw.victorysong3, 1);
	}

	@Override
	public final void onDotRemoved(Dot dot)
	{
		synchronized (bodies)
		{
			// The physics radius is 55% of half the dot size: a 100-pixel dot gives 27.5, smaller
			// than the drawn sprite.
			AnimatedCircle chicken = new AnimatedCircle(dot.centerX(), dot.centerY(), (dot.size / 2f) * 0.55f, dot.size);
			chicken.type = 2020;
			chicken.name = "chicken";
			chicken.frames = new int[] { 0 };
			chicken.lastFrame = 0;
			chicken.frameIndex = 0;
			chicken.frameStep = 0;
			chicken.decayRate = 0.2f;
			chicken.setFilter(17,17);
			// The body is created while the bodies lock is held, so getDrawables never sees a
			// chicken without its body.
			chicken.body = world.createBody(chicken, BodyType.DYNAMIC);
			bodies.add(chicken);
		}
	}

	@Override
	public final synchronized ArrayList getDrawables()
	{
		// The list order sets the layering. When finished, the background comes before the
		// overlays, otherwise after them. No HUD elements or digits are added in this scene.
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
			// Popups are left out while paused, though updateObjects may still have entries in the
			// list.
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
			// The controller's sprites go last, on top of all scene content.
			ArrayList<Dot2> events = playerController.getDrawables();
			drawables.addAll(events);
		}

		return drawables;
	}
}
