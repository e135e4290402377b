/*
 * Runs a timed catching round: update drains elapsedMillis while waitingForTotem is set, writes
 * the seconds left onto hudSprites, steps the physics world and the object lists, and spawns dots
 * at intervals until the clock reaches zero and the ending event fires. Taps handled by onPress
 * score the dots they hit, build streak multipliers and can add time. onDotRemoved turns each
 * removed dot into a physics body: either a slow-motion body that drops speedFactor to 0.5, or a
 * chicken that updateWorld pushes away from the fox. getDrawables builds the draw list under the
 * same per-list locks that the update path takes. initStage builds the HUD arrays that update and
 * getDrawables index, so it must run before them.
 */
package com.cyvano.waltthefox;

import android.content.Context;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.cyvano.waltthefox.physics.AnimatedCircle;
import com.cyvano.waltthefox.physics.PhysicsBody;
import com.cyvano.waltthefox.dots.Dot;
import com.cyvano.waltthefox.dots.Dot2;

import java.util.ArrayList;
import java.util.Iterator;

import org.jbox2d.dynamics.BodyType;

public final class GameScene extends GameLevel
{
	// Timer display: two digits and three icons.
	public Dot2[] hudSprites;
		
	/**
	 * Count of scored dots, which onPress shows as hundreds, tens and ones on hudElements 6 to 8.
	 */
	public int score2 = 0;
	
	/**
	 * Whole seconds left at the previous update; comparing it with the current value detects each
	 * second boundary during the final countdown.
	 */
	int lastSecond = 0;
	/**
	 * Both IDs are filled by loadSounds and played only by the final-second countdown in update.
	 */
	int timeSoundId;
	int timesUpSoundId;

	public GameScene(Context context, int lvl, Handler handler, SaveData aData, boolean soundEnabled)
	{
		super(context, lvl, handler, aData, soundEnabled);
		// A starting clock of 60000 ms, which the two-digit timer shows as 60.
		elapsedMillis = 60000;
		// With lives at 0, a single flame body is enough to exceed it in updateWorld and set off
		// an explosion.
		lives = 0;
		// One spawn interval per stage, copied to roundTimeLimit by startNextRound and compared
		// with milliseconds since the last spawn; stage must stay between 0 and 2 to index it.
		stageTimeLimit = new int[] {250, 250, 250};

		// Stage 0 has a pending totem event, which update fires once before the round starts and
		// then zeroes.
		totemSchedule = new int[] {6, 0, 0};
	}

	@Override
	public final synchronized ArrayList getDrawables() {

		ArrayList list = new ArrayList();

		// Lay out the drawable elements
		if (finished) {
			list.add(backgroundLayers[0]);
		}
		synchronized(overlays) {
			for (Dot2 dot : (ArrayList<Dot2>) overlays) {
				list.add(dot);
			}
		}
		if (!finished) {
			list.add(backgroundLayers[0]);
		}
		list.add(backgroundLayers[2]);
		list.add(fox);
		synchronized(bodies) {
			for (Dot2 dot : (ArrayList<Dot2>) bodies) {
				list.add(dot);
			}
		}
		synchronized(explosions) {
			for (Dot2 dot : (ArrayList<Dot2>) explosions) {
				list.add(dot);
			}
		}
		synchronized(particles) {
			for (Dot2 dot : (ArrayList<Dot2>) particles) {
				list.add(dot);
			}
		}

		// The HUD is left out only while playing with the controller in state 1062, the same
		// number update passes to onEvent for a totem. hudElements 0 to 3 are never added here.
		if (!playing || playerController.state != 1062) {
			synchronized(hudSprites) {
				for (Dot2 dot : hudSprites) {
					list.add(dot);
				}
			}
			synchronized(hudElements) {
				for (int i = 4; i < hudElements.length; i++) {
					list.add(hudElements[i]);
				}
			}
		}

		list.add(backgroundLayers[1]);

		synchronized(dots) {
			for (Dot2 dot : (ArrayList<Dot2>) dots) {
				list.add(dot);
			}
		}
		// Popups are left out of the list while the game is paused.
		if (!isPaused) {
			synchronized(popups) {
				for (Dot2 dot : (ArrayList<Dot2>) popups) {
					list.add(dot);
				}
			}
		}

		if (playing) {
			list.addAll(playerController.getDrawables());
		}

		return list;
	}

