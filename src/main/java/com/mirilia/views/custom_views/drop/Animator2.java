package com.mirilia.views.custom_views.drop;

/**
 * Implemented by the render threads. Since startAnimation() starts a Thread, each instance can run
 * only once.
 */
public interface Animator2 {

    /**
     * Starts the animation thread.
     */
    public void startAnimation();

    /**
     * Stops the animation loop.
     */
    public void stopAnimation();
}
