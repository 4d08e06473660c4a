package com.mirilia.views.custom_views.drop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Runs the drag of an unread badge (WaterDrop): while the finger moves, a picture of the badge
 * follows it on a transparent cover above the window, joined to its place by a stretching tail.
 * Let go farther than MAX_DISTANCE away, the badge bursts into particles and the DragListener is
 * told; let go nearer, it returns to its place.
 */
public class ChatOpener {

    /** Drag distance in pixels beyond which letting go dismisses the badge. */
    public static final int MAX_DISTANCE = 100;
    private static final int PARTICLES = 20;

    private static ChatOpener instance;
    private static ParticleSystem particleSystem;

    private WindowManager windowManager;
    private DropCover cover;
    private View draggedView;
    private DragListener dragListener;
    private int offsetY;

    private final Handler burstHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (cover != null) {
                cover.detach();
            }
        }
    };

    private ChatOpener() {
    }

    public static synchronized ChatOpener getInstance() {
        if (instance == null) {
            instance = new ChatOpener();
        }
        return instance;
    }

    public static ParticleSystem getParticleSystem() {
        return particleSystem;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    /**
     * Height above the cover's top (the status bar) to take off screen coordinates.
     */
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Starts dragging the view from the finger's screen position x, y.
     */
    public void startDrag(View view, float x, float y, DragListener listener) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Context context = view.getContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        dragListener = listener;
        draggedView = view;
        if (cover == null) {
            cover = new DropCover(context);
        }
        if (cover.getParent() == null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.token = view.getWindowToken();
            windowManager.addView(cover, params);
        }
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        cover.setOffsetY(offsetY);
        cover.setMaxDistance(MAX_DISTANCE);
        cover.setBitmap(picture);
        cover.startDrag(location[0], location[1], x, y);
        view.setVisibility(View.INVISIBLE);
    }

    public void updateDrag(float x, float y) {
        if (cover != null && draggedView != null) {
            cover.moveDrag(x, y);
        }
    }

    /**
     * Whether letting go now would dismiss the badge.
     */
    public boolean needMove() {
        return cover != null && draggedView != null && cover.getDistance() >= MAX_DISTANCE;
    }

    /**
     * Ends the drag at the finger's screen position x, y.
     */
    public void finishDrag(View view, float x, float y) {
        if (cover == null || draggedView == null) {
            return;
        }
        boolean dismissed = needMove();
        cover.endDrag(view, x, y, 0);
        draggedView = null;
        if (dismissed) {
            particleSystem = new ParticleSystem(PARTICLES, (int) x, (int) y - offsetY);
            new ParticleRenderThread(cover.getHolder(), cover, burstHandler).startAnimation();
            if (dragListener != null) {
                dragListener.onDrop();
            }
        } else {
            view.setVisibility(View.VISIBLE);
            cover.detach();
        }
    }

    /**
     * The cover left the screen; the next drag makes a new one.
     */
    public void onCoverDestroyed() {
        cover = null;
    }

    /**
     * Told when a badge was dragged away and dismissed.
     */
    public interface DragListener {
        void onDrop();
    }
}
