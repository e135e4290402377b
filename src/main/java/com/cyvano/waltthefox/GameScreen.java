/*
 * Runs the menu screen. initLayout builds the background, active and effect sprite lists, and
 * update spawns or retires the optional buttons one per spawnDelay. The tap and press handlers
 * turn a touched sprite's frame number into an action, sent to the host as a handler message keyed
 * launch, sound or lang, with sound effects from a SoundPool. Each list is locked whenever it is
 * used, and getDrawables returns a combined copy for drawing. Screen size and scale are static, so
 * every instance shares the values onResize last set.
 */
package com.cyvano.waltthefox;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.cyvano.waltthefox.dots.Dot;
import com.cyvano.waltthefox.dots.Dot2;

import java.util.ArrayList;
import java.util.Iterator;

public class GameScreen extends BaseScreen
{
	public static int screenWidth = 480, screenHeight = 800;
	public static float scale = 1;
	ArrayList backgroundSprites, activeSprites, effects;
	/**
	 * Optional buttons, spawned by update in index order: toggle, right arrow, left arrow,
	 * language, sound. Slot 5 is never filled, because mode tops out at 5.
	 */
	AnimatedDot[] buttons;
    AnimatedDot backdrop, titleLabel, statButton;
    protected SoundPool soundPool;
    protected int popSoundId,clickSoundId;
    protected long lastSpawnTime = 0, spawnDelay = 150;
    /**
     * mode is how many optional buttons should be shown, 2 or 5. index is how many have been
     * spawned.
     */
    public int mode = 2,index = 0;
    public Boolean soundOn = true;
	public boolean paused = false;
	boolean languageSwitchPending = false;
	boolean useFrench = true;
	String title = "";
	boolean titleLocked = false;
	
