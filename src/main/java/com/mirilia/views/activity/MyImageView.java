/*
 * An ImageView drawn with a MATRIX scale type whose transform is baseMatrix followed by
 * suppMatrix. Every zoom and pan edits suppMatrix and then applies the combined product with
 * setImageMatrix. The current scale is read from suppMatrix's MSCALE_X, zoomTo clamps it between
 * minScale and maxScale, and clampToView then centres the bitmap or pulls its edges back to the
 * view. Setting a bitmap computes a fit scale from imageWidth and imageHeight against
 * ShowImageBaseActivity's screen size and zooms to it. Animated zooms and scrolls re-post a
 * Runnable to handler until their duration has elapsed, and onDraw re-clamps before every draw.
 */
package com.mirilia.views.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

public class MyImageView extends ImageView {
    private static final String LOG_TAG = "ImageViewTouchBase";
	  
	/**
	 * 图片宽度.
	 */
	private int imageWidth;
	
	/**
	 * 图片高度.
	 */
	private int imageHeight;
		
    /**
     * Base transformation of the image.
     */
    protected Matrix baseMatrix = new Matrix();

    /**
     * Supplementary transformation which reflects what the user has
     * done in terms of zooming and panning.
     */
    protected Matrix suppMatrix = new Matrix();

    /**
     * Matrix used for drawing the current image: the result of
     * combining the base and supplementary matrices.
     */
    private final Matrix combinedMatrix = new Matrix();

    /**
     * Scale that fits the whole image on screen, set by computeBaseScale. Example: a 1080x1920
     * screen and a 2160x1920 image give min(0.5, 1.0) = 0.5.
     */
    private float baseScale;
    
	/**
	 * Scratch buffer shared by every getValue call, overwritten on each read.
	 */
	private final float[] matrixValues = new float[9];
    // The current bitmap being displayed.
	protected Bitmap bitmap = null;
	
	int viewWidth = -1;
	int viewHeight = -1;

	/**
	 * Created on the thread that constructs the view; the animation Runnables run on that thread's
	 * looper.
	 */
	protected Handler handler = new Handler();

	/**
	 * minScale has no initial value and stays 0 until getValue first runs, which sets it to half
	 * the screen width over imageWidth. maxScale caps zoomTo at 2.
	 */
	float minScale;
	float maxScale = 2.0F;
	/**
	 * Offset already applied by the running animateScroll, so each frame translates only the
	 * difference.
	 */
	float lastScrollX = 0;
	
    /**
     * The two size arguments are stored as the image's own dimensions and later drive baseScale,
     * centerImage and the scroll bounds in MyGallery.
     */
    public MyImageView( Context context, int screenWidth, int screenHeight ) {
        super( context );
        this.imageHeight = screenHeight;
        this.imageWidth = screenWidth;
        initialize();
    }

    public MyImageView( Context context, AttributeSet attrs, int screenWidth, int screenHeight ) {
        super( context, attrs );
        this.imageHeight = screenHeight;
        this.imageWidth = screenWidth;
        initialize();
    }
    
    private void computeBaseScale() {
        baseScale = Math.min(
                (float)ShowImageBaseActivity.screenWidth / imageWidth,
                (float)ShowImageBaseActivity.screenHeight / imageHeight);
    }

    public float getBaseScale() {
        return baseScale;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        boolean handled = false;

        // Tracking the first back press makes event.isTracking() true in onKeyUp; repeats fall
        // through to the normal handling.
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
            event.startTracking();
            handled = true;
        } else {
            handled = super.onKeyDown( keyCode, event );
        }

