/*
 * Builds a level-select screen of three stacked buttons using frames 37 to 39, each unlocked one
 * shown with best-score digits on a plate and a rating badge, plus a back button on frame 11.
 * update reveals one button and its badge per elapsed spawnDelay while index is below mode and
 * hides one with an explosion while index is above it. onPress sends a play launch message for
 * frame 11 and passes frames 37 to 39 to selectLevel, which hides the chosen slot and sends a time
 * launch message.
 */
package com.cyvano.waltthefox;

import android.content.Context;
import android.os.Handler;

import com.cyvano.waltthefox.dots.Dot2;

import java.util.ArrayList;

public final class TurtleLevel
extends LevelSelectScreen {

	private TurtleLevel(Context context, Handler handler, SaveData data) {
		super(context, handler, data);
		this.mode = 3;
		// Above 20, this delay also makes hiding a slot spawn an explosion.
		this.spawnDelay = 150;
	}

	public TurtleLevel(Context context, Handler handler, SaveData data, boolean soundOn) {
		this(context, handler, data);
		this.soundOn = soundOn;
	}

	@Override
	protected final void selectLevel(final int button) {
		// Frames 37 to 39 map to slot indices 0 to 2 in buttons and glows.
		this.currentLevel = button-37;
		this.buttons[currentLevel].framesLeft = 0;
		if (glows[currentLevel] != null) {
			glows[currentLevel].framesLeft = 0;
		}
		effects.add(new Explosion(buttons[currentLevel].getPosition().x, buttons[currentLevel].getPosition().y,
				buttons[currentLevel].height, this));
		this.sendMessage("launch", "time");
	}

	@Override
	public final void update(final float deltaTime) {
		final long currentTime = System.currentTimeMillis();
		// Only one slot is revealed or hidden per elapsed spawnDelay.
		if (currentTime - this.lastSpawnTime > this.spawnDelay) {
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
				// Explosions are skipped when spawnDelay is 20 or less.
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
			// Badge frames and the locked frame 15 match neither test, so only the back button and
			// unlocked level buttons respond.
			for (Dot2 dot: (ArrayList<Dot2>) activeSprites) {
				if (dot.contains(x, y)) {
					int button = ((AnimatedDot) dot).getFrame();
					if (button == 11) {
						this.sendMessage("launch", "play");
						if (soundOn) { soundPool.play(popSoundId, 0.8f, 0.2f, 1, 0, 1); }
					} else if (button > 36 && button != 15 && button < 40) {
						if (soundOn) { soundPool.play(popSoundId, (float) 0.5 * (float) 1.0, (float) 0.5 * (float) 1.0, 1, 0, 1); }
						selectLevel(button);
					}
				}
			}
		}
	}

	@Override
	public final void initLayout(boolean hasControls) { // turtle

		buttons = new AnimatedDot[3];

		// sprite lists.
		activeSprites = new ArrayList<>();
		backgroundSprites = new ArrayList<>();
		effects = new ArrayList<>();
		glows = new AnimatedDot[3];

		// background.
		AnimatedDot backDot = new AnimatedDot(screenWidth/2, screenHeight/2, screenWidth, screenHeight, 100);
		backDot.frames = new int[] {8};
		// v starts at (1024 - screenHeight*512/screenWidth)/1024, e.g. 0.111 for a 1080 by 1920
		// screen, matching the texture crop to the screen's aspect.
		backDot.transform.setTexCoords(new float[] {0.0f, 1.0f, 0.0f, ((1024.0f-screenHeight*512/screenWidth)/1024.0f),
				1.0f, 1.0f, 1.0f, ((1024.0f-screenHeight*512/screenWidth)/1024.0f)});
		backgroundSprites.add(backDot);

		// banner.
		AnimatedDot logoDot = new AnimatedDot(screenWidth/2, 48.0f*scale, 512.0f*scale, 64.0f*scale, 100);
		logoDot.frames = new int[] {13};
		logoDot.lastFrame = 1;
		backgroundSprites.add(logoDot);

		// buttons.
		float offsetX = screenWidth/2;
		for (int i=0; i<3; i++) {

			AnimatedDot buttonDot = new BounceSprite(offsetX, 160.0f*scale+230.0f*scale*i, 128.0f*scale, 128.0f*scale, 100);
			int maxScore = controller.getScore("turtle"+i);
			// Negative scores mark a locked slot: frame 15, and no plate, digits or badge.
			if (maxScore >= 0) {
				buttonDot.frames = new int[] {37+i};
			} else {
				buttonDot.frames = new int[] {15};
			}
			buttonDot.lastFrame = 1;
			buttons[i] = buttonDot;

			if (maxScore >= 0) {
				PhysicsDot scoreDot = new PhysicsDot(offsetX, 64.0f*scale+160.0f*scale+230.0f*scale*i, 96.0f*scale, 24.0f*scale, 17);
				scoreDot.setColor(0.58984375f, 0.74609375f, 0.25f);
				backgroundSprites.add(scoreDot);

				// Zero needs the override since log10(0) is negative infinity; 42 gives
				// floor(1.62+1) = 2 digits.
				int digitCount = (int) Math.floor(Math.log10((double) maxScore)+1);
				if (maxScore == 0) { digitCount = 1; }
				float digitOffset = offsetX-12.0f*scale*(digitCount-1)/2.0f;
				for (int j=0; j<digitCount; j++) {
					PhysicsDot digitDot = new PhysicsDot(digitOffset+12*j*scale, 84.0f*scale+160.0f*scale+230.0f*scale*i, 24.0f*scale,
							(int) (maxScore%Math.pow((double) 10, digitCount-j)/Math.pow((double) 10, digitCount-1-j)));
					backgroundSprites.add(digitDot);
				}

				int badgeId = controller.getRating("turtle"+i, i+19);
				// Rating 0 shows frame 53, 4 shows 31, and others r show 31-r, so 2 shows 29.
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

		// Stamping the timer last makes the first reveal wait a full spawnDelay after layout.
		this.lastSpawnTime = System.currentTimeMillis();
	}

	@Override
	public final void onTouchMove(float x) {
	}
}
