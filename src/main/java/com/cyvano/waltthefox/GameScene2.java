/*
 * Drives a menu, a restart/quit dialog, the end-of-run results screens and a paged picker,
 * choosing the layout in initLayout from state. The setup methods for results read params, save
 * scores and progress through checkAchievements, and build the medal buttons and the digit
 * sprites. update then counts displayedScore up to targetScore, shows each medal as its threshold
 * in the score tables is passed, and spawns buttons one at a time. onPress enlarges a pressed
 * button and toggles sound, and onTap acts on the frame of the first sprite hit and reports the
 * choice through sendMessage.
 */
package com.cyvano.waltthefox;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;

import com.cyvano.waltthefox.dots.Dot2;

import java.util.ArrayList;

/**
 * Rebuilds the inherited sprite lists, buttons, mode, index and spawn timing fields on every
 * initLayout call.
 */
public final class GameScene2 extends GameScreen {
	
	/**
	 * Layout selector: 0 is a three-button menu, 1 a two-button dialog, 2 classic, 3 rabbit and 4
	 * turtle results, and 1062 the picker paged by taps; handleBack maps each value to a launch
	 * command.
	 */
	int state = 0;
	/**
	 * Animated value shown by scoreDigits; medals in update are judged against this, not against
	 * targetScore, so they appear while the count climbs.
	 */
	public int displayedScore = 0;
    /**
     * Final score of the run, set by the setup methods; its number of digits fixes the length of
     * scoreDigits.
     */
    public int targetScore = 10000;
    /**
     * Picker chapter for state 1062: it picks levelPicker's frame set, stages 8 and 9 hide the
     * skip button, and stage 9 turns back and the last tap into "end".
     */
    public int stage = 1;
    private PhysicsDot[] scoreDigits;
    int digitCount = 7;
    /**
     * Set once the count reaches targetScore, which stops the counting block in update; initLayout
     * clears it for states 2 to 4.
     */
    public boolean finished = false;
    
    private AnimatedDot levelPicker;
    int level = 0;
    /**
     * 0 to 18 for classic levels, 19 to 21 for turtle and 22 to 24 for rabbit; it indexes all four
     * score tables and picks the share text.
     */
    int modeIndex = 0;
    /**
     * Stored best for levelKey, read before checkAchievements saves a new score, so a beaten best
     * still shows the highscore badge.
     */
    int bestScore = 0;
    long lastTickTime = 0;
    
    /**
     * Medal thresholds, 25 entries per table, one per modeIndex; a tier counts as reached when
     * displayedScore is at least its entry.
     */
    public static int[] bronzeScores = {5500,6400,7000,7800,8500,9500,10500,11500,12500,14000,15500,17000,18500,20500,22500,25000,27500,30300,33000,50,75,125,20000,35000,50000}; 
    public static int[] silverScores = {9000,11050,13550,16550,19500,22000,31500,36000,40500,47250,54750,63750,72750,84750,96750,111750,126750,143550,159750,85,150,250,60000,90000,100000};
    public static int[] goldScores =   {12500,15000,18000,22000,26000,31000,42000,48000,54000,63000,73000, 85000,97000,113000,129000,149000,169000,191400,213000,125,275,400,150000,200000,250000};
    public static int[] diamondScores = {15000,21000,24000,29000,37000,45000,53000,64000,74000,85000,105000,120000,140000,180000,200000,240000,260000,300000,315000,175,325,475,300000,400000,500000};
    /**
     * Reaching a tier also sets every lower flag, so update shows at most one medal per tier and
     * never goes back down.
     */
    boolean silverReached = false,goldReached = false,bronzeReached = false,diamondReached = false;
    
    /**
     * Set by checkAchievements during setup and consumed in update, which shows one popup for each
     * and clears it once gold or diamond is shown.
     */
    boolean turtleUnlocked = false,rabbitUnlocked = false;
    
	public LevelStats params;
	
	SoundPool soundPool2;
	int powerupSound,bronzeSound,silverSound,goldSound,diamondSound,highscoreSound;
	
	/**
	 * "classic", "turtle" or "rabbit" followed by level; the key for stored scores and ratings.
	 */
	String levelKey;
	
	  
	/**
	 * Forces mode 1 and loads every sound into a pool of its own with room for 10 streams; the
	 * sound ids it stores are what onTap, onPress and update later play.
	 */
	public GameScene2(Context context, Handler handler, SaveData controller, boolean soundOn) {
		super(context,handler,controller,soundOn);
		
		mode = 1;
		
		// initialize our sounds
        soundPool2 = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        popSoundId = soundPool2.load(context, R.raw.pop2, 1);
        powerupSound = soundPool2.load(context, R.raw.powerup, 0);
        bronzeSound = soundPool2.load(context, R.raw.bronze, 1);
        silverSound = soundPool2.load(context, R.raw.silver, 1);
        goldSound = soundPool2.load(context, R.raw.gold2, 1);
        diamondSound = soundPool2.load(context, R.raw.ruby, 1);
        highscoreSound = soundPool2.load(context, R.raw.highscore, 1);
        clickSoundId = soundPool2.load(this.context, R.raw.click, 1);

	}
	
