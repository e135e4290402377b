/*
 * A physics-driven circle that plays a sprite frame animation and fades out. The constructor
 * builds one circle fixture and a Sprite. Each update copies the body's position and angle into
 * the pixel fields and the Sprite, lowers health and alpha, and advances the frame index.
 * getCurrentFrame maps that index through the frames table.
 */
package com.cyvano.waltthefox.physics;

import android.graphics.PointF;

import com.cyvano.waltthefox.Sprite;
import com.cyvano.waltthefox.dots.Dot2;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.dynamics.FixtureDef;

public final class AnimatedCircle extends PhysicsBody implements Dot2 {
	public boolean pingPong;
	public int[] frames;
	public int frameIndex;
	public int frameStep;
	public int lastFrame;
	public float frameDuration;
	public float frameTimer;
	public Sprite renderState;
	float alpha;
	public float decayRate;
	private float radius;
	public float lifeSpan;
	
	public AnimatedCircle(float x, float y, float radius, float spriteSize) {
		super(x, y);
		pingPong = false;
		// frames holds nine entries and frameIndex indexes into it, so frameIndex must stay within
		// 0..8 for getCurrentFrame to work.
		frames = new int[]{0,0,1,1,2,3,3,4,4};
		frameIndex = 0;
		frameStep = 1;
		lastFrame = 8;
		frameDuration = 0.8f;
		frameTimer = 0;
		alpha = 1.0f;
		decayRate = 0;
		lifeSpan = 0;
		this.radius = radius;
		// radius is assigned above because createFixtureDef calls createShape, which reads it.
		FixtureDef fd = this.createFixtureDef();
		// CollisionFilter decides on category values alone and never reads maskBits.
		fd.filter.categoryBits = 0x2;
		fd.filter.maskBits = 0x4;
		fixtures.add(fd);
		
		renderState = new Sprite();
		type = 6;
		// The Sprite is 8% larger than spriteSize; for example, 100 gives 108.
		renderState.height = spriteSize + ((float)8 * spriteSize / 100.0f);
		renderState.width  = spriteSize + ((float)8 * spriteSize / 100.0f);
		// health starts equal to lifeSpan so that it reaches zero together with alpha. Radius 10
		// gives lifeSpan 20, and with decayRate 5, health falls by 5 and alpha by 0.25 per unit of
		// deltaTime, so both reach zero after 4.
		lifeSpan = radius * 2;
		health = lifeSpan;
		// Starts at a random index in 0..7, so circles created together show different frames.
		frameIndex = (int)(Math.random()*8);
	}
	
	@Override
	public Shape createShape() {
	    CircleShape shape = new CircleShape();
	    shape.m_radius = PhysicsWorld.toMeters(radius);
	    return shape;
	}
	
	@Override
	public void update(float deltaTime) {
		posX = PhysicsWorld.xToPixels(body.getPosition().x);
		posY = PhysicsWorld.yToPixels(body.getPosition().y);
		angle = (float) (-body.getAngle() * 180.0f / Math.PI);
		
		health -= decayRate * deltaTime;
		alpha -= decayRate * deltaTime / lifeSpan;
		
		// Unlike posY, the Sprite's y is not flipped against screenHeight.
		renderState.x = PhysicsWorld.toPixels(body.getPosition().x);
		renderState.y = PhysicsWorld.toPixels(body.getPosition().y);
		
		renderState.rotation = angle;                
		renderState.alpha = renderState.red = renderState.green = renderState.blue = alpha;
        
		frameTimer += deltaTime;
		if (frameTimer >= frameDuration) {
			frameTimer = 0.0f;
			frameIndex += frameStep;
			
			// When pingPong is false, the index bounces: with step 1 it climbs to lastFrame 8,
			// reverses, falls to 0 and reverses again. When pingPong is true, reaching lastFrame
			// sends it straight back to 0.
			if (lastFrame != -1 || frameIndex != frames.length - 1) {
				if (!pingPong) {
					if (frameIndex == lastFrame || frameIndex == 0) {
						frameStep = -frameStep;
					}	
				} else {
					if (frameIndex == lastFrame)
						frameIndex = 0;
				}
			} else {
				// When lastFrame is -1, reaching the final array index freezes the animation.
				frameStep = 0;
			}
		}
	}
	
	public int getCurrentFrame() {
		return frames[frameIndex];
	}

	@Override
	public void setColorIndex(int type) {
		this.type = type;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public boolean hitTest(float x, float y) {
		return false;
	}

	@Override
	public boolean contains(float x, float y) {
		return false;
	}

	@Override
	public float getSize() {
		return radius *2;
	}

	@Override
	public PointF getPosition() {
		return new PointF(posX, posY);
	}

	@Override
	public Sprite getSprite() {
		return renderState;
	}
}
