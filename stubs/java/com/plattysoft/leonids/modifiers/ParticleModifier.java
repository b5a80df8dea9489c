/*
 * Replacement for the particle library com.plattysoft.leonids: what addModifier takes, a change
 * applied to a particle at each age in milliseconds.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public interface ParticleModifier {
    void apply(Particle particle, long milliseconds);
}
