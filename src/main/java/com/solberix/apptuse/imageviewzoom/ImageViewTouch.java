package com.solberix.apptuse.imageviewzoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits and centres its image, and zooms it with two fingers between 1x and 4x
 * around the point between the fingers. A new image or a new size starts again at 1x.
 */
public class ImageViewTouch extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private final Matrix fitMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float zoom = 1f;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
				zoom *= factor;
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				// Back at 1x the image is fitted and centred again, wherever the zoom moved it.
				if (zoom <= 1.001f) {
					zoom = 1f;
					zoomMatrix.reset();
				}
				applyMatrix();
				return true;
			}
		});
		fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getPointerCount() > 1 && getParent() != null) {
			// A pinch stays with this view instead of turning the pager's page.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	private void fit() {
		// The ImageView constructor sets a drawable from XML before this class's fields exist.
		if (fitMatrix == null) {
			return;
		}
		zoom = 1f;
		zoomMatrix.reset();
		fitMatrix.reset();
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
				&& width > 0 && height > 0) {
			fitMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		Matrix matrix = new Matrix(fitMatrix);
		matrix.postConcat(zoomMatrix);
		setImageMatrix(matrix);
	}
}
