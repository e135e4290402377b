/*
 * Builds and runs a menu screen on top of GameScreen. initLayout creates the sprite lists, two
 * screen-centred background sprites and one bounce button, sets up sound, then records the current
 * time in lastSpawnTime. onPress checks a touch against the active sprites; a hit on a
 * colorIndex-100 sprite showing frame 11 plays the pop sound and sends a "launch"/"menu" message.
 * initLayout must run before onPress, because it creates the list that onPress locks and walks.
 */
package com.cyvano.waltthefox;

import android.content.Context;
import android.os.Handler;

import com.cyvano.waltthefox.dots.Dot2;

import java.util.ArrayList;
import java.util.Iterator;

public final class MenuScene extends GameScreen {
	/**
	 * Sets mode to 1 for this screen. It is reachable only through the public constructor below.
	 */
	private MenuScene(Context context, Handler handler, SaveData saveData) {
		super(context, handler, saveData);
		this.mode = 1;
	}

	public MenuScene(Context context, Handler handler, SaveData saveData, boolean soundEnabled) {
		this(context, handler, saveData);
		this.soundOn = soundEnabled;
	}

	@Override
	public final void onPress(float x, float y, long time) {
		// Holds the list's lock for the whole scan, so code that also synchronizes on the same
		// list object cannot change it mid-iteration.
		synchronized (this.activeSprites) {
			Iterator it = this.activeSprites.iterator();
			while (it.hasNext()) {
				Dot2 sprite = (Dot2) it.next();
				if (sprite.contains(x, y)) {
					AnimatedDot animatedDot;
					// Only colorIndex 100 reacts; any other value goes to default and does
					// nothing.
					switch (((AnimatedDot) sprite).colorIndex) {
						case 100:
							animatedDot = (AnimatedDot) sprite;
							if (animatedDot.getFrame() == 11) {
								if (this.soundOn) {
									// SoundPool.play with left volume 0.8, right volume 0.2,
									// priority 1, no loop and normal rate.
									this.soundPool.play(this.popSoundId, 0.8f, 0.2f, 1, 0, 1.0f);
								}
								sendMessage("launch", "menu");
							} else {
								// A type-100 sprite on any other frame is skipped and the scan
								// goes on. A match on frame 11 falls through to default, whose
								// break leaves only the switch, so the scan continues after
								// launching too.
								continue;
							}
						default:
							break;
					}
				}
			}
		}
	}

	@Override
	public final void initLayout(boolean sound) {
		this.buttons = new AnimatedDot[1];
		this.activeSprites = new ArrayList();
		this.backgroundSprites = new ArrayList();
		this.effects = new ArrayList();
		AnimatedDot animatedDot = new AnimatedDot(this.screenWidth / 2, this.screenHeight / 2, this.screenWidth, this.screenHeight, 100);
		animatedDot.frames = new int[]{8};
		// The texture v range runs from 1.0 down to (1024 - screenHeight*512/screenWidth)/1024.
		// For example, a 512x512 screen gives 512, so v spans 0.5 to 1.0.
		animatedDot.transform.setTexCoords(new float[]{0.0f, 1.0f, 0.0f, (1024.0f - this.screenHeight * 512 / this.screenWidth) / 1024.0f, 1.0f, 1.0f, 1.0f, (1024.0f - this.screenHeight * 512 / this.screenWidth) / 1024.0f});
		this.backgroundSprites.add(animatedDot);
		// The second background is screen-wide and twice the screen width tall, centred on the
		// screen, and shows frame 17.
		animatedDot = new AnimatedDot(this.screenWidth / 2, this.screenHeight / 2, this.screenWidth, this.screenWidth * 2, 100);
		animatedDot.frames = new int[]{17};
		this.backgroundSprites.add(animatedDot);
		// The close button is a 128*scale square centred 64*scale in from x 0 and from
		// screenHeight. It is stored as the only entry of buttons.
		AnimatedDot closeButton = new BounceSprite(this.scale * 64.0f, this.screenHeight - (this.scale * 64.0f), this.scale * 128.0f, 128.0f * this.scale, 100);
		closeButton.frames = new int[]{11};
		this.buttons[0] = closeButton;
		initSound();
		this.lastSpawnTime = System.currentTimeMillis();
	}
}
