/*
 * Draws a dragged bitmap on a transparent surface placed above other windows. A circle stays at
 * the drag origin and shrinks as the bitmap moves away, and a tapered tail joins the circle to the
 * bitmap. setBitmap must be called first, because startDrag, moveDrag and the drawing code read
 * the bitmap's size. startDrag fixes the origin and bitmap position and moveDrag moves only the
 * bitmap, each redrawing the whole surface. endDrag returns the origin-to-bitmap distance, clears
 * the surface and stops drawing. Touches are not consumed, and detach and surface destruction are
 * handed to the ChatOpener singleton.
 */
package com.mirilia.views.custom_views.drop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/*
 * Handles the dragging of a bitmap image.
 */
public class DropCover extends SurfaceView implements SurfaceHolder.Callback {

    private Bitmap bitmap;				// actual bitmap

    private float circleX = 0;			// circle center x and y coordinates
    private float circleY = 0;

    private Paint paint = new Paint();	// normal paint object

    /**
     * Pixel distance from the origin at or beyond which the circle and tail are no longer drawn.
     */
    private int maxDistance = 100;

    // internal bitmap state
    private float bitmapX;
    /**
     * bitmapX and bitmapY are the bitmap's top-left corner in surface coordinates.
     */
    private float bitmapY;
    private float bitmapWidth;
    private float bitmapHeight;
    /**
     * Subtracted from incoming raw screen y values so they line up with the surface.
     */
    private float topOffset = 0;

    // radius of the circle left behind at the drag origin
    private float radius = 20;
    /**
     * Set to half the bitmap width by setBitmap; radius is scaled down from it as the drag
     * distance grows.
     */
    private float baseRadius = 0;

    /**
     * Set false by endDrag so redraw only clears the surface until the next startDrag.
     */
    private boolean active = true;

    @SuppressLint("NewApi")
    public DropCover(Context context) {
        super(context);
        // turn the background of the SurfaceView transparent
        this.setBackgroundColor(Color.TRANSPARENT);
        // Places the surface above the window so the drag shows over other content.
        this.setZOrderOnTop(true);
        this.getHolder().setFormat(PixelFormat.TRANSPARENT);

        // notify when the underlying surface is created and destroyed
        this.getHolder().addCallback(this);
        this.setFocusable(false);
        this.setClickable(false);
        setFocusableInTouchMode(false);

        paint.setAntiAlias(true);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves touches to the views underneath.
        return false;
    }

    private void redraw() {
        Canvas canvas = null;

        // lockCanvas returns null while the surface is not ready; that frame is skipped.
        if ((canvas = getHolder().lockCanvas()) == null)
            return;

        // CLEAR mode wipes the previous frame; drawing transparent in the default mode would leave
        // it in place.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (active) {
            // Measured from the origin circle's centre to the bitmap's top-left corner.
            double distance = Math.sqrt(Math.pow(circleX - bitmapX, 2) + Math.pow(circleY - bitmapY, 2));
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            if (distance < maxDistance) {
                // With maxDistance 100, baseRadius 20 and distance 25, radius becomes 15 and the
                // circle is drawn with radius 9.
                this.radius = (float) ((1 - (distance / maxDistance)) * baseRadius);
                canvas.drawCircle(circleX, circleY, radius * 3 / 5, paint);
                drawTail(canvas);
            }
            canvas.drawBitmap(bitmap, bitmapX, bitmapY, paint);
        }

