/*
 * Draws the image through an image matrix built from two parts. A fit matrix scales the drawable
 * into the view while keeping its aspect ratio, and a zoom matrix gathers pinch scaling and
 * one-finger panning in view coordinates. Touches go to a ScaleGestureDetector and, when no pinch
 * is under way, to a GestureDetector; both update the zoom matrix and then call applyMatrix. A new
 * drawable or a new view size discards the zoom and refits the image.
 */
package com.dorronex.util.imagescale;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image fits the view and can be zoomed with two fingers (up to four times) and
 * moved with one while zoomed. A single tap counts as a click.
 */
public class PinchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    /** Fits the image into the view, centred. */
    private Matrix fitMatrix;
    /** The user's zoom and move, applied after fitMatrix. */
    private Matrix zoomMatrix;
    /**
     * Zoom relative to the fitted size; onScale keeps it between 1 and MAX_SCALE.
     */
    private float scale = 1f;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fitMatrix = new Matrix();
        zoomMatrix = new Matrix();
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the combined zoom. For example, at scale 3 a pinch factor of 2 would give
                // 6, so newScale becomes 4.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // The step actually applied, which is 4/3 in that example, so the image lands
                // exactly on 4 times.
                float factor = newScale / scale;
                scale = newScale;
                if (scale == 1f) {
                    // At 1 the zoom matrix is cleared rather than scaled, which drops any pan and
                    // returns the image exactly to its fitted place.
                    zoomMatrix.reset();
                } else {
                    zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                }
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Accepting the down event lets the detector go on to report taps and scrolls.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // Scroll distances are the old position minus the new one, so they are negated
                    // to move the image with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
        // Needed here because a drawable set during the ImageView constructor skipped its reset.
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress the gesture detector gets no events, so two fingers do not
        // also pan or tap.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consumes the event, so this view keeps receiving the rest of each gesture.
        return true;
    }

    /** Shows the whole image again, fitted and centred. */
    private void resetZoom() {
        // The ImageView constructor may set a drawable before the matrices exist.
        if (zoomMatrix == null) {
            return;
        }
        scale = 1f;
        zoomMatrix.reset();
        fitMatrix.reset();
        Drawable drawable = getDrawable();
        // Before layout the size is 0 and fitMatrix stays the identity; onSizeChanged calls this
        // again once the size is known.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            // CENTER scales evenly and centres the image. A 200x100 image in a 400x400 view is
            // doubled to 400x200 and moved down by 100.
            fitMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        // Copies fitMatrix so that it stays unchanged, then applies the zoom after it, so zoom and
        // pan act on screen positions.
        Matrix matrix = new Matrix(fitMatrix);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }
}
