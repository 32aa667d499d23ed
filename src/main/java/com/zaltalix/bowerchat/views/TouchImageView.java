/*
 * Shows the image through one Matrix that fitImage resets to the fitted, centred zoom 1, and that
 * pinch and drag then change in place. fitImage records the fitted size in origWidth and
 * origHeight, and saveScale holds the zoom relative to it; the scale listener and the drag code
 * both use these to know how large the image is on screen. Every change ends in fixTranslation,
 * which clamps the matrix so the image neither leaves a gap nor drifts off-centre. fitImage runs
 * again on a new image or a new view size, which drops any zoom.
 */
package com.zaltalix.bowerchat.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted and centred, zooms it with two fingers (up to the
 * maximum zoom) and pans the zoomed image with one finger. While zoomed, a parent such as a
 * ViewPager does not take the touches; a tap still counts as a click.
 */
public class TouchImageView extends ImageView {

    /**
     * A pinch sets ZOOM and any finger lifted sets NONE, so after a pinch the image does not pan
     * until a new first finger comes down.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private Matrix matrix;
    private int mode = NONE;
    /**
     * Where the finger was at the previous step, for the drag deltas.
     */
    private final PointF last = new PointF();
    /**
     * Reused buffer for the matrix's nine values.
     */
    private final float[] values = new float[9];
    private float minScale = 1f;
    private float maxScale = 3f;
    /**
     * 1 means fitted; onScale keeps it between minScale and maxScale.
     */
    private float saveScale = 1f;
    private float origWidth;
    private float origHeight;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        // Only with the MATRIX scale type does ImageView draw through the matrix given to
        // setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
        // At this point the view has no size, so this only resets saveScale; the real fit happens
        // in onSizeChanged.
        fitImage();
    }

    /**
     * The current zoom is not reduced; the new limit applies from the next pinch step.
     */
    public void setMaxZoom(float maxZoom) {
        maxScale = maxZoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set an image before this view's fields exist.
        if (matrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Back to zoom 1: the whole image fitted into the view and centred.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Reset even when it returns early below, so a view with no image or no size counts as not
        // zoomed.
        saveScale = 1f;
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        // E.g. view 1080x1920 and image 2000x1000: min(0.54, 1.92) = 0.54 gives 1080x540, moved
        // down (1920 - 540) / 2 = 690.
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        origWidth = scale * imageWidth;
        origHeight = scale * imageHeight;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - origWidth) / 2f, (viewHeight - origHeight) / 2f);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, before the mode logic below reads the mode the scale
        // listener may just have set.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        PointF current = new PointF(event.getX(), event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(current);
                mode = DRAG;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning only while zoomed in; dragDelta drops the move along an axis where the
                // zoomed image still fits in the view.
                if (mode == DRAG && saveScale > minScale) {
                    float dx = dragDelta(current.x - last.x, getWidth(), origWidth * saveScale);
                    float dy = dragDelta(current.y - last.y, getHeight(), origHeight * saveScale);
                    matrix.postTranslate(dx, dy);
                    fixTranslation();
                    last.set(current);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        setImageMatrix(matrix);
        if (getParent() != null) {
            // While zoomed the parent may not take the gesture, so panning is not turned into the
            // parent's scroll; at zoom 1 it may.
            getParent().requestDisallowInterceptTouchEvent(saveScale > minScale);
        }
        // Always taking the event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Keeps the image edges at the view edges, or the image centred where it is smaller than the
     * view.
     */
    private void fixTranslation() {
        matrix.getValues(values);
        float fixX = fixTrans(values[Matrix.MTRANS_X], getWidth(), origWidth * saveScale);
        float fixY = fixTrans(values[Matrix.MTRANS_Y], getHeight(), origHeight * saveScale);
        if (fixX != 0 || fixY != 0) {
            matrix.postTranslate(fixX, fixY);
        }
    }

    private static float fixTrans(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            // Smaller than the view: returns the shift to the centred offset, e.g. view 1080,
            // content 540, trans 100 gives 270 - 100 = 170.
            return (viewSize - contentSize) / 2f - trans;
        }
        // Larger: the offset must stay between viewSize - contentSize and 0, e.g. view 1080,
        // content 2160: trans -1200 is moved +120 to -1080, trans 50 is moved -50 to 0.
        float min = viewSize - contentSize;
        if (trans < min) {
            return min - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        return 0;
    }

    private static float dragDelta(float delta, float viewSize, float contentSize) {
        return contentSize <= viewSize ? 0 : delta;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float origScale = saveScale;
            // E.g. saveScale 2.5 with a step of 1.5 is clamped to 3, so the matrix is scaled by
            // only 3 / 2.5 = 1.2.
            saveScale = Math.max(minScale, Math.min(maxScale, saveScale * detector.getScaleFactor()));
            float factor = saveScale / origScale;
            // While the image still fits in either direction it is scaled about the view centre so
            // it stays centred; once larger both ways it is scaled about the fingers' focus.
            if (origWidth * saveScale <= getWidth() || origHeight * saveScale <= getHeight()) {
                matrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
            } else {
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            }
            fixTranslation();
            return true;
        }
    }
}
