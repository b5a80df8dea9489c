/*
 * Replacement for the particle library com.plattysoft.leonids: fades a particle's alpha from one
 * value to another between two ages; past the end it keeps the final value.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public class AlphaModifier implements ParticleModifier {
    private final int from, to;
    private final long start, end;

    public AlphaModifier(int from, int to, long start, long end) {
        this.from = from;
        this.to = to;
        this.start = start;
        this.end = end;
    }

    @Override
    public void apply(Particle particle, long milliseconds) {
        if (milliseconds >= start) {
            float done = Math.min(1f, (milliseconds - start) / (float) (end - start));
            particle.alpha = Math.round(from + (to - from) * done);
        }
    }
}
