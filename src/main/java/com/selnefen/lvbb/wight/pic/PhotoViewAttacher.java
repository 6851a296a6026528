/*
 * Becomes an ImageView's touch listener and feeds every event to a pinch detector and a
 * drag-and-tap detector. Pinch and drag both change one Matrix. The first change copies the
 * image's current matrix and switches the view to MATRIX scale type. update switches back to
 * FIT_CENTER, so the next gesture starts again from the fitted picture. A single tap reports its
 * position as fractions of the view's size.
 */
package com.selnefen.lvbb.wight.pic;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上双指缩放、拖动和单击回调
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {
	private final ImageView mImageView;
	/**
	 * Kept across gestures so scales and moves add up; it is reloaded from the view only while the
	 * scale type is not MATRIX.
	 */
	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private final android.view.GestureDetector mDragDetector;
	private OnPhotoTapListener mPhotoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// Takes over as the view's only touch listener, replacing any listener set earlier.
		imageView.setOnTouchListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						PhotoViewAttacher.this.onScale(detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});
		mDragDetector = new android.view.GestureDetector(imageView.getContext(),
				new android.view.GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						// Ignores scroll while a pinch is in progress, so two fingers zoom without
						// also panning.
						if (!mScaleDetector.isInProgress()) {
							// GestureDetector gives the previous position minus the current one,
							// so the signs are flipped to move the image with the finger.
							onDrag(-distanceX, -distanceY);
						}
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						if (mPhotoTapListener != null) {
							// Coordinates are fractions of the view size: a tap at x 150 in a
							// 300px-wide view reports 0.5.
							mPhotoTapListener.onPhotoTap(mImageView, e.getX() / mImageView.getWidth(),
									e.getY() / mImageView.getHeight());
						}
						return true;
					}
				});
	}

	/** 图片换过后调用：回到完整显示 */
	public void update() {
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	/** 第一次缩放或拖动时从当前显示的位置开始 */
	private Matrix matrix() {
		// Copies the matrix the view is drawing with, so the first pinch or drag starts from the
		// picture as the user sees it instead of jumping.
		if (mImageView.getScaleType() != ImageView.ScaleType.MATRIX) {
			mMatrix.set(mImageView.getImageMatrix());
			mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		}
		return mMatrix;
	}

	@Override
	public void onDrag(float dx, float dy) {
		matrix().postTranslate(dx, dy);
		// The view must be handed the matrix again after each change for the new position to be
		// drawn.
		mImageView.setImageMatrix(mMatrix);
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		// 不做惯性滑动，拖动时已跟手移动
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		matrix().postScale(scaleFactor, scaleFactor, focusX, focusY);
		mImageView.setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mDragDetector.onTouchEvent(event);
		// Always claims the event so the detectors receive the whole gesture from DOWN onwards.
		return true;
	}

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}
}
