/*
 * Draws a fixed-size, pill-shaped on/off switch whose round thumb slides between mThumbOffPos and
 * mThumbOnPos. onTouchEvent treats a short, nearly still press as a click, which performClick
 * turns into an animation toward the opposite state. A drag moves the thumb directly and, on
 * release, animates it toward whichever end it passed the middle of. A static Handler reruns
 * SwitchAnimation every ANIMATION_FRAME_DURATION ms until doAnimation reaches an end and calls
 * setChecked, which notifies the listener.
 */
package com.selnefen.lvbb.util.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.selnefen.lvbb.R;

/**
 * 自定义圆角按钮
 * 
 */
public class SlideButton  extends View {
	
	private int defaultColor;
	private int selectedColor;
	private int thumbColor;
	
	private Paint mPaint;
	private OnCheckedChangeListener mOnCheckedChangeListener;
	private boolean mChecked = false;
	
	private float mFirstDownY; 
	private float mFirstDownX;
	private int mClickTimeout; 
	private int mTouchSlop; 
	private PerformClick mPerformClick;
	private ViewParent mParent;
	//滚动速率 dp/s 
   	private float mVelocity; 
   	private final float VELOCITY = 350;
	/**
	 * Static, so every SlideButton shares one Handler; each message carries its own Runnable in
	 * obj.
	 */
	private final static Handler mHandler = new AnimationHandler();
	/**
	 * Integer division makes this 16 ms, not 16.67.
	 */
	public static final int ANIMATION_FRAME_DURATION = 1000 / 60;
    private final static int MSG_ANIMATE = 1000;
    
	private float mThumbInitPos;//记录按下时thumb的位置
	private float mThumbOnPos;//记录thumb 在on时的位置
	private float mThumbOffPos;//记录thumb在off时的位置
	private float mThumbPos;//记录thumb当前的位置
	
	private float[] leftRadii;
	private float[] rightRadii;
	private float[] wholeRadii;
	private GradientDrawable backgroundDefault = new GradientDrawable();
	private GradientDrawable backgroundSelected = new GradientDrawable();
	
	private boolean mTurningOn;//判断拖动结束时thumb 的位置是应该是turnOn还是TurnOff
	private float mAnimatedVelocity; 
	private float mAnimationPosition;
	private boolean mAnimating;
	
	/**
	 * Pixel sizes derived from the dip values in initView; onMeasure reports width and height
	 * regardless of the parent's specs.
	 */
	private int width, height, thumbWidth, cornerRadius;
	private int widthDip = 60, heightDip = 30;
	private int thumbWidthDip = 30,  cornerRadiusDip = 15;
	private float strokeDip =0.2f;

	
	public SlideButton(Context context,AttributeSet attrs, int defStyle) {
		super(context,attrs, defStyle);
		defaultColor = getResources().getColor(R.color.background_slidebutton_default);
		selectedColor = getResources().getColor(R.color.bulle_sling);
		thumbColor = getResources().getColor(R.color.background_thumb_slidebutton);

		initView(context);
		
	}

