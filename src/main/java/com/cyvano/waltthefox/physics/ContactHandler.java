/*
 * Reacts to solved contacts between named bodies, whose userData is the Object[]{name, value}
 * array built by PhysicsBody.createBodyDef. Results go back to the shared PhysicsWorld as
 * totemValue and the impacts list. It also overwrites names with "dead", which PhysicsBody.isDead
 * later reads.
 */
package com.cyvano.waltthefox.physics;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.contacts.Contact;

final class ContactHandler implements ContactListener {
	final PhysicsWorld world;
	
    @Override
    public final void preSolve(Contact contact, Manifold manifold) {
    }

    @Override
    public final void postSolve(Contact contact, ContactImpulse contactimpulse) {
        // Bodies without userData are skipped. The engine may report a pair either way round, so
        // a pair with the pig, totem effect or fox second is turned round first.
        Body bodyB = contact.getFixtureB().getBody();
        Object a[] = (Object[]) contact.getFixtureA().getBody().getUserData();
        Object b[] = (Object[]) bodyB.getUserData();
        if (a != null && b != null) {
            if (b[0].equals("pig") || b[0].equals("totemeffect") || b[0].equals("fox")) {
                Object first[] = b;
                b = a;
                a = first;
                // bodyB must follow the swap so that the crow impulse lands on the body named in
                // b.
                bodyB = contact.getFixtureA().getBody();
            }
            if (((String) a[0]).equals("pig") && ((String) b[0]).equals("totem")) {
            	// a[1] is the Integer value that createBodyDef stored.
            	world.totemValue = (Integer) a[1];
            }
            if (((String) a[0]).equals("totemeffect") && ((String) b[0]).equals("chick")) {
                // Overwriting the name inside the body's own userData array marks the chick, and
                // its isDead then returns true.
                b[0] = "dead";
            }
            if (((String) a[0]).equals("fox") && ((String) b[0]).equals("crow")) {
                float mass = bodyB.m_mass;
                // The impulse scales with the crow's mass; for example, mass 2 gives (20, 20),
                // pushing it up and to the right in world coordinates.
                Vec2 Aweight = new Vec2(10 * mass, 10 * mass);
                bodyB.applyLinearImpulse(Aweight, bodyB.getWorldCenter());
                // stepWorld clears impacts before each step, so the list holds only the masses
                // recorded during the latest step.
                world.impacts.add(Float.valueOf(mass));
            }
            if (((String) a[0]).equals("fox") && ((String) b[0]).equals("chicken")) {
                b[0] = "dead";
            }
        }
    }

    @Override
    public final void beginContact(Contact contact) {
    }

    @Override
    public final void endContact(Contact contact) {
    }

    ContactHandler(PhysicsWorld physicsworld) {
        super();
        this.world = physicsworld;
    }
}
