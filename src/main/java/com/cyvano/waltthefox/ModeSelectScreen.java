/*
 * Shows three mode buttons stacked down the screen (classic, turtle, rabbit). An unlocked mode has
 * a caption, the summed time from its saved values and a rank icon. A mode whose first level has a
 * negative score shows a locked frame and its own caption. initLayout builds the sprites, update
 * adds one button with its icon every spawnDelay ms until index reaches mode, and onPress
 * hit-tests activeSprites and sends a launch message for a mode button or the close button.
 * onResize recomputes scale and rebuilds everything.
 */
package com.cyvano.waltthefox;

import android.content.Context;
import android.os.Handler;

import com.cyvano.waltthefox.dots.Dot2;

import java.util.ArrayList;

final public class ModeSelectScreen extends GameScreen {
	
	/**
	 * Rank icon per mode, null for a locked mode; update checks for null before use.
	 */
	AnimatedDot[] glows;
	
	// Mode unlocks: {Classic, Turtle, Rabbit}
	int[] unlocks = {1, -1, -1};
	
	/**
	 * Reached only through the public constructor, which adds the sound setting.
	 */
	private ModeSelectScreen(
		Context context,
		Handler handler,
		SaveData save) {
		
		super(context, handler, save);
		// Three buttons, spawned one per step.
		mode = 3;
		
		unlocks[1] = controller.getScore("turtle0");
		unlocks[2] = controller.getScore("rabbit0");
	
	}

	public ModeSelectScreen(
		Context context,
		Handler handler,
		SaveData save,
		boolean sound) {
			
		this(context, handler, save);
		soundOn = sound;
		
	}

	@Override
	public final void update(float dt) {
		
		long current = System.currentTimeMillis();
		// While index < mode, each step resets buttons[index] and its icon and adds them to
		// activeSprites. While index > mode, buttons get framesLeft 0 from the highest down, with
		// an explosion only when spawnDelay is above 20.
		if(current - lastSpawnTime > spawnDelay) {
			
			if(index < mode) {
				
				buttons[index].framesLeft = 1.0f;
				((BounceSprite) buttons[index]).reset();
				synchronized(activeSprites) { activeSprites.add(buttons[index]); }
				
				if(glows[index] != null) {
					
					glows[index].framesLeft = 1.0f;
					((BounceSprite) glows[index]).reset();
					synchronized(activeSprites) { activeSprites.add(glows[index]); }
					
				}
				
				index++;
				
			} else if(index > mode) {
					
				index--;
				buttons[index].framesLeft = 0.0f;
				
				if(glows[index] != null)
					glows[index].framesLeft = 0.0f;
				
				if(spawnDelay > 20) {
				
					effects.add(
						new Explosion(
							buttons[index].getPosition().x,
							buttons[index].getPosition().y,
							buttons[index].height,
							this));
			
				} // end if
				
			} // end if
			
			lastSpawnTime = current;
			
		} // end if
		
		updateList(activeSprites, dt);
		updateList(effects, dt);
		updateList(backgroundSprites, dt);
		
	} // end update

	/**
	 * Buttons act on press, so a release does nothing.
	 */
	@Override
	public final void onTap(float x, float y) {}

