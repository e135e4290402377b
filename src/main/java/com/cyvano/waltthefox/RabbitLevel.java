/*
 * Runs a level-select screen of three stacked level buttons plus a back button, each unlocked
 * button carrying its best-score digits and a rating badge. initLayout builds the sprite lists and
 * stamps the reveal timer. update then reveals one button and its badge per elapsed spawnDelay
 * while index is below mode, or hides one with an explosion while index is above it, and ticks all
 * three lists. onPress reads the touched sprite's frame: frame 11 sends a play launch message, and
 * frames 40 to 42 go to selectLevel, which hides that slot and sends a fury launch message.
 */
package com.cyvano.waltthefox;

import android.content.Context;
import android.os.Handler;

import com.cyvano.waltthefox.dots.Dot2;

import java.util.ArrayList;

public final class RabbitLevel
extends LevelSelectScreen {

	private RabbitLevel(Context context, Handler handler, SaveData data) {
		super(context, handler, data);
		// With mode 3, update keeps revealing until all three slots are shown.
		this.mode = 3;
		this.spawnDelay = 150;
	}

	public RabbitLevel(Context context, Handler handler, SaveData data, boolean soundOn) {
		this(context, handler, data);
		this.soundOn = soundOn;
	}

	@Override
	protected final void selectLevel(final int button) {
		// Level button frames are 40 to 42, so subtracting 40 gives the slot index 0 to 2 into
		// buttons and glows.
		this.currentLevel = button-40;
		this.buttons[currentLevel].framesLeft = 0;
		if (glows[currentLevel] != null) {
			glows[currentLevel].framesLeft = 0;
		}
		effects.add(new Explosion(buttons[currentLevel].getPosition().x, buttons[currentLevel].getPosition().y,
				buttons[currentLevel].height, this));
		this.sendMessage("launch", "fury");
	}

	@Override
	public final void update(final float deltaTime) {
		final long currentTime = System.currentTimeMillis();
		// At most one slot changes per step, so with spawnDelay 150 the three buttons appear over
		// about 450 ms.
		if (currentTime - this.lastSpawnTime > this.spawnDelay) {
			// Counting up while below mode reveals the next button, and its badge when one
			// exists.
			if (this.index < this.mode) {
				this.buttons[this.index].framesLeft = 1;
				((BounceSprite) this.buttons[this.index]).reset();
				synchronized (this.activeSprites) { this.activeSprites.add(this.buttons[this.index]); }
				if (this.glows[this.index] != null) {
					this.glows[this.index].framesLeft = 1;
					((BounceSprite) this.glows[this.index]).reset();
					synchronized (this.activeSprites) { this.activeSprites.add(this.glows[this.index]); }
				}
				this.index++;
			} else if (this.index > this.mode) {
				this.index--;
				this.buttons[this.index].framesLeft = 0;
				if (glows[this.index] != null) {
					glows[this.index].framesLeft = 0;
				}
				// With a short spawnDelay the buttons are hidden without explosions.
				if (this.spawnDelay > 20) {
					this.effects.add(new Explosion(this.buttons[this.index].getPosition().x,
							this.buttons[this.index].getPosition().y, this.buttons[this.index].height, this));
				}
			}
			lastSpawnTime = currentTime;
		}
		updateList(activeSprites, deltaTime);
		updateList(effects, deltaTime);
		updateList(backgroundSprites, deltaTime);
	}

	@Override
	public final void onPress(float x, float y, long score) {

		// button presses.
		synchronized (activeSprites) {
			// Badges also sit in activeSprites, but their frames and the locked frame 15 fall
			// outside both tests, so touching them does nothing.
			for (Dot2 dot: (ArrayList<Dot2>) activeSprites) {
				if (dot.contains(x, y)) {
					int button = ((AnimatedDot) dot).getFrame();
					if (button == 11) {
						this.sendMessage("launch", "play");
						if (soundOn) { soundPool.play(popSoundId, 0.8f, 0.2f, 1, 0, 1); }
					} else if (button > 39 && button != 15 && button < 43) {
						if (soundOn) { soundPool.play(popSoundId, (float) 0.5 * (float) 1.0, (float) 0.5 * (float) 1.0, 1, 0, 1); }
						selectLevel(button);
					}
				}
			}
		}
	}

	@Override
	public final void initLayout(boolean hasControls) { // rabbit

		buttons = new AnimatedDot[3];

		// sprite lists.
		activeSprites = new ArrayList<>();
		backgroundSprites = new ArrayList<>();
		effects = new ArrayList<>();
		glows = new AnimatedDot[3];

		// background.
		AnimatedDot backDot = new AnimatedDot(screenWidth/2, screenHeight/2, screenWidth, screenHeight, 100);
		backDot.frames = new int[] {8};
		// The lower v bound crops the texture to the screen's aspect: on a 1080 by 1920 screen,
		// 1920*512/1080 ≈ 910 rows of 1024 remain, so v starts near 0.111.
		backDot.transform.setTexCoords(new float[] {0.0f, 1.0f, 0.0f, ((1024.0f-screenHeight*512/screenWidth)/1024.0f),
				1.0f, 1.0f, 1.0f, ((1024.0f-screenHeight*512/screenWidth)/1024.0f)});
		backgroundSprites.add(backDot);

		// banner.
		AnimatedDot logoDot = new AnimatedDot(screenWidth/2, 48.0f*scale, 512.0f*scale, 64.0f*scale, 100);
		logoDot.frames = new int[] {14};
		logoDot.lastFrame = 1;
		backgroundSprites.add(logoDot);

		// buttons.
		float offsetX = screenWidth/2;
		for (int i=0; i<3; i++) {

			// Slots sit 230*scale apart, the first centred 160*scale down.
			AnimatedDot buttonDot = new BounceSprite(offsetX, 160.0f*scale+230.0f*scale*i, 128.0f*scale, 128.0f*scale, 100);
			int maxScore = controller.getScore("rabbit"+i);
			// A negative saved score leaves the slot locked on frame 15 with no score plate,
			// digits or badge, so glows stays null there.
			if (maxScore >= 0) {
				buttonDot.frames = new int[] {40+i};
			} else {
				buttonDot.frames = new int[] {15};
			}
			buttonDot.lastFrame = 1;
			buttons[i] = buttonDot;

			if (maxScore >= 0) {
				PhysicsDot scoreDot = new PhysicsDot(offsetX, 64.0f*scale+160.0f*scale+230.0f*scale*i, 96.0f*scale, 24.0f*scale, 17);
				scoreDot.setColor(0.92578125f, 0.54296875f, 0.1328125f);
				backgroundSprites.add(scoreDot);

				// log10 gives the digit count, e.g. 305 gives floor(2.48+1) = 3; zero is
				// special-cased because log10(0) is negative infinity.
				int digitCount = (int) Math.floor(Math.log10((double) maxScore)+1);
				if (maxScore == 0) { digitCount = 1; }
				// Digits are 12*scale apart, so shifting left by half of (digitCount-1) spacings
				// centres them on the slot.
				float digitOffset = offsetX-12.0f*scale*(digitCount-1)/2.0f;
				for (int j=0; j<digitCount; j++) {
					PhysicsDot digitDot = new PhysicsDot(digitOffset+12*j*scale, 84.0f*scale+160.0f*scale+230.0f*scale*i, 24.0f*scale,
							(int) (maxScore%Math.pow((double) 10, digitCount-j)/Math.pow((double) 10, digitCount-1-j)));
					backgroundSprites.add(digitDot);
				}

				int badgeId = controller.getRating("rabbit"+i, i+22);
				// Ratings map to badge frames: 0 to 53, 4 to 31, any other r to 31-r, such as 1 to
				// 30.
				if (badgeId == 0) {
					badgeId = 53;
				} else if (badgeId != 4) {
					badgeId = 31-badgeId;
				} else {
					badgeId = 31;
				}
				AnimatedDot badgeDot = new BounceSprite(offsetX-40.0f*scale, 160.0f*scale-32.0f*scale+230.0f*scale*i , 64.0f*scale, 64.0f*scale, 100);
				badgeDot.frames = new int[] {badgeId};
				badgeDot.lastFrame = 1;
				glows[i] = badgeDot;
			}
		}

		// back button.
		AnimatedDot backButton = new BounceSprite(64.0f*scale, screenHeight-64.0f*scale, 128.0f*scale, 128.0f*scale, 100);
		backButton.frames = new int[] {11};
		activeSprites.add(backButton);

		initSound();

		// Starts the reveal timer here so the first button waits a full spawnDelay after layout.
		this.lastSpawnTime = System.currentTimeMillis();
	}

	@Override
	public final void onTouchMove(float x) {
	}
}
