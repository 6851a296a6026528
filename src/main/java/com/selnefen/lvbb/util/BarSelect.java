/*
 * Draws a horizontal slider with evenly spaced tick nodes and a drag knob that snaps to the
 * nearest node when released. onMeasure works out the node positions and paints the track and
 * ticks once into an offscreen bitmap, and onDraw copies that bitmap and then draws the knob
 * drawable centred on moveX. A drag starts only when the press lands on the knob, and the knob
 * then follows the finger inside the margins; on release a node index is chosen, setModel moves
 * the knob there and the index goes to the listener.
 */
package com.selnefen.lvbb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnefen.lvbb.R;

import java.util.ArrayList;

/**
 * 选择节点的进度条类
 */
public class BarSelect extends View {

	private float moveX;//可拖动按钮移动后的位置
	private float moveY;
	private Paint mPaint;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Context mContext;
	private ArrayList<Node> nodes;
	private Drawable progressingDrawable;
	/**
	 * Horizontal margin in pixels: the track runs from lfSize to mWidth - lfSize, and the same
	 * bounds limit dragging and clamp the release position.
	 */
	private int lfSize = 30;
	private int lineSize = 3;
	private int currNodeNO = 0;
	private int DEFAULT_LINE_COLOR = Color.BLUE;
	private int processingLineColor;
	/**
	 * Node count; at least two are needed, since the spacing divides by nodesNum - 1.
	 */
	private int nodesNum = 5;
	private boolean onr = false;
	private int mEvents;
	private float downX;
	private float downY;
	/**
	 * Top-left corner of the knob's bounds as last drawn; the touch-down hit test compares against
	 * these.
	 */
	private float draX;
	private float draY;
	private Canvas canva;
	/**
	 * True only between a press that landed on the knob and the next release; it gates
	 * ACTION_MOVE.
	 */
	private boolean canmove = false;
	private onSelectListener mSelectListener;
	int mHeight;
	int mWidth;
	private int nodeRadius;//拖动按钮的半径
	
	
	public BarSelect(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext=context;
		moveX=lfSize;
		moveY=mHeight/2;
		init(context);
	}

	public BarSelect(Context context) {
		this(context,null);
		init(context);
	}

	public BarSelect(Context context, AttributeSet attrs) {
		this(context,attrs,0);
		init(context);
	}
	
	/**
	 * Sets five nodes and a 30 px knob radius and loads the knob drawable; every constructor path
	 * reaches it.
	 */
	private void init(Context context) {
		//实例化其他对象
		nodesNum=5;
		nodeRadius=30;
		progressingDrawable = context.getResources().getDrawable(R.drawable.sens_button);//拖动的那个圆圈类
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mPaint = new Paint ();
		mPaint.setColor(processingLineColor);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mCanvas = new Canvas(mBitmap);
		nodes = new ArrayList<Node>();
		//计算节点间的距离
		float nodeWidth = (mWidth-2*lfSize)/(float)(nodesNum-1);
		// With width 660 the spacing is (660 - 60) / 4 = 150, so the nodes sit at x = 30, 180,
		// 330, 480, 630 on the vertical centre; the spacing is cut to int before it is multiplied.
		for (int  i= 0; i < nodesNum; i++) {
			Node node = new Node();
			node.mPoint = new Point((int)( nodeWidth) * i + (lfSize), mHeight / 2);
			nodes.add(node);
		}
		// The static track and ticks are painted into mBitmap once per measure pass and onDraw
		// only copies them; setModel then puts the knob on the current node, now that positions
		// exist.
		DrawProgerss();
		setModel(currNodeNO);
	}

