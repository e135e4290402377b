/*
 * Animates a fox whose behaviour is chosen by an integer state, set through setState or
 * setColorIndex. In state 0, update loops through the idle part of the frames table. Any other
 * state except 4, 5 and 6 times out back to 0. State 4 stretches and shrinks the sprite's height,
 * and states 5 and 6 hold still. setState picks each state's fixed frame from the table's last six
 * entries, and the RectF bounds are flipped against the screen height while the Sprite keeps the
 * unflipped y.
 */
package com.cyvano.waltthefox;

import android.graphics.PointF;
import android.graphics.RectF;

import com.cyvano.waltthefox.dots.Dot2;

public class Fox extends RectF implements Dot2 {
	
	public float animationTime = 80*1 / 100f;
	public int[] frames = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			1, 1, 2, 2, 2, 1, 1,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			3, 3, 4, 4, 4, 5, 5, 6, 6, 7, 7, 7, 8, 8, 9, 10, 11, 12, 13, 14 };
	public int frameIndex = 0;
	public int previousState = 0;
	public int frameStep = 1;
	/**
	 * The idle loop covers indices 0 to 56 of the 63 entries; the last six (57 to 62) are reached
	 * only through setState.
	 */
	public int lastFrame = frames.length - 7;
	public float frameTime = 0;
	
	/**
	 * Counts down at half the update delta while state 4 rests, so a rest lasts 60 units of dt
	 * before the next stretch starts.
	 */
	public float fallTimer=30;
	public boolean falling;
	
	public Sprite shape;
	public float posX, baseY, posY;
	public float velocity=0.3f;
	
	int state;
	
	/* state timers */
	float stateTimer = 20;

	
	public Fox(float x, float y, float length) {
		// The bounds are centred on x and flipped against GameLevel.screenHeight; for y 100,
		// length 40 and screenHeight 800, top is 680 and bottom 720.
		super(x-length/2, GameLevel.screenHeight-(y+length/2), x+length/2, GameLevel.screenHeight-(y-length/2));
		// posY holds the sprite height, starting at the rect height that state 4 stretches up to 4
		// units beyond.
		posY=length;
		
		shape=new Sprite();
        shape.height = length;
        shape.width = length;
		shape.x = posX=x;
		shape.y = baseY=y;
		state=0;
	}
	
    @Override
    public final boolean hitTest(float x, float y){
        return false;
    }

	@Override
	public final void update(float dt) {

        // states 1-3 time out back to 0, state 0 animates, state 4 bobs up and down, 5 and 6 stay still
        if(state!=0 && state!=4 && state!=5 && state!=6){
            stateTimer-=dt;
            // The 20 units set by setState run out here, then the fox returns to idle.
            if(stateTimer<=0)
                setState(0);
        }
        else if(state!=4 && state!=5 && state!=6){
            frameTime += dt;
            if (frameTime >= animationTime) {
                frameTime = 0;
                frameIndex += frameStep;
                // Wraps to 0 after lastFrame, so the idle animation repeats.
                frameIndex = frameIndex <= lastFrame ? frameIndex : 0;
            }
        }
        else if(state!=5 && state!=6){
            if(falling){
                posY+=velocity*dt;
                baseY+=(velocity*dt)/2;
            }
            else
                fallTimer-=0.5f*dt;

            if(fallTimer<=0){
                fallTimer=30;
                falling=true;
            }
            // For length 40 the height swings between 40 and 44: reaching 44 reverses velocity to
            // -0.2, and dropping below 40 clamps it back, sets velocity 0.4 for the next stretch
            // and resumes the rest countdown.
            if(posY>height()+4){
                posY=height()+4;
                velocity=-0.2f;
            }
            if(posY<height()){
                posY=height();
                velocity=0.4f;
                falling=false;
            }
            shape.height = posY;
            shape.y = baseY;
        }

	}

    @Override
    public final void translateX(float dx) {
        posX+=dx;
        baseY+=0;
        shape.x = posX;
        // Keeps the RectF bounds in step with the sprite horizontally.
        offset(dx, 0);
    }

    @Override
    public final boolean isDead() {
        return false;
    }


    public final int getFrame() {
        return frames[frameIndex];
    }

	public final void setState(int state) {
		// Every state change restarts the 20-unit timeout, even for states whose update ignores
		// it.
		stateTimer = 20;
		previousState=this.state;
		this.state = state;
		switch (state) {
		case 1:
			// States 1 to 6 map onto the last six indices, frames.length-6 through
			// frames.length-1.
			frameIndex = frames.length - 6;
			break;
		case 2:
			frameIndex = frames.length - 5;
			break;
		case 3:
			frameIndex = frames.length - 4;
			break;
		case 4:
			frameIndex = frames.length - 3;
			break;
		case 5:
			frameIndex = frames.length - 2;
			break;
		case 6:
			frameIndex = frames.length - 1;
			break;
		default:
			frameIndex = 0;
			break;
		}
	}
	
	@Override
	public final float getSize() {
		return posY;
	}

	public final PointF getCenter() {
		return new PointF(centerX(),centerY());
	}

	@Override
	public final Sprite getSprite() {
		return shape;
	}

	public final int getState() {
		return this.state;
	}

	@Override
	public final void setColorIndex(int state) {
		setState(state);
	}

	@Override
	public final int getType() {
		return getState();
	}

	@Override
	public final PointF getPosition() {
		return getCenter();
	}


    @Override
    public boolean contains(float x, float y) {
        return super.contains(x, y);
    }
}
