/*
 * Attaches itself to an ImageView as its touch and layout listener and drives the view's image
 * matrix. The displayed matrix is the fit matrix followed by the user's zoom-and-pan matrix. Every
 * gesture changes only the latter; checkAndDisplayMatrix then corrects it so the image stays over
 * the view and pushes the product to the view. The same correction records which horizontal edge
 * is showing, and the scroll handler uses that to let the parent intercept. The fit is computed
 * only when the view has both a drawable and a size, and a size change refits and drops the zoom.
 */
package com.solvito.gaokao.picture;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: pinch to zoom, double tap to switch between fitted and zoomed, and
 * drag to move a zoomed image. The image is fitted to the view first. While the image is fitted,
 * or a drag reaches its edge, the parent (the gallery pager) may take the gesture.
 */
public class PhotoViewAttacher implements View.OnTouchListener,
		View.OnLayoutChangeListener {

	/**
	 * Scales are relative to the fitted image: 1 is fitted and 3 is three times that.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	/**
	 * Which horizontal edge of the image is in view, as written by checkBounds. BOTH means the
	 * image is no wider than the view.
	 */
	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	private ImageView mImageView;
	// mBaseMatrix fits the image in the view; mSuppMatrix holds the user's zoom and pan.
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	/**
	 * Scratch array reused by getScale so it does not allocate on each touch event.
	 */
	private final float[] mValues = new float[9];
	private int mScrollEdge = EDGE_BOTH;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// The MATRIX scale type makes the view draw with setImageMatrix instead of doing its own
		// fitting.
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mImageView.addOnLayoutChangeListener(this);
		Context context = imageView.getContext();

		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Example: at scale 2.5 a pinch factor of 1.5 is cut to 3 / 2.5 = 1.2,
						// giving exactly 3; at scale 1.2 a factor of 0.5 is raised to 1 / 1.2,
						// giving exactly 1.
						float scale = getScale();
						// The factor is limited so the scale stays within MIN_SCALE..MAX_SCALE.
						float factor = Math.max(MIN_SCALE / scale, Math.min(
								detector.getScaleFactor(), MAX_SCALE / scale));
						// Scaling about the focus point keeps the spot between the fingers fixed
						// on screen.
						mSuppMatrix.postScale(factor, factor,
								detector.getFocusX(), detector.getFocusY());
						checkAndDisplayMatrix();
						return true;
					}
				});

		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Below 2 it zooms to 2, otherwise it goes back to 1. From scale 1 the
						// factor is 2, and from 2.5 it is 1 / 2.5 = 0.4, both applied about the
						// tapped point.
						float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
						float factor = target / getScale();
						mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
						checkAndDisplayMatrix();
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// Drags during a pinch are ignored, so the two gestures don't both move
						// the image.
						if (mScaleDetector.isInProgress()) {
							return false;
						}
						// distanceX is the previous position minus the current one, so the image
						// moves by its negative to follow the finger.
						mSuppMatrix.postTranslate(-distanceX, -distanceY);
						checkAndDisplayMatrix();
						// At an edge a further drag the same way goes to the pager.
						ViewParent parent = mImageView.getParent();
						if (parent != null
								&& (mScrollEdge == EDGE_BOTH
										|| (mScrollEdge == EDGE_LEFT && distanceX < 0)
										|| (mScrollEdge == EDGE_RIGHT && distanceX > 0))) {
							// EDGE_LEFT means the left edge is showing, so a drag to the right
							// (distanceX < 0) cannot move the image further and is handed over.
							// EDGE_RIGHT is the mirror case.
							parent.requestDisallowInterceptTouchEvent(false);
						}
						return true;
					}
				});

		updateBaseMatrix();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A zoomed image keeps the gesture from the pager until it hits an edge.
			ViewParent parent = v.getParent();
			if (parent != null) {
				// A fitted image (scale 1) lets the pager intercept from the start, so swipes
				// change pages.
				parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
			}
		}
		// Both detectors see every event. The scale detector runs first, so onScroll can check
		// isInProgress.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this listener.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a change in size refits. A move without resizing keeps the zoom.
		if (right - left != oldRight - oldLeft
				|| bottom - top != oldBottom - oldTop) {
			updateBaseMatrix();
		}
	}

	/**
	 * The zoom matrix only ever receives uniform scales and translations, so its x scale is the
	 * zoom factor.
	 */
	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * Base first and zoom second, so the zoom works in view coordinates and gesture focus points
	 * can be used as they are. The returned matrix is reused and is overwritten by the next call.
	 */
	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	/**
	 * Fits the drawable into the view, centred, and drops any zoom. Does nothing until the view
	 * has a size.
	 */
	private void updateBaseMatrix() {
		Drawable drawable = mImageView.getDrawable();
		float viewWidth = getViewWidth();
		float viewHeight = getViewHeight();
		if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		// The intrinsic size is the source rectangle. CENTER scales it uniformly so it fits
		// entirely, then centres the leftover space.
		RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, viewWidth, viewHeight);
		mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		// Resetting the zoom puts the scale back to MIN_SCALE, matching the new fit.
		mSuppMatrix.reset();
		checkAndDisplayMatrix();
	}

	private void checkAndDisplayMatrix() {
		checkBounds();
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/**
	 * Keeps the image over the view: a side smaller than the view is centred, a larger one may
	 * not leave a gap at either end.
	 */
	private void checkBounds() {
		Drawable drawable = mImageView.getDrawable();
		if (drawable == null) {
			return;
		}
		mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		// mDisplayRect now holds where the image would be drawn with the current zoom.
		getDrawMatrix().mapRect(mDisplayRect);

		float viewWidth = getViewWidth();
		float viewHeight = getViewHeight();
		float deltaX = 0;
		float deltaY = 0;

		if (mDisplayRect.height() <= viewHeight) {
			// Example: with a view 800 high and an image 600 high at top 50, deltaY = 100 - 50 =
			// 50, which moves the image's top to 100.
			deltaY = (viewHeight - mDisplayRect.height()) / 2 - mDisplayRect.top;
		} else if (mDisplayRect.top > 0) {
			// A taller image may not show a gap: top 30 gives -30, which pulls the image up to 0.
			// The bottom case mirrors this.
			deltaY = -mDisplayRect.top;
		} else if (mDisplayRect.bottom < viewHeight) {
			deltaY = viewHeight - mDisplayRect.bottom;
		}

		if (mDisplayRect.width() <= viewWidth) {
			deltaX = (viewWidth - mDisplayRect.width()) / 2 - mDisplayRect.left;
			mScrollEdge = EDGE_BOTH;
		} else if (mDisplayRect.left >= 0) {
			deltaX = -mDisplayRect.left;
			mScrollEdge = EDGE_LEFT;
		} else if (mDisplayRect.right <= viewWidth) {
			deltaX = viewWidth - mDisplayRect.right;
			mScrollEdge = EDGE_RIGHT;
		} else {
			// Both horizontal edges are off screen, so drags stay with the image.
			mScrollEdge = EDGE_NONE;
		}

		// The correction goes into the zoom matrix, and the caller then recomputes the draw
		// matrix, so the correction shows in the same frame.
		mSuppMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * Sizes exclude padding. Before the first layout they are 0 or less, which updateBaseMatrix
	 * treats as not ready.
	 */
	private int getViewWidth() {
		return mImageView.getWidth() - mImageView.getPaddingLeft()
				- mImageView.getPaddingRight();
	}

	private int getViewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop()
				- mImageView.getPaddingBottom();
	}
}
