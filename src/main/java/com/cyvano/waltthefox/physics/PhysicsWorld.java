/*
 * Owns the jbox2d World and the pixel-to-meter conversions. initWorld must run first: it creates
 * the world with gravity and installs CollisionFilter and ContactHandler, which write totemValue
 * and impacts while stepWorld runs. createBody turns a PhysicsBody's definitions into a Body. The
 * static conversions, shared by all bodies, treat 20 × GameLevel.scale pixels as one meter, with y
 * flipped against screenHeight.
 */
package com.cyvano.waltthefox.physics;

import com.cyvano.waltthefox.GameLevel;

import java.util.ArrayList;
import java.util.Iterator;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public final class PhysicsWorld {
	private World world;
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    public static float unitScale = 1.0f;
    public int totemValue = 0;
    public ArrayList impacts = new ArrayList();
    public int maxBodies = 40;
    float timeStep = 1.0f/60.0f;
    int velocityIterations = 5;
    int positionIterations = 3;

    public PhysicsWorld(int screenWidth, int screenHeight) {
        // These are static fields, so the most recently constructed PhysicsWorld sets the screen
        // size for every conversion.
        PhysicsWorld.screenWidth = screenWidth;
        PhysicsWorld.screenHeight = screenHeight;
    }
    
    public final void initWorld() {
        Vec2 gravity = new Vec2(0, -10);
        boolean doSleep = true;
        world = new World(gravity, doSleep);
        CollisionFilter cf = new CollisionFilter(this);
        ContactHandler ch = new ContactHandler(this);
        world.setContactFilter(cf);
        world.setContactListener(ch);
    }
    
    public final void stepWorld(float deltaTime) {
    	impacts.clear();
        // The simulated time is deltaTime divided by 20; for example, 1 becomes 0.05.
        world.step(deltaTime / 20, velocityIterations, positionIterations);
        // Because forces are cleared here, a force from pushAway acts for a single step only.
        world.clearForces();
    }
    
    public final Body createBody(PhysicsBody pb, BodyType type) {
        Body body;
        // Retries until the world returns a non-null body.
        do {
            body = world.createBody(pb.createBodyDef(type));
        } while (body == null);
        body.setSleepingAllowed(true);
        for (Iterator i = pb.fixtures.iterator(); i.hasNext(); body.createFixture((FixtureDef) i.next()));
        // Recomputes mass from the fixtures just added, using each definition's density.
        body.resetMassData();
        return body;
    }
    
    public final void destroyBody(Body destroyBody) {
    	world.destroyBody(destroyBody);
    }
    
    public static float xToMeters(float pixels) {
        return toMeters(pixels);
    }

    public static float xToPixels(float meters) {
        return toPixels(meters);
    }

    public static float yToMeters(float pixels) {
        // With scale 1 and screenHeight 800, pixel y 100 gives (800 − 100)/20 = 35 meters, and
        // yToPixels(35) returns 100.
        return toMeters(screenHeight - pixels);
    }

    public static float yToPixels(float meters) {
        return screenHeight - toPixels(meters);
    }

    public static float toMeters(float pixels) {
        return pixels / (20.0f * GameLevel.scale);
    }

    public static float toPixels(float meters) {
        return meters * 20.0f * GameLevel.scale;
    }
}