	/**
	 * share sends a text built from modeIndex and targetScore; any other command removes the
	 * tapped button with an explosion and sends it as a launch message, except that the frame 6
	 * button on level 18 sends "preend".
	 */
	private void handleButtonAction(AnimatedDot button, String command)
	{
		if(command.equals("share"))
		{
			String mode = "";
			// Example: modeIndex 5 falls to the default and gives "Level 6 of Classic mode";
			// modeIndex 20 gives "Time Attack mode".
			switch(modeIndex)
			{
			default:
				mode += "Level "+(level+1)+" of Classic mode";
			break;
			case 19: case 20: case 21: mode += "Time Attack mode";
			break;
			case 22: case 23: case 24: mode += "Rabbit Fury mode";
			break;
			}
			sendMessage("share", "I just made "+targetScore+"pts in "+mode+" at Walt the Fox! Amazing! Get it! ");
		}
		else
		{
				button.framesLeft = 0;
				effects.add(new Explosion(button.getPosition().x, button.getPosition().y,  button.width,  this));
				
				 if(level == 18 && button.getFrame() == 6)
				 {
					sendMessage("launch", "preend");
				 }
				 else {
					sendMessage("launch", command);
				 }
		}
	}
	
	/**
	 * Adds a 512 by 64 strip at the bottom of the screen; it takes the lock because onTap and
	 * onPress iterate activeSprites.
	 */
	private void addPopup(int frame)
	{
		synchronized (this.activeSprites)
		{
		AnimatedDot a = new AnimatedDot(screenWidth/2, screenHeight-32*scale,512*scale,64*scale,23);
		a.frames = new int[]{frame};
		activeSprites.add(a);
		}
	}
	
	/**
	 * Saves a beaten best, reports medals, unlocks the next level or mode, then always sends
	 * "updatescore" with state.
	 */
	private void checkAchievements()
	{
		// Read before setScore below, so the rating reflects the earlier result.
		int storedRating = controller.getRating(levelKey, modeIndex);
		
		if(targetScore > bestScore)
		{
			controller.setScore(levelKey,targetScore);
			// Only the diamond and gold branches set this, so only those tiers can unlock turtle
			// or rabbit below.
			boolean achieved = false;
			// Highest tier first; each branch also reports each lower medal whose bar the rating
			// passes. Example: rating 2 with a diamond score reports "white" and "gold" only.
			if(targetScore >= diamondScores[modeIndex] && storedRating > 0)
			{
				controller.onClassicMedal("white");
				if(storedRating > 1)
					controller.onClassicMedal("gold");
				if(storedRating > 2)
					controller.onClassicMedal("silver");
				if(storedRating > 3)
					controller.onClassicMedal("bronze");
				achieved = true;
			}
			else if(targetScore >= goldScores[modeIndex] && storedRating > 1)
			{
				controller.onClassicMedal("gold");
				if(storedRating > 2)
					controller.onClassicMedal("silver");
				if(storedRating > 3)
					controller.onClassicMedal("bronze");
				achieved = true;
			}
			
			else if(targetScore >= silverScores[modeIndex] && storedRating > 2)
			{
				controller.onClassicMedal("silver");
				if(storedRating > 3)
					controller.onClassicMedal("bronze");
			}
			else if(targetScore >= bronzeScores[modeIndex] && storedRating > 3)
			{
				controller.onClassicMedal("bronze");
			}
			// Progress steps of the classic gold achievement, or 0 when achievements or that entry
			// are absent.
			int plumecount = 0;
			if(controller.achievements != null && controller.achievements.get(context.getString(R.string.achievement_classic_gold)) != null)
				plumecount = ((AchievementData) controller.achievements.get(context.getString(R.string.achievement_classic_gold))).getCurrentSteps();
			Log.d("UPDATE", "plume d'or "+plumecount);
			// A negative stored score is the case these checks act on, so each unlock is sent only
			// while that key's score is still negative.
			if(plumecount >= 6 && achieved && controller.getScore("turtle0") < 0)
			{
				controller.onLevelProgress("turtle",0);
				turtleUnlocked = true;
			}
			if(plumecount >= 12 && achieved && controller.getScore("rabbit0") < 0)
			{
				controller.onLevelProgress("rabbit",0);
				rabbitUnlocked = true;
			}
			
			// Any key without "rabbit" or "turtle" is classic; level+1 is the next classic level.
			if(!(levelKey.contains("rabbit") || levelKey.contains("turtle")) &&
					controller.getScore("classic"+(level+1)) < 0)
			{
				controller.onLevelProgress("classic",(level+1));
				controller.onLevelComplete("chickenlevel");
			}
			// level < 3 keeps the next turtle or rabbit level at 3 or below.
			if(levelKey.contains("turtle") && level < 3 && controller.getScore("turtle"+(level+1)) < 0)
			{
				controller.onLevelProgress("turtle",(level+1));
				controller.onLevelComplete("turtlelevel");
			}
			if(levelKey.contains("rabbit") && level < 3 && controller.getScore("rabbit"+(level+1)) < 0)
			{
				controller.onLevelProgress("rabbit",(level+1));
				controller.onLevelComplete("rabbitlevel");
			}
		}
		
		sendMessage("updatescore", state);
	}
	
