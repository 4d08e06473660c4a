/*
 * Plays a GIF once on a surface from its own thread: the constructor loads the resource into a
 * GifDrawer, startAnimation sets the running flag and starts the thread, and each loop pass clears
 * the locked canvas, draws the current frame centered at (x, y) and posts it. When the loop ends
 * it sends message 1 to the handler.
 */
package com.mirilia.views.custom_views.drop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;

public class GifRenderThread extends Thread implements Animator2 {

    private volatile boolean running = false;

    private SurfaceHolder holder;
    public GifDrawer drawer;
    private float x;
    private float y;

    private Handler handler;

    public GifRenderThread(float x, float y, SurfaceHolder holder, Context c, int resId, Handler handler) {
        this.holder = holder;
        this.handler = handler;
        drawer = new GifDrawer(c);
        drawer.loadResource(resId);
        this.x = x;
        this.y = y;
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

        while(running) {
            c = holder.lockCanvas();

            //Update the state
            if (c != null) {

                c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                long time = SystemClock.uptimeMillis();
                // startTime stays 0 until the drawer's first draw, so this end check waits for
                // playback to begin; the frame is still drawn and posted before the loop exits.
                if (drawer.startTime != 0 && time - drawer.startTime > drawer.getMovie().duration()) {
                    stopAnimation();
                }

                drawer.draw(c, x, y);
                holder.unlockCanvasAndPost(c);
            }
        }

        handler.sendEmptyMessage(1);

    }
}
