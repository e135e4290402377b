/*
 * Base class for game objects backed by a jbox2d body. A subclass sets its fields and fixture
 * definitions in its constructor. PhysicsWorld.createBody then builds the Body from createBodyDef
 * and the fixtures list, and update keeps posX, posY and angle in screen pixels and degrees.
 * health and the userData name together decide isDead.
 */
package com.cyvano.waltthefox.physics;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Iterator;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;

import com.cyvano.waltthefox.Sprite;
import com.cyvano.waltthefox.dots.Dot2;

public class PhysicsBody implements Dot2 {
	public int type;
	protected float posX;
	protected float posY;
	protected float angle;
	protected float density;
	public Body body;
	/**
	 * Fixture definitions that PhysicsWorld.createBody attaches to the body when it is built.
	 */
	public ArrayList fixtures;
	public float health = 100.0f;
	/**
	 * Leaving the name as "noname" keeps userData off the body, so ContactHandler skips it.
	 */
	public String name = "noname";
	public int value = 0;
	
	public PhysicsBody(float x, float y) {
		posX = x;
		posY = y;
		angle = 0.0f;
		density = 1.0f;
		fixtures = new ArrayList();
	}

    /**
     * Subclasses override this with their own geometry.
     */
    public Shape createShape() {
        return new CircleShape();
    }
    
    public final FixtureDef createFixtureDef() {
        FixtureDef fd = new FixtureDef();
        fd.density = density;
        fd.friction = 0.2f;
        fd.restitution = 0.3f;
        // createShape is overridable, so any subclass field it reads must be set before this
        // method is called.
        fd.shape = this.createShape();
        return fd;
    }
    
    // Applies a force to the other body directed back towards this body's center.
    public final void pushAway(Body other) {
    	float impulse = 1000;
		Vec2 explosionPoint = body.getWorldCenter(); 
	    Vec2 blastDir = new Vec2(0,0);
	    blastDir.addLocal(other.getWorldCenter());
	    blastDir.subLocal(explosionPoint);
	    float blastDis = blastDir.length();
	    blastDir.negateLocal();
	    // Worked example: an offset of (3, 4) has length 5 and |x|+|y| of 7, giving a force of
	    // (-3, -4)*1000/35, about (-85.7, -114.3). The scale falls as the distance grows.
	    blastDir.mulLocal((1/(Math.abs(blastDir.x) + Math.abs(blastDir.y))) * (impulse) / blastDis);
	    other.applyForce(blastDir, other.getWorldCenter());
    }
    
    public final BodyDef createBodyDef(BodyType type) {
        BodyDef bd = new BodyDef();
        bd.type = type;
        // Pixels are converted with the y axis flipped, through PhysicsWorld.yToMeters.
        bd.position = new Vec2(PhysicsWorld.xToMeters(posX), PhysicsWorld.yToMeters(posY));
        bd.angle = angle;
        if (!name.equals("noname"))
        	bd.userData = new Object[] {name, value};
        return bd;
    }

    @Override
    public void update(float deltaTime) {
		posX = PhysicsWorld.xToPixels(body.getPosition().x);
		posY = PhysicsWorld.yToPixels(body.getPosition().y);
		// Negated because y is flipped between world and screen; for example, π/2 radians becomes
		// -90 degrees.
		angle = (float) (-body.getAngle() * 180.0f / Math.PI);
	}
    
    public final void setFilter(int category, int mask) {
        // Edits only the fixture definitions, so it has to run before PhysicsWorld.createBody uses
        // them.
        for (Iterator i = fixtures.iterator(); i.hasNext();) {
            FixtureDef fd = (FixtureDef) i.next();
            fd.filter.categoryBits = category;
            fd.filter.maskBits = mask;
        }
    }
    
    @Override
    public final void translateX(float amount) {
        // Moves only posX, not the body; the next update overwrites posX from the body's position.
        posX += amount;
        posY += 0;
    }
    
	@Override
	public boolean hitTest(float x, float y) {
		return false;
	}

	@Override
	public boolean isDead() {
		// The test is strictly below zero, so a health of exactly 0 still counts as alive. body
		// must already be set for the userData check below.
		if (health < 0)
			return true;
		if (body.getUserData() != null && ((String) ((Object[]) body.getUserData())[0]).equals("dead"))
			return true;
		return false;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setColorIndex(int type) {
		this.type = type;
	}

	@Override
	public boolean contains(float x, float y) {
		return false;
	}

	@Override
	public float getSize() {
		return 0;
	}

	@Override
	public PointF getPosition() {
		return null;
	}

	@Override
	public Sprite getSprite() {
		return null;
	}
}