	/**
	 * Turtle results read the score from params.count, use modeIndex level+19 and offer only
	 * restart and quit.
	 */
	private void setupTurtleMode()
	{
		sendMessage("dialog", true);
		targetScore = params.count;
		level = params.score;
		modeIndex = level + 19;
		levelKey = "turtle"+level;
		bestScore = controller.getScore(levelKey);
		
		// Buttons 0 to 3 and 5 share one spot and update swaps them as tiers are passed; button 4,
		// offset right, is the highscore badge.
		buttons = new AnimatedDot[6];
		mode = 1;
		index = 0;	
		
		AnimatedDot a = new AnimatedDot(screenWidth/2, 128*scale,512*scale,256*scale,235);
		a.frames = new int[]{20};
		backgroundSprites.add(a);
		
		backdrop = new AnimatedDot(screenWidth/2, 276*scale,150*scale,150*scale,100);
		backdrop.frames = new int[]{35};


		buttons[0] = new BounceSprite(screenWidth/2, 276*scale, 128*scale, 128*scale,235);
		buttons[0].frames = new int[]{13};
		
		buttons[1] = new BounceSprite(screenWidth/2, 276*scale, 128*scale, 128*scale,235);
		buttons[1].frames = new int[]{12};
		
		buttons[2] = new BounceSprite(screenWidth/2, 276*scale, 128*scale, 128*scale,235);
		buttons[2].frames = new int[]{11};
		
		buttons[3] = new BounceSprite(screenWidth/2, 276*scale, 128*scale, 128*scale,235);
		buttons[3].frames = new int[]{10};
		
		buttons[4] = new BounceSprite((screenWidth*3)/4, 326*scale, 128*scale, 128*scale,235);
		buttons[4].frames = new int[]{14};
		
		buttons[5] = new BounceSprite(screenWidth/2, 276*scale, 128*scale, 128*scale,235);
		buttons[5].frames = new int[]{22};
		
		
		AnimatedDot b = new AnimatedDot(screenWidth/2, 370*scale,512*scale,64*scale,235);
		b.frames = new int[]{8};
		backgroundSprites.add(b);
		
		
		
		// GENERATE THE INITIAL SCORE DIGITS (AND CIRCLES)
		digitCount = (targetScore == 0) ? 1 : (int) Math.floor(Math.log10(targetScore)+1);
				
		scoreDigits = new PhysicsDot[digitCount];
		for(int i=0;i<digitCount;i++)
		{
			// Centres a row of digitCount slots each 36*scale wide, with slot i placed i slots
			// right of the row's left edge.
			scoreDigits[i] = new PhysicsDot(screenWidth/2 - (36*digitCount*scale)/2 + i*36*scale + 36/2, 433*scale,64*scale,0);
			backgroundSprites.add(scoreDigits[i]);
		}
		
		synchronized(this.activeSprites)
		{
			
			AnimatedDot a1 = new AnimatedDot(screenWidth/2 - 64*scale, 520*scale,100*scale,100*scale,235);
			a1.frames = new int[]{4};
			activeSprites.add(a1);
			
			AnimatedDot a2 = new AnimatedDot(screenWidth/2 + 64*scale, 520*scale,100*scale,100*scale,235);
			a2.frames = new int[]{5};
			activeSprites.add(a2);
		
		}
		// Runs last because it reads levelKey, modeIndex, bestScore and targetScore, all set
		// above.
		checkAchievements();
		
	}
	
