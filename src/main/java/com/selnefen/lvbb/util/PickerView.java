/*
 * Draws up to five rows of a string list centred on the selected index, and lets a vertical drag
 * move the selection. The drag offset mMoveLen shifts the drawn rows, and every half row crossed
 * moves the index by one. On release the offset snaps back to zero and the listener receives the
 * selected string. setData and setmCurrentTime change the list or the index between drags.
 */
package com.selnefen.lvbb.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下拖动选择的滚动选择器：中间一行为选中项，松手时报告选中项
 */
public class PickerView extends View {
	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mItemHeight;
	private float mLastY;
	private float mMoveLen;
	private onSelectListener mSelectListener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A row is 40dp tall; text size is half a row, so one row holds one line of text with
		// space around it.
		mItemHeight = 40 * getResources().getDisplayMetrics().density;
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mItemHeight / 2);
		mPaint.setColor(0xff333333);
	}

	/** 设置数据，默认选中中间一项 */
	public void setData(List<String> datas) {
		mDataList = datas;
		// With 5 items the middle index is 2; an empty list gives 0, which onDraw and ACTION_UP
		// both skip. The list is kept by reference, not copied.
		mCurrentSelected = datas.size() / 2;
		invalidate();
	}

	/** 选中与 time 相同的一项 */
	public void setmCurrentTime(String time) {
		int i = mDataList.indexOf(time);
		if (i >= 0) {
			mCurrentSelected = i;
			invalidate();
		}
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws the selected row plus two above and two below; rows past either end of the list
		// are skipped, and neighbours are drawn at reduced alpha.
		for (int i = -2; i <= 2; i++) {
			int n = mCurrentSelected + i;
			if (n >= 0 && n < mDataList.size()) {
				mPaint.setAlpha(i == 0 ? 255 : 100);
				// drawText takes a baseline, so adding a sixth of a row pushes the text down to
				// sit roughly centred on the row's middle line.
				canvas.drawText(mDataList.get(n), getWidth() / 2f,
						getHeight() / 2f + i * mItemHeight + mMoveLen + mItemHeight / 6, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			// 拖过半行就换一项
			while (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= mItemHeight;
			}
			while (mMoveLen < -mItemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += mItemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			mMoveLen = 0;
			invalidate();
			// The index check guards an empty list, where index 0 has no item.
			if (mSelectListener != null && mCurrentSelected < mDataList.size()) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		}
		return true;
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
