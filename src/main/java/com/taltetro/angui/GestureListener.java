package com.taltetro.angui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Registers as a touch listener so the gesture detector sees the events, but it always returns
 * false so the view's own touch handling still runs.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener 
{
	private int distanceThreshold;
	private int velocityThreshold;
	private GestureDetector detector;
	
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if (e1.getX() - e2.getX() > distanceThreshold && Math.abs(velocityX) > velocityThreshold) 
        {
            // fling to the left is not handled
        }
        if (e2.getX() - e1.getX() > distanceThreshold && Math.abs(velocityX) > velocityThreshold) 
        {
            // fling to the right is not handled
        }
        // Returning false reports the fling as not consumed.
        return false;
    } 
    
    @Override
    public boolean onTouch(View v, MotionEvent event) 
    {
        // detector is created on the first touch, using the touched view's context.
        if (detector == null)
        {
            detector = new GestureDetector(v.getContext(), this);
        }
        detector.onTouchEvent(event);
        return false;
    } 
    
}
