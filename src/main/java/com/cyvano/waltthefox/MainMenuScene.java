/*
 * Runs the title screen: after a three-second hold the background sprites slide up, then buttons
 * are spawned one per spawnDelay until mode is reached. A sprite keeps turning the whole time.
 * initLayout must run before update, since it creates rotatingSprite and sets startTime. Taps on
 * the one spawned button send the menu launch message.
 */
package com.cyvano.waltthefox;

import android.content.Context;
import android.os.Handler;

import com.cyvano.waltthefox.dots.Dot2;

import java.util.ArrayList;

public final class MainMenuScene extends GameScreen
{
	AnimatedDot rotatingSprite;

	/**
	 * Set by initLayout; all intro timing in update is measured from it.
	 */
	long startTime;

    public MainMenuScene(Context context, Handler handler, SaveData saveData, boolean soundActive)
    {
    	this(context, handler, saveData);

    	soundOn = soundActive;
    }

    private MainMenuScene(Context context, Handler handler, SaveData saveData)
    {
    	super(context, handler, saveData);
    	mode = 1;
    }

	@Override
	public final void update(float elapsedTime)
	{
		// Spawn new sprites
		long now = System.currentTimeMillis();
		long elapsed = now - lastSpawnTime;

		// Move background sprites up
		if (now - startTime > 3000L && (now - startTime < (6250L * scale + 3000L)))
		{
			// Between 3000 ms and 6250 * scale + 3000 ms after start: with scale 1, from 3 s to
			// 9.25 s.
			synchronized (backgroundSprites)
			{
				for (Dot2 d : (ArrayList<Dot2>) backgroundSprites)
				{
					// The full-screen frame 8 layer stays put while the others rise 3 units per
					// unit of elapsed time.
					if (((AnimatedDot)d).getFrame() != 8) { ((AnimatedDot)d).posY -= 3f * elapsedTime; }
				}
			}
		}

		// Rotation grows with elapsedTime, so the turn speed follows the frame time.
		rotatingSprite.transform.rotation += 1f * elapsedTime;

		// Spawn drawables
		if (elapsed > spawnDelay && (now - startTime) > (6250L * scale + 3000L))
		{
			// Buttons appear only after the slide-up ends. With mode 1 and one button, this branch
			// fires once and then index equals mode, so neither branch runs.
			if (index < mode)
			{
				buttons[index].framesLeft = 1f;

				((BounceSprite)buttons[index]).reset();

				synchronized (activeSprites) { activeSprites.add(buttons[index]);}

				index++;
			}
			else if (index > mode)
			{
				// Counting down takes buttons away in reverse order of their arrival.
				index--;
				buttons[index].framesLeft = 0f;

				// The explosion shows only when spawnDelay is above 20.
				if (spawnDelay > 20)
					effects.add(new Explosion(buttons[index].getPosition().x, buttons[index].getPosition().y, buttons[index].height, this));
			}

			// lastSpawnTime resets even when no branch ran, so the next check waits a full
			// spawnDelay again.
			lastSpawnTime = now;
		}

		// Update sprites
		updateList(activeSprites, elapsedTime);
		updateList(effects, elapsedTime);
		updateList(backgroundSprites, elapsedTime);
	}

	@Override
	public final void onPress(float x, float y, long tapDuration)
	{
		synchronized (activeSprites)
		{
			for(Dot2 b : (ArrayList<Dot2>) activeSprites)
			{
				if(b.contains(x, y))
				{
					switch (((AnimatedDot)b).colorIndex)
					{
		   				case 100:
		   					// buttons[0] has frame 11, so it responds once update has added it to
		   					// activeSprites.
		   					if (((AnimatedDot)b).getFrame() == 11)
		   					{
		   						if (soundOn) { soundPool.play(popSoundId, 0.8f, 0.2f, 1, 0, 1f); }

		   						sendMessage("launch", "menu");
		   					}
						break;
					}

				}
			}
		}
	}

	// Initial setup
	@Override
	public final void initLayout(boolean force)
	{
		buttons = new AnimatedDot[1];
    	activeSprites = new ArrayList<Dot2>();
    	backgroundSprites = new ArrayList<Dot2>();
    	effects = new ArrayList<Dot2>();

    	AnimatedDot textureMap = new AnimatedDot(screenWidth / 2, screenHeight / 2, screenWidth, screenHeight, 100);
    	textureMap.frames = new int[] {8};
		textureMap.transform.setTexCoords(new float[] { 0f, 1f, 0f, (1024f - 512 * screenHeight / screenWidth) / 1024f, 1f, 1f,  1f, (1024f - 512 * screenHeight / screenWidth) / 1024f });

		backgroundSprites.add(textureMap);

		// A square 1024 * scale on a side, centred 54 * scale above three quarters of the screen
		// height, so much of it extends past the screen edges.
		rotatingSprite = new AnimatedDot(screenWidth / 2, (screenHeight * 3 / 4) - 54 * scale, 1024f * scale, 1024f  * scale, 100);
    	rotatingSprite.frames = new int[] { (5+15+15) };
    	backgroundSprites.add(rotatingSprite);

		// Starts 140 * scale below the bottom edge, out of view until the slide-up brings it in.
		textureMap = new AnimatedDot(screenWidth / 2, screenHeight + 140.0f * scale, screenWidth, screenWidth, 100);
		textureMap.frames = new int[] {36};
		backgroundSprites.add(textureMap);

    	textureMap = new AnimatedDot(screenWidth / 2, screenHeight / 2, screenWidth, screenHeight, 100);
    	textureMap.transform.setTexCoords(new float[] { 0f, 1f, 0f, (1024f - 512 * screenHeight / screenWidth) / 1024f, 1f, 1f,  1f, (1024f - 512 * screenHeight / screenWidth) / 1024f });
    	textureMap.frames = new int[] { 34 };

    	backgroundSprites.add(textureMap);

    	// Kept in buttons rather than activeSprites, so update spawns it later.
    	AnimatedDot dot = new BounceSprite(64.0f * scale, screenHeight - 64.0f * scale, 128.0f * scale, 128.0f * scale, 100);
    	dot.frames = new int[] { 11 };
    	buttons[0] = dot;

    	initSound();

    	lastSpawnTime = System.currentTimeMillis();
    	// startTime is set last, so the intro clock starts only when the layout is complete.
    	startTime = System.currentTimeMillis();
	}

}