	@Override
	public final void update(float dt) {
		// Scaled by speedFactor, which is 0.5 in slow motion, so the clock and every object below
		// advance at half rate then. The factor is the one left by the previous updateWorld.
		float elapsedTime = dt * speedFactor;
		
		// Every pending popup must finish first, including the one initStage queues.
		if (roundOver && popups.size() == 0) {
			startNextRound();

		}

		// Runs once, and endingStarted also shuts out the countdown block below, so the clock
		// stops changing after the end event.
		if (elapsedMillis <= 0 && !endingStarted) {
			endingStarted = true;
			lives = 0;
			fox.setState(2);
			releaseAndClear();
			onEvent(4);
		}

		if (playing) {
			playerController.update(elapsedTime);
		}

		// finished here means the pre-round ticks are done and play is live.
		if (!endingStarted && finished && !hudHidden && !isPaused) {

			if (waitingForTotem) {
				// The clock drains only after startNextRound sets waitingForTotem; an elapsedTime
				// of 1 removes 50 ms.
				elapsedMillis -= 50.0f * elapsedTime;
			}
			// The clamp keeps the digits non-negative and lets the end check above see exactly 0.
			elapsedMillis = elapsedMillis <= 0 ? 0 : elapsedMillis;
			
			// Example: 37450 ms shows 3 on sprite 0 and 7 on sprite 1.
			hudSprites[1].setColorIndex((int)(elapsedMillis / 1000 % 10));
			hudSprites[0].setColorIndex((int)(elapsedMillis / 1000 / 10));

			// Last seconds: count down on screen and tint the timer
			if (elapsedMillis < 6000) {

				// Fires once per boundary. Dropping below 6000 ms turns 6 into 5, and since
				// lastSecond is 6 the popup value is 105; later boundaries give 104 down to 101,
				// and the step from 1 to 0 takes the times-up branch.
				if (lastSecond != (int)(elapsedMillis / 1000)) {

					if (lastSecond > 1) {
						
						PhysicsDot d = new PhysicsDot(screenWidth / 2,
								screenHeight / 2, 256 * scale, 100 + lastSecond - 1);
						d.speedY = -1.0f;
						d.decay = 1.0f;
						d.setColor(0.85f, 0.2f, 0.1f);
						synchronized(particles) {
							particles.add(d);
						}
						if (soundEnabled) {
							soundPool.play(timeSoundId, 1, 1, 0, 0, 1);
						}
					} else {

						// Times up: plays the final sound, empties the dots and bodies lists and
						// queues a popup, so no dot remains to be tapped.
						AnimatedDot c = new AnimatedDot(screenWidth / 2,
								screenHeight / 2, 64 * 4 * scale, 64 * scale, 23);
						c.frames = new int[] {19};
						c.speed = 0.5f;
						c.framesLeft = c.frameDuration;
						if (soundEnabled) {
							soundPool.play(timesUpSoundId, 1, 1, 0, 0, 1);
						}
						synchronized (dots) {
							dots.clear();
						}
						synchronized (bodies) {
							bodies.clear();
						}
						synchronized(popups) {
							popups.add(c);
						}
					}

				}
				
				((PhysicsDot)(hudSprites[0])).state.red = 0.85f;
				((PhysicsDot)(hudSprites[0])).state.green = 0.2f;
				((PhysicsDot)(hudSprites[0])).state.blue = 0.1f;

				((PhysicsDot)(hudSprites[1])).state.red = 0.85f;
				((PhysicsDot)(hudSprites[1])).state.green = 0.2f;
				((PhysicsDot)(hudSprites[1])).state.blue = 0.1f;
				((AnimatedDot)(hudSprites[2])).transform.red = 0.85f;
				((AnimatedDot)(hudSprites[2])).transform.green = 0.2f;
				((AnimatedDot)(hudSprites[2])).transform.blue = 0.1f;
				((AnimatedDot)(hudSprites[2])).transform.alpha = 0.9f;

				((AnimatedDot)(hudSprites[3])).transform.red = 0.85f;
				((AnimatedDot)(hudSprites[3])).transform.green = 0.2f;
				((AnimatedDot)(hudSprites[3])).transform.blue = 0.1f;

				((AnimatedDot)(hudSprites[4])).transform.red = 0.85f;
				((AnimatedDot)(hudSprites[4])).transform.green = 0.2f;
				((AnimatedDot)(hudSprites[4])).transform.blue = 0.1f;

			}
			
			
			// Must be stored after the boundary check so the next update compares against this
			// one.
			lastSecond = (int)(elapsedMillis/1000);
			

			// bodies is advanced inside updateWorld, which is why it is not passed to
			// updateObjects.
			updateWorld(elapsedTime);
			updateObjects(dots, elapsedTime);
			updateObjects(explosions, elapsedTime);
			updateObjects(particles, elapsedTime);
			updateObjects(overlays, elapsedTime);
			updateObjects(popups, elapsedTime);


			fox.update(elapsedTime);

			long now = System.currentTimeMillis();
			long timeDiff = now - lastTickTime;

			// Spawn another dot when few are left and the round interval has passed.
			if (dotsRemaining > 0 && lastSecond > 1 && timeDiff >= roundTimeLimit && dots.size() <= 2) {
				// Spawns at most one dot per roundTimeLimit ms, and only while two or fewer dots
				// are on screen and at least two whole seconds remain.
				spawnDot(0);
				lastTickTime = now;
			}

		}
		// Before the round starts: fire the pending totem event and count ticks until play begins
		if (!finished && !isPaused) {
			long now = System.currentTimeMillis();
			long timeDiff = now - lastTickTime;
			// A pending totem for this stage is triggered once and then zeroed. Setting isPaused
			// pauses both the countdown block and the pre-round ticks until it is cleared.
			if (totemSchedule[stage] > 0) {
				isPaused = true;
				onEvent(1062);
				totemSchedule[stage] = 0;
			}
			// Each spawnInterval adds a tick; at three ticks the round goes live and the overlays
			// are cleared, including the shrinking one initStage adds.
			if (timeDiff >= spawnInterval) {
				ticksToEnd++;
				if (ticksToEnd == 3) {
					finished = true;
					synchronized (overlays) { overlays.clear(); }
				}
				lastTickTime = now;
			}
		}
	}

