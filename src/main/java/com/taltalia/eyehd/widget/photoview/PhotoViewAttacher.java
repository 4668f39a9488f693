/*
 * Drives an ImageView's image matrix from touch so the picture can be pinched, double-tapped,
 * dragged and flung. The drawn matrix is the base matrix, which fits the drawable into the padded
 * view for the unzoomed scale type, followed by the supplementary matrix, which holds the user's
 * zoom and pan. update() rebuilds the base and clears the zoom. Each change to either matrix ends
 * in checkAndDisplayMatrix, which clamps the picture to the view and records which horizontal
 * edges it touches; onDrag uses that record to hand the touch stream back to the parent. Touches
 * go to the inner ScaleDragDetector, which calls back into this class, and then to a platform
 * detector for double taps.
 */
package com.taltalia.eyehd.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.OverScroller;

import com.taltalia.eyehd.widget.photoview.gestures.GestureDetector;
import com.taltalia.eyehd.widget.photoview.gestures.OnGestureListener;

/**
 * Adds pinch zoom, double-tap zoom, drag and fling to an ImageView. The view is switched to
 * ScaleType.MATRIX; unzoomed, the picture fills the view for FIT_XY and is fitted with its aspect
 * ratio, centred, for any other scale type. cleanup() gives the view that scale type back.
 * <p>
 * New bitmaps of the same size keep the zoom. If someone sets another scale type on the view, it
 * becomes the unzoomed look and the zoom is reset.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Zoom levels relative to the unzoomed fit, read as the X scale of mSuppMatrix; pinches are
     * clamped to MIN..MAX and a double tap cycles through all three.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;

    /**
     * Which horizontal edges of the picture sit on the view's edges after the last clamp;
     * EDGE_BOTH also covers a picture no wider than the view.
     */
    private static final int EDGE_NONE = 0;
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_RIGHT = 2;
    private static final int EDGE_BOTH = 3;

    private ImageView mImageView;
    private ScaleType mScaleType;
    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mTapDetector;

    private final Matrix mBaseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after the base matrix; clamp corrections are added to it as well.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Reused by getDisplayRect, so a returned rect is overwritten by the next call.
     */
    private final RectF mDisplayRect = new RectF();
    private final float[] mValues = new float[9];
    private int mEdge = EDGE_BOTH;
    /**
     * The fling in progress, if any; a FlingRunnable stops reposting itself once this field no
     * longer points to it.
     */
    private FlingRunnable mFling;

    /** Sizes the last base matrix was made for. */
    private int mLastWidth = -1;
    private int mLastHeight = -1;
    /**
     * Starting at -1 matches what drawableWidth/Height return for no drawable, so a view that
     * stays without one does not rebuild on each layout.
     */
    private int mLastDrawableWidth = -1;
    private int mLastDrawableHeight = -1;

    /** Unzoomed, the picture keeps the view's current scale type (FIT_CENTER if it has none). */
    public PhotoViewAttacher(ImageView imageView) {
        this(imageView, imageView.getScaleType() == ScaleType.MATRIX ? ScaleType.FIT_CENTER : imageView.getScaleType());
    }

    /**
     * @param mode 1: unzoomed, the picture keeps its aspect ratio (FIT_CENTER, corridor mode);
     *             otherwise it fills the view (FIT_XY, tile mode)
     */
    public PhotoViewAttacher(ImageView imageView, int mode) {
        this(imageView, mode == 1 ? ScaleType.FIT_CENTER : ScaleType.FIT_XY);
    }

    private PhotoViewAttacher(ImageView imageView, ScaleType scaleType) {
        mImageView = imageView;
        mScaleType = scaleType;
        Context context = imageView.getContext();
        mScaleDragDetector = new ScaleDragDetector(context);
        mScaleDragDetector.setOnGestureListener(this);
        mTapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Below 1.75 goes to 1.75, from 1.75 up to below 3 goes to 3, and 3 or more goes
                // back to 1; e.g. scale 2 gives the factor 3 / 2 = 1.5 about the tap point,
                // applied at once.
                float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                zoomBy(target / scale, e.getX(), e.getY());
                return true;
            }
        });
        // Replaces any touch listener the view had; cleanup() sets it to null.
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // setImageMatrix only takes effect under MATRIX; checkScaleType treats any other type seen
        // later as a new unzoomed type.
        imageView.setScaleType(ScaleType.MATRIX);
        // Before layout the view width is 0, so the base stays identity until onGlobalLayout sees
        // the new size and calls update again.
        update();
    }

    /** The unzoomed look of the picture; MATRIX is not allowed and is ignored. */
    public void setScaleType(ScaleType scaleType) {
        // A null view means cleanup() has already run.
        if (mImageView == null || scaleType == ScaleType.MATRIX || scaleType == mScaleType) {
            return;
        }
        mScaleType = scaleType;
        update();
    }

    /** Detaches from the view, which gets its unzoomed scale type back. */
    public void cleanup() {
        if (mImageView == null) {
            return;
        }
        // Stops the running fling; its run() would also return once mImageView is null.
        cancelFling();
        ViewTreeObserver observer = mImageView.getViewTreeObserver();
        // ViewTreeObserver throws on a dead observer, hence the isAlive() check.
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
        }
        mImageView.setOnTouchListener(null);
        mImageView.setScaleType(mScaleType);
        // After this, later gestures, layouts and flings do nothing.
        mImageView = null;
    }

    @Override
    public void onGlobalLayout() {
        if (mImageView == null) {
            return;
        }
        // Checked on each layout, so a scale type set from outside is noticed even without
        // touches.
        checkScaleType();
        Drawable d = mImageView.getDrawable();
        if (mImageView.getWidth() != mLastWidth || mImageView.getHeight() != mLastHeight
                || drawableWidth(d) != mLastDrawableWidth || drawableHeight(d) != mLastDrawableHeight) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false without a drawable leaves the touch to the view and its parents.
        if (mImageView == null || mImageView.getDrawable() == null) {
            return false;
        }
        checkScaleType();
        // Each new gesture stops a running fling, so touching a moving picture halts it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Panning the picture must not scroll the parent; onDrag gives it back at an edge.
            ViewParent parent = v.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            cancelFling();
        }
        mScaleDragDetector.onTouchEvent(event);
        mTapDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (mImageView == null) {
            return;
        }
        // Translation is posted after the zoom, so the picture follows the finger pixel for pixel
        // at any scale before clamping.
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        // At the edge the drag goes on scrolling the parent (e.g. the pager).
        ViewParent parent = mImageView.getParent();
        // The parent gets the stream back when the picture is flush with an edge and the drag
        // moves away from it: at EDGE_LEFT a rightward drag of at least 1 px (dx >= 1); never
        // while a pinch is in progress.
        if (parent != null && !mScaleDragDetector.isScaling()
                && (mEdge == EDGE_BOTH || (mEdge == EDGE_LEFT && dx >= 1f) || (mEdge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // The scale is clamped, not the factor: at 2.8 a factor of 1.2 would give 3.36, so the
        // target is 3 and the applied factor 3 / 2.8 ≈ 1.071.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        zoomBy(target / scale, focusX, focusY);
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        if (mImageView == null) {
            return;
        }
        // A new runnable each time; an older one still posted stops because mFling no longer
        // points to it.
        mFling = new FlingRunnable(mImageView.getContext());
        // Negated because the scroller moves an offset into the picture (-rect.left), opposite to
        // the picture's motion.
        mFling.fling(Math.round(-velocityX), Math.round(-velocityY));
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (mImageView == null) {
            return;
        }
        // Scaling about the focus keeps that point fixed before checkAndDisplayMatrix re-centres
        // or clamps.
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndDisplayMatrix();
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Only uniform scales and translations enter mSuppMatrix, so its X scale is the zoom; 1
        // means unzoomed.
        return mValues[Matrix.MSCALE_X];
    }

    /** The view got another scale type from outside: that is the new unzoomed look. */
    private void checkScaleType() {
        ScaleType current = mImageView.getScaleType();
        if (current != ScaleType.MATRIX) {
            mScaleType = current;
            mImageView.setScaleType(ScaleType.MATRIX);
            // Any non-MATRIX type seen here also resets the zoom through update().
            update();
        }
    }

    /** Makes the base matrix for the current sizes and resets the zoom. */
    private void update() {
        Drawable d = mImageView.getDrawable();
        // Sizes are recorded before the checks below, so a fit that fails for lack of size is not
        // retried until one of these sizes changes.
        mLastWidth = mImageView.getWidth();
        mLastHeight = mImageView.getHeight();
        mLastDrawableWidth = drawableWidth(d);
        mLastDrawableHeight = drawableHeight(d);
        mBaseMatrix.reset();
        int width = viewWidth();
        int height = viewHeight();
        // With no drawable, an empty one or an unmeasured view, the base stays identity.
        if (mLastDrawableWidth > 0 && mLastDrawableHeight > 0 && width > 0 && height > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, mLastDrawableWidth, mLastDrawableHeight),
                    new RectF(0, 0, width, height), scaleToFit(mScaleType));
        }
        mSuppMatrix.reset();
        checkAndDisplayMatrix();
    }

    /** FIT_XY stretches the picture over the view; any other type keeps its aspect, centred. */
    private static Matrix.ScaleToFit scaleToFit(ScaleType scaleType) {
        // For CENTER, a 200x100 drawable in a 400x400 view scales by min(400/200, 400/100) = 2 to
        // 400x200 and sits 100 px down.
        return scaleType == ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER;
    }

    /** Keeps the picture on screen (centred when smaller than the view) and shows it. */
    private void checkAndDisplayMatrix() {
        // Null without a drawable; then the matrix is pushed to the view unclamped.
        RectF rect = getDisplayRect();
        if (rect != null) {
            int width = viewWidth();
            int height = viewHeight();
            float dx = 0;
            float dy = 0;
            // A shorter picture is centred; a taller one may leave no gap at the top or bottom,
            // e.g. top 50 and bottom 1550 in a 1000 px view gives dy = -50.
            if (rect.height() <= height) {
                dy = (height - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
            // The same rule horizontally, also recording the edge: left exactly 0 counts as flush,
            // giving EDGE_LEFT.
            if (rect.width() <= width) {
                dx = (width - rect.width()) / 2 - rect.left;
                mEdge = EDGE_BOTH;
            } else if (rect.left >= 0) {
                dx = -rect.left;
                mEdge = EDGE_LEFT;
            } else if (rect.right <= width) {
                dx = width - rect.right;
                mEdge = EDGE_RIGHT;
            } else {
                mEdge = EDGE_NONE;
            }
            // The correction goes into mSuppMatrix, so it carries into later gestures.
            mSuppMatrix.postTranslate(dx, dy);
        }
        mImageView.setImageMatrix(getDrawMatrix());
    }

    private Matrix getDrawMatrix() {
        // Base first, then supp: user zoom and pan act in view coordinates on the already-fitted
        // picture.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /** Where the picture is drawn in the view, or null without a picture. */
    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (drawableWidth(d) <= 0 || drawableHeight(d) <= 0) {
            return null;
        }
        mDisplayRect.set(0, 0, drawableWidth(d), drawableHeight(d));
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private int viewWidth() {
        // Zero before layout, or negative when padding exceeds the size; update() then leaves the
        // base as identity.
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int viewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    private static int drawableWidth(Drawable d) {
        return d == null ? -1 : d.getIntrinsicWidth();
    }

    private static int drawableHeight(Drawable d) {
        return d == null ? -1 : d.getIntrinsicHeight();
    }

    private void cancelFling() {
        if (mFling != null) {
            mFling.scroller.forceFinished(true);
            mFling = null;
        }
    }

    /** Moves a zoomed picture on after the finger left it. */
    private class FlingRunnable implements Runnable {

        final OverScroller scroller;
        private int currentX;
        private int currentY;

        FlingRunnable(Context context) {
            scroller = new OverScroller(context);
        }

        /**
         * Positions are an offset into the picture: 0 puts its left or top on the view's edge, max
         * puts its far edge on the far edge; e.g. 1500 px wide in a 1000 px view with left -200
         * starts at currentX 200 in 0..500.
         */
        void fling(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            int maxX = Math.max(0, Math.round(rect.width() - viewWidth()));
            int maxY = Math.max(0, Math.round(rect.height() - viewHeight()));
            currentX = Math.round(-rect.left);
            currentY = Math.round(-rect.top);
            // Nothing to scroll when the picture fits both ways; the runnable is never posted.
            if (maxX == 0 && maxY == 0) {
                return;
            }
            scroller.fling(currentX, currentY, velocityX, velocityY, 0, maxX, 0, maxY);
            ViewCompat.postOnAnimation(mImageView, this);
        }

        @Override
        public void run() {
            // Stops once detached, superseded or cancelled, or when the scroller has finished.
            if (mImageView == null || mFling != this || !scroller.computeScrollOffset()) {
                return;
            }
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            // The offset grows as the picture moves left, so the picture moves by the negative
            // change: an offset going from 200 to 230 moves it 30 px left.
            mSuppMatrix.postTranslate(currentX - x, currentY - y);
            checkAndDisplayMatrix();
            currentX = x;
            currentY = y;
            ViewCompat.postOnAnimation(mImageView, this);
        }
    }

    /**
     * Reports one-finger (or pinch focus) drags, pinches and flings of a touch stream.
     */
    private static class ScaleDragDetector implements GestureDetector,
            ScaleGestureDetector.OnScaleGestureListener {

        private final ScaleGestureDetector scaleDetector;
        private final float touchSlop;
        private final float minimumVelocity;
        /**
         * Must be set before events arrive; it is called without a null check.
         */
        private OnGestureListener listener;
        private VelocityTracker velocityTracker;
        /**
         * Focus at the last drag step, DOWN or pointer change; each drag delta is measured from
         * it.
         */
        private float lastX;
        private float lastY;
        /**
         * Set once the focus has moved touch slop from the anchor, and kept until the next
         * ACTION_DOWN.
         */
        private boolean dragging;

        ScaleDragDetector(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            minimumVelocity = configuration.getScaledMinimumFlingVelocity();
            scaleDetector = new ScaleGestureDetector(context, this);
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The pinch detector sees each event first, so onScale for a move fires before that
            // move's drag.
            scaleDetector.onTouchEvent(event);
            // The mean focus drives the drag, so two-finger pans work along with pinches.
            float x = focus(event, true);
            float y = focus(event, false);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                    lastX = x;
                    lastY = y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // The focus jumps when a finger comes or goes; drag on from the new focus.
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (!dragging) {
                        // Slop is tested on the straight distance: with slop 16, a move of (10,
                        // 12) gives √244 ≈ 15.6, not yet a drag.
                        dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }
                    if (dragging) {
                        listener.onDrag(dx, dy);
                        lastX = x;
                        lastY = y;
                    }
                    // Moves before the slop is crossed still feed the tracker, so an early fast
                    // flick counts toward velocity.
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging && velocityTracker != null) {
                        velocityTracker.addMovement(event);
                        // Units of 1000 give pixels per second, the unit of the minimum fling
                        // velocity.
                        velocityTracker.computeCurrentVelocity(1000);
                        float vx = velocityTracker.getXVelocity();
                        float vy = velocityTracker.getYVelocity();
                        // The faster axis alone must reach the minimum; a gesture that never
                        // passed slop never flings.
                        if (Math.max(Math.abs(vx), Math.abs(vy)) >= minimumVelocity) {
                            listener.onFling(lastX, lastY, vx, vy);
                        }
                    }
                    recycle();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    recycle();
                    break;
                default:
                    break;
            }
            return true;
        }

        private void recycle() {
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }

        /** The mean position of the fingers that stay down. */
        private static float focus(MotionEvent event, boolean xAxis) {
            // On POINTER_UP the lifting finger is still in the event, so it is skipped: fingers at
            // x 100 and 300 with the second lifting give 100, not 200.
            int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            float sum = 0;
            int count = 0;
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (i != skip) {
                    sum += xAxis ? event.getX(i) : event.getY(i);
                    count++;
                }
            }
            // 0 only when no pointer is counted, avoiding a division by zero.
            return count > 0 ? sum / count : 0;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            // On false the platform detector keeps accumulating the span change until an event is
            // handled, so the non-finite factor never reaches the matrix.
            if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                return false;
            }
            listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