	@Override
	public final void onPress(float x, float y, long time) {
		
		// Every sprite this class puts into activeSprites is an AnimatedDot, so the cast holds.
		// colorIndex tells them apart: 0 is classic, 4 turtle, 5 rabbit, and 100 is everything
		// else.
		synchronized(activeSprites) {
			
			for(Dot2 d : (ArrayList<Dot2>) activeSprites) {
				
				if(d.contains(x, y)) {
					
					int type = ((AnimatedDot) d).colorIndex;
					
					switch(type) {
					
						case 0:
							
							if(soundOn)
							soundPool.play(popSoundId, 0.5f, 0.5f, 1, 0, 1.0f);
							buttons[type].framesLeft = 0.0f;
							if(glows[type] != null) glows[type].framesLeft = 0.0f;
							effects.add(
								new Explosion(
									buttons[type].getPosition().x,
									buttons[type].getPosition().y,
									buttons[type].height,
									this));
							this.sendMessage("launch", "select");
							break;
							
						// The turtle button lives in buttons[1], so fixed indices are used here
						// instead of colorIndex.
						case 4:
							
							if(soundOn)
							soundPool.play(popSoundId, 0.5f, 0.5f, 1, 0, 1.0f);
							controller.unlockAchievement(R.string.achievement_timeattack_over);
							buttons[1].framesLeft = 0.0f;
							if(glows[1] != null) glows[1].framesLeft = 0.0f;
							effects.add(
								new Explosion(
									buttons[1].getPosition().x,
									buttons[1].getPosition().y,
									buttons[1].height,
									this));
							this.sendMessage("launch", "selecttime");
							break;
							
						case 5:
							
							if(soundOn)
							soundPool.play(popSoundId, 0.5f, 0.5f, 1, 0, 1.0f);
							buttons[2].framesLeft = 0.0f;
							if(glows[2] != null) glows[2].framesLeft = 0.0f;
							effects.add(
								new Explosion(
									buttons[2].getPosition().x,
									buttons[2].getPosition().y,
									buttons[2].height,
									this));
							this.sendMessage("launch", "selectfury");
							break;
						
						// Locked buttons, captions and rank icons also carry 100. Only frame 11,
						// the close button, acts.
						case 100:
							
							if(((AnimatedDot) d).getFrame() == 11) {
								
								if(soundOn)
								soundPool.play(popSoundId, 0.8f, 0.2f, 1, 0, 1.0f);
								this.sendMessage("launch", "menu");
								
							}
							break;
							
						default:
							break;
					
					}
				
				}
			
			} // end for
		
		} // end synchronized
		
	} // end onPress

	@Override
	public final void onResize(int width, int height) {
		
		screenWidth = width;
		screenHeight = height;
		
		// Scale is the longer side over 800: 480 by 800 gives 1.0, and 1080 by 1920 gives 2.4.
		scale = (screenHeight >= screenWidth) ?
			(float) screenHeight / 800.0f :
			(float) screenWidth / 800.0f;
		
		// Layout depends on the screen size, so every resize rebuilds all sprite lists and the
		// buttons spawn again from the first.
		index = 0;
		initLayout(false);
	
	}