	@Override
	public final void initStage(boolean collectionsOnly) {
		// Every call replaces all arrays and lists, so whatever they held is dropped.
		hudSprites = new Dot2[5];
		backgroundLayers = new MovingDot[3];
		hudElements = new Dot2[10];
		livesDigits = new PhysicsDot[2];
		scoreDigits = new PhysicsDot[7];
		dots = new ArrayList();
		explosions = new ArrayList();
		popups = new ArrayList();
		particles = new ArrayList();
		flashes = new ArrayList();
		overlays = new ArrayList();

		
		// Example: a width of 1280 at scale 2 spans 640 units, giving (1024 - 640) / 2 / 1024 =
		// 0.1875.
		offsetX = (1024.0f - (screenWidth / scale)) / 2.0f / 1024.0f;
		offsetY = (1024.0f - (screenHeight / scale)) / 2.0f / 1024.0f;
		
		// With collectionsOnly set, the HUD arrays stay full of nulls, although getDrawables and
		// update index them.
		if (!collectionsOnly) {
		
		
		backgroundLayers[0] = new MovingDot(screenWidth / 2, screenHeight / 2,
				screenWidth,
		
				screenHeight, 19);
		// Texture V runs from (1024 - 512 * height / width) / 1024 up to 1; for 1280 by 720 that
		// is (1024 - 288) / 1024 = 0.71875.
		backgroundLayers[0].sprite.setTexCoords(new float[] {0, 1, 0,
				(1024.0f - (512 * screenHeight / screenWidth)) / 1024.0f, 1, 1, 1,
				(1024.0f - (512 * screenHeight / screenWidth)) / 1024.0f});
		// Placed screenWidth / 16 above the bottom edge, with a height of screenWidth / 8, twice
		// that offset.
		backgroundLayers[1] = new MovingDot(screenWidth / 2, screenHeight - screenWidth / 16,
				screenWidth, screenWidth / 8, 20);
		
		livesDigits[0] = new PhysicsDot(screenWidth - 48 * scale, 32 * scale, 32 * scale,
				lives / 10);
		livesDigits[1] = new PhysicsDot(screenWidth - 26 * scale, 32 * scale, 32 * scale,
				lives % 10);

		// startNextRound writes the stage number into hudElements 1, and onPress writes the digits
		// of score2 into hudElements 6 to 8.
		hudElements[0] = new AnimatedDot(22 * scale + 64 * scale + 10 * scale, 32 * scale, 128 * scale,  32 * scale,
				23);
		((AnimatedDot) hudElements[0]).frames = new int[] {6};
		hudElements[1] = new PhysicsDot(22 * scale + 104 * scale, 32 * scale, 32 * scale,
				0);
		hudElements[2] = new AnimatedDot(26 * scale, 96 * scale, 32 * scale, 32 * scale, 23);
		((AnimatedDot)hudElements[2]).frames = new int[] {7};
		hudElements[3] = new PhysicsDot(26 * scale + 18 * scale, 96 * scale, 32 * scale, 1);
		
		hudElements[4] = new AnimatedDot(screenWidth - (26 * scale)
				- 84 * scale, 32 * scale, 32 * scale, 32 * scale, 23);
		((AnimatedDot) hudElements[4]).frames = new int[] {17};
		hudElements[5] = new AnimatedDot(screenWidth - (26 * scale)
				- 58 * scale, 32 * scale, 32 * scale, 32 * scale, 23);
		((AnimatedDot) hudElements[5]).frames = new int[] {7};
		hudElements[6] = new PhysicsDot(screenWidth - (26 * scale)
				- 36 * scale, 32 * scale, 32 * scale, 0);
		hudElements[7] = new PhysicsDot(screenWidth - (26 * scale)
				- 18 * scale, 32 * scale, 32 * scale, 0);
		hudElements[8] = new PhysicsDot(screenWidth - (26 * scale), 32 * scale,
				32 * scale, 0);
		
		// This is the element onPress tests for a pause tap while the player controller is not
		// active.
		hudElements[9] = new PhysicsDot(26 * scale, 32 * scale, 32 * scale, 23);
		// Timer digits: update writes the tens into sprite 0 and the ones into sprite 1, and tints
		// all five sprites in the last six seconds.
		hudSprites[0] = new PhysicsDot(22 * scale + 50 * scale + 18 * scale, 32 * scale, 32 * scale, 0);
		hudSprites[1] = new PhysicsDot(22 * scale + 50 * scale + 36 * scale, 32 * scale, 32 * scale, 0);
		hudSprites[2] = new AnimatedDot(22*scale+32 * scale, 32 * scale, 32 * scale, 32 * scale, 27);
		
		hudSprites[3] = new AnimatedDot(22*scale+50 * scale, 32 * scale, 32 * scale, 32 * scale, 23);
		((AnimatedDot)hudSprites[3]).frames = new int[] {15};
		hudSprites[4] = new AnimatedDot(22*scale+50 * scale + 50 * scale, 32 * scale, 32 * scale, 32 * scale,	23);
		((AnimatedDot)hudSprites[4]).frames = new int[] {18};

		// Seven digits spaced 22 * scale apart; onPress writes the most significant digit into
		// index 0.
		for (int i = 0; i < scoreDigits.length; i++) {
			scoreDigits[i] = new PhysicsDot(26 * scale + i * 22 * scale, 64 * scale, 32 * scale, 0);
		}
		
		AnimatedDot shadeBackground = new AnimatedDot(screenWidth / 2, screenHeight / 2, 64 * 2 * scale, 64*scale, 23);
		shadeBackground.speed = 1.0f;
		
		// update will not call startNextRound until this popup, like any other, has finished.
		popups.add(shadeBackground);

		fox = new Fox(70*scale, 82*scale, 128*scale);

		MovingDot dotOverlay = new MovingDot(screenWidth / 2, screenHeight / 2,
				screenWidth,

				screenHeight, 21);
		dotOverlay.sprite.setTexCoords(new float[] {0, 1, 0,
				(1024.0f - (512 * screenHeight / screenWidth)) / 1024.0f, 1, 1, 1,
				(1024.0f - (512 * screenHeight / screenWidth)) / 1024.0f});
		// Starts at full size and shrinks; the overlays list is cleared when the pre-round ticks
		// end.
		dotOverlay.scale = 1.0f;
		dotOverlay.growthRate = -0.15f;
		overlays.add(dotOverlay);

		roundInfo.score = stage;
		
		randomizeSchedules();

		}
		
	}

