/*
 * Particle that drifts by its speeds each update, counts its life down and fades its alpha. It
 * writes position (y flipped against the screen height), alpha and alpha-scaled color into its
 * sprite for drawing. It is dead once life drops below zero, but with the default decay of 0 it
 * neither dies nor fades until a caller sets decay. Hit tests always miss, while contains checks a
 * box around its position.
 */
package com.cyvano.waltthefox;

import android.graphics.PointF;

import com.cyvano.waltthefox.dots.Dot2;

public final class PhysicsDot implements Dot2 {
    float speedX;
    float speedY;
    float posX;
    float posY;
    float life;
    float decay;
    public Sprite state;
    float alpha;
    boolean alphaFixed = false;
    boolean alphaLocked = false;
    float fadeDivisor;
    float fadeRatio;
    float width;
    float height;
    float red;
    float green;
    float blue;
    int colorIndex;

    public PhysicsDot(float px, float py, float w, float h, int ci) {
        this.speedY = 0.0f;
        this.life = 15.0f;
        this.decay = 0.0f;
        this.alpha = 1.0f;
        this.red = 1.0f;
        this.green = 1.0f;
        this.blue = 1.0f;
        this.fadeDivisor = 15.0f;
        this.fadeRatio = 1.0f;
        this.speedX = 0.0f;
        this.state = new Sprite();
        this.state.height = h;
        this.height = h;
        this.state.width = w;
        this.width = w;
        this.state.x = px;
        this.posX = px;
        this.state.y = GameLevel.screenHeight - py;
        this.posY = py;
        this.colorIndex = ci;
    }

    /**
     * Square variant: one size serves as both width and height.
     */
    public PhysicsDot(float px, float py, float r, int ci) {
        this(px, py, r, r, ci);
    }

    /**
     * Only the sprite is reset; this.alpha keeps its faded value, and the next update writes it
     * back.
     */
    public final void reset() {
        this.red = 1.0f;
        this.green = 1.0f;
        this.blue = 1.0f;
        this.state.red = this.red;
        this.state.green = this.green;
        this.state.blue = this.blue;
        this.state.alpha = 1.0f;
    }

    @Override
    public final void update(float delta) {
        // With decay 1, delta 1 and fadeDivisor 15, alpha falls by 1/15 per update and reaches 0
        // as life does after 15 updates; isDead needs life below zero, so it turns true on the
        // 16th.
        this.life -= this.decay * delta;
        if (!this.alphaFixed) {
            this.alpha -= (this.decay * delta) / this.fadeDivisor;
        }
        // fadeDivisor is scaled every update, even when alpha is fixed; a fadeRatio above 1 slows
        // the fade over time, and 1 keeps it constant.
        this.fadeDivisor *= this.fadeRatio;
        this.posY += this.speedY * delta;
        this.posX += this.speedX * delta;
        this.state.x = this.posX;
        this.state.y = GameLevel.screenHeight - this.posY;
        float currentAlpha = this.alpha;
        // alphaLocked leaves the sprite's own alpha alone, but the color below is still scaled by
        // the computed alpha.
        if (!this.alphaLocked) {
            this.state.alpha = currentAlpha;
        }
        this.state.red = this.red * currentAlpha;
        this.state.green = this.green * currentAlpha;
        this.state.blue = currentAlpha * this.blue;
    }

    /**
     * The sprite gets the raw color until the next update scales it by alpha.
     */
    public final void setColor(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.state.red = this.red;
        this.state.green = this.green;
        this.state.blue = this.blue;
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
        return this.life < 0.0f;
    }

    @Override
    public final int getType() {
        // A negative index is clamped to 0, and the clamped value is stored back.
        this.colorIndex = this.colorIndex < 0 ? 0 : this.colorIndex;
        return this.colorIndex;
    }

    @Override
    public final boolean contains(float px, float py) {
        return (px < this.posX - (this.width / 2.0f) || px > this.posX + (this.width / 2.0f) || py < this.posY - (this.height / 2.0f) || py > this.posY + (this.height / 2.0f)) ? false : true;
    }

    @Override
    public final float getSize() {
        return this.width;
    }

    @Override
    public final PointF getPosition() {
        return new PointF(this.posX, this.posY);
    }

    @Override
    public final Sprite getSprite() {
        return this.state;
    }
}
