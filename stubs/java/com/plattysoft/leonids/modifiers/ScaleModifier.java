/*
 * Replacement for the particle library com.plattysoft.leonids: scales a particle from one size to
 * another between two ages; past the end it keeps the final size.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public class ScaleModifier implements ParticleModifier {
    private final float from, to;
    private final long start, end;

    public ScaleModifier(float from, float to, long start, long end) {
        this.from = from;
        this.to = to;
        this.start = start;
        this.end = end;
    }

    @Override
    public void apply(Particle particle, long milliseconds) {
        if (milliseconds >= start) {
            float done = Math.min(1f, (milliseconds - start) / (float) (end - start));
            particle.scale = from + (to - from) * done;
        }
    }
}
