/*
 * Draws the particle system from ChatOpener.getParticleSystem() on a surface from its own thread
 * until stopAnimation clears the flag or a draw finds no live particle, then sends message 1 to
 * the handler.
 */
package com.mirilia.views.custom_views.drop;

import android.graphics.Canvas;
import android.os.Handler;
import android.view.SurfaceHolder;

public class ParticleRenderThread extends Thread implements Animator2 {

    private volatile boolean running = false;

    private SurfaceHolder holder;

    private Handler handler;

    public ParticleRenderThread(SurfaceHolder holder, DropCover drawer, Handler handler) {
        this.holder = holder;
        this.handler = handler;
    }

    @Override
    public void startAnimation() {
        running = true;
        start();
    }

    @Override
    public void stopAnimation() {
        running = false;
    }

    @Override
    public void run() {

        Canvas c = null;

        boolean processing = true;
        while(running && processing) {
            c = holder.lockCanvas();

            // Draw the particles; stop once none is alive
            if (c != null) {
                // draw returns false once no particle is alive, which ends the loop after this
                // frame is posted.
                processing = ChatOpener.getParticleSystem().draw(c);
                holder.unlockCanvasAndPost(c);
                ChatOpener.getParticleSystem().getCount();
            }

        }

        handler.sendEmptyMessage(1);

    }
}
