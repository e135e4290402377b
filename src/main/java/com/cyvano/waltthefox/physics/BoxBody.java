/*
 * A rectangular physics body whose Sprite is placed once, in the constructor, from the given pixel
 * centre, half extents and angle. The update inherited from PhysicsBody refreshes posX, posY and
 * angle but never touches the Sprite.
 */
package com.cyvano.waltthefox.physics;

import android.graphics.PointF;

import com.cyvano.waltthefox.GameLevel;
import com.cyvano.waltthefox.Sprite;
import com.cyvano.waltthefox.dots.Dot2;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.dynamics.FixtureDef;

public final class BoxBody extends PhysicsBody implements Dot2 {
    public Sprite renderState;
    private float halfWidth;
    private float halfHeight;
    
    public BoxBody(float x, float y, float halfWidth, float halfHeight, float angle) {
        super(x, y);
        this.halfWidth = halfWidth;
        this.halfHeight = halfHeight;
        // density is set before createFixtureDef, which copies it into the fixture definition.
        density = 1.5f;
        this.angle = angle;
        FixtureDef fd = this.createFixtureDef();
        // With category 0, CollisionFilter lets this box touch every fixture except those with
        // category 8 or 256.
        fd.filter.categoryBits = 0;
        fd.filter.maskBits = 0;
        fixtures.add(fd);
        renderState = new Sprite();
        renderState.x = x;
        // Sprite y counts from the top: with GameLevel.screenHeight 800, a y of 100 becomes 700.
        renderState.y = GameLevel.screenHeight - y;
        renderState.width  = halfWidth*2;
        renderState.height = halfHeight*2;
        renderState.rotation = -angle;
    }
    
    @Override
    public Shape createShape() {
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(PhysicsWorld.toMeters(halfWidth), PhysicsWorld.toMeters(halfHeight));
        return shape;
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public int getType() {
        return 74;
    }

    @Override
    public boolean hitTest(float x, float y) {
        return false;
    }

    @Override
    public boolean contains(float x, float y) {
        // An axis-aligned test that ignores rotation: posX 100 with halfWidth 20 accepts x from 80
        // to 120 inclusive.
        return (x >= posX - halfWidth) &&
               (x <= posX + halfWidth) &&
               (y >= posY - halfHeight) &&
               (y <= posY + halfHeight);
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
