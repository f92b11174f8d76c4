/*
 * Draws a grid of numbered square cells from RandomActivity.questionList in three labeled sections
 * (single choice, multiple choice, judgment), with a cell's number in red once that question is
 * answered. onDraw sets the column count on the first draw, then chains the three draw methods,
 * each returning the y where the next label goes. The resulting content height decides whether
 * onTouchEvent leaves touches to ScrollView or moves the view itself by re-laying it out.
 */
package com.taltetro.angui.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.taltetro.angui.RandomActivity;

import java.util.ArrayList;

public class NavigateView extends ScrollView{	
	//屏幕参数
	private int viewWidth;
	private int viewHeight;
	
	//单元格参数
	private int cellSize;
	private int columnCount;
	/**
	 * left, top, right and bottom hold the current layout window while dragging; top goes negative
	 * as content moves up.
	 */
	private int left,top;
	/**
	 * Rebuilt on every draw, so it holds only the rectangles of the latest frame, in section
	 * order.
	 */
	private ArrayList<Rect> cellRects = new ArrayList<Rect>();
	
	
	//滑动相关
	private int contentHeight;
	private float lastTouchY;
	private int bottom;
	private int right;
	
	/**
	 * Cell counts per section; questionList must hold all single-choice questions first, then
	 * multiple-choice, then judgment, because the draw methods index it by these running totals.
	 */
	private int singleCount;
	private int multiCount;
	private int judgeCount;
	
	//第一次创建，没经过内部的onmeasure，因此得不到宽高度数据，
	//在onDraw时通过判断一个boolean变量是否第一次然后通过getheight来对两个高宽变量赋值
	private Boolean firstDraw = true;

	
	protected NavigateView(){
		super(null);
	}
	
	/**
	 * Rows are the ceiling of singleCount / columnCount; with 23 cells and 5 columns that is 5
	 * rows, and the inner loop stops at index 23, so the last row has 3 cells.
	 */
	private int drawSingleChoices(Canvas canvas, Paint pPaint){
		//绘制单选方框
		int rowNum = singleCount / columnCount;
		if(singleCount % columnCount != 0 )
			rowNum++;
		
		int l=0;
		for( l=0; l<rowNum; l++){
			for(int c=0; c<columnCount && columnCount * l + c != singleCount; c++){
				int id = columnCount * l + c + 1;
				int left = c * (cellSize+1);
				// Rows start at 54, just under the label whose baseline is at 50; cells step by
				// cellSize + 1, leaving a 1-pixel gap.
				int top = (cellSize+1) * l + 48+6;
				int right = (cellSize+1) * c + cellSize;
				int bottom = (cellSize+1) *l + 48+6+ cellSize;
				Rect rt = new Rect( left, top, right, bottom);
				cellRects.add(rt);
				canvas.drawRect(rt, pPaint);
				
				//设置文本颜色
				if( RandomActivity.questionList.get( id - 1).isAnswered() == true)
					pPaint.setColor(Color.RED);
				//绘制文本
				canvas.drawText(String.valueOf(id), left + cellSize/2 - 25, bottom - 4, pPaint);
				//设置文本颜色
				pPaint.setColor(Color.BLUE);
			}
		}
		// Returns the y just under the last row plus 2; with cellSize 100 and 5 rows that is 101 *
		// 5 + 54 + 2 = 561.
		return (cellSize+1) * l + 48+6 + 2;
	}
	
	
	private int drawMultiChoices(Canvas canvas, Paint pPaint, int offset){
		//绘制多选方框
		int rowNum = multiCount / columnCount;
		if(multiCount % columnCount != 0 )
			rowNum++;
		
		int l=0;
		for( l=0; l<rowNum; l++){
			for(int c=0; c<columnCount && columnCount * l + c != multiCount; c++){
				// Numbering restarts at 1 in this section, while the answered check adds
				// singleCount to reach the right question.
				int id = columnCount * l + c + 1;
				int left = c * (cellSize+1);
				int top = (cellSize+1) * l + offset;
				int right = (cellSize+1) * c + cellSize;
				int bottom = (cellSize+1) *l + offset+ cellSize;
				Rect rt = new Rect( left, top, right, bottom);
				cellRects.add(rt);
				canvas.drawRect(rt, pPaint);
				
				//设置文本颜色
				if( RandomActivity.questionList.get( 
						singleCount + id - 1).isAnswered() == true)
					pPaint.setColor(Color.RED);
				//绘制文本
				canvas.drawText(String.valueOf(id), left + cellSize/2 - 25, bottom - 4, pPaint);
				//设置文本颜色
				pPaint.setColor(Color.BLUE);
			}
		}
		return (cellSize+1) * l + offset + 2;
	}
	
	
	private int drawJudgeChoices(Canvas canvas, Paint pPaint, int offset){
		//绘制判断方框
		int rowNum = judgeCount / columnCount;
		if(judgeCount % columnCount != 0 )
			rowNum++;
		
		int l=0;
		for( l=0; l<rowNum; l++){
			for(int c=0; c<columnCount && columnCount * l + c != judgeCount; c++){
				int id = columnCount * l + c + 1;
				int left = c * (cellSize+1);
				int top = (cellSize+1) * l + offset;
				int right = (cellSize+1) * c + cellSize;
				int bottom = (cellSize+1) *l + offset+ cellSize;
				Rect rt = new Rect( left, top, right, bottom);
				cellRects.add(rt);
				canvas.drawRect(rt, pPaint);
				
				//设置文本颜色
				if( RandomActivity.questionList.get( 
						singleCount + multiCount + id - 1).isAnswered() == true)
					pPaint.setColor(Color.RED);
				//绘制文本
				canvas.drawText(String.valueOf(id), left + cellSize/2 - 25, bottom - 4, pPaint);
				//设置文本颜色
				pPaint.setColor(Color.BLUE);
			}
		}
		return (cellSize+1) * l + offset + 2;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Width and height are read once here; one cellSize of width is kept at the right for the
		// scroll hint, so a 1080-wide view with cellSize 100 leaves 980 / 102 = 9 columns.
		if(firstDraw){
			viewHeight = this.getHeight();
			viewWidth = this.getWidth();
			bottom = viewHeight;
			right = viewWidth;
			viewWidth -= cellSize;
			columnCount = viewWidth / (cellSize+2);
			firstDraw = false;
		}
			
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);//抗锯齿
		paint.setTextSize(50);
		paint.setColor(Color.BLUE);
		paint.setStyle(Style.STROKE);
		
