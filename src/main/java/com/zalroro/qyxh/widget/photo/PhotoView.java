/*
 * Lets one image be pinched and panned inside a pager. The image is shown with FIT_CENTER until a
 * pinch, then the view switches to MATRIX and drives its own matrix, with mScale as the zoom
 * relative to the fitted size. Every touch goes to the scale detector, and to the gesture detector
 * for drags when no pinch is running; after each change fixTranslation keeps the image centred or
 * edge to edge. Parent interception is claimed while zoomed and released at a horizontal edge so
 * the pager can take the swipe. Setting a new image returns to the fitted view.
 */
package com.zalroro.qyxh.widget.photo;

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
 * 看大图用的ImageView：图片居中显示，双指缩放（1到3倍），放大后单指拖动；
 * 未放大或拖到左右边缘时，横向滑动交给外层的ViewPager翻页
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3.0f;

    /**
     * Used only in MATRIX mode. On the first zoom after a reset it is reloaded from the fitted
     * matrix, so leftover values never show.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * 1.0 is the fitted size; zoom keeps this between 1.0 and MAX_SCALE.
     */
    private float mScale = 1.0f;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the last event, such as 1.05, not the total
                // zoom.
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fit size drags change nothing, and since interception was not blocked on
                // DOWN, the pager takes horizontal swipes.
                if (mScale > 1.0f) {
                    // The left edge before the move; if clamping leaves it where it was, the image
                    // could not move sideways.
                    float left = getImageRect().left;
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    fixTranslation();
                    setImageMatrix(mMatrix);
                    // 已拖到左右边缘，继续横向拖动则让ViewPager翻页
                    if (Math.abs(distanceX) > Math.abs(distanceY) && left == getImageRect().left
                            && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getImageRect needs a drawable, so without one the default handling applies.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // When zoomed, the gesture is claimed at DOWN so the pager cannot take the first drag;
        // onScroll may give it back at an edge.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mScale > 1.0f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mScaleDetector.onTouchEvent(event);
        // Pans are skipped during a pinch so that a two-finger move does not also drag the image.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always true, so the rest of the gesture keeps coming here.
        return true;
    }

    private void resetZoom() {
        mScale = 1.0f;
        // Back in FIT_CENTER the view computes the fitted matrix again, dropping any pan.
        if (getScaleType() != ScaleType.FIT_CENTER) {
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    private void zoom(float factor, float focusX, float focusY) {
        // mScale 2.8 with factor 1.2 gives 3.36, capped to 3, so the matrix is scaled by 3 / 2.8,
        // about 1.07. Shrinking to 1 or below returns to the fitted view instead of going smaller.
        float scale = mScale * factor;
        if (scale <= 1.0f) {
            resetZoom();
            return;
        }
        if (scale > MAX_SCALE) {
            scale = MAX_SCALE;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // 从居中显示时的矩阵开始缩放
            mMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        float f = scale / mScale;
        mScale = scale;
        // Scaling about the focus keeps the point between the fingers fixed on screen.
        mMatrix.postScale(f, f, focusX, focusY);
        fixTranslation();
        setImageMatrix(mMatrix);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private RectF getImageRect() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Image bounds in view coordinates under the current matrix.
        mMatrix.mapRect(rect);
        return rect;
    }

    // 图片比控件小的方向居中，比控件大的方向不留空边
    private void fixTranslation() {
        RectF rect = getImageRect();
        int width = getWidth();
        int height = getHeight();
        float dx = 0;
        float dy = 0;
        // In a 1000 px wide view, an 800 px image gets left 100. A 1500 px image with left 50
        // moves by -50, and one with right 900 moves by +100.
        if (rect.width() <= width) {
            dx = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        if (rect.height() <= height) {
            dy = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        // Only mMatrix changes here; callers apply it with setImageMatrix afterwards.
        mMatrix.postTranslate(dx, dy);
    }
}
