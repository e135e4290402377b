/*
 * Short-lived sprite effect that grows and fades in steps. Each update moves the sprite to the
 * dot's position with y flipped against the screen height, then enlarges it and dims its color and
 * alpha. Every frameDuration units of speed-scaled time, it snaps size and color back and steps
 * the frame index back and forth. With the defaults it dies after four such expiries, and it never
 * reports a hit or a size.
 */
package com.cyvano.waltthefox;

import android.graphics.PointF;

import com.cyvano.waltthefox.dots.Dot2;

public class AnimatedDot implements Dot2 {
    public int[] frames;
    float width;
    float height;
    float posX;
    float posY;
    public int colorIndex;
    public boolean looping;
    public int frameIndex;
    public int frameStep;
    public int lastFrame;
    public float frameTimer;
    public float frameDuration;
    public float framesLeft;
    public float alphaStep;
    public float offset;
    public boolean paused = false;
    public Sprite transform;
    public float speed = 0.0f;
    public String name = "";
    float scale = 1.0f;

    /**
     * Ping-pong stepping: the step flips sign on reaching lastFrame or 0, so with lastFrame 3 the
     * index runs 0,1,2,3,2,1,0,1.
     */
    public void nextFrame() {
        this.frameIndex += this.frameStep;
        this.frameStep = (this.frameIndex == this.lastFrame || this.frameIndex == 0) ? -this.frameStep : this.frameStep;
    }

    public AnimatedDot(float x, float y, float width, float height, int colorIndex) {
        this.frames = new int[]{0, 1, 2, 25};
        this.frameIndex = 0;
        this.frameStep = 1;
        this.lastFrame = 3;
        this.alphaStep = 0.8f;
        this.frameDuration = 12.0f;
        this.offset = 0.0f;
        this.looping = false;
        this.transform = new Sprite();
        this.colorIndex = colorIndex;
        this.posX = x;
        this.posY = y;
        this.transform.x = this.posX;
        this.transform.y = GameLevel.screenHeight - this.posY;
        this.transform.height = height;
        this.height = height;
        this.transform.width = width;
        this.width = width;
        this.transform.alpha = this.scale;
        this.transform.rotation = 0.0f;
        this.frameTimer = this.frameDuration;
        // framesLeft is four frame durations (48 with the default 12), so isDead turns true on the
        // fourth timer expiry, after three frame steps.
        this.framesLeft = this.frameDuration * 4.0f;
    }

    @Override
    public void update(float delta) {
        this.transform.x = this.posX;
        this.transform.y = GameLevel.screenHeight - this.posY;
        // Growth, fade and timing all scale with speed; while speed is 0 the dot freezes and never
        // dies. Size grows by 5% of the base size per unit of speed times delta.
        this.transform.height += this.speed * delta * 5.0f * this.height / 100.0f;
        this.transform.width += this.speed * delta * 5.0f * this.width / 100.0f;
        this.frameTimer -= this.speed * delta;
        // Scale falls by 1/(2*frameDuration) per unit, so over one 12-unit frame it goes from 1 to
        // 0.5 before being restored.
        this.scale -= (this.speed * delta) / (this.frameDuration * 2.0f);
        this.transform.alpha = this.scale;
        this.transform.red = this.scale;
        this.transform.green = this.scale;
        this.transform.blue = this.scale;
        if (this.frameTimer < 0.0f) {
            this.frameTimer = this.frameDuration;
            this.framesLeft -= this.frameDuration;
            // On the last expiry framesLeft reaches exactly 0 (48 minus multiples of 12 is exact
            // in float), so the frame and the faded look are left as they are.
            if (this.framesLeft != 0.0f) {
                nextFrame();
                this.transform.height = this.height;
                this.transform.width = this.width;
                this.scale = 1.0f;
                this.transform.alpha = this.scale;
                this.transform.red = this.scale;
                this.transform.green = this.scale;
                this.transform.blue = this.scale;
            }
        }
    }

    @Override
    public final void setColorIndex(int index) {
        this.colorIndex = index;
    }

    @Override
    public final boolean hitTest(float x, float y) {
        return false;
    }

    @Override
    public final void translateX(float dx) {
        this.posX += dx;
        this.posY += 0.0f;
    }

    @Override
    public final boolean isDead() {
        return this.framesLeft == 0.0f;
    }

    @Override
    public final int getType() {
        return this.colorIndex;
    }

    /**
     * Box test in game coordinates (y not flipped) around posX, posY, using the base size rather
     * than the grown sprite size.
     */
    @Override
    public boolean contains(float px, float py) {
        return (px < this.posX - (this.width / 2.0f) || px > this.posX + (this.width / 2.0f) || py < this.posY - (this.height / 2.0f) || py > this.posY + (this.height / 2.0f)) ? false : true;
    }

    @Override
    public final float getSize() {
        return 0.0f;
    }

    @Override
    public final PointF getPosition() {
        return new PointF(this.posX, this.posY);
    }

    @Override
    public final Sprite getSprite() {
        return this.transform;
    }

    public final int getFrame() {
        return this.frames[this.frameIndex];
    }
}
