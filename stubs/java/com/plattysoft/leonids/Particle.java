/*
 * Replacement for the particle library com.plattysoft.leonids (no registry here serves it): one
 * particle, moved from its start by speed and acceleration; modifiers set its alpha and scale.
 */
package com.plattysoft.leonids;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.plattysoft.leonids.modifiers.ParticleModifier;

public class Particle {
    public int alpha = 255;
    public float scale = 1f;

    private final float startX, startY, speedX, speedY, accelerationX, accelerationY;
    private final float rotation;
    private final long birth;
    private float x, y;

    Particle(float x, float y, float speedX, float speedY, float accelerationX, float accelerationY,
             float rotation, long birth) {
        this.startX = this.x = x;
        this.startY = this.y = y;
        this.speedX = speedX;
        this.speedY = speedY;
        this.accelerationX = accelerationX;
        this.accelerationY = accelerationY;
        this.rotation = rotation;
        this.birth = birth;
    }

    /** Moves the particle to where it is at the time now; false once it has outlived timeToLive. */
    boolean update(long now, long timeToLive, Iterable<ParticleModifier> modifiers) {
        long age = now - birth;
        if (age >= timeToLive) {
            return false;
        }
        x = startX + speedX * age + accelerationX * age * age / 2;
        y = startY + speedY * age + accelerationY * age * age / 2;
        alpha = 255;
        scale = 1f;
        for (ParticleModifier modifier : modifiers) {
            modifier.apply(this, age);
        }
        return true;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    void draw(Canvas canvas, Drawable image) {
        int halfWidth = image.getIntrinsicWidth() / 2, halfHeight = image.getIntrinsicHeight() / 2;
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(rotation);
        canvas.scale(scale, scale);
        image.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
        image.setAlpha(alpha);
        image.draw(canvas);
        canvas.restore();
    }
}