	private void setupRabbitMode()
	{
		sendMessage("dialog", true);
		
		// The score comes from params.level and the level from params.score, as in classic mode.
		targetScore = params.level;
		level = params.score;
		modeIndex = level+22;
		
		levelKey = "rabbit"+level;
		
		// Score achievements are unlocked on every rabbit result at or above the bar, whether or
		// not the best is beaten.
		if(targetScore >= 750000)
		 controller.unlockAchievement(R.string.achievement_rabbitsmadness_score);
		 if(targetScore >= 1000000 && level == 2)
		 controller.unlockAchievement(R.string.achievement_rabbitsmadness_realscore);
		
		bestScore = controller.getScore(levelKey);
		
		buttons = new AnimatedDot[6];
		mode = 1;
		index = 0;	
		
		AnimatedDot a = new AnimatedDot(screenWidth/2, 128*scale,512*scale,128*scale,235);
		a.frames = new int[]{1};
		backgroundSprites.add(a);
		
		backdrop = new AnimatedDot(screenWidth/2, 276*scale,150*scale,150*scale,100);
		backdrop.frames = new int[]{35};


		buttons[0] = new BounceSprite(screenWidth/2, 276*scale, 128*scale, 128*scale,235);
		buttons[0].frames = new int[]{13};
		
		buttons[1] = new BounceSprite(screenWidth/2, 276*scale, 128*scale, 128*scale,235);
		buttons[1].frames = new int[]{12};
		
		
		  buttons[2] = new BounceSprite(screenWidth/2, 276*scale, 128*scale, 128*scale,235);
		  buttons[2].frames = new int[]{11};
		  
		  buttons[3] = new BounceSprite(screenWidth/2, 276*scale, 128*scale, 128*scale,235);
		  buttons[3].frames = new int[]{10};
		  
		  buttons[4] = new BounceSprite((screenWidth*3)/4, 326*scale, 128*scale, 128*scale,235);
		  buttons[4].frames = new int[]{14};
		  
		  buttons[5] = new BounceSprite(screenWidth/2, 276*scale, 128*scale, 128*scale,235);
		  buttons[5].frames = new int[]{22};
		 	 
		
		
		AnimatedDot b = new AnimatedDot(screenWidth/2, 370*scale,256*scale,64*scale,235);
		b.frames = new int[]{7};
		backgroundSprites.add(b);
		
		
		// GENERATE THE INITIAL SCORE DIGITS (AND CIRCLES)
		digitCount = (targetScore == 0) ? 1 : (int) Math.floor(Math.log10(targetScore)+1);
				
		scoreDigits = new PhysicsDot[digitCount];
		for(int i=0;i<digitCount;i++)
		{
			scoreDigits[i] = new PhysicsDot(screenWidth/2 - (36*digitCount*scale)/2 + i*36*scale + 36/2, 433*scale,64*scale,0);
			backgroundSprites.add(scoreDigits[i]);
		}
		
		synchronized(this.activeSprites)
		{
			AnimatedDot a1 = new AnimatedDot(screenWidth/2 - 64*scale, 520*scale,100*scale,100*scale,235);
			a1.frames = new int[]{4};
			activeSprites.add(a1);
			
			AnimatedDot a2 = new AnimatedDot(screenWidth/2 + 64*scale, 520*scale,100*scale,100*scale,235);
			a2.frames = new int[]{5};
			activeSprites.add(a2);
		
		}
		
		checkAchievements();
		
	}
	
	/**
	 * Classic results add next (frame 6) and share (frame 17) to restart and quit.
	 */
	private void setupClassicMode()
	{
		sendMessage("dialog", true);
		
		targetScore = params.level;
		level = params.score;
		// Classic levels map straight onto modeIndex 0 to 18.
		modeIndex = level;
		levelKey = "classic"+level;
		
		bestScore = controller.getScore(levelKey);

		buttons = new AnimatedDot[6];
		mode = 1;
		index = 0;	
		
		AnimatedDot a = new AnimatedDot(screenWidth/2, 128*scale,512*scale,256*scale,235);
		a.frames = new int[]{2};
		backgroundSprites.add(a);
		
		backdrop = new AnimatedDot(screenWidth/2, 276*scale,150*scale,150*scale,100);
		backdrop.frames = new int[]{35};


		buttons[0] = new BounceSprite(screenWidth/2, 276*scale, 128*scale, 128*scale,235);
		buttons[0].frames = new int[]{13};
		
		buttons[1] = new BounceSprite(screenWidth/2, 276*scale, 128*scale, 128*scale,235);
		buttons[1].frames = new int[]{12};
		
		buttons[2] = new BounceSprite(screenWidth/2, 276*scale, 128*scale, 128*scale,235);
		buttons[2].frames = new int[]{11};
		
		buttons[3] = new BounceSprite(screenWidth/2, 276*scale, 128*scale, 128*scale,235);
		buttons[3].frames = new int[]{10};
		
		buttons[4] = new BounceSprite((screenWidth*3)/4, 326*scale, 128*scale, 128*scale,235);
		buttons[4].frames = new int[]{14};
		
		buttons[5] = new BounceSprite(screenWidth/2, 276*scale, 128*scale, 128*scale,235);
		buttons[5].frames = new int[]{22};
		
		AnimatedDot b = new AnimatedDot(screenWidth/2, 370*scale,256*scale,64*scale,235);
		b.frames = new int[]{7};
		backgroundSprites.add(b);
		
		
		// GENERATE THE INITIAL SCORE DIGITS (AND CIRCLES)
		digitCount = (targetScore == 0) ? 1 : (int) Math.floor(Math.log10(targetScore)+1);
				
		scoreDigits = new PhysicsDot[digitCount];
		for(int i=0;i<digitCount;i++)
		{
			scoreDigits[i] = new PhysicsDot(screenWidth/2 - (36*digitCount*scale)/2 + i*36*scale + 36/2, 433*scale,64*scale,0);
			backgroundSprites.add(scoreDigits[i]);
		}
		
		synchronized(this.activeSprites)
		{
			AnimatedDot a3 = new AnimatedDot(screenWidth/2, 520*scale,100*scale,100*scale,235);
			a3.frames = new int[]{4};
			activeSprites.add(a3);
			
			AnimatedDot a4 = new AnimatedDot(screenWidth/2+100*scale, 520*scale,100*scale,100*scale,235);
			a4.frames = new int[]{6};
			activeSprites.add(a4);
			
			AnimatedDot a5 = new AnimatedDot(screenWidth/2-100*scale, 520*scale,100*scale,100*scale,235);
			a5.frames = new int[]{5};
			activeSprites.add(a5);
			
			AnimatedDot a6 = new AnimatedDot(screenWidth/2, 648*scale,100*scale,100*scale,235);
			a6.frames = new int[]{17};
			activeSprites.add(a6);
		
		}
		
		checkAchievements();
		
	}
	