	@Override
	public final void initLayout(boolean savedState) {
		
		buttons = new AnimatedDot[3];
		
		activeSprites = new ArrayList<Dot2>();
		backgroundSprites = new ArrayList<Dot2>();
		effects = new ArrayList<Dot2>();
		glows = new AnimatedDot[3];
		AnimatedDot b;
		AnimatedDot g;
		PhysicsDot s;
		
		b = new AnimatedDot(
			screenWidth / 2,
			screenHeight / 2,
			screenWidth,
			screenHeight,
			100);
			
		b.frames = new int[] {8};
		// Crops the background from the bottom to the screen's aspect; 480 by 800 gives a top v
		// near 0.17.
		b.transform.setTexCoords(new float[] {
			0.0f, 1.0f,
			0.0f, (1024.0f - (screenHeight * 512 / screenWidth)) / 1024.0f,
			1.0f, 1.0f,
			1.0f, (1024.0f - (screenHeight * 512 / screenWidth)) / 1024.0f});

		backgroundSprites.add(b);
		
		// Add Select Classic button and glow
		b = new BounceSprite(screenWidth / 2, 100.0f * scale, 128.0f * scale, 128.0f * scale, 0);
		buttons[0] = b;
		g = new AnimatedDot(screenWidth / 2, 100.0f * scale + 80.0f * scale, 256.0f * scale, 64.0f * scale, 100);
		g.frames = new int[] {12};
		g.lastFrame = 1;
		// Captions go straight into activeSprites, so they show before the buttons spawn.
		activeSprites.add(g);
		
		// Add up time
		s = new PhysicsDot(screenWidth / 2, 100.0f * scale + 110.0f * scale, 96.0f * scale, 24.0f * scale, 18);
		s.setColor(0.390625f, 0.7734375f, 0.953125f);
		backgroundSprites.add(s);
		
		int totalTime = 0;
		
		// Sums levels 0 to 18 only.
		for(int i = 0; i < 19; i++)
			totalTime += controller.getValue("classic" + i);
		
		// A total of 1234 gives 4 digits, 12*scale apart and centred under the button; 0 gives one
		// digit.
		int digits = (totalTime == 0) ? 1 : (int) Math.floor(Math.log10((double) totalTime) + 1.0);
		float x = screenWidth / 2 - (12.0f * scale * (digits - 1)) / 2;
		
		for(int i = 0; i < digits; i++) {
		
			s = new PhysicsDot(
				x + 12 * i * scale,
				100.0f * scale + 130.0f * scale,
				24.0f * scale,
				((int) (totalTime % Math.pow(10, (digits - i))) / (int) (Math.pow(10, (digits - 1 - i)))));
			backgroundSprites.add(s);
			
		}
		
		// Add ranks; each rank also counts toward every lower rank
		int[] ranks = new int[5];
		int rankSprite;
		
		for(int i = 0; i < 19; i++) {
			
			switch(controller.getRating("classic" + i, i)) {
				
				case 0:
					ranks[0]++;
				case 1:
					ranks[1]++;
				case 2:
					ranks[2]++;
				case 3:
					ranks[3]++;
					break;
				default:
					ranks[4]++;
					break;
				
			}
			
		} // end for
		
		// Scanning down from 3 leaves maxType at the best rating that more than 9 levels reach.
		// With {7, 19, 19, 19} that is 1, frame 30; if none do, it stays 4, frame 31.
		int maxType = 4;
		
		for(int i = 3; i >= 0; i--) {
			
			if(ranks[i] > 9) maxType = i;
			
		} // end for
		
		if(maxType == 0) rankSprite = 53;
		else if(maxType == 4) rankSprite = 31;
		else rankSprite = 31 - maxType;
		
		g = new BounceSprite(
			screenWidth / 2 - 40.0f * scale,
			100.0f * scale - 32.0f * scale,
			64.0f * scale,
			64.0f * scale,
			100);
		g.frames = new int[] {rankSprite};
		g.lastFrame = 1;
		// Stored only; update adds it together with buttons[0].
		glows[0] = g;
		
		// Add Turtle Mode Select button and glow or coming soon
		if(unlocks[1] >= 0) {
			
			// colorIndex 4 makes onPress treat this as the turtle button.
			b = new BounceSprite(screenWidth / 2, 330.0f * scale, 128.0f * scale, 128.0f * scale, 4);
			buttons[1] = b;
			g = new AnimatedDot(screenWidth / 2, 330.0f * scale + 80.0f * scale, 256.0f * scale * 2, 64.0f * scale, 100);
			g.frames = new int[] {13};
			g.lastFrame = 1;
			activeSprites.add(g);
			
			// Add up time
			s = new PhysicsDot(screenWidth / 2, 330.0f * scale + 110.0f * scale, 96.0f * scale, 24.0f * scale, 18);
			s.setColor(0.58984375f, 0.74609375f, 0.25f);
			backgroundSprites.add(s);
			
			totalTime = 0;
			
			for(int i = 0; i < 3; i++)
				totalTime += controller.getValue("turtle" + i);
			
			digits = (totalTime == 0) ? 1 : (int) Math.floor(Math.log10((double) totalTime) + 1.0);
			x = screenWidth / 2 - (12.0f * scale * (digits - 1)) / 2;
			
			for(int i = 0; i < digits; i++) {
			
				s = new PhysicsDot(
					x + 12 * i * scale,
					330.0f * scale + 130.0f * scale,
					24.0f * scale,
					((int) (totalTime % Math.pow(10, (digits - i))) / (int) (Math.pow(10, (digits - 1 - i)))));
				backgroundSprites.add(s);
				
			}
			
			// Add ranks
			ranks = new int[5];
			
			for(int i = 0; i < 3; i++) {
				
				// The index runs on after the classic levels: turtle levels are 19 to 21 and
				// rabbit levels 22 to 24.
				switch(controller.getRating("turtle" + i, i + 19)) {
					
					case 0:
						ranks[0]++;
					case 1:
						ranks[1]++;
					case 2:
						ranks[2]++;
					case 3:
						ranks[3]++;
						break;
					default:
						ranks[4]++;
						break;
					
				}
				
			} // end for
			
			maxType = 4; // Default to no rank
			
			for(int i = 3; i >= 0; i--) {
				
				// At least two of the three levels must reach a rating for its icon to show.
				if(ranks[i] > 1) maxType = i;
				
			} // end for
			
			if(maxType == 0) rankSprite = 53;
			else if(maxType == 4) rankSprite = 31;
			else rankSprite = 31 - maxType;
			
			g = new BounceSprite(
				screenWidth / 2 - 40.0f * scale,
				330.0f * scale - 32.0f * scale,
				64.0f * scale,
				64.0f * scale,
				100);
			g.frames = new int[] {rankSprite};
			g.lastFrame = 1;
			glows[1] = g;

			
		} else {
	
			// Locked: frame 15 with colorIndex 100, so onPress ignores it, and glows[1] stays
			// null.
			b = new BounceSprite(screenWidth / 2, 330.0f * scale, 128.0f * scale, 128.0f * scale, 100);
			b.frames = new int[] {15};
			b.lastFrame = 1;
			buttons[1] = b;
			g = new AnimatedDot(screenWidth / 2, 330.0f * scale + 80.0f * scale, 256.0f * scale * 2, 64.0f * scale, 100);
			g.frames = new int[] {32};
			g.lastFrame = 1;
			activeSprites.add(g);
			
		}
		
		// Add Rabbit Mode Select button and glow or coming soon
		if(unlocks[2] >= 0) {
			
			// colorIndex 5 makes onPress treat this as the rabbit button.
			b = new BounceSprite(screenWidth / 2, 560.0f * scale, 128.0f * scale, 128.0f * scale, 5);
			buttons[2] = b;
			g = new AnimatedDot(screenWidth / 2, 560.0f * scale + 80.0f * scale, 256.0f * scale * 2, 64.0f * scale, 100);
			g.frames = new int[] {14};
			g.lastFrame = 1;
			activeSprites.add(g);
			
			// Add up time
			s = new PhysicsDot(screenWidth / 2, 560.0f * scale + 110.0f * scale, 96.0f * scale, 24.0f * scale, 18);
			s.setColor(0.92578125f, 0.54296875f, 0.1328125f);
			backgroundSprites.add(s);
			
			totalTime = 0;
			
			for(int i = 0; i < 3; i++)
				totalTime += controller.getValue("rabbit" + i);
			
			digits = (totalTime == 0) ? 1 : (int) Math.floor(Math.log10((double) totalTime) + 1.0);
			x = screenWidth / 2 - (12.0f * scale * (digits - 1)) / 2;
			
			for(int i = 0; i < digits; i++) {
			
				s = new PhysicsDot(
					x + 12 * i * scale,
					560.0f * scale + 130.0f * scale,
					24.0f * scale,
					((int) (totalTime % Math.pow(10, (digits - i))) / (int) (Math.pow(10, (digits - 1 - i)))));
				backgroundSprites.add(s);
				
			}
			
			// Add ranks
			ranks = new int[5];
			
			for(int i = 0; i < 3; i++) {
				
				switch(controller.getRating("rabbit" + i, i + 22)) {
					
					case 0:
						ranks[0]++;
					case 1:
						ranks[1]++;
					case 2:
						ranks[2]++;
					case 3:
						ranks[3]++;
						break;
					default:
						ranks[4]++;
						break;
					
				}
				
			} // end for
			
			maxType = 4; // Default to no rank
			
			for(int i = 3; i >= 0; i--) {
				
				if(ranks[i] > 1) maxType = i;
				
			} // end for
			
			if(maxType == 0) rankSprite = 53;
			else if(maxType == 4) rankSprite = 31;
			else rankSprite = 31 - maxType;
			
			g = new BounceSprite(
				screenWidth / 2 - 40.0f * scale,
				560.0f * scale - 32.0f * scale,
				64.0f * scale,
				64.0f * scale,
				100);
			g.frames = new int[] {rankSprite};
			g.lastFrame = 1;
			glows[2] = g;

			
		} else {
	
			// Locked like turtle: onPress ignores it and glows[2] stays null.
			b = new BounceSprite(screenWidth / 2, 560.0f * scale, 128.0f * scale, 128.0f * scale, 100);
			b.frames = new int[] {15};
			b.lastFrame = 1;
			buttons[2] = b;
			g = new AnimatedDot(screenWidth / 2, 560.0f * scale + 80.0f * scale, 256.0f * scale * 2, 64.0f * scale, 100);
			g.frames = new int[] {33};
			g.lastFrame = 1;
			activeSprites.add(g);
			
		}
		
		// Close button
		b = new BounceSprite(
			64.0f * scale,
			screenHeight - 64.0f * scale,
			128.0f * scale,
			128.0f * scale,
			100);
		// onPress checks frame 11 with colorIndex 100 to find the close button. It goes straight
		// into activeSprites, so it shows before any spawn step.
		b.frames = new int[] {11};
		activeSprites.add(b);
	
		initSound();
		// Restarts the spawn clock, so after a rebuild the first button waits one spawnDelay.
		lastSpawnTime = System.currentTimeMillis();
		
	} // end initLayout
	
} // end ModeSelectScreen