	public SlideButton(Context context,AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public SlideButton(Context context){
		this(context,null);
	}
	
	private void initView(Context context){
		mPaint = new Paint();
		//点击后在scrollview中，touchslop是广义上的touchslop获得广义上的拉力
		mClickTimeout = ViewConfiguration.getPressedStateDuration()+ ViewConfiguration
						.getTapTimeout(); 
			//这个值代表小范围移动，有时候，表现出来是受布局的限制
		mTouchSlop =ViewConfiguration.get(context).getScaledTouchSlop();

		final float densityScale =getResources().getDisplayMetrics().density;
		// Converts 350 dp/s to pixels and rounds it: at density 2 this is 700 px/s, so each 16 ms
		// frame moves 700 * 16 / 1000 = 11.2 px.
		mVelocity = (int) ((VELOCITY * densityScale) + (0.5f)); 

		width = dip2px(context, widthDip);
		height = dip2px(context, heightDip);
		thumbWidth = dip2px(context, thumbWidthDip);
		cornerRadius = dip2px(context, cornerRadiusDip);
		
		mThumbOffPos = 0f;
		// At density 2 the track is 120 px wide and the thumb 60 px, so the thumb travels from 0
		// to 60.
		mThumbOnPos = width - thumbWidth;
		mThumbPos = isChecked() ? mThumbOnPos : mThumbOffPos;
		// GradientDrawable reads these as x/y radius pairs for the top-left, top-right,
		// bottom-right and bottom-left corners; leftRadii rounds only the left side and rightRadii
		// only the right.
		leftRadii = new float[]{cornerRadius,cornerRadius,0,0,0,0,cornerRadius,cornerRadius};
		rightRadii = new float[]{0,0,cornerRadius,cornerRadius,cornerRadius,cornerRadius,0,0};
		wholeRadii = new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius};
		backgroundDefault.setColor(defaultColor);
		backgroundSelected.setColor(selectedColor);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Mid-travel or while animating, the track is split at the thumb's center, with the
		// selected color on the left and the default on the right. At rest on either end, one
		// color fills the whole rounded track; exact float equality works because positions are
		// clamped to those exact values.
		if (mAnimating || (!mAnimating && mThumbPos > mThumbOffPos && mThumbPos < mThumbOnPos)) {
			
			backgroundDefault.setCornerRadii(rightRadii);
			backgroundDefault.setBounds((int)(mThumbPos + thumbWidth/2f), 0, width, height);
			backgroundDefault.draw(canvas);
			
			backgroundSelected.setCornerRadii(leftRadii);
			backgroundSelected.setBounds(0, 0, (int)(mThumbPos + thumbWidth/2f), height);
			backgroundSelected.draw(canvas);

			
		} else if (mThumbPos == mThumbOnPos) {
			backgroundSelected.setCornerRadii(wholeRadii);
			backgroundSelected.setBounds(0, 0, width, height);
			backgroundSelected.draw(canvas);

		} else if (mThumbPos == mThumbOffPos) {
			
			backgroundDefault.setCornerRadii(wholeRadii);
			backgroundDefault.setBounds(0, 0, width, height);
			backgroundDefault.draw(canvas);
		}
		mPaint.setColor(thumbColor);
		// The thumb is a circle of diameter thumbWidth touching the top edge; with the default
		// dips it fills the 30 dp height.
		canvas.drawCircle(mThumbPos + thumbWidth / 2f, thumbWidth / 2f, thumbWidth / 2f, mPaint);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	public boolean isChecked() {
		return mChecked;
	}
	public void toggle() {
		setChecked(!mChecked);
	}
	/**
	 * Jumps the thumb to the matching end without animation, and calls the listener only on an
	 * actual change.
	 */
	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;
			mThumbPos = checked ? mThumbOnPos : mThumbOffPos;
			invalidate();
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
			}
		}
	}
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取当前的动作
		final int eventAction = event.getAction();

		// 获取当前控制点的坐标
		float x = event.getX();
		float y = event.getY();

		// 获取相对于第一次按下的坐标差
		float deltaX = Math.abs(x - mFirstDownX);
		float deltaY = Math.abs(y - mFirstDownY);

		// 如果抬起时，记录当前按下的时间
		float upTime;

		switch (eventAction) {
		case MotionEvent.ACTION_DOWN:
			// 如果动作是按下操作，首先防止父类的更新将对本类不需要的触摸事件，把这个消息吃 
			attemptClaimDrag();
			mFirstDownX = x;
			mFirstDownY = y;
			// A press starts from the thumb's resting end, and mTurningOn defaults to the current
			// state, so a long press without movement animates back to where it was.
			mThumbInitPos = isChecked() ? mThumbOnPos : mThumbOffPos;
			mTurningOn = isChecked();
			break;

		// A release counts as a click when both axis moves stay under mTouchSlop and the press
		// lasted less than mClickTimeout, as with a 5 px, 100 ms tap. Anything else ends the drag
		// by animating toward mTurningOn.
		case MotionEvent.ACTION_UP:
			// 如果抬起动作，首先获取抬起的时候的时间
			// 然后获取当前事件和刚开始的按下时的事件差，用来判断是否是点击
			upTime = event.getEventTime() - event.getDownTime();
			// 如果抬起，当手指的y值与第一次点击的初始值小于移动屏幕滑动的阈值，并且x的移动也小于阈值，那么就是手指的点击操作
			// 同时抬起的事件如果小于点击事件的时候，也可以算是点击事件
			if (deltaY < mTouchSlop && deltaX < mTouchSlop
					&& upTime < mClickTimeout) {
				// 如果post执行失败，则等同单击来处理
				if (mPerformClick == null) {
					mPerformClick = new PerformClick();
				}

				if (!post(mPerformClick)) {
					performClick();
				}
			} else {
				// 不是点击事件，那么就是属于抬起
				startAnimation(mTurningOn);
			}
			break;
		// The thumb follows the finger's horizontal offset from the press, clamped to the track.
		// mTurningOn becomes true past the midpoint: with ends 0 and 60, a thumb at 31 turns on
		// and one at 30 does not.
		case MotionEvent.ACTION_MOVE:
			// 触摸方式产生的位移
			mThumbPos = mThumbInitPos + event.getX() - mFirstDownX;
			// 确保thumb一定在正确的位置；
			if (mThumbPos <= mThumbOffPos)
				mThumbPos = mThumbOffPos;
			if (mThumbPos >= mThumbOnPos)
				mThumbPos = mThumbOnPos;
			mTurningOn = mThumbPos > (mThumbOnPos - mThumbOffPos) / 2
					+ mThumbOffPos;
			break;
		default:
			break;
		}

		invalidate();
		// Events are consumed only while the view is enabled.
		return isEnabled();
	}
	
	@Override
	public boolean performClick(){
		// Animates toward the opposite of the current state; mChecked itself changes only when the
		// animation reaches an end.
		startAnimation(!mChecked);
		return true;
	}
	
	/**
	 * Asks the parent not to intercept, so a horizontal drag inside a scrolling parent stays with
	 * this view.
	 */
	private void attemptClaimDrag() {
		mParent = getParent();
		if (mParent != null) {
			mParent.requestDisallowInterceptTouchEvent(true);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}
	
	/**
	 * mAnimationPosition starts at the thumb's current spot, so a drag release continues from
	 * there; the first frame runs at once on the calling thread.
	 */
	private void startAnimation(boolean turningOn) {
		mAnimating = true; // we are now in animation, regardless of what
		// happens in doAnimation
		mAnimatedVelocity = turningOn ? mVelocity : -mVelocity;
		mAnimationPosition = mThumbPos;

		SwitchAnimation switchAnimation = new SwitchAnimation();
		switchAnimation.run();
	}
	
	private final class SwitchAnimation implements Runnable {
		/**
		 * After the final frame one more message is still queued; when it runs, mAnimating is
		 * false and the chain ends.
		 */
		public void run() {
			if (mAnimating) {

				doAnimation(); // print the frame and check for end of the
				// animation
				requestAnimationFrame(this);

			}
		}
	}
	
	private final class PerformClick implements Runnable {
		public void run() {
			performClick();
		}
	}
	
	private void stopAnimation() {
		mAnimating = false;
	}
	
	private void doAnimation() {
		// nextFrame occurs 60 frames a second
		mAnimationPosition += mAnimatedVelocity * ANIMATION_FRAME_DURATION
				/ 1000;
		// Reaching or passing an end snaps the thumb to it, sets the state and stops the
		// animation. For example, 55 + 11.2 = 66.2 passes an on end of 60, so the switch is
		// checked and the thumb placed at 60.
		if (mAnimationPosition >= mThumbOnPos) {
			setChecked(true);
			stopAnimation();
			mAnimationPosition = mThumbOnPos;
		} else if (mAnimationPosition <= mThumbOffPos) {
			setChecked(false);
			stopAnimation();
			mAnimationPosition = mThumbOffPos;
		}
		moveView(mAnimationPosition);
	}
	
	private void requestAnimationFrame(Runnable runnable) {
		Message message = new Message();
		message.what = MSG_ANIMATE;
		message.obj = runnable;
		mHandler.sendMessageDelayed(message, ANIMATION_FRAME_DURATION);
	}
	
	/** 重新设定thumb的布局位置 
	 * @param newLeft 新的布局位置 */ 
	private void moveView(float newLeft) { 
		mThumbPos = newLeft;
		invalidate();
	} 
	
	private static class AnimationHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case MSG_ANIMATE:
				// Runs the Runnable stored by requestAnimationFrame; other message codes are
				// ignored.
				if(null != message.obj){
					((Runnable) message.obj).run();
				}
				break;
			}
		}
	}
	
	// Interface definitions
	public interface OnCheckedChangeListener {
		void onCheckedChanged(View buttonView, boolean isChecked);
	}
	
	   /**dip转为PX*/
    public static int dip2px(Context context, float dipValue)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 15 dip at density 1.5 is 22.5, and adding 0.5 gives 23.
        return (int) (dipValue * density + 0.5f);
    }
}
