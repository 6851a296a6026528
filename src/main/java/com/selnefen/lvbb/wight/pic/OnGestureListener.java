/*
 * Receives drag offsets, fling start points with velocities, and scale factors around a focus
 * point.
 */
package com.selnefen.lvbb.wight.pic;

/**
 * 手势监听,缩放的时候,拖动后的手势处理
 */
public interface OnGestureListener
{
	public void onDrag(float dx, float dy);

	public void onFling(float startX, float startY, float velocityX,
			float velocityY);

	public void onScale(float scaleFactor, float focusX, float focusY);
}
