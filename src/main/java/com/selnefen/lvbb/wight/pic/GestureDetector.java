/*
 * Touch detector contract: consumes MotionEvents, reports active scaling, and delivers gestures to
 * an OnGestureListener.
 */
package com.selnefen.lvbb.wight.pic;

import android.view.MotionEvent;

public interface GestureDetector
{
	public boolean onTouchEvent(MotionEvent ev);
	/** 
	 * 在缩放的时候,返回true
	 * 主要是在ACTION_MOVE的时候,判断是否在缩放,缩放时不允许拖动
	 */
	public boolean isScaling();

	public void setOnGestureListener(OnGestureListener listener);
}
