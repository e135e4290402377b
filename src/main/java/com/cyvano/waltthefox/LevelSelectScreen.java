/*
 * Shows the classic levels as four pages that scroll sideways, five level buttons per page, with a
 * tab, arrows and a dot for each page, plus score digits and a rank icon for each unlocked level.
 * initLayout places every sprite offset by scrollX. update spawns one button slot on every page
 * each spawnDelay ms, then glides scrollX toward the chosen page. onPress, onTouchMove and onTap
 * turn a finger into either a drag or a tap. A tap on an unlocked level ends in selectLevel, which
 * sends a launch message.
 */
package com.cyvano.waltthefox;

import static java.lang.Math.abs;
import static java.lang.Math.floor;
import static java.lang.Math.log10;
import static java.lang.Math.signum;

import android.content.Context;
import android.os.Handler;

import com.cyvano.waltthefox.dots.Dot2;

import java.util.ArrayList;

public class LevelSelectScreen extends GameScreen {

	/**
	 * One dot per page: frame 50 at 32*scale for the current page, frame 49 at 24*scale for the
	 * others.
	 */
	AnimatedDot[] modeButtons;
	/**
	 * Rank icon for each level slot, indexed like buttons (page * 5 + slot). It is null for locked
	 * levels and for level 19, so every use checks for null.
	 */
	AnimatedDot[] glows;
	int currentLevel = 0;
	int[] enabled = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	int pageIndex = 1;
	/**
	 * The constructor replaces this with four centres. pageCenters.length sets the page count for
	 * every loop, so buttons and glows (5 per page), modeButtons and tabSprites must be sized to
	 * match.
	 */
	float[] pageCenters = new float[] {0.0f, GameScreen.screenWidth, GameScreen.screenWidth * 2};
	int[] tabSprites = {43, 44, 45, 46};
	float touchY;
	/**
	 * Each glide frame multiplies velocity by this, and the rate finders solve for a start speed
	 * under the same decay.
	 */
	float friction = 0.92f;
	// -500000 marks that there is no previous touch position
	float scrollPos = -500000.0f;
	/**
	 * Uses the same units as pageCenters. A sprite sits at screenWidth / 2 - scrollX + its page
	 * centre.
	 */
	float scrollX = 0.0f;
	/**
	 * Set by onTouchMove when the last move was over 10 px. onTap then turns one page instead of
	 * snapping to the nearest page.
	 */
	boolean fastScroll;
	/**
	 * Becomes true once a drag passes the speed threshold, and onTap reads it to tell a drag from
	 * a tap. The glide in update sets it on each step and clears it again.
	 */
	boolean snapping = false;
	boolean touching = false;
	/**
	 * Sums move deltas until it passes 20. The arrows and snaps set it to 21 so that onTouchMove
	 * moves the page at once.
	 */
	float speed = 0.0f;
	float velocity = 0.0f;
	float flingDir = 0.0f;
	int nearestDist = 10000;
	int spare = 0;
	
	public LevelSelectScreen(
		Context context,
		Handler handler,
		SaveData save) {
		
		super(context, handler, save);
		// update spawns slots until index reaches this.
		mode = 5;
		
		spawnDelay = 50;
		pageIndex = 0;
		// Page j is centred at j * GameScreen.screenWidth plus half the screen width. scrollX equal
		// to a centre means that page is shown.
		pageCenters = new float[] {screenWidth / 2, GameScreen.screenWidth + screenWidth / 2, GameScreen.screenWidth * 2 + screenWidth / 2, GameScreen.screenWidth * 3 + screenWidth / 2};
		scrollX = pageCenters[pageIndex];
	
	}

	public LevelSelectScreen(
		Context context,
		Handler handler,
		SaveData save,
		boolean sound) {
			
		this(context, handler, save);
		soundOn = sound;
		
	}