		cellRects.clear();
		//绘制单选标签
		canvas.drawText("单选", viewWidth/2 - 25, 50, paint);
		int t = drawSingleChoices( canvas, paint);
		
		//绘制多选标签
		canvas.drawText("多选", viewWidth/2 - 25, t + 50, paint);
		// Each label sits 50 below the previous section's end and its cells start 4 below the
		// label baseline.
		int p = drawMultiChoices( canvas, paint, t+50+4);
		
		//绘制判断标签
		canvas.drawText("判断", viewWidth/2 - 25, p + 50, paint);
		int q = drawJudgeChoices( canvas, paint, p+50+4);
		
		// Total drawn height, compared with viewHeight to pick the touch behavior and to show the
		// hint.
		contentHeight = q + 50;
		//如果内容的高度比屏幕的高度要大，则显示滑动标识
		if(contentHeight > viewHeight){
			// The three hint characters go in the reserved right strip at one third, two thirds
			// and the bottom of the view.
			canvas.drawText("滑", viewWidth+15, viewHeight/3, paint);
			canvas.drawText("动", viewWidth+15, viewHeight*2/3, paint);
			canvas.drawText("区", viewWidth+15, viewHeight, paint);
		}
	}


	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result;
		// When everything fits, ScrollView handles the touch; otherwise every event is consumed
		// here.
		if(viewHeight >= contentHeight)
			result = super.onTouchEvent(ev);
		else{
			switch(ev.getAction()){
				case MotionEvent.ACTION_DOWN:
					this.lastTouchY = ev.getY();
					Log.i("csh", "actiondown:");

					break;
				case MotionEvent.ACTION_UP:
					Log.i("csh", "actionup:");

					
					break;
				case MotionEvent.ACTION_MOVE:
					Log.i("csh", "actionmove:");
					
					float fy = this.lastTouchY;
					float fy1 = ev.getY();
					int dy = (int)( fy1 - fy );
					this.lastTouchY = fy1;
					// A negative dy means the finger moved up, so the view shifts up, clamped so
					// that with viewHeight 1000 and contentHeight 1500 top stops at -500.
					if( dy < 0){
						if(bottom - dy < contentHeight){
							bottom -= dy;
							top += dy;
							this.layout(left, top, right, viewHeight);
						}
						else//使滑动后的位置刚好在底部
						{
							top = -(contentHeight - viewHeight);
							bottom = contentHeight;
							this.layout(left, top, right, viewHeight);
						}
					}
					else//在上滑
					{
						// Moving down only applies once the view has been shifted up, and top is
						// clamped at 0.
						if(top < 0){
							if(top + dy < 0){
								top += dy;
								bottom -= dy;
								this.layout(left, top, right, viewHeight);
							}
							else//使上滑到刚好在顶端
							{
								top = 0;
								bottom = viewHeight;
								this.layout(left, top, right, viewHeight);
							}
						}
					}
					
					break;
			}
			result = true;
		}
		return result;
	}
}
