/*
 * Builds a menu screen with three bouncing buttons, two caption overlays and a back button over a
 * full-screen background, and turns taps into messages sent through sendMessage. initLayout fills
 * buttons and activeSprites and picks each button's frame from signedIn, so signedIn must be set
 * before a layout for the frames to match. onPress scans only activeSprites, so an entry of
 * buttons responds to taps only after it has been placed in that list.
 */
package com.cyvano.waltthefox;

import android.content.Context;
import android.os.Handler;

import com.cyvano.waltthefox.dots.Dot2;

import java.util.ArrayList;

public final class GameCenterMenuScene extends GameScreen
{
	/**
	 * Read only by initLayout to choose frames: 58, 57 and 55 when false, 60, 56 and 54 when true.
	 * It starts false, so a new screen shows the first set.
	 */
	boolean signedIn;
	String lastAction;

    public GameCenterMenuScene(Context context, Handler handler, SaveData saveData, boolean soundActive)
    {
    	this(context, handler, saveData);

    	soundOn = soundActive;
    }

    private GameCenterMenuScene(Context context, Handler handler, SaveData saveData)
    {
    	super(context, handler, saveData);

    	signedIn = false;
    	lastAction = "";

    	// Equals the length of buttons built in initLayout; MainMenuScene.update uses mode as the
    	// number of buttons it spawns.
    	mode = 3;
    }

	@Override
	public final void onPress(float x, float y, long tapDuration)
	{
		// The lock keeps the list from changing during the scan. Every sprite under the tap is
		// handled, so overlapping sprites can each send a message, and the break leaves only the
		// switch, not the loop.
		synchronized (activeSprites)
		{
			for(Dot2 b : (ArrayList<Dot2>) activeSprites)
			{
				if(b.contains(x, y))
				{
					switch (((AnimatedDot)b).colorIndex)
					{
		   				// The frame alone picks the message, so a big button built with frame 57
		   				// or 55 while signed out matches no test and sends nothing.
		   				case 100:
		   					if (((AnimatedDot)b).getFrame() == 11)
		   					{
		   						if (soundOn) { soundPool.play(popSoundId, 0.8f, 0.2f, 1, 0, 1f); }

		   						sendMessage("launch", "menu");
		   					}

		   					if (((AnimatedDot)b).getFrame() == 58)
		   					{
		   						if (soundOn) { soundPool.play(popSoundId, 0.8f, 0.2f, 1, 0, 1f); }

		   						sendMessage("sign", "in");
		   					}

		   					if (((AnimatedDot)b).getFrame() == 60)
		   					{
		   						if (soundOn) { soundPool.play(popSoundId, 0.8f, 0.2f, 1, 0, 1f); }

		   						sendMessage("sign", "out");
		   					}

		   					if (((AnimatedDot)b).getFrame() == 54)
		   					{
		   						if (soundOn) { soundPool.play(popSoundId, 0.8f, 0.2f, 1, 0, 1f); }

		   						sendMessage("launch", "achievement");
		   					}

		   					if (((AnimatedDot)b).getFrame() == 56)
		   					{
		   						if (soundOn) { soundPool.play(popSoundId, 0.8f, 0.2f, 1, 0, 1f); }

		   						sendMessage("launch", "leaderboard");
		   					}

		   					if (((AnimatedDot)b).getFrame() == 9)
		   					{
		   						if (soundOn) { soundPool.play(popSoundId, 0.8f, 0.2f, 1, 0, 1f); }

		   						sendMessage("launch", "resetscore");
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
		// Each call rebuilds every list and drops the sprites of any earlier layout; force is not
		// read here.
		buttons = new AnimatedDot[3];
    	activeSprites = new ArrayList<Dot2>();
    	backgroundSprites = new ArrayList<Dot2>();
    	effects = new ArrayList<Dot2>();

    	AnimatedDot textureMap = new AnimatedDot(screenWidth / 2, screenHeight / 2, screenWidth, screenHeight, 100);
    	textureMap.frames = new int[] { 8 };
		// The texture band runs from v = 1 up by 512 * height / width texels out of 1024. For a
		// 1080 x 1920 screen the top edge is about (1024 - 910) / 1024 = 0.111, so taller screens
		// show more of the image.
		textureMap.transform.setTexCoords(new float[] { 0f, 1f, 0f, (1024f - 512 * screenHeight / screenWidth) / 1024f, 1f, 1f,  1f, (1024f - 512 * screenHeight / screenWidth) / 1024f });
		backgroundSprites.add(textureMap);

    	// Buttons
    	AnimatedDot game = new BounceSprite(screenWidth / 2, 34.0f * scale, 128.0f * scale, 64.0f * scale, 100);
    	if (!signedIn)
    		game.frames = new int[] { 58 };
    	else
    		game.frames = new int[] { 60 };
    	buttons[0] = game;

    	game = new BounceSprite(screenWidth / 2, screenHeight / 2 - 150.0f * scale, 128.0f * scale, 128.0f * scale, 100);
    	if (signedIn)
    		game.frames = new int[] { 56 };
    	else
    		game.frames = new int[] { 57 };
    	buttons[1] = game;
    	// Overlay
    	AnimatedDot overlay = new AnimatedDot(screenWidth / 2, screenHeight / 2 - 150.0f * scale + 80.0f * scale, 512.0f * scale, 64.0f * scale, 100);
		overlay.frames = new int[] { 63 };
		overlay.lastFrame = 1;
		activeSprites.add(overlay);



		game = new BounceSprite(screenWidth / 2, screenHeight / 2 + 50.0f * scale, 128.0f * scale, 128.0f * scale, 100);
		if (signedIn)
    		game.frames = new int[] { 54 };
    	else
    		game.frames = new int[] { 55 };
    	buttons[2] = game;
		// Overlay
		overlay = new AnimatedDot(screenWidth / 2, screenHeight / 2 + 50.0f * scale + 80.0f * scale, 512.0f * scale, 64.0f * scale, 100);
		overlay.frames = new int[] { 62 };
		overlay.lastFrame = 1;
		activeSprites.add(overlay);

		// Unlike the three buttons, the back button goes straight into activeSprites, so it
		// answers taps as soon as the layout exists.
		AnimatedDot dot = new BounceSprite(64.0f * scale, screenHeight - 64.0f * scale, 128.0f * scale, 128.0f * scale, 100);
    	dot.frames = new int[] { 11 };
    	activeSprites.add(dot);

		initSound();

    	// Spawn timing is counted from the end of the layout.
    	lastSpawnTime = System.currentTimeMillis();
	}

}