	@Override
	public void update(float dt) {
		
		long current = System.currentTimeMillis();
		long checkTime = current - lastSpawnTime;
		
		// Glides only when no finger is down, every slot has spawned and the page is off its
		// centre. Passing scrollX + velocity makes onTouchMove's delta equal velocity, and speed
		// above 20 makes it move scrollX and the sprites by that delta.
		if(!touching && !snapping && scrollX != pageCenters[pageIndex] && index == mode) {
			
			scrollPos = scrollX;
			onTouchMove(scrollX + velocity);
			velocity *= friction;
			
			// When the gap is smaller than one step, a move of exactly scrollX minus the target
			// lands scrollX on the centre and the glide stops. The int cast drops fractions, so a
			// gap of 5.7 with velocity 5.9 counts as 5 and ends here.
			if((int) abs(scrollX - pageCenters[pageIndex]) < abs(velocity)) {
			
				scrollPos = pageCenters[pageIndex];
				onTouchMove(scrollX);
				velocity = 0;
				speed = 0;
						
			}
			
			// onTouchMove set snapping because speed is still 21. Clearing it lets the glide run
			// next frame and keeps onTap from reading it as a drag.
			snapping = false;
		
		}
		
		// While index < mode, each step resets slot index on every page and adds it to
		// activeSprites with its rank icon, so the slots appear in order on all pages at once.
		// While index > mode, slots get framesLeft 0 from the highest down, with an explosion only
		// when spawnDelay is above 20.
		if(checkTime > spawnDelay) {
		
			if(index < mode) {
				
				for(int i = 0; i < pageCenters.length; i++) {
					
					buttons[index + i * 5].framesLeft = 1.0f;
					((BounceSprite) buttons[index + i * 5]).reset();
					synchronized(activeSprites) { activeSprites.add(buttons[index + i * 5]); }
					
					if(glows[index + i * 5] != null) {
						
						glows[index + i * 5].framesLeft = 1.0f;
						((BounceSprite) glows[index + i * 5]).reset();
						synchronized(activeSprites) { activeSprites.add(glows[index + i * 5]); }
						
					}
				
				} // end for
				
				index++;
				
			} else if(index > mode) {
					
				index--;
				
				for(int i = 0; i < pageCenters.length; i++) {
					
					buttons[index + i * 5].framesLeft = 0.0f;
					
					if(glows[index + i * 5] != null)
						glows[index + i * 5].framesLeft = 0.0f;
					
					if(spawnDelay > 20) {
				
					effects.add(
						new Explosion(
							buttons[index + i * 5].getPosition().x,
							buttons[index + i * 5].getPosition().y,
							buttons[index + i * 5].height,
							this));
			
					} // end if
				
				} // end for
				
			} // end if
			
			lastSpawnTime = current;
			
		} // end if
		
		updateList(activeSprites, dt);
		updateList(effects, dt);
		updateList(backgroundSprites, dt);
		
	} // end update
	
