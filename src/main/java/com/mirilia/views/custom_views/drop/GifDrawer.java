/*
 * Plays an animated GIF resource with android.graphics.Movie, scaled to fit a 60 dp square and
 * centered on a given point. loadResource decodes the stream and calls fitToSize, which sets the
 * scale every draw uses; draw does nothing until a movie is set. While not paused, each draw
 * advances currentTime from startTime on the uptime clock, and setPaused(false) moves startTime
 * back by currentTime so playback resumes where it stopped.
 */
package com.mirilia.views.custom_views.drop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawer {

    private static final int DEFAULT_DURATION = 1000;
    private int resourceId;
    private Movie movie;
    private float scale;
    private int scaledWidth, scaledHeight;
    private int currentTime = 0;
    private volatile boolean paused = false;
    public long startTime;

    private Context context;

    public GifDrawer(Context ctx) {

        if (ctx instanceof Activity) {
            ctx = ((Activity) ctx).getApplication();
        }

        this.context = ctx;

    }

    public void loadResource(int resid) {
        this.resourceId = resid;
        InputStream is = context.getResources().openRawResource(resourceId);
        try {
            movie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // Nothing more to release.
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        metrics = context.getResources().getDisplayMetrics();

        // The target box is 60 dp on each side in pixels; at density 2.0 that is 120 by 120.
        float w = 60 * metrics.density;
        float h = 60 * metrics.density;
        fitToSize(w, h);

    }

    public void setMovie(Movie m) {
        movie = m;
    }

    public Movie getMovie() {
        return movie;
    }

    public void setCurrentTime(int ct) {
        currentTime = ct;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            startTime = SystemClock.uptimeMillis() - currentTime;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void fitToSize(float w, float h) {
        if (movie == null) {
            return;
        }

        int movieWidth = movie.width();
        int movieHeight = movie.height();

        int adjWidth = (int) w;
        int adjHeight = (int) h;

        // The larger ratio wins so the whole movie fits: a 240x120 movie in a 120x120 box gives
        // ratios 2 and 1, scale 0.5 and a 120x60 result, keeping the aspect ratio.
        float scaleW = (float) movieWidth / (float) adjWidth;
        float scaleH = (float) movieHeight / (float) adjHeight;
        scale = 1f / Math.max(scaleW, scaleH);

        scaledWidth = (int) (movieWidth * scale);
        scaledHeight = (int) (movieHeight * scale);
    }

    public void draw(Canvas c, float x, float y) {

        if (movie == null) {
            return;
        }

        if (!paused) {
            updateTime();
            drawFrame(c, x, y);
        } else {
            drawFrame(c, x, y);
        }
    }

    private void updateTime() {
        long time = SystemClock.uptimeMillis();
        // A zero startTime means playback has not begun, so the first draw anchors the clock
        // there.
        if (startTime == 0) {
            startTime = time;
        }

        int duration = movie.duration();
        if (duration == 0) {
            duration = DEFAULT_DURATION;
        }

        // Once more than one duration has passed, currentTime stays at the last frame, so the
        // animation plays once and holds its final frame.
        if (time - startTime > duration) {
            currentTime = duration;
        } else {
            currentTime = (int) ((time - startTime) % duration);
        }
    }

    private void drawFrame(Canvas c, float x, float y) {
        movie.setTime(currentTime);

        c.save();
        // Because the canvas is scaled, the top-left corner is divided by scale so the scaled
        // movie ends up centered on (x, y).
        c.scale(scale, scale);
        movie.draw(c,
                (x - scaledWidth/2) / scale,
                (y - scaledHeight/2) / scale
        );
        c.restore();
    }

}