	/**
	 * Paints the track in white between the margins, then a vertical tick from each node down to
	 * the bottom edge.
	 */
	private void DrawProgerss() {
		mPaint.setColor(Color.parseColor("#ffffff"));
		mPaint.setStrokeWidth(lineSize);
		mCanvas.drawLine(lfSize, mHeight / 2, mWidth -lfSize, mHeight / 2,mPaint);
		for (int i = 0; i < nodes.size(); i++) {
			Node node = nodes.get(i);
			int x = node.mPoint.x;
			int y = node.mPoint.y;
			mCanvas.drawLine(x,y,x,mHeight, mPaint);
		}
	}
	
	/**
	 * 设置当前节点 下标
	 * @param currNodeNO 第几个点，从0开始
	 */
	public void setCour(int currNodeNO) {
		this.currNodeNO = currNodeNO;
	}

	/**
	 * Moves the knob to node currNodeNO and asks for a redraw; once nodes exist the index must lie
	 * in 0..nodesNum-1 or the list lookup throws.
	 */
	public void setModel(int currNodeNO){
		this.currNodeNO = currNodeNO;
		if (nodes == null) {
			// Before the first measure pass there are no nodes yet; onMeasure places the knob.
			return;
		}
		Node  node=nodes.get(currNodeNO);
		draX=node.mPoint.x-nodeRadius;//draX 圆圈的左边顶点的X坐标
		draY=node.mPoint.y-nodeRadius;//draY 圆圈的上边顶点的Y坐标
		moveX=node.mPoint.x;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canva=canvas;
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(),
					mBitmap.getHeight()), new Rect(0, 0, mBitmap.getWidth(),
							mBitmap.getHeight()), mPaint);
		}
		// The knob is a 2*nodeRadius square centred on (moveX, mHeight/2); storing its corner in
		// draX/draY keeps the hit test aligned with what is on screen.
		int left=(int) moveX-nodeRadius;//left top right bottom为拖动的圆圈的相应值
		int top=mHeight/2-nodeRadius;
		int right=(int) moveX+nodeRadius;
		int bottom=mHeight/2+nodeRadius;
		progressingDrawable.setBounds(left,top,right,bottom);
		draX=left;
		draY=top;
		progressingDrawable.draw(canva);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Strict bounds: a move outside the margins is ignored, so the knob stays at its last
			// in-range x.
			if (canmove&&lfSize<event.getX() && event.getX() < mWidth - lfSize) {
				moveX = event.getX();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			canmove =false;
			float nodeWidth = (mWidth-2*lfSize)/(float)(nodesNum-1);
			int point = (int) event.getX();
			// Release snaps to the nearest node: with spacing 150, x = 260 gives (260 - 30) / 150
			// ≈ 1.53, rounded to node 2; presses past either margin clamp to the first or last
			// node.
			if (lfSize>event.getX()) {
				currNodeNO=0;
			} else if(event.getX() > mWidth - lfSize){
				currNodeNO=nodesNum-1;
			}else{
				currNodeNO=(int)Math.rint((event.getX()-lfSize)/(nodeWidth));
			}
			setModel(currNodeNO);
			if (mSelectListener!=null) {
				// The index arrives as a decimal string, e.g. "2".
				mSelectListener.onSelect(currNodeNO+"");
			}
			break;
		case MotionEvent.ACTION_DOWN:
			downY=event.getY();
			downX=event.getX();
			// Hit test against the knob's bounding square, not its circle; returning false for a
			// press outside it means this view gets no further events of that gesture.
			if(draX<downX && downX-draX<nodeRadius*2 && draY < downY &&downY-draY<nodeRadius*2){
				canmove=true;//如果按在了该圈内。则开始活动
			}else{
				//没有按在圈内，不处理本次触摸
				return false;
			}
			break;
		}
		super.dispatchTouchEvent(event);
		return true;
	}
	
	public void setOnSelectListener(onSelectListener selectListener) {
		mSelectListener=selectListener;
	}
	
	/**
	 * Receives the selected node index after each release.
	 */
	public interface onSelectListener{
		public void onSelect(String num);
	}
	/**
	 * Pixel position of one node on the track.
	 */
	class Node {
		Point mPoint;
		int type;
	}

}