	@Override
	public final void onTap(float x, float y) {
		
		// A release counts as a tap only if the drag never passed the speed threshold. Otherwise
		// the snapping branch below picks the page.
		if(!snapping) {
		
			// A page arrow below sets speed again, so its glide starts on the next frame.
			speed = 0.0f;
			synchronized(activeSprites) {
				
				for(Dot2 d : (ArrayList<Dot2>) activeSprites) {
					
					if(d.contains(x, y) && d instanceof AnimatedDot) {
						
						// Unlocked level buttons use their level number as frame, with colorIndex
						// 666. Locked ones show frame 15 and the close button frame 11, both with
						// colorIndex 100, which tells them apart from levels 15 and 11. Rank icons
						// use frames 28 to 31 and 53, so the bound below 28 leaves them out.
						int sprite = ((AnimatedDot) d).getFrame();
						
						if(sprite == 11 && ((AnimatedDot) d).colorIndex == 100) {
							
							this.sendMessage("launch", "play");
							if(soundOn)
							soundPool.play(popSoundId, 0.8f, 0.2f, 1, 0, 1.0f);
							
						} else if(sprite < 28 && !(sprite == 15 && ((AnimatedDot) d).colorIndex == 100)) {
							
							if(soundOn)
							soundPool.play(popSoundId, 0.5f, 0.5f, 1, 0, 1.0f);
							selectLevel(sprite);
							
						} else if(sprite == 47) { // Select next page
							// pageIndex++ indicates scroll to right
							pageIndex++;
							pageIndex = pageIndex >= pageCenters.length ? pageCenters.length - 1 : pageIndex;
							// Set scroll ticker tables to selected
							for(int i = 0; i < modeButtons.length; i++) {
								
								modeButtons[i].frames = (i == pageIndex) ? new int[] {50} : new int[] {49};
								modeButtons[i].height = modeButtons[i].width = (i == pageIndex) ? 32.0f * scale : 24.0f * scale;
								if(i == pageIndex)
									((BounceSprite) modeButtons[i]).reset();
									
							} // end for - all scroll ticker tables

							// rate runs through powers of 1/0.92 while distance drops by each one.
							// It ends as the first power where 12.5 * (rate - 1) reaches the
							// distance: about 39.4 for a 480 px gap, giving velocity about 44.4
							// after adding 5.
							float rate = 1.0f;
							float distance = abs(pageCenters[pageIndex] - scrollX);
							while(distance > 0.0f) {
								
								rate /= friction;
								distance -= abs(rate);
								
							} // end rate finder
							
							// signum of 0 gives velocity 0 when already on the target. Otherwise
							// velocity points against the gap because onTouchMove subtracts delta
							// from scrollX.
							velocity = -signum(pageCenters[pageIndex] - scrollX) * (rate + 5);
							speed = 21.0f;
							// SoundPool takes left and right volume, so the next-page click leans
							// right and the previous-page click leans left.
							if(soundOn)
							soundPool.play(clickSoundId, 0.2f, 0.8f, 1, 0, 1.0f);
							
						} else if(sprite == 48) { // Select last page
							// pageIndex-- indicates scroll to left
							pageIndex--;
							pageIndex = pageIndex <= 0 ? 0 : pageIndex;
							// Set scroll ticker tables to selected
							for(int i = 0; i < modeButtons.length; i++) {
								
								modeButtons[i].frames = (i == pageIndex) ? new int[] {50} : new int[] {49};
								modeButtons[i].height = modeButtons[i].width = (i == pageIndex) ? 32.0f * scale : 24.0f * scale;
								if(i == pageIndex)
									((BounceSprite) modeButtons[i]).reset();
									
							} // end for - all scroll ticker tables

							float rate = 1.0f;
							float distance = abs(pageCenters[pageIndex] - scrollX);
							while(distance > 0.0f) {
								
								rate /= friction;
								distance -= abs(rate);
								
							} // end rate finder
							
							velocity = -signum(pageCenters[pageIndex] - scrollX) * (rate + 5);
							speed = 21.0f;
							if(soundOn)
							soundPool.play(clickSoundId, 0.8f, 0.2f, 1, 0, 1.0f);
							
						} // end if
						
					} // end if - hit test
					
				} // end for
			
			} // end synchronized block
		
		} // end if - not snapping
		
		// After a drag, a last move over 10 px turns one page against the finger (finger left,
		// flingDir < 0, next page). A slower release picks the page whose centre is nearest
		// scrollX, with ties going to the lower index.
		if(snapping) {
			
			nearestDist = 10000;
			
			if(fastScroll) {
				
				if(flingDir < 0) {
					
					pageIndex++;
					pageIndex = pageIndex >= pageCenters.length ? pageCenters.length - 1 : pageIndex;
					
				} else {
					
					pageIndex--;
					pageIndex = pageIndex <= 0 ? 0 : pageIndex;
					
				}
				
			} else {
		
				for(int i = 0; i < pageCenters.length; i++) {
					
					int dist = (int) abs(scrollX - pageCenters[i]);
					pageIndex = dist < nearestDist ? i : pageIndex;
					nearestDist = dist < nearestDist ? dist : nearestDist;
					
				} // end for
				
			}
			// Set scroll ticker tables to selected
			for(int i = 0; i < modeButtons.length; i++) {
				
				modeButtons[i].frames = (i == pageIndex) ? new int[] {50} : new int[] {49};
				modeButtons[i].height = modeButtons[i].width = (i == pageIndex) ? 32.0f * scale : 24.0f * scale;
				if(i == pageIndex)
					((BounceSprite) modeButtons[i]).reset();
					
			} // end for - all scroll ticker tables

			velocity = pageCenters[pageIndex] - scrollX;
			float rate = 1.0f;
			float distance = abs(pageCenters[pageIndex] - scrollX);
			while(distance > 0.0f) {
				
				rate /= friction;
				distance -= abs(rate);
				
			} // end rate finder
			
			velocity = -signum(pageCenters[pageIndex] - scrollX) * (rate + 5);
			speed = 21.0f;
		
		} // end if - if snapping to nearest page
		
		// Clearing both lets update's glide take over.
		snapping = false;
		touching = false;
	
	}

	@Override
	public void onPress(float x, float y, long time) {
		
		// Starting scrollPos at the press point makes the first move's delta relative to it rather
		// than to the -500000 marker. touching pauses the glide while the finger is down.
		scrollPos = x;
		touchY = y;
		touching = true;
	
	}