        // paint on canvas
        getHolder().unlockCanvasAndPost(canvas);
    }

    private void drawTail(Canvas canvas) {
        Point start = new Point(circleX, circleY);
        // The tail ends at the bitmap's centre.
        Point end = new Point(bitmapX + bitmap.getWidth() / 2.0F, bitmapY + bitmap.getHeight() / 2.0F);
        Point[] points = computeTailPoints(start, end);
        // The mean of the four corners is used as the control point for both curves, so the tail's
        // long sides bend inward.
        float centerX = (points[0].x + points[1].x + points[2].x + points[3].x) / 4;
        float centerY = (points[0].y + points[1].y + points[2].y + points[3].y) / 4;

        // Outline: start side 1, curve to end side 1, line to end side 2, curve back to start side
        // 2, then close.
        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);
        path.quadTo(centerX, centerY, points[1].x, points[1].y);
        path.lineTo(points[3].x, points[3].y);
        path.quadTo(centerX, centerY, points[2].x, points[2].y);
        path.lineTo(points[0].x, points[0].y);

        canvas.drawPath(path, paint);

    }

    private Point[] computeTailPoints(Point start, Point end) {

        float dx = end.x - start.x;
        float dy = end.y - start.y;

        // (−dy, dx)/len·radius/2 is perpendicular to (dx, dy) and has length radius/2, giving
        // the tail's half-width at the start.
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        float y = dx / len * (radius / 2);
        float x = -dy / len * (radius / 2);

        // Half-width at the bitmap end is the square root of (width/2 × height/2); a 40×40 bitmap
        // gives 20.
        float y2 = dx / len * (float) Math.sqrt((bitmapWidth / 2) * (bitmapHeight / 2));
        float x2 = -dy / len * (float) Math.sqrt((bitmapWidth / 2) * (bitmapHeight / 2));

        Point startPoint1 = new Point(start.x + x, start.y + y);
        Point endPoint1 = new Point(end.x + x2, end.y + y2);
        Point startPoint2 = new Point(start.x - x, start.y - y);
        Point endPoint2 = new Point(end.x - x2, end.y - y2);

        return new Point[]{
                startPoint1, endPoint1, startPoint2, endPoint2
        };
    }

    /**
     * Sets the bitmap to use.
     *
     * @param bitmap bitmap to use
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        // A bitmap 40 pixels wide gives a starting radius of 20.
        this.radius = baseRadius = bitmap.getWidth() / 2;
    }

    public void startDrag(float x, float y, float bitmapX, float bitmapY) {
        // The circle is placed at the touch point shifted by half the bitmap; the given bitmap
        // position is a centre and is converted to a top-left corner.
        circleX = bitmap.getWidth() / 2.0F + x;
        circleY = bitmap.getHeight() / 2.0F + y - topOffset;
        this.bitmapX = bitmapX - bitmap.getWidth() / 2.0F;
        this.bitmapY = bitmapY - bitmap.getHeight() / 2.0F - topOffset;
        active = true;
        redraw();
    }

    public void moveDrag(float x, float y) {
        bitmapX = x - bitmap.getWidth() / 2.0F;
        bitmapY = y - bitmap.getHeight() / 2.0F - topOffset;
        redraw();
    }

    public void reset() {
        // Clears the bitmap, so setBitmap must be called again before the next startDrag.
        circleX = -1;
        circleY = -1;
        bitmap = null;
    }

    public void detach() {
        if (this.getParent() != null) {
            ChatOpener.getInstance().getWindowManager().removeView(this);
        }
    }

    public double endDrag(View view, float x, float y, int riseDuration) {
        // The distance is taken before reset, because reset moves the circle to -1.
        double distance = Math.sqrt(Math.pow(circleX - bitmapX, 2) + Math.pow(circleY - bitmapY, 2));
        reset();
        Canvas canvas = getHolder().lockCanvas();

        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            getHolder().unlockCanvasAndPost(canvas);
        }
        active = false;
        return distance;
    }

    public void setOffsetY(int offsetY) {
        topOffset = offsetY;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Draws the current state as soon as the surface can accept a canvas.
        this.redraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        ChatOpener.getInstance().onCoverDestroyed();
    }

    public double getDistance() {
        return Math.sqrt(Math.pow(circleX - bitmapX, 2) + Math.pow(circleY - bitmapY, 2));
    }

    public void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
    }

    public float getBitmapX() {
        return bitmapX;
    }

    public float getBitmapY() {
        return bitmapY;
    }

    class Point {
        float x;
        float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

}