	/**
	 * States 0 and 2 resume and 1, 3 and 4 quit; state 1062 resumes unless it is on the last
	 * stage.
	 */
	public final void handleBack()
	{
		switch(state)
		{
		case 0: sendMessage("launch", "resume");
			break;
		case 1: sendMessage("launch", "quit");
			break;
		case 2: sendMessage("launch", "resume");
			break;
		case 3: sendMessage("launch", "quit");
			break;
		case 4: sendMessage("launch", "quit");
			break;
		case 1062: if(stage == 9)sendMessage("launch", "end");
					else sendMessage("launch", "resume");
			break;
		}
	}
	
	@Override
    public final void update(float timeStep) {
		
		// All timers are wall-clock, so counting speed does not depend on timeStep.
		long now = System.currentTimeMillis();
		long timeLapsed = now-lastSpawnTime;
		long tickTime = now-lastTickTime;
				
		if(backdrop != null)
		{
			// Turns every frame once bronze has added the backdrop to activeSprites.
			backdrop.transform.rotation += 0.2f;
		}
		
			// Counting and medal checks run at most once per 30 ms tick.
			if(tickTime > 30)
			{
				if(!finished && (state == 2 || state == 3 || state == 4))
			{
			if(displayedScore < targetScore)
			{
				// One percent of the target per tick: targetScore 12345 gives 123, so about 101
				// ticks, and a target under 100 steps by 1.
				int i = targetScore*10/1000;
				if(i==0)i=1;
				displayedScore += i;
				// Clamps the last step so the digits never pass the target.
				displayedScore = (displayedScore > targetScore) ? targetScore : displayedScore;
				if(soundOn)
						soundPool2.play(powerupSound, 0.2f, 0.2f, 0, 0, 1f);
			}
			else
			{
				displayedScore = targetScore;
				finished = true;
				
				if(displayedScore > bestScore)
				{
					// Highscore badge; bestScore is the value from before this run's save.
					synchronized (activeSprites) { activeSprites.add(this.buttons[4]); }
					if(soundOn)
					soundPool2.play(highscoreSound, 0.3f, 0.3f, 0, 0, 1f);
				}
				
				// Unlock popups wait for gold or diamond to show, matching the tiers that can set
				// the flags.
				if(goldReached || diamondReached)
				{
					if(turtleUnlocked)
					{
						addPopup(22);
						turtleUnlocked = false;
					}

					if(rabbitUnlocked)
					{
						addPopup(21);
						rabbitUnlocked = false;
					}
				}
			}

			for(int i=0;i<scoreDigits.length;i++)
			{
				// Digit i from the left: 4321 with 4 digits and i = 1 gives 4321 % 1000 = 321,
				// divided by 100 is 3.21, cast to 3.
				scoreDigits[i].colorIndex = (int) (displayedScore%Math.pow(10, digitCount - i) / Math.pow(10, digitCount-1 - i));
			}
			
			// One tier per tick, highest first; each shows its medal button and ends the previous
			// one by zeroing its framesLeft.
			if(displayedScore >= diamondScores[modeIndex] && !diamondReached)
			{
				diamondReached = true;
				goldReached = true;
				silverReached = true;
				bronzeReached = true;
				synchronized (activeSprites) { activeSprites.add(this.buttons[5]); }
				this.buttons[3].framesLeft = 0;
				if(soundOn)
				{
					int sound = soundPool2.play(diamondSound, 0.3f, 0.3f, 10, 0, 1f);
					soundPool2.setPriority(sound, 10);
				}
			}
			else if(displayedScore >= goldScores[modeIndex] && !goldReached)
			{
				goldReached = true;
				silverReached = true;
				bronzeReached = true;
				synchronized (activeSprites) { activeSprites.add(this.buttons[3]); }
				this.buttons[2].framesLeft = 0;
				if(soundOn)
				{
					int sound = soundPool2.play(goldSound, 0.3f, 0.3f, 10, 0, 1f);
					soundPool2.setPriority(sound, 10);
				}
			}
			else if(displayedScore >= silverScores[modeIndex] && !silverReached)
			{
				silverReached = true;
				bronzeReached = true;
				synchronized (activeSprites) { activeSprites.add(this.buttons[2]); }
				this.buttons[1].framesLeft = 0;
				if(soundOn)
				{
					int sound = soundPool2.play(silverSound, 0.3f, 0.3f, 10, 0, 1f);
					soundPool2.setPriority(sound, 10);
				}
			}
			else if(displayedScore >= bronzeScores[modeIndex] && !bronzeReached)
			{
				bronzeReached = true;
				synchronized (activeSprites) {
					// Bronze also brings in the rotating backdrop behind the medal.
					activeSprites.add(this.backdrop);
					activeSprites.add(this.buttons[1]);
				}
				this.buttons[0].framesLeft = 0;
				if(soundOn)
				{
					int sound = soundPool2.play(bronzeSound, 0.3f, 0.3f, 10, 0, 1f);
					soundPool2.setPriority(sound, 10);
				}
			}
			}
			lastTickTime = now;
		}
		
		// Brings buttons in or out one per spawnDelay: up while index is below mode, down while it
		// is above.
		if(timeLapsed > spawnDelay)
		{
			if(index < mode)
			{
				// A positive framesLeft and reset() replay the bounce for a button that may have
				// been shown before; every button spawned here must be a BounceSprite.
				this.buttons[index].framesLeft = 1;
				((BounceSprite)this.buttons[index]).reset();
				synchronized (activeSprites)
				{
					activeSprites.add(this.buttons[index]);
				}
				index++;
			}
			else if(index > mode)
			{
				index--;
				this.buttons[index].framesLeft = 0;	
				
				// A spawnDelay of 20 or less removes buttons without the explosion.
				if(spawnDelay > 20)
				{
					effects.add(new Explosion(
							this.buttons[index].getPosition().x, this.buttons[index].getPosition().y,  this.buttons[index].width,  this));
				}
			}	
			lastSpawnTime = now;
		}
		
		// Active sprites update before effects and the background.
		this.updateList(activeSprites, timeStep);
		this.updateList(effects, timeStep);
		this.updateList(backgroundSprites, timeStep);

	}
	