	@Override
	public void initLayout(boolean savedState) {
		
		modeButtons = new AnimatedDot[4];
		
		buttons = new AnimatedDot[20];
		
		activeSprites = new ArrayList<Dot2>();
		backgroundSprites = new ArrayList<Dot2>();
		effects = new ArrayList<Dot2>();
		glows = new AnimatedDot[20];
		AnimatedDot b;
		AnimatedDot g;
		PhysicsDot p;
		
		b = new AnimatedDot(
			screenWidth / 2,
			screenHeight / 2,
			screenWidth,
			screenHeight,
			100);
			
		b.frames = new int[] {8};
		// Crops the background texture from the bottom to the screen's aspect. For 480 by 800 the
		// top v is (1024 - 853) / 1024, about 0.17.
		b.transform.setTexCoords(new float[] {
			0.0f, 1.0f,
			0.0f, (1024.0f - (screenHeight * 512 / screenWidth)) / 1024.0f,
			1.0f, 1.0f,
			1.0f, (1024.0f - (screenHeight * 512 / screenWidth)) / 1024.0f});

		backgroundSprites.add(b);
		
		b = new AnimatedDot(
			screenWidth / 2,
			48.0f * scale,
			256.0f * scale,
			64.0f * scale,
			100);
		b.frames = new int[] {12};
		b.lastFrame = 1;
		backgroundSprites.add(b);
		
		// Add close button
		b = new BounceSprite(
			64.0f * scale,
			screenHeight - 64.0f * scale,
			128.0f * scale,
			128.0f * scale,
			100);
		b.frames = new int[] {11};
		// Goes straight into activeSprites, so it shows at once instead of in spawn order.
		activeSprites.add(b);
		
		int w = screenWidth;
		float s = scale;
		// Dots are 32*scale apart from 48*scale left of centre, so four dots sit at -48, -16, 16
		// and 48.
		float startX = screenWidth / 2 - 48.0f * scale;
		
		for(int j = 0; j < pageCenters.length; j++) {
			
			// Left column of page j. With width 480 and scrollX 720 (page 1), page 1's centre
			// lands at 240 and page 2's at 720, off to the right.
			float x = screenWidth / 2 - scrollX + pageCenters[j] - 64.0f * scale;
			
			if(pageIndex == j) {
				
				float xp = startX + j * 32 * scale;
				float yp = screenHeight - 90.0f * scale;
				modeButtons[j] = new BounceSprite(xp, yp, 32.0f * scale, 32.0f * scale, 100);
				modeButtons[j].frames = new int[] {50};
				
			} else {
				
				float xp = startX + j * 32 * scale;
				float yp = screenHeight - 90.0f * scale;
				modeButtons[j] = new BounceSprite(xp, yp, 24.0f * scale, 24.0f * scale, 100);
				modeButtons[j].frames = new int[] {49};
				
			} // end if
			
			modeButtons[j].lastFrame = 1;
			backgroundSprites.add(modeButtons[j]);
			
			// Add left arrow
			if(j > 0) {
			
				b = new AnimatedDot(screenWidth / 2 - scrollX + pageCenters[j] - 180.0f * scale, 140.0f * scale, 64.0f * scale, 64.0f * scale, 100);
				b.frames = new int[] {48};
				b.lastFrame = 1;
				activeSprites.add(b);
				
			} // end if
			
			// Add right arrow
			if(j < pageCenters.length - 1) {
			
				b = new AnimatedDot(screenWidth / 2 - scrollX + pageCenters[j] + 180.0f * scale, 140.0f * scale, 64.0f * scale, 64.0f * scale, 100);
				b.frames = new int[] {47};
				b.lastFrame = 1;
				activeSprites.add(b);
				
			} // end if
			
			// Add page tab
			b = new AnimatedDot(screenWidth / 2 - scrollX + pageCenters[j], 140.0f * scale, 256.0f * scale, 64.0f * scale, 100);
			b.frames = new int[] {tabSprites[j]};
			b.lastFrame = 1;
			activeSprites.add(b);
			
			// Slots 0 to 3 form two columns (i % 2) and two rows (i / 2) 160*scale apart. For slot
			// 4, x is reset to the page centre, so it sits alone on the third row.
			for(int i = 0; i < 5; i++) {
				
				if(i == 4) x = screenWidth / 2 - scrollX + pageCenters[j];
				b = new BounceSprite(x + 128.0f * scale * (i%2), 250.0f * scale + 160.0f * scale * (float) floor(i/2), 128.0f * scale, 128.0f * scale, 666);
				// A negative score marks the level as locked, and onTap relies on the frame 15 /
				// colorIndex 100 pair set below.
				int rank = controller.getScore("classic" + (j * 5 + i));
				
				if(rank >= 0)
				b.frames = new int[] {j * 5 + i};
				else {
					
					b.colorIndex = 100;
					b.frames = new int[] {15};
					
				}
				
				b.lastFrame = 1;
				// Only stored here; update adds each button to activeSprites in its turn.
				buttons[j * 5 + i] = b;
				
				// Level 19, the last slot of the last page, gets no score or rank icon.
				if(rank >= 0 && j * 5 + i < 19) {
					
					p = new PhysicsDot(x + 128.0f * scale * (i%2), 64.0f * scale + 250.0f * scale + 160.0f * scale * (float) floor(i/2), 96.0f * scale, 24.0f * scale, 17);
					p.setColor(0.390625f, 0.7734375f, 0.953125f);
					activeSprites.add(p);
					
					// 305 gives floor(2.48 + 1) = 3 digits. Zero is forced to 1 because log10(0)
					// is not finite.
					int digits = (rank == 0) ? 1 : (int) floor(log10((double) rank) + 1.0);
					float xStart = x + 128.0f * scale * (i%2) - (12.0f * scale * (digits - 1)) / 2;
					
					for(int k = 0; k < digits; k++) {
					
						// Digit k of 305 is 305 % 1000 / 100 = 3, then 305 % 100 / 10 = 0, then
						// 305 % 10 / 1 = 5.
						p = new PhysicsDot(
							xStart + 12 * k * scale,
							84.0f * scale + 250.0f * scale + 160.0f * scale * (float) floor(i/2),
							24.0f * scale,
							((int) (rank % Math.pow(10, (digits - k))) / (int) (Math.pow(10, (digits - 1 - k)))));
						activeSprites.add(p);
						
					}
					
					// Add rank icon
					int rankType =  controller.getRating(
										"classic" + (j * 5 + i),
										j * 5 + i);
					// Rating 0 maps to frame 53, rating 4 to 31, and ratings 1 to 3 to frames 30
					// down to 28.
					int rankSprite;
					
					if(rankType == 0)
						rankSprite = 53;
					else if(rankType == 4)
						rankSprite = 31;
					else
						rankSprite = 31 - rankType;
					
					g = new BounceSprite(
						x - 40.0f * scale + 128.0f * scale * (i%2),
						250.0f * scale - 32.0f * scale + 160.0f * scale * (float) floor(i/2),
						64.0f * scale,
						64.0f * scale,
						100);
					g.frames = new int[] {rankSprite};
					g.lastFrame = 1;
					
					glows[j * 5 + i] = g;
					
				} // end if
				
			} // end for
			
		} // end for
		
		initSound();
		// Starts the spawn clock, so the first slot appears one spawnDelay after layout.
		lastSpawnTime = System.currentTimeMillis();
		
	} // end initLayout
	