	@Override
	public final void loadSounds() {
		// Up to 30 sounds may play at once.
		soundPool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
		// Each load returns the ID later passed to play; every sound uses priority 1.
		dropSoundId = soundPool.load(context, R.raw.dropsound, 1);
		rrrSoundId = soundPool.load(context, R.raw.rrr, 1);
		slowSoundId = soundPool.load(context, R.raw.slow5, 1);
		
		timeSoundId = soundPool.load(context, R.raw.time, 1);
		timesUpSoundId = soundPool.load(context, R.raw.timesup, 1);
	}

	@Override
	public final void updateMultiplierDisplay() {
	}

	/**
	 * Resets the clock, the dot goal, the spawn interval and the stats for the current stage.
	 * stage is read but not changed here, and it must index the three-entry stage arrays.
	 */
	@Override
	public final void startNextRound() {

		((PhysicsDot)hudElements[1]).colorIndex = (stage);

		elapsedMillis = startTime;
		dotsRemaining = stageDotGoal[stage];
		roundTimeLimit = stageTimeLimit[stage];
		roundInfo = new LevelStats(stageDotGoal[stage]);
		roundInfo.time = startTime;
		roundInfo.score = stage;
		roundOver = false;
		// Turns on the clock drain in update.
		waitingForTotem = true;
	}


@Override
public final void onPress(float downX, float downY, long longDownTime) {
	// bits and pointVal add up over every dot this press hits, and the two are multiplied into the
	// score at the end.
	int bits = 0;
	PointF position;
	float pan = 0;
	float pointVal = 0.0f;
	boolean spawnTotem = false;
	if (!playing && hudElements[9].contains(downX, downY)) {
		sendMessage("pause", true);
	}

	if (playing) {
		playerController.onPress(downX, downY, longDownTime);
	}

	if (!roundOver && !endingStarted && !isPaused) {

		// States 3 and 4 block a new fox tap, and 3 is the state set here, so repeat taps are
		// ignored until the fox leaves it.
		if (fox.contains(downX, downY) && fox.getState() != 4 && fox.getState() != 3) {
			if (soundEnabled) {
				// Played at 0.7 on the left channel and 0.2 on the right.
				soundPool.play(rrrSoundId, 0.7f, 0.2f, 0, 0, 1);
			}
			fox.setState(3);

			synchronized(particles) {
				// Created inside the particles lock because the update and draw paths iterate that
				// list under the same lock.
				PhysicsDot ripple = new PhysicsDot(fox.getCenter().x, fox.top - 96 * scale, 96 * scale, 192 * scale, 25);
				ripple.alphaFixed = true;
				ripple.speedY = ripple.speedX = 0.0f;
				ripple.state.rotation = 0.0f;
				ripple.decay = 0.75f;
				particles.add(ripple);
			}

		}

		synchronized(dots) {
			for (Dot2 dot : (ArrayList<Dot2>) dots) {
				if (dot.hitTest(downX, downY)) {
					tapCount++;

					if (soundEnabled) {
						// Pan goes from 0 at the left edge to 1 at the right. For the rate, a
						// full-size dot plays at 0.8 and a dot of half dotSize at 1.3.
						pan = dot.getPosition().x / screenWidth;
						soundPool.play(dropSoundId, 1 - pan, pan, 0, 0, 0.8f + (dotSize - dot.getSize()) / dotSize);
					}

					// Every hundredth tap brings a bonus dot
					if (tapCount % 100 == 0) {
						// The bonus dot is spawned only after the loop over dots has finished.
						spawnTotem = true;
					}

					switch (dot.getType()) {
					default:
						score2++;
						// Example: a score2 of 347 shows 3, 4 and 7.
						hudElements[6].setColorIndex(score2 / 100);
						hudElements[7].setColorIndex(score2 % 100 / 10);
						hudElements[8].setColorIndex(score2 % 10);
						
						catchCount++;
						bits += 1;
						pointVal += dot.getSize() / scale;

						popupText = "+" + (int)(dot.getSize() / scale);
						
						position = dot.getPosition();
						// Nearly full-sized dots give extra time
						if ((dot.getSize() > dotSize * 90 / 100 && speedFactor > 0.5f) ||
								(dot.getSize() > dotSize * 96 / 100 && speedFactor < 1.0f)) {
							// At normal speed a dot needs more than 90% of dotSize, in slow motion
							// more than 96%. A hit adds 500 ms to the clock and shows a white +500
							// with icon 10.
							spawnScorePopup(500, position.x, position.y,
									1, 1, 1,
									10, 0);
							
							AnimatedDot shadeBackground2 = new AnimatedDot(screenWidth / 2, screenHeight / 2, 64 * 4 * scale, 128 * scale, 23);
							shadeBackground2.speed = 1.0f;
							shadeBackground2.framesLeft = shadeBackground2.frameDuration;
							shadeBackground2.frames = new int[] {26};
							
							
							synchronized(popups) {
							popups.add(shadeBackground2);
							}
							elapsedMillis += 500;
						}
						// Example: with a goal of 5, the fifth straight scoring hit raises
						// multiplierLevel and sets the next goal to 15, then 45. The multiplier is
						// twice the level, capped at maxMultiplier.
						streak++;
						if (streak == streakGoal) {
							streak = 0;
							streakGoal *= 3;
							
							multiplierLevel++;
							multiplier = multiplierLevel * 2;

							multiplier = multiplier >= (maxMultiplier) ? maxMultiplier
									: multiplier;

							multiplierText = "*" + multiplier;
						}

						roundInfo.addSample(dot.getSize() / scale);
						controller.onScore((int)(dot.getSize() / scale));
						break;
					case 4:
						// Only marks the tap; slow motion starts in onDotRemoved when this dot is
						// removed.
						slowTriggered = true;
						break;
					}

					if (dot.getType() == 1) {
						// Only one dot of this type is taken per tap
						break;
					}
				}
			}

			// Example: two hits of sizes 40 and 60 with multiplier 2 give 2 * 100 * 2 = 400, while
			// one hit of size 50 gives 100. A press that hits nothing adds 0.
			score = (int)(score + bits * pointVal * (multiplier));

			// Show the score digit by digit
			for (int j = 0; j < scoreDigits.length; j++) {
				// Digit j is score mod 10^(7 - j) divided by 10^(6 - j); for 1234567, j = 0 gives
				// 1 and j = 6 gives 7. Digits beyond seven are not shown.
				scoreDigits[j].colorIndex = (int)(score % Math.pow(10, (7 - j)) / Math.pow(10, (6 - j)));
			}
		}

		if (spawnTotem) {
			spawnDot(4);
		}


	}
}