	/**
	 * Acts on the first sprite under the tap and returns; sprites checked before it that were
	 * missed lose the press enlargement.
	 */
	@Override
	public final void onTap(float x, float y)
	{
		synchronized(this.activeSprites)
    	{
			for(Dot2 b : (ArrayList<Dot2>) this.activeSprites){
	            if(b.contains(x, y)){
	            	switch(((AnimatedDot)b).getFrame())
	            	{
						case 3:
							if(soundOn)
								soundPool2.play(popSoundId, 0.5f, 0.5f, 1, 0, 1f);
							
								handleButtonAction(((AnimatedDot)b), "resume");
						break;
						case 4:
							if(soundOn)
								soundPool2.play(popSoundId, 0.5f, 0.5f, 1, 0, 1f);
							handleButtonAction(((AnimatedDot)b), "restart");
						break;
						case 5:
							if(soundOn)
								soundPool2.play(popSoundId, 0.5f, 0.5f, 1, 0, 1f);
							handleButtonAction(((AnimatedDot)b), "quit");
						break;
						case 19:
							if(soundOn)
								soundPool2.play(clickSoundId, 0.2f, 1, 1, 0, 1f);
							sendMessage("launch", "resume");
						break;
						
						case 6:
							if(soundOn)
								soundPool2.play(popSoundId, 0.5f, 0.5f, 1, 0, 1f);
							AnimatedDot ad = ((AnimatedDot)b);
							// These classic levels open the picker at a mapped stage (4 to 2, 8 to
							// 4, 11 to 3, 14 to 5) instead of resuming.
							if(level == 4 || level == 8 || level == 11 || level == 14)
							{
								state = 1062;
								stage = level == 4 ? 2 : stage;
								stage = level == 8 ? 4 : stage;
								stage = level == 11 ? 3 : stage;
								stage = level == 14 ? 5 : stage;
								// Rebuilds every list while the loop is still iterating; the
								// return right after the switch ends that loop.
								initLayout(true);
							}
							else handleButtonAction(ad, "resume");
							
						break;
						case 21:
							// Frame 21 is also the rabbit unlock popup of a results screen, which
							// has no picker.
							if(state != 1062) break;
							if(soundOn)
								soundPool2.play(popSoundId, 0.5f, 0.5f, 1, 0, 1f);
							
							// Frame 21 also pages the picker: the last page resumes, any other
							// advances.
							if(levelPicker.frameIndex == levelPicker.lastFrame)
								sendMessage("launch", "resume");
							else levelPicker.nextFrame();
							
						break;
						case 17:
							if(soundOn)
								soundPool2.play(popSoundId, 0.5f, 0.5f, 1, 0, 1f);
							handleButtonAction(((AnimatedDot)b), "share");
						break;
						
	            	}
	                return;
	            }
	            else{
	            	// restore the size enlarged while pressed
	            	((AnimatedDot)b).transform.height = ((AnimatedDot)b).height;
	            	((AnimatedDot)b).transform.width = ((AnimatedDot)b).width;
	            }
	        }
			
			// A tap that hits no button also pages the picker; on stage 9 the last page records
			// classic progress 20 and ends.
			if(state == 1062)
			{
				if(levelPicker.frameIndex == levelPicker.lastFrame)
				{
					if(stage != 9)
						sendMessage("launch", "resume");
					else
					{
						controller.onLevelProgress("classic", 20);
						sendMessage("launch", "end");
					}
				}
				
				else levelPicker.nextFrame();
			}
    	}  
	}

