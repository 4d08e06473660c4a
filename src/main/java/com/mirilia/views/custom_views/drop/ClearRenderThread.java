/*
 * Clears a drawing surface to transparent on its own thread and then reports completion.
 * startAnimation sets the volatile running flag and starts the thread; run keeps trying to lock
 * the holder's canvas, clears it, posts it and then sends message 1 to the handler.
 */
package com.mirilia.views.custom_views.drop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;

public class ClearRenderThread extends Thread implements Animator2 {

    private volatile boolean running = false;
    private float x;
    private float y;

    private SurfaceHolder holder;

    private Handler handler;

    public ClearRenderThread(float x, float y, SurfaceHolder holder, Context c, int resId, Handler handler) {
        this.holder = holder;
        this.handler = handler;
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

            // Clear the surface once, then stop
            if (c != null) {

                c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                SystemClock.uptimeMillis();
                // Dropping the flag here ends the loop after one cleared frame; while lockCanvas
                // returns null the loop just retries.
                stopAnimation();

                holder.unlockCanvasAndPost(c);
            }
        }

        handler.sendEmptyMessage(1);

    }
}
