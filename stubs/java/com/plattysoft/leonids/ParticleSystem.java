/*
 * Replacement for the particle library com.plattysoft.leonids (no registry here serves it), with
 * only the members this app calls. Particles of one drawable are released from an emit point,
 * moved by their speed (px per ms) and acceleration, changed by the modifiers, and drawn over the
 * activity's content in a view added to its window. They advance on the main thread's clock.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * This stub has neither stopEmitting() nor cancel(), both of which the real library offers, so an
 * emit() keeps releasing particles until the activity is destroyed.
 */
public class ParticleSystem {
    private static final long FRAME_MS = 16;

    private final Activity activity;
    private final int maxParticles;
    private final Drawable image;
    private final long timeToLive;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();
    private final List<ParticleModifier> modifiers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View drawingView;

    private boolean byComponents;
    private float minSpeedX, maxSpeedX, minSpeedY, maxSpeedY;
    private float minSpeed, maxSpeed;
    private int minAngle, maxAngle = 360;
    private float accelerationX, accelerationY;
    private int minRotation, maxRotation;
    private volatile int emitX, emitY;
    private int particlesPerSecond;
    private float pending;
    private long lastTick;
    private boolean ticking;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ticking = false;
            if (activity.isDestroyed()) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            pending += particlesPerSecond * (now - lastTick) / 1000f;
            lastTick = now;
            for (; pending >= 1; pending--) {
                release(emitX, emitY, now);
            }
            advance(now);
            if (particlesPerSecond > 0 || !particles.isEmpty()) {
                schedule();
            }
        }
    };

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.image = activity.getResources().getDrawable(drawableResId);
        this.timeToLive = timeToLive;
        // The drawing view goes on the decor view, and it is added here in the constructor. The
        // real library adds its view to the activity's android.R.id.content when emission starts.
        drawingView = new ParticleView(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(drawingView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        return setSpeedModuleAndAngleRange(speedMin, speedMax, 0, 360);
    }

    public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
        byComponents = true;
        minSpeedX = speedMinX;
        maxSpeedX = speedMaxX;
        minSpeedY = speedMinY;
        maxSpeedY = speedMaxY;
        return this;
    }

    /** Angles in degrees, clockwise from the x axis as the screen's y axis points down. */
    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        byComponents = false;
        minSpeed = speedMin;
        maxSpeed = speedMax;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        minRotation = minAngle;
        maxRotation = maxAngle;
        return this;
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        modifiers.add(modifier);
        return this;
    }

    public void emit(int emitterX, int emitterY, int particlesPerSecond) {
        updateEmitPoint(emitterX, emitterY);
        this.particlesPerSecond = particlesPerSecond;
        lastTick = SystemClock.uptimeMillis();
        schedule();
    }

    public void oneShot(View emitter, int numParticles) {
        int[] location = new int[2];
        emitter.getLocationInWindow(location);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < numParticles; i++) {
            release(location[0] + emitter.getWidth() / 2, location[1] + emitter.getHeight() / 2, now);
        }
        schedule();
    }

    public void updateEmitPoint(int emitterX, int emitterY) {
        emitX = emitterX;
        emitY = emitterY;
    }

    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    private void release(int x, int y, long now) {
        if (particles.size() >= maxParticles) {
            return;
        }
        float speedX, speedY;
        if (byComponents) {
            speedX = between(minSpeedX, maxSpeedX);
            speedY = between(minSpeedY, maxSpeedY);
        } else {
            double speed = between(minSpeed, maxSpeed);
            double angle = Math.toRadians(between(minAngle, maxAngle));
            speedX = (float) (speed * Math.cos(angle));
            speedY = (float) (speed * Math.sin(angle));
        }
        Particle particle = new Particle(x, y, speedX, speedY, accelerationX, accelerationY,
                between(minRotation, maxRotation), now);
        particle.update(now, timeToLive, modifiers);
        particles.add(particle);
    }

    private void advance(long now) {
        for (Iterator<Particle> particle = particles.iterator(); particle.hasNext(); ) {
            if (!particle.next().update(now, timeToLive, modifiers)) {
                particle.remove();
            }
        }
        drawingView.invalidate();
    }

    private void schedule() {
        if (!ticking) {
            ticking = true;
            handler.postDelayed(tick, FRAME_MS);
        }
    }

    private class ParticleView extends View {
        ParticleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (Particle particle : particles) {
                particle.draw(canvas, image);
            }
        }
    }
}
