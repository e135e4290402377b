/*
 * Decides whether two fixtures may touch using only their category values, in place of jbox2d's
 * bitmask test.
 */
package com.cyvano.waltthefox.physics;

import org.jbox2d.callbacks.ContactFilter;
import org.jbox2d.dynamics.Fixture;

final class CollisionFilter extends ContactFilter {
	final PhysicsWorld world;
	
	CollisionFilter(PhysicsWorld physicsworld) {
	    super();
	    world = physicsworld;
	}

    @Override
    public final boolean shouldCollide(Fixture fixturea, Fixture fixtureb) {
        boolean flag = true;
        int catA = fixturea.m_filter.categoryBits;
        int catB = fixtureb.m_filter.categoryBits;
        // The checks run in order, so category 8 and the listed pairs take precedence over the 256
        // rule below.
        if (catA == 8 || catB == 8) {
            flag = false;
        }
        else if (catA == 17 && catB == 17 ||
                catA == 1 && catB == 1 ||
                catA == 16 && catB == 16 ||
                catA == 4096 && catB == 4096 ||
                catA == 4113 && catB == 256 ||
                catA == 256 && catB == 4113) {
            // these category pairs always collide
        }
        else if (catA == 256 || catB == 256) {
            flag = false;
        }
        else if (catB != 0 && catA != 0 && (catA != 4369 || catB == 1) && (catB != 4369 || catA == 1)) {
            flag = false;
        }
        return flag;
    }
}
