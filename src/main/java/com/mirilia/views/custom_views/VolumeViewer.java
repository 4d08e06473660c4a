/*
 * Draws the volume as a bottom-up stack of white bars that widen as they rise, with the count set
 * by setVolume. While running, onDraw schedules another frame every 10 ms, so new values appear
 * without any extra call; stop ends that loop and setVolume restarts it.
 */
package com.mirilia.views.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.mirilia.message.util.DpUtils;

public class VolumeViewer extends View {
    /**
     * The number of bars drawn; 0 or a negative value draws none.
     */
    private int volume = 0;
    private Paint paint;
    private boolean running = true;
    private Context context;

    public VolumeViewer(Context context) {
        super(context);
        initPaint(context);
        this.context=context;
    }

    public VolumeViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
        this.context=context;
    }

    private void initPaint(Context context){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Opaque white bars.
        paint.setColor(0xFFFFFFFF);
        volume = 0;
    }
    public void setVolume(int volume){
            Log.d("VolumeViewer","volume is "+volume);
            this.volume = volume;
            // postInvalidate may be called off the UI thread; while the loop is running, the next
            // scheduled frame picks the new value up on its own.
            if (!running) {
                running = true;
                // the loop stopped with stop(); a redraw starts it again
                postInvalidate();
            }
    }

    public void stop(){
        // Only clears the flag, so a frame that is already scheduled still draws once more.
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        for (int i=1;i<=volume;i++){
            // Bar i spans from h - 12dp × i down to 6dp below that, leaving a 6dp gap, and is 10
            // px plus 2.5dp × i wide; bar 1 occupies h - 12dp to h - 6dp.
            canvas.drawRect(0,h-(DpUtils.dpToPx(context, 8+4)*i),10+i*DpUtils.dpToPx(this.context, 2.5f),h-(DpUtils.dpToPx(context, 8+4)*i)+DpUtils.dpToPx(this.context, 4+2),paint);
        }
        // This self-rescheduling keeps new volume values showing while running; setVolume restarts
        // it after stop().
        if (running)
            postInvalidateDelayed(10);
    }
}