	/**
	 * Moves scrollX without moving any sprite or dot, and sprites take their place from scrollX
	 * only in initLayout. page must be 0 to 3, or the array access throws.
	 */
	public final void setPage(int page) {
		
		pageIndex = page;
		scrollX = pageCenters[pageIndex];
	
	}
	
	@Override
	public void onTouchMove(float x) {
		
		float delta;
		
		// The -500000 marker gives a zero delta.
		if(scrollPos != -500000.0f)
			delta = x - scrollPos;
		else
			delta = 0.0f;
		
		// Only the last move counts: one step over 10 px marks a fling in its direction.
		if(abs(delta) > 10.0f) {
			
			fastScroll = true;
			flingDir = signum(delta);
			
		} else {
			
			fastScroll = false;
			
		}
		
		scrollPos = x;
		
		// Once dragged far enough, the page follows the finger
		if(abs(speed) > 20.0f)
			snapping = true;
		else
			speed += delta;
		
		// Moving only after every slot has spawned keeps buttons that are still outside
		// activeSprites from landing at stale places. scrollX moves against delta while sprites
		// move with it, so a finger moving right brings an earlier page into view.
		if(snapping && index == mode) {
			
			scrollX -= delta;
			
			synchronized(activeSprites) {
				
				for(Dot2 d : (ArrayList<Dot2>) activeSprites) {
					
					// The close button stays in place
					if(d instanceof AnimatedDot
						&& ((AnimatedDot) d).getFrame() == 11
						&& ((AnimatedDot) d).colorIndex == 100)
						continue;
					
					d.translateX(delta);
					
				} // end for
			
			} // end synchronized block
			
		} // end if
	
	}
	
	/**
	 * level is the tapped button's frame, which for unlocked levels equals its index in buttons
	 * and glows. Level 19 sends "preend" and the others send "classic".
	 */
	protected void selectLevel(int level) {
		
		currentLevel = level;
		buttons[currentLevel].framesLeft = 0.0f;
		
		if(glows[currentLevel] != null)
			glows[currentLevel].framesLeft = 0.0f;
		
		effects.add(
			new Explosion(
				buttons[currentLevel].getPosition().x,
				buttons[currentLevel].getPosition().y,
				buttons[currentLevel].height,
				this));
		
		if(level == 19)
			this.sendMessage("launch", "preend");
		else
			this.sendMessage("launch", "classic");
	
	}
	
}