	/**
	 * Enlarges a pressed button until the next tap; pressing the sound button (frames 15 and 16)
	 * swaps it for one with the other icon.
	 */
	@Override
	public final void onPress(float x, float y, long time)
	{
		 synchronized(this.activeSprites)
	    {
			AnimatedDot toRemove = null;
		    for(Dot2 b : (ArrayList<Dot2>) this.activeSprites){
	            if(b.contains(x, y)){
	            	switch(((AnimatedDot)b).getFrame())
	            	{
	
						case 3:
						case 4:
						case 5:
						case 6:
						case 17:
						case 21:
						case 19:
							((AnimatedDot)b).transform.height += 5*scale;
							((AnimatedDot)b).transform.width += 20*scale;
						break;

						case 15:
						case 16:
							if(soundOn)
								soundPool2.play(popSoundId, 0.5f, 0.5f, 1, 0, 1f);
							// The old button is ended and a new BounceSprite is built at its
							// position so the bounce plays again.
							this.buttons[0].framesLeft = 0;
							float x1 = this.buttons[0].getPosition().x;
				            float y1 = this.buttons[0].getPosition().y;
				            		AnimatedDot soundButton = new BounceSprite(x1, y1, 100*scale, 100*scale,235);
							if(soundOn)
							{
								soundButton.frames = new int[]{16};
								soundOn = false;
								sendMessage("sound", "stop");
							}
	   	    				else 
	   	    				{
	   	    					soundButton.frames = new int[]{15};
	   	    					soundOn = true;
	   	    					sendMessage("sound", "play");
	   	    				}
							this.buttons[0] = soundButton;
							toRemove = buttons[0];
	   	    			break;
	   	    				
	            	}
	            }
	        }
		    // Added only after the loop, since adding to an ArrayList inside its for-each loop
		    // throws ConcurrentModificationException.
		    if(toRemove != null)
		    {
		    	activeSprites.add(toRemove);
		    }
	    }
	}
	