    /**
     * Leaves the layout unbuilt, so initLayout or onResize must run before update, the touch
     * handlers or getDrawables.
     */
    public GameScreen(Context context, Handler handler, SaveData controller)
	{
		this.handler = handler;
		this.context = context;
		this.controller = controller;	
	}
    public GameScreen(Context context, Handler handler, SaveData controller, boolean sound)
	{
		this.handler = handler;
		this.context = context;
		this.soundOn = sound;
		this.controller = controller;	
		initLayout(soundOn);
	}
    public void update(float timeElapsed) {
        long now = System.currentTimeMillis();
    	long delay = (now - lastSpawnTime);
    	//Slowly rotate the backdrop
    	if(backdrop!=null) backdrop.transform.rotation+=0.2f;
    	
    	// Example: pressing the toggle moves mode from 2 to 5 while index is 2, so buttons 2, 3
    	// and 4 appear one every 150 ms. Toggling back retires them in reverse order at the same
    	// pace.
    	if(delay > spawnDelay)
		{	
			if(index < mode)
			{
				buttons[index].framesLeft = 1;
				((BounceSprite)buttons[index]).reset();
				synchronized(this.activeSprites)
				{
					activeSprites.add(buttons[index]);
				}
				index++;
			}
			else if(index > mode)
			{
				index--;
				// Leaves the button in activeSprites with framesLeft 0 and adds an explosion at
				// its position and size.
				buttons[index].framesLeft = 0;
				if(spawnDelay > 20)
					synchronized(this.effects)
					{
						effects.add(new Explosion(buttons[index].getPosition().x,buttons[index].getPosition().y,buttons[index].height,this));
					}
			}
			lastSpawnTime = now;
		}
    	
    	updateList(activeSprites,timeElapsed);
    	updateList(effects, timeElapsed);
    	updateList(backgroundSprites, timeElapsed);
    }
    public void onTap(float x, float y)
    {   
    	synchronized(activeSprites)
    	{		
   		 Iterator itr = activeSprites.iterator();
    		while(itr.hasNext())
    		{
    			 Dot2 sprite = (Dot2)itr.next();
    			 if (sprite.contains(x, y))
    			 {
    				 // The frame shown identifies the button. Both stat frames, 4 and 59, open
    				 // stats.
    				 switch(((AnimatedDot)sprite).getFrame())
    					{
    						case 2: //RIGHT ARROW 
    							// SoundPool volumes are left then right, so 0.2/0.8 pans the pop
    							// to the right and the left arrow's 0.8/0.2 pans it to the left.
    							if(soundOn) soundPool.play(popSoundId, 0.2f, 0.8f, 1, 0, 1.0f); // right friendly
    							sendMessage("launch","share");
    					break;
    						case 3: //LEFT ARROW STUFF
    							if(soundOn) soundPool.play(popSoundId, 0.8f, 0.2f, 1, 0, 1.0f); //left friendly
    							controller.onWho();
    							sendMessage("launch","info");
    					break;		
    					case 4:
    					case 59:
    							if(soundOn) soundPool.play(popSoundId, 0.7f, 0.7f, 1, 0, 1.0f); //center friendly
    							sendMessage("launch","stat");
    					break;
    					case 6:
    							if(soundOn) soundPool.play(clickSoundId, 1,1, 1, 0, 1.0f); //center friendly
    			    			sendMessage("launch","play");
    					break;
    					default:
    					break;
    			    }
    			 }
    			 // Checked for every sprite, touched or not. onPress calls nextFrame on a play
    			 // button showing frame 5, and a tap on frame 6 launches play.
    			 if(((AnimatedDot)sprite).getFrame() == 6) ((AnimatedDot)sprite).nextFrame();
    		 }
    	 }
    }
    public void onPress(float x, float y, long timeElapsed)
    {
    	// New buttons are kept in top and added after the loop, because adding to activeSprites
    	// while iterating over it would throw ConcurrentModificationException. If several sprites
    	// match, the last one wins.
    	boolean valid = false;
    	Dot2 top = null;
    	synchronized(activeSprites)
    	{		
    		Iterator itr = activeSprites.iterator();
    		while(itr.hasNext())
    		{
        		Dot2 sprite = (Dot2)itr.next();
        		 if (sprite.contains(x, y))
        			 switch(((AnimatedDot)sprite).getFrame())
        			 {
        			 	case 0: case 9: //toggle the extra buttons
        			 		spawnDelay = 150;
        			 		if(soundOn) soundPool.play(popSoundId, 1, 0, 1, 0, 1.0f); //left friendly
        			 		// Each toggle replaces the touched button with a fresh BounceSprite at
        			 		// the same spot, and the old one gets framesLeft 0.
        			 		buttons[0].framesLeft = 0;
        	    			BounceSprite go = new BounceSprite(buttons[0].getPosition().x,buttons[0].getPosition().y,128*scale, 128*scale, 100);
        	    			//Toggle between the number of buttons.
        	    	        if(mode == 2) go.frames = new int[]{9}; else go.frames = new int[]{0}; 
        	    	        // Frame 9 marks the expanded state with mode 5, and frame 0 the
        	    	        // collapsed one with mode 2.
        	    	        mode = mode == 2 ? 5 : 2;
        	    	        buttons[0] = go;
        	    	        top = buttons[0];
        		    		valid = true;
        			 		break;
        			 	case 1: case 10: // toggle sound
        			 		// The pop plays before the flag changes, so turning sound off still
        			 		// makes a sound.
        			 		if(soundOn) soundPool.play(popSoundId, 1, 0, 1, 0, 1.0f); //left friendly
        			 		buttons[4].framesLeft = 0;
	    	    			go = new BounceSprite(buttons[4].getPosition().x,buttons[4].getPosition().y,128*scale, 128*scale, 100);
	    	    			//Toggles sound mode
	    	    			if(soundOn) {
	    	    				go.frames = new int[]{10}; //sound off 
	    	    				soundOn = false;
	    	    				sendMessage("sound","stop");
	    	    			} else {
	    	    				go.frames = new int[]{1};// sound on
	    	    				soundOn = true;
	    	    				sendMessage("sound","play");
	    	    			}
	    	    	        buttons[4] = go;
	    	    	        top = buttons[4];
	    		    		valid = true;
				 		break;
        			 	case 5: // the play button (it is animated)
        			 		((AnimatedDot)sprite).nextFrame();
        			 		break;
        			 	case 51: case 52: //Language change button
        			 		if(soundOn) soundPool.play(popSoundId, 1, 0, 1, 0, 1.0f); //left friendly
        			 		buttons[3].framesLeft = 0;
	    	    			go = new BounceSprite(buttons[3].getPosition().x,buttons[3].getPosition().y,128*scale, 128*scale, 100);
	    	    			//Swap the language button's frame; the change is sent once the bounce finishes.
	    	    			if(buttons[3].getFrame()==51) {
	    	    				go.frames = new int[]{52};
	    	    			} else {
	    	    				go.frames = new int[]{51};
	    	    			}
	    	    			// updateList sends lang en when a finished bounce shows 51, and fr
	    	    			// when it shows 52. For example, pressing a 52 button shows 51 and
	    	    			// switches to English after the bounce plus 500 ms.
	    	    			this.languageSwitchPending = true;
	    	    			buttons[3] = go;
	    	    			top = buttons[3];
	    		    		valid = true;
        			 }
    	   	}
    		if(valid) activeSprites.add(top);
    	}
    }
    public void onResize(int width,int height)
    {
    	screenWidth = width;
    	screenHeight = height;
        // Scale is the larger side divided by 800, because screenWidth was just set to width. For
        // example, 720x1280 gives 1280/800 = 1.6.
        scale = (height >= screenWidth ? screenHeight/(float)800 : screenWidth/(float)800);
        // Rebuilding the layout discards all current sprites, so the buttons spawn again from the
        // first.
        index = 0;
        this.initLayout(soundOn);
    }
    public final void onDotRemoved(Dot dot) {
		
	}
	public final void onDotAdded(Dot dot) {
		
	}
	public void onTouchMove(float x) {
	}
	public final void setPlayerTitle(String title)
	{
		this.title = title;
		this.titleLocked=true;
		if(titleLabel!=null) titleLabel.name = title;
		if(titleLabel!=null) titleLabel.paused = false;
		if(statButton!=null) statButton.frames=new int[]{4};
	}
	public final void updateList(ArrayList list, float timeElapsed)
	{
		synchronized(list)
		{
	    	Iterator itr = list.listIterator();
	    	while(itr.hasNext())
	    	{
	    		Dot2 d = (Dot2)itr.next();
	    		d.update(timeElapsed);
	    		if(d.isDead()) itr.remove();
	    		if(d instanceof BounceSprite)
		    		{
	    			// Clearing the pending flag makes the language message go out only once, for
	    			// the first finished language bounce seen.
	    			if( ((BounceSprite)d).getFrame()==51 && ((BounceSprite)d).finished && this.languageSwitchPending == true) {
	    				this.sendDelayedMessage("lang","en");
	    				this.languageSwitchPending = false;
	    			}
	    			if( ((BounceSprite)d).getFrame()==52 && ((BounceSprite)d).finished && this.languageSwitchPending == true) {
	    				this.sendDelayedMessage("lang","fr");
	    				this.languageSwitchPending = false;
	    			}
		    		}
	    	}
		}
	}
	public void initLayout(boolean sound)
	{		   
		//The array of buttons
		buttons   = new AnimatedDot[6];
		// Fresh lists drop every sprite from an earlier layout. Only the stat and play buttons are
		// added here, and the rest wait for update to spawn them.
		activeSprites = new ArrayList();
		backgroundSprites = new ArrayList();
		effects = new ArrayList();

    	//Full-screen background
	    AnimatedDot bg = new AnimatedDot(screenWidth/2,screenHeight/2,screenWidth,screenHeight,100);
        // The edge v coordinate below uses integer division. For 480x800, 800*512/480 is 853,
        // giving (1024-853)/1024 ≈ 0.167.
        bg.frames = new int[]{8};
        //Texture coordinates follow the screen's aspect ratio
		bg.transform.setTexCoords(new float[]{0, 1, 0.0f,(1024.0f-screenHeight*512/screenWidth)/1024.0f,
				1,1,1,(1024.0f-screenHeight*512/screenWidth)/1024.0f});
		backgroundSprites.add(bg);

        
        //Rotating backdrop
        backdrop = new AnimatedDot(screenWidth/2,screenWidth/2+80*scale,1024*scale,1024*scale,100);
        backdrop.frames = new int[]{35};
        backgroundSprites.add(backdrop);
 
        //Foreground
        Dot2 fg = new AnimatedDot(screenWidth/2,screenWidth/2,screenWidth,screenWidth,100);
        ((AnimatedDot)fg).frames = new int[]{7};
        backgroundSprites.add(fg);

        //Add the main header
        titleLabel = new AnimatedDot(screenWidth/2,32*scale,512*scale,64*scale,999);
        titleLabel.name = title;
        backgroundSprites.add(titleLabel);
        
        //Button that toggles the extra buttons
        Dot2 go = new BounceSprite(64*scale,screenHeight-64*scale,128*scale, 128*scale, 100);
        ((AnimatedDot)go).frames = new int[]{0};
        buttons[0] = (AnimatedDot)go;
      
    	//Stat Button
        go = new BounceSprite(screenWidth/2,screenHeight-64*scale,128*scale, 128*scale, 100);
        // Frame 4 after setPlayerTitle and 59 otherwise, so the choice survives a resize. Both
        // frames launch stats in onTap.
        if(this.titleLocked) ((AnimatedDot)go).frames = new int[]{4}; else ((AnimatedDot)go).frames = new int[]{59};
        statButton = (AnimatedDot)go;
        activeSprites.add(go);
  
    	//Right Arrow
        go = new BounceSprite(screenWidth-64*scale,screenHeight-64*scale,128*scale, 128*scale, 100);
        ((AnimatedDot)go).frames = new int[]{2};
        buttons[1] = (AnimatedDot)go;
   
    	//Left arrow
        go = new BounceSprite(64*scale,screenHeight-128*scale-64*scale,128*scale, 128*scale, 100);
        ((AnimatedDot)go).frames = new int[]{3};
        buttons[2] = (AnimatedDot)go;

    	//Language Button
        go = new BounceSprite(64*scale,screenHeight-256*scale-64*scale,128*scale, 128*scale, 100);
        // The frame shows the current language, 52 for French and 51 otherwise, matching the lang
        // value that updateList sends.
        if(this.useFrench) ((AnimatedDot)go).frames = new int[]{52}; else ((AnimatedDot)go).frames = new int[]{51};
        buttons[3] = (AnimatedDot)go;
        
        //Sound toggle button
        go = new BounceSprite(64*scale,screenHeight-128*scale-256*scale-64*scale,128*scale, 128*scale, 100);
        // Frame 1 means sound on and 10 means sound off, matching the toggle in onPress.
        if(sound) ((AnimatedDot)go).frames = new int[]{1}; else ((AnimatedDot)go).frames = new int[]{10};
        buttons[4] = (AnimatedDot)go;
        
        //This is the play button
        go = new AnimatedDot(screenWidth/2,screenHeight/2+180*scale,256*scale,128*scale,100);
        ((AnimatedDot)go).frames = new int[]{5,6};
        ((AnimatedDot)go).lastFrame = 1;
        activeSprites.add(go);
        
        // Restarting the spawn clock makes the first optional button wait a full spawnDelay.
        lastSpawnTime = System.currentTimeMillis();
        
    	//Preload the sound effects
        initSound();
	}
	public final void setLocalTitle(String title)
	{
		this.title = title;
		this.titleLocked=false;
		if(titleLabel!=null) titleLabel.name = title;
		if(titleLabel!=null) titleLabel.paused = false;
		if(statButton!=null) statButton.frames=new int[]{59};
	}
	public final void releaseSound()
	{
		// soundPool must exist, which means initLayout or initSound must have run.
		this.soundPool.release();
	}
	public final void initSound()
	{
		if(soundPool!=null) soundPool.release(); //Make sure only one soundpool exists
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC,0);
        popSoundId = soundPool.load(this.context, R.raw.pop2, 1);
        clickSoundId = soundPool.load(this.context, R.raw.click, 1);
	}
	public final ArrayList getDrawables() 
	{
		// A new list is filled under each lock, so the caller can iterate it while the screen
		// keeps changing its own lists. The order is background, active, effects.
		ArrayList all = new ArrayList();
		synchronized(this.backgroundSprites)
		{
			all.addAll(this.backgroundSprites);
		}
		synchronized(this.activeSprites)
		{
			all.addAll(this.activeSprites);
		}
		synchronized(this.effects)
		{
			all.addAll(this.effects);
		}
		return all;
	}
}