 @Override
public final void spawnScorePopup(int points, float downX, float downY,
		float red, float green, float blue, int icon, float angle) {
	// For 500, log10 is about 2.7, so numDigits is 3.
	int numDigits = (int)Math.floor(Math.log10(points) + 1);
	// Shifts the group right by 18 * scale * (n - 1) / n: 0 for one digit, 9 * scale for two and
	// 12 * scale for three.
	float baseX = 9.0f + downX + 18.0f * scale * (numDigits - 1) / numDigits;
	// Distance from baseX to the icon, grows with the number of digits
	float iconOffset = 18.0f;


	// The ones digit sits at baseX, tens and hundreds step 18 * scale to the left, the icon lies
	// beyond them, and the value 22 lies one step to the right.
	synchronized (particles) {

		PhysicsDot digit1 = new PhysicsDot(baseX, downY, 32 * scale,
				points % 10);
		digit1.speedY = -3.0f;
		digit1.decay = 1f;
		digit1.setColor(red,green,blue);
		particles.add(digit1);

		
		if (points > 9) {

				PhysicsDot digit2 = new PhysicsDot(baseX - 18 * scale, downY, 32 * scale,
						points %100/10);
				digit2.speedY = -3.0f;
				digit2.decay = 1f;
				digit2.setColor(red,green,blue);
				particles.add(digit2);
				iconOffset = 36.0f;
		}

		if (points > 99) {

			PhysicsDot digit3 = new PhysicsDot(baseX - 36 * scale, downY, 32 * scale,
					points %1000/100);
			digit3.speedY = -3.0f;
			digit3.decay = 1f;
			digit3.setColor(red,green,blue);
			particles.add(digit3);
			iconOffset = 54.0f;
	}
			// With three digits, the icon sits 58 * scale left of baseX.
			PhysicsDot icon2 = new PhysicsDot(baseX - (iconOffset + 4.0f) * scale, downY, 32 * scale,
					icon);
			icon2.speedY = -3.0f;
			icon2.decay = 1f;
			icon2.setColor(red,green,blue);
			particles.add(icon2);
			
			PhysicsDot sign1 = new PhysicsDot(baseX + 18 * scale, downY, 32 * scale,
					22);
			sign1.speedY = -3.0f;
			sign1.decay = 1f;
			sign1.setColor(red,green,blue);
			particles.add(sign1);
	}
}


@Override
public final void updateObjects(ArrayList list, float dt) {
	// Locked on the list itself, the same object that getDrawables and the spawning code lock.
	synchronized(list) {
	for (Iterator iterator = list.listIterator(); iterator.hasNext();) {
		Dot2 dot = (Dot2) iterator.next();

		// Once normal speed is back, the slow-motion overlay shrinks away
		if (dot.getType() == 21 && speedFactor > 0.5f) {
			((MovingDot) dot).growthRate = -0.15f;
			fox.setState(0);
		}
		dot.update(dt);
		if (dot.isDead()) {
			// Removal goes through the iterator, because list.remove inside this loop would throw
			// ConcurrentModificationException.
			iterator.remove();
		}
	}
	}
}


@Override
public final void updateWorld(float dt) {
		// Physics is stepped before the bodies are read, so the positions and deaths below reflect
		// this step.
		world.stepWorld(dt);
		float exists = 0.0f;
		float snaking = 0.0f;
		PhysicsBody body;
		// Starts at normal speed and becomes 0.5 only if a type 10 body is alive while slow motion
		// is already on, so slow motion ends once no such body remains.
		float speed = 1.0f;
		Explosion explosion;
		int index = 0;
		int index2 = -1;
		synchronized (bodies) {
			for (Iterator iterator = bodies.listIterator(); iterator
					.hasNext();) {
				body = (PhysicsBody)iterator.next();
				speed = (body.getType()  == 10 && speedFactor < 1.0f) ? 0.5f : speed;


				if (body.getType() == 8) {
					exists = 1.0f + exists;
					// Prefers a flame of the base size as the one to explode, otherwise the first
					// flame found. The index counts only the bodies that stay in the list.
					if (body.value == world.totemValue) {
						index2 = index;
					} else if (index2 == -1){
						index2 = index;
					}
				}
				if (body.getType() == 6) {

					// Straight-line distance to foxSprite; anything within 150 * scale counts
					// toward snaking.
					float dist = (float)Math.sqrt(Math.pow(foxSprite.getPosition().x - body.getPosition().x,2) + Math.pow(foxSprite.getPosition().y - body.getPosition().y,2));

					if (dist < 150*scale) {
						snaking += 1f;
					}


					// Push the chicken away from the fox
					if (((AnimatedCircle)body).name.equals("chicken")) {
						foxSprite.pushAway(((AnimatedCircle)body).body);
					}

				}

				body.update(dt);

				if (body.isDead()) {
					// Example: a random value of 0.5 gives an angle of pi / 16, a speedX of about
					// -0.98 and a speedY of about -4.90, so the particle leaves at speed 5, at
					// most 22.5 degrees off vertical, with a rotation of -11.
					if (body.getType() == 6 && ((AnimatedCircle)body).name.equals("chicken")) {
						synchronized(particles) {
							PhysicsDot chicken = new	 PhysicsDot(fox.centerX(), fox.top	, 256 * scale, 32 * scale, 13);
							float random = (float)Math.random();
							chicken.state.rotation = -random*22.0f;
							chicken.speedX = (float)(-5*Math.sin(random*Math.PI/8));
							chicken.speedY = (float)(-5*Math.cos(random*Math.PI/8));
							chicken.decay = 2.0f;
							particles.add(chicken);
						}
					}
					// The physics body is destroyed before its wrapper leaves the list, so no
					// wrapper-less body stays in the world.
					world.destroyBody(body.body);
	
					iterator.remove();
				} else {
					// Counts only the bodies that stay, so index2 matches positions in the list
					// after the removals.
					index ++;
				}
			}



			// Too many flames: one of them explodes
			if (exists > lives && exists > 0) {
				PhysicsBody flame = (PhysicsBody)bodies.remove(index2);

				synchronized(explosions) {
					explosion = new Explosion(flame.getPosition().x, flame.getPosition().y, flame.getSize(), this);
					explosion.frames = new int[] {3, 3, 4, 4, 5, 5, 5};
					explosion.lastFrame = 5;
					explosions.add(explosion);

				}

				world.destroyBody(flame.body);

			}
		}
		// State 5 is entered only from 0 and left only back to 0, so every other fox state is left
		// alone.
		if (snaking == 0) {
			if (fox.getState() == 5) {
				fox.setState(0);
			}
		} else {
				if (fox.getState() == 0) {
					fox.setState(5);
				}
		}
		speedFactor = speed;
	}
	