        return handled;
    }

    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ) {
        boolean handled = false;

        // A tracked, uncancelled back release while zoomed past 1 resets the zoom to 1 about the
        // view centre and consumes the key; otherwise back behaves normally.
        if ( keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled() && getCurrentScale() > 1.0f ) {
            this.zoomToCenter( 1.0f );
            handled = true;
        } else {
        	handled = super.onKeyUp( keyCode, event );
        }

        return handled;
    }
    
    @Override
    public void setImageBitmap( Bitmap bitmap ) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        // Must run before zoomTo, which reads baseScale as its target.
        computeBaseScale(); // reset baseScale after a new bitmap is set
        // zoomTo turns the absolute target into a factor relative to suppMatrix's current scale,
        // so the new bitmap ends at baseScale, within the clamp, whatever zoom the last one had.
        // Example: at scale 1 with baseScale 0.5, the factor is 0.5.
        zoomTo(baseScale, (float)ShowImageBaseActivity.screenWidth/2, (float)ShowImageBaseActivity.screenHeight/2);
        centerImage();
    }

    /**
     * Center as much as possible in one or both axis.  Centering is
     * defined as follows: if the image is scaled down below the
     * view's dimensions then center it (literally).  If the image
     * is scaled larger than the view and is translated out of view
     * then translate it back into view (i.e. eliminate black bars).
     */
    protected void clampToView( boolean centerHorizontal, boolean centerVertical ) {
        float deltaX = 0, deltaY = 0;
	  	
        if ( bitmap != null ) {
            Matrix m = getImageViewMatrix();
            
            // Maps the full bitmap bounds through the combined matrix to get its on-screen
            // rectangle.
            RectF rect = new RectF( 0, 0, bitmap.getWidth(), bitmap.getHeight() );
            m.mapRect( rect );

            float height = rect.height();
            float width = rect.width();

            if ( centerVertical ) {
                int viewHeight = getHeight();
                if ( height < viewHeight ) {
                    // Example: a view 1000 tall and an image 600 tall with its top at 0 give
                    // deltaY = 200, centring it. A taller image whose top sits at 50 instead gets
                    // deltaY = -50.
                    deltaY = ( viewHeight - height )/2 - rect.top;
                } else if ( rect.top > 0 ) {
                    deltaY = -rect.top;
                } else if ( rect.bottom < viewHeight ) {
                    deltaY = getHeight() - rect.bottom;
                }
            }

            if ( centerHorizontal ) {
                int viewWidth = getWidth();
                if ( width < viewWidth ) {
                    // Same three cases horizontally: centre a narrower image, otherwise close a
                    // gap at the left or the right edge.
                    deltaX = ( viewWidth - width )/2 - rect.left;
                } else if ( rect.left > 0 ) {
                    deltaX = -rect.left;
                } else if ( rect.right < viewWidth ) {
                    deltaX = viewWidth - rect.right;
                }
            }

            translateBy( deltaX, deltaY );   
            setImageMatrix( getImageViewMatrix() );
        }
    }

    private void initialize() {
        this.setScaleType(ScaleType.MATRIX);
    }
    
    public void centerImage() {
        // The scaled size comes from the stored image size, not the bitmap's pixels.
        float deltaX = (float)imageWidth*getCurrentScale();    
        float deltaY = (float)imageHeight*getCurrentScale();
        
        float leftMargin = (float)ShowImageBaseActivity.screenWidth-deltaX;
        float topMargin = (float)ShowImageBaseActivity.screenHeight-deltaY;
        
        float leftTranslate = 0;
        float topTranslate = 0;
        // Only a positive margin is used, half of it as an offset: a 540-wide image on a 1080
        // screen shifts 270. The shift is relative, so each call adds to the current position.
        if(leftMargin > 0) {
            leftTranslate = leftMargin/2;
        }
        if(topMargin > 0) {
            topTranslate = topMargin/2;
        }
        
        translateBy(leftTranslate, topTranslate);        
        setImageMatrix( getImageViewMatrix() );
    }

    protected float getValue( Matrix matrix, int whichValue ) {
        matrix.getValues( matrixValues );
        // Side effect on every matrix read: with a 1080 screen and imageWidth 1080, minScale
        // becomes 0.5.
        minScale = ((float)ShowImageBaseActivity.screenWidth/2)/imageWidth;
        return matrixValues[whichValue];
    }


    // Get the scale factor out of the matrix.
    protected float getScale( Matrix matrix ) {
        return getValue( matrix, Matrix.MSCALE_X );
    }


    // Get the scale factor out of the matrix.
    public float getCurrentScale() {
        return getScale( suppMatrix );
    }

    // Combine the base matrix and the supp matrix to make the final matrix.
    protected Matrix getImageViewMatrix() {
        // The final matrix is computed as the concatentation of the base matrix
        // and the supplementary matrix.
        combinedMatrix.set( baseMatrix );
        // postConcat applies suppMatrix after baseMatrix, so user zoom and pan act in screen
        // coordinates.
        combinedMatrix.postConcat( suppMatrix );
        // Returns the shared combinedMatrix instance; each later call overwrites it.
        return combinedMatrix;
    }

    protected float getMinScale()
    {
        if( bitmap == null )
        {
            return 1F;
        }
        // Returns 1 with no bitmap, otherwise four times the larger ratio of bitmap size to
        // viewWidth and viewHeight.
        return Math.max( (float) bitmap.getWidth() / (float) viewWidth, (float) bitmap.getHeight()
                / (float) viewHeight ) * 4;
    }

    public void zoomTo( float scale, float centerX, float centerY ) {
        
        // Clamp first, so both pinch and animated zooms stay within minScale and maxScale.
        if ( scale > maxScale ) {
            scale = maxScale;
        }else if( scale < minScale) {
            scale = minScale;
        }
        
        			 
        float oldScale = getCurrentScale();
        // Converts the absolute target to a relative factor: current 1.0 and target 1.5 give 1.5.
        // postScale about the centre keeps that point fixed on screen.
        float deltaScale = scale / oldScale;

        suppMatrix.postScale( deltaScale, deltaScale, centerX, centerY );
        setImageMatrix( getImageViewMatrix() );
        
        clampToView(true, true);
    }

    public void zoomToAnimated( final float targetScale, final float centerX, final float centerY, final float durationMs ) {
        // Linear interpolation: each frame computes an absolute scale from elapsed time, capped at
        // durationMs so the last frame lands on targetScale. Example: 1 to 2 over 200 ms is 0.005
        // per ms, so scale 1.5 at 100 ms.
        final float incrementPerMs = (targetScale - getCurrentScale()) / durationMs;
        final float oldScale = getCurrentScale(); 
        final long startTime = System.currentTimeMillis();

        handler.post( new Runnable() {
            public void run() {
                long now = System.currentTimeMillis();
                float currentMs = Math.min( durationMs, now - startTime );
                float target = oldScale + ( incrementPerMs * currentMs );
                zoomTo( target, centerX, centerY );

                if ( currentMs < durationMs ) {
                    handler.post( this );
                }
            }
        });
    }
    
    protected void zoomToCenter( float scale )
    {
        zoomTo( scale, getWidth()/2.0F, getHeight()/2.0F );
    }
    
    protected void zoomToPoint( float scale, float pointX, float pointY )
    {
        float cx = getWidth()/2.0F;
        float cy = getHeight()/2.0F;
        
        // Moves the requested point to the view centre first, so the zoom that follows pivots
        // there.
        panImage( cx - pointX, cy - pointY );
        zoomTo( scale, cx, cy );
    }
    
    static final float ZOOM_STEP = 1.25F;    
    protected void zoomIn() {
        zoomInByFactor( ZOOM_STEP );
    }

    protected void zoomOut() {
        zoomOutByFactor( ZOOM_STEP );
    }

    protected void zoomInByFactor( float multiplier ) {
        // The cap is checked before scaling, so one step from 1.8 lands at 2.25.
        if ( getCurrentScale() >= maxScale ) {
            return;
        }
                
        if ( bitmap == null ) return;
        
        float w = getWidth();
        float h = getHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        
        suppMatrix.postScale( multiplier, multiplier, cx, cy );
        setImageMatrix( getImageViewMatrix() );
    }

    protected void zoomOutByFactor( float multiplier ) {
    	if ( bitmap == null ) return;
    	
        float w = getWidth();
        float h = getHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        // Tries the zoom-out on a copy. If the result would drop below 1, suppMatrix is reset to
        // plain scale 1, which also discards any panning.
        Matrix test = new Matrix( suppMatrix );
        test.postScale( 1f / multiplier, 1f / multiplier, cx, cy );
        float scale = getScale( test );
        if ( scale < 1 ) {
            suppMatrix.setScale( 1, 1, cx, cy );
        } else {
            suppMatrix.postScale( 1f / multiplier, 1f / multiplier, cx, cy );
        }

        setImageMatrix( getImageViewMatrix() );
	clampToView(true, true);
    }

    public void translateBy( float x, float y ) {
        // Relative move; offsets add up on top of suppMatrix's current state.
        suppMatrix.postTranslate( x, y );
        setImageMatrix( getImageViewMatrix() );
    }

    protected void animateScroll( float delta, float durationMs ) {
        lastScrollX = 0;
        final float incrementPerMs = delta / durationMs;
        final long startTime = System.currentTimeMillis();

        handler.post( new Runnable() {
            public void run() {
                long now = System.currentTimeMillis();
                float currentMs = Math.min( durationMs, now - startTime );
                float x = ( incrementPerMs * currentMs );
                // Only the vertical axis moves, by this frame's share of delta.
                translateBy( 0, x - lastScrollX );
                lastScrollX = x;
                
                if ( currentMs < durationMs ) {
                    handler.post( this );
                }
            }
        });
    }

    protected void panImage( float deltaX, float deltaY ) {
        translateBy( deltaX, deltaY );
        setImageMatrix( getImageViewMatrix() );
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Re-clamping on every draw pulls the image back into bounds after pans done through
		// translateBy.
		clampToView(true, true);
		
		super.onDraw(canvas);
	}

}