	/**
	 * Replaces every list and clears the medal flags and count, so each state starts fresh; the
	 * setup methods replace buttons with six entries.
	 */
	@Override
	public final void initLayout(boolean reset)
	{
		// One slot holds the sound toggle for state 0; other states overwrite or do not use it.
		buttons = new AnimatedDot[1];
		scoreDigits = new PhysicsDot[7];
		
		activeSprites = new ArrayList<>();
		backgroundSprites = new ArrayList<>();
		effects = new ArrayList<>();

	    bronzeReached = false;
	    silverReached = false;
	    goldReached = false;
	    diamondReached = false;
	    displayedScore = 0;
	    mode = 1;
		
		/* BACKGROUND */
		
		AnimatedDot a = new AnimatedDot(screenWidth/2, screenHeight/2,screenWidth,screenHeight,235);
    	a.frames = new int[]{18};	
    	// The background shrinks to 0.75 behind menus and is hidden (scale 0) for the picker.
    	if(state != 1062)a.scale = 0.75f;
    	else a.scale = 0f;
    	backgroundSprites.add(a);
		
		switch(state)
		{
		
		// Mode 1 with index 0 makes update spawn buttons[0], the sound toggle, after spawnDelay;
		// frames 3, 4 and 5 are resume, restart and quit in onTap.
		case 0:
			mode = 1;
			index = 0;

			AnimatedDot b = new AnimatedDot(screenWidth/2, 128*scale, 256*scale, 128*scale,235);
			// A new int[1] holds frame 0.
			b.frames = new int[1];
			backgroundSprites.add(b);
	
			synchronized (this.activeSprites)
	    	{
				AnimatedDot a1 = new AnimatedDot(screenWidth/2 + 128*scale, screenHeight/2, 100*scale, 100*scale,235);
				a1.frames = new int[]{3};
				this.activeSprites.add(a1);
				
				AnimatedDot a2 = new AnimatedDot(screenWidth/2, screenHeight/2, 100*scale, 100*scale,235);
				a2.frames = new int[]{4};
				this.activeSprites.add(a2);
				
				AnimatedDot a3 = new AnimatedDot(screenWidth/2 - 128*scale, screenHeight/2, 100*scale, 100*scale,235);
				a3.frames = new int[]{5};
				this.activeSprites.add(a3);
				
				AnimatedDot a4 = new BounceSprite(screenWidth/2, screenHeight/2 - 128*scale, 100*scale, 100*scale,235);
				if(soundOn)
				a4.frames = new int[]{15};
	    		else a4.frames = new int[]{16};
				this.buttons[0] = a4;
	    	}
			
		break;
		
		case 1:
			sendMessage("dialog", true);
			// Mode 0 with index 0 means update spawns and removes nothing.
			mode = 0;
			index = 0;	
			
			b = new AnimatedDot(screenWidth/2, 128*scale, 512*scale, 128*scale,235);
			b.frames = new int[]{1};
			backgroundSprites.add(b);
	
			synchronized (this.activeSprites)
	    	{
				AnimatedDot a1 = new AnimatedDot(screenWidth/2 + 64*scale, screenHeight/2, 100*scale, 100*scale,235);
				a1.frames = new int[]{4};
				this.activeSprites.add(a1);
				
				AnimatedDot a2 = new AnimatedDot(screenWidth/2 - 64*scale, screenHeight/2, 100*scale, 100*scale,235);
				a2.frames = new int[]{5};
				this.activeSprites.add(a2);
	    	}
		break;
		
		case 2:		
			finished = false;
			setupClassicMode();
		break;
		
		case 3:		
			finished = false;
			setupRabbitMode();
		break;
		
		case 4:		
			finished = false;
			setupTurtleMode();
		break;
		
		case 1062: sendMessage("dialog", true);
			mode = 0;
			index = 0;	
			
			// A square one screen wide, its centre 0.9 widths above the bottom edge.
			levelPicker = new AnimatedDot(screenWidth/2, screenHeight-(9*screenWidth)/10, screenWidth,screenWidth,1062);
			
			switch(stage)
			{
			 // lastFrame is always the last index of frames, so onTap can tell when the final page
			 // is shown.
			 case 1: levelPicker.frames = new int[]{0,1,2,3,4};
			 		levelPicker.lastFrame = 4;
			 	break;
			 case 2: levelPicker.frames = new int[]{5,6,7,8,9}; 
			 		levelPicker.lastFrame = 4;
			 	break;
			 case 3: levelPicker.frames = new int[]{10,11,12,13}; 
		 			levelPicker.lastFrame = 3;
			 	break;
			 case 4: levelPicker.frames = new int[]{14,15,16}; 
				 	levelPicker.lastFrame = 2;
			 	break;
			 case 5: levelPicker.frames = new int[]{17,18,19}; 
				 	levelPicker.lastFrame = 2;
			 	break;
			 case 6: levelPicker.frames = new int[]{23,24,25,26}; 
			 		levelPicker.lastFrame = 3;
			 	break;
			 case 7: levelPicker.frames = new int[]{20,21,22}; 
			 		levelPicker.lastFrame = 2; 
			 	break;
			 case 8: levelPicker.frames = new int[]{27}; 
			 		levelPicker.lastFrame = 0; 
			 	break;
			 case 9: levelPicker.frames = new int[]{28,29}; 
			 		levelPicker.lastFrame = 1; 
			 	break;
			}
			
			backgroundSprites.add(levelPicker);
			
	
			synchronized (this.activeSprites)
	    	{
				// Frame 19 is the skip button; stages 8 and 9 have none.
				if(stage != 8 && stage != 9)
				{
					AnimatedDot a2 = new AnimatedDot(screenWidth - 64*scale, screenHeight-32*scale, 128*scale, 32*scale,235);
					a2.frames = new int[]{19};
					activeSprites.add(a2);
					
				}
				// Frame 21 is the top strip, which onTap treats as the page button in this state.
				AnimatedDot a1 = new AnimatedDot(screenWidth/2, 32*scale, 512*scale, 32*scale,235);
				a1.frames = new int[]{21};
				activeSprites.add(a1);
				
	    	}
		break;
		
		}
		
		
		// Restarts both timers, so the first button waits a full spawnDelay and counting waits one
		// tick.
		lastSpawnTime = System.currentTimeMillis();
		lastTickTime = lastSpawnTime;
		
	}
	
}
