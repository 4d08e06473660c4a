package com.mirilia.views.custom_views.drop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A square particle that drifts at constant velocity and fades out. It dies when its alpha runs
 * out or its age reaches the shared lifetime.
 */
public class Particle {
    // Particle color.
    private int color;

    // Particle transparent color paint.
    private Paint paint;

    // Particle X and Y position and dimensions.
    private float x;
    private float y;
    private float width;
    private float height;

    // Particle X and Y velocity.
    private double velocityX;
    private double velocityY;

    // Particle age.
    private int age;

    // Particle lifetime, shared by all particles.
    private static int lifetime = Particle.DEFAULT_LIFETIME;

    // Particle state.
    private int state;

    // Constants defining the particle states.
    public static final int STATE_ALIVE = 0;
    public static final int STATE_DEAD  = 1;

    // Default particles lifetime.
    public static final int DEFAULT_LIFETIME = 100;

    // Maximum particle dimensions (width and height).
    public static final int MAX_SIZE = 5;

    // Maximum speed (per frame) for particles in any direction.
    public static final int MAX_SPEED = 10;

    /** Particle state.
     * @return alive or dead.
     */
    public int getState() {
        return state;
    }

    /** Changes particle state.
     * @param state new particle state.
     */
    public void setState(int state) {
        this.state = state;
    }

    /** Getter.
     * @return width.
     */
    public float getWidth() {
        return width;
    }

    /** Setter.
     * @param width new width.
     */
    public void setWidth(float width) {
        this.width = width;
    }

    /** Getter.
     * @return height.
     */
    public float getHeight() {
        return height;
    }

    /** Setter.
     * @param height new height.
     */
    public void setHeight(float height) {
        this.height = height;
    }

    /** Getter.
     * @return X position.
     */
    public float getX() {
        return x;
    }

    /** Setter.
     * @param x new X position.
     */
    public void setX(float x) {
        this.x = x;
    }

    /** Getter.
     * @return Y position.
     */
    public float getY() {
        return y;
    }

    /** Setter.
     * @param y new Y position.
     */
    public void setY(float y) {
        this.y = y;
    }

    /** Getter.
     * @return X velocity.
     */
    public double getVelocityX() {
        return velocityX;
    }

    /** Setter.
     * @param velocityX new X velocity.
     */
    public void setVelocityX(double velocityX) {
        this.velocityX = velocityX;
    }

    /** Getter.
     * @return Y velocity.
     */
    public double getVelocityY() {
        return velocityY;
    }

    /** Setter.
     * @param velocityY new Y velocity.
     */
    public void setVelocityY(double velocityY) {
        this.velocityY = velocityY;
    }

    /** Getter.
     * @return age.
     */
    public int getAge() {
        return age;
    }

    /** Setter.
     * @param age new age.
     */
    public void setAge(int age) {
        this.age = age;
    }

    /** Getter.
     * @return lifetime.
     */
    public int getLifetime() {
        return lifetime;
    }

    /** Setter.
     * @param lifetime new lifetime.
     */
    public void setLifetime(int lifetime) {
        // lifetime is static, so this changes the lifetime of every particle, not just this one.
        this.lifetime = lifetime;
    }

    /** Getter.
     * @return color.
     */
    public int getColor() {
        return color;
    }

    /** Setter.
     * @param color new color.
     */
    public void setColor(int color) {
        this.color = color;
    }

    /** Checks whether particle is alive.
     * @return true if particle is alive.
     */
    public boolean isAlive() {
        return (state == STATE_ALIVE);
    }

    /** Checks whether particle is dead.
     * @return true if particle is dead.
     */
    public boolean isDead() {
        return (state == STATE_DEAD);
    }

    /** Creates new particle.
     * @param originX origin X position.
     * @param originY origin Y position.
     */
    public Particle(int originX, int originY) {
        // Initialize member data.
        this.x = originX;
        this.y = originY;
        this.state = STATE_ALIVE;
        // Width is 1 to 5 px inclusive, and height copies it so the particle is square.
        this.width = randomInt(1, MAX_SIZE);
        this.height = this.width;
        // The shared lifetime starts at DEFAULT_LIFETIME and is changed only by the setters.
        this.age = 0;
        // Each component is uniform in [-10, 10). If the speed is above 10, both shrink by 0.7, so
        // the worst case of about 14.1 becomes about 9.9.
        this.velocityX = (randomDouble(0, MAX_SPEED * 2) - MAX_SPEED);
        this.velocityY = (randomDouble(0, MAX_SPEED * 2) - MAX_SPEED);
        if (((velocityX * velocityX) + (velocityY * velocityY)) > (MAX_SPEED * MAX_SPEED)) {
            velocityX *= 0.7;
            velocityY *= 0.7;
        }
        // Starts fully opaque with a random RGB colour.
        color = Color.argb(255, randomInt(0, 255), randomInt(0, 255), randomInt(0, 255));



        // Create a new paint.
        paint = new Paint(color);
    }

    /** Resets particle.
     * @param originX origin X position.
     * @param originY origin Y position.
     */
    public void reset(float originX, float originY) {
        // Reset member data.
        state = STATE_ALIVE;
        x = originX;
        y = originY;
        age = 0;
    }

    /** Generates random integer.
     * @param min minimum value (inclusive).
     * @param max maximum value (inclusive).
     * @return random integer value in the given range.
     */
    static int randomInt(int min, int max) {
        // The cast truncates, so there are max - min + 1 equal buckets. randomInt(1, 5) returns 1
        // to 5.
        return (int) (min + (Math.random() * ((max - min) + 1)));
    }

    /** Generates random double.
     * @param min minimum value (inclusive).
     * @param max maximum value (exclusive).
     * @return random double value in given range.
     */
    static double randomDouble(double min, double max) {
        // Math.random() lies in [0, 1), so the result lies in [min, max).
        return ((max - min) * Math.random()) + min;
    }

    /** Sets default particles lifetime.
     * @param defaultLifetime new default lifetime.
     */
    public static void setDefaultLifetime(int defaultLifetime) {
        lifetime = defaultLifetime;
    }

    /** Advance particle by one frame.
     */
    public void move() {
        // If particle is already dead then it cannot move.
        if (state == STATE_DEAD) {
            return;
        }

        // Move particle.
        x += velocityX;
        y += velocityY;

        // Update particle transparent color.
        int alpha = (color >>> 24) - 4;
        if (alpha <= 0) {
            state = STATE_DEAD;
        } else {
            // Keeps the RGB bits and puts the new alpha into the top byte.
            color = (color & 0x00FFFFFF) + (alpha << 24);
            paint.setAlpha(alpha);
            age++;
        }

        // Check particle lifetime.
        if (age >= lifetime) {
            state = STATE_DEAD;
        }
    }

    /** Bounces the particle off the given boundaries and advances it by one frame.
     * @param bounds given boundaries as a Rect instance.
     */
    public void updateInBounds(Rect bounds) {
        // If particle is alive, then check whether it is in bounds.
        if (isAlive()) {
            // Only the sign of the velocity flips; the position is not clamped back inside the
            // bounds.
            if ((x <= bounds.left) || (x >= (bounds.right - width))) {
                velocityX *= -1;
            }
            if ((y <= bounds.top) || (y >= (bounds.bottom - height))) {
                velocityY *= -1;
            }
        }

        // Move particle.
        move();
    }

    /** Draw particle.
     * @param canvas canvas on which particles are drawn.
     */
    public void draw(Canvas canvas) {
        paint.setColor(color);
        // The rectangle's top-left corner is at (x, y).
        canvas.drawRect(x, y, x + width, y + height, paint);
    }
}
