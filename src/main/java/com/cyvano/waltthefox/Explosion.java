/*
 * Plays a short one-shot effect: update steps through the frames table on a fixed time step, and
 * once the index reaches lastFrame the explosion marks itself finished, which isDead reports. The
 * RectF bounds keep the position as passed in, while the Sprite mirrors its y against
 * GameLevel.screenHeight for drawing.
 */
package com.cyvano.waltthefox;

import android.graphics.PointF;
import android.graphics.RectF;

import com.cyvano.waltthefox.dots.Dot2;

/**
 * An explosion plays its frames once and then reports finished; it never hits anything, since
 * hitTest always returns false.
 */
public class Explosion extends RectF implements Dot2 {

	public BaseScreen host;

	public float radius;

	public Sprite pos;
	
	public boolean finished;
    public int duration;
	public int count;
	public int kind;
	
	public Explosion(float x, float y, float diameter, BaseScreen host) {
		super(x, y, x+diameter, y+diameter);		
		this.duration=250;
		this.count=6;
		this.host=host;
		
		this.radius=diameter/2;
		
		
		pos=new Sprite();
		
		kind=22;
		// The sprite is drawn 8% larger than the diameter, so a diameter of 50 gives 50+400/100 =
		// 54.
		pos.height=diameter+(8*diameter)/100;
		pos.width=diameter+(8*diameter)/100;
		pos.x = x;
		// The sprite y is flipped against the screen height, while the RectF keeps y as passed in.
		pos.y = GameLevel.screenHeight-y;
		
	}

	public int[] frames = {0,1,2,2};
	public int frameIndex = 0;
	public int frameStep = 1;
	public int lastFrame = 3;
	public float animationTime = 80*1/100f;
	public float timer = 0;
	
	public final int getFrame(){
		return frames[frameIndex];
	}

	@Override
	public final void update(float deltaTime) {
		
		timer += deltaTime;
		if (timer >= animationTime) {
			timer = 0;
			frameIndex += frameStep;
            // With animationTime 0.8, three steps take frameIndex from 0 to lastFrame 3 and mark
            // the explosion finished.
            if (frameIndex == lastFrame) {
				finished = true;
			}
		}
		
	}

	@Override
	public final float getSize() {
		return radius;
	}
	

    @Override
    public final void translateX(float dx) {
        this.left+=dx;
        this.right+=dx;
        this.top+=0;
        this.bottom+=0;
    }

    @Override
    public final boolean hitTest(float x, float y) {
        return false;
    }

	@Override
	public final Sprite getSprite() {
		return pos;
	}

	@Override
	public final PointF getPosition() {
		return new PointF(centerX(), centerY());
	}

	@Override
	public final boolean isDead() {
		return finished;
	}
	
	@Override
	public final void setColorIndex(int state){
		kind = state;
	}
	
	@Override
	public final int getType() {
		return 22;
	}
	
}