	@Override
	public final void onDotRemoved(Dot dot) {
		// The whole method runs under the bodies lock because it adds to that list, which
		// updateWorld iterates under the same lock.
		synchronized(bodies) {
		// The radius is 55% of half the dot size; for example, a size of 100 gives 27.5.
		AnimatedCircle circle = new AnimatedCircle(dot.centerX(), dot.centerY(), dot.size / 2.0f * 0.55f, dot.size);
		switch (dot.getType()) {
		case 4:
			circle.type = 10;
			circle.decayRate = 0.5f;
			circle.setFilter(16,16);
			// Start slow motion
			if (speedFactor > 0.5f && slowTriggered) {
				speedFactor = 0.5f;
				
				MovingDot dotOverlay = new MovingDot(screenWidth / 2, screenHeight / 2,
						screenWidth,

						screenHeight, 21);
				dotOverlay.sprite.setTexCoords(new float[] {0, 1, 0,
						(1024.0f - (512 * screenHeight / screenWidth)) / 1024.0f, 1, 1, 1,
						(1024.0f - (512 * screenHeight / screenWidth)) / 1024.0f});
				// The overlay grows from nothing; updateObjects switches it to shrinking once
				// speedFactor is back above 0.5.
				dotOverlay.scale = 0.0f;
				dotOverlay.growthRate = 0.07f;
				AnimatedDot shadeBackground2;
				synchronized(overlays) {
					overlays.add(dotOverlay);
				}
				
				shadeBackground2 = new AnimatedDot(screenWidth / 2, screenHeight / 2, 64 * 4 * scale, 64*scale, 23);
				shadeBackground2.frames = new int[] {3};
				shadeBackground2.framesLeft = shadeBackground2.frameDuration;
				
				shadeBackground2.speed = 0.5f;
				
				synchronized(popups) {
				popups.add(shadeBackground2);
				}

				if (soundEnabled) {
					soundPool.play(slowSoundId, 1, 1, 1, 0, 1);
				}
				

			}
			// Cleared even when slow motion did not start, so a tap flag cannot carry over to a
			// later type 4 dot.
			slowTriggered = false;
			break;

		default:
			// A type 6 body named chicken is what updateWorld pushes away from the fox and turns
			// into a flying particle when it dies.
			circle.type = 6;
			circle.name = "chicken";

			circle.frames = new int[1];
			circle.frameStep = 0;
			circle.lastFrame = 0;
			circle.frameIndex = 0;
			
			circle.decayRate = 0.2f;

			circle.setFilter(17,17);


			break;
		}
		
		circle.body = world.createBody(circle, BodyType.DYNAMIC);
		bodies.add(circle);

		}
	}

}
