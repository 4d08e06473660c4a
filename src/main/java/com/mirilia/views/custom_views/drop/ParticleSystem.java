/*
 * Holds a fixed array of particles that all start at one origin and moves and draws them as a
 * group. advance moves each live particle freely, while advance(Rect) also bounces it off the
 * bounds; either marks the system finished once a pass finds no live particle, and after that both
 * return at once. draw paints only live particles and reports whether any was drawn.
 */
package com.mirilia.views.custom_views.drop;

import android.graphics.Canvas;
import android.graphics.Rect;

public class ParticleSystem {

    public static final int STATE_ACTIVE = 0;
    public static final int STATE_FINISHED = 1;

    private Particle[] particles;

    private  static final String EFFECT_NAME = "Explosion";

    private int originX;
    private int originY;

    private float offsetX;
    private float offsetY;

    private int count;

    private int state = STATE_ACTIVE;

    /**
     * Each particle takes its position from the constructor arguments; a count of zero leaves an
     * empty array, which the first advance marks finished.
     */
    public ParticleSystem(int count, int originX, int originY) {
        // Initialize particles
        particles = new Particle[count];
        for (int i = 0; i < particles.length; i++) {
            Particle particle = new Particle(originX, originY);
            particles[i] = particle;
        }
        this.originX = originX;
        this.originY = originY;
        this.count = count;
    }

    public Particle[] getParticles() {
        return particles;
    }

    /**
     * count and state are left as they are when the array is replaced.
     */
    public void setParticles(Particle[] particles) {
        this.particles = particles;
    }

    public int getOriginX() {
        return originX;
    }

    public void setOriginX(int originX) {
        this.originX = originX;
    }

    public int getOriginY() {
        return originY;
    }

    public void setOriginY(int originY) {
        this.originY = originY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isActive() {
        return (state == STATE_ACTIVE);
    }

    public boolean isFinished() {
        return (state == STATE_FINISHED);
    }

    public void advance() {
        if (state == STATE_FINISHED) {
            return;
        }

        // finished stays true only when no particle was alive at the start of the pass; a particle
        // that dies during this pass still counts, so the state changes one call later.
        boolean finished = true;
        for (int i = 0; i < particles.length; i++) {
            if (particles[i].isAlive()) {
                particles[i].move();
                finished = false;
            }
        }
        if (finished) {
            state = STATE_FINISHED;
        }
    }

    public void advance(Rect bounds) {
        if (state == STATE_FINISHED) {
            return;
        }

        boolean finished = true;
        for (int i = 0; i < particles.length; i++) {
            if (particles[i].isAlive()) {
                particles[i].updateInBounds(bounds);
                finished = false;
            }
        }
        if (finished) {
            state = STATE_FINISHED;
        }
    }

    /**
     * draw never changes state, so callers rely on its return value to tell when nothing is left
     * to show.
     */
    public boolean draw(Canvas canvas) {
        boolean drawn = false;
        for (int i = 0; i < particles.length; i++) {
            if (particles[i].isAlive()) {
                particles[i].draw(canvas);
                drawn = true;
            }
        }
        return drawn;
    }
}
