package com.taltetro.angui.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * A swipe of more than 100 pixels turns the page: to the left the next one, to the right the
 * previous one.
 */
class SwipeTouchListener implements View.OnTouchListener {
	private final Runnable next;
	private final Runnable previous;
	private float touchStartX = 0;

	SwipeTouchListener(Runnable next, Runnable previous) {
		this.next = next;
		this.previous = previous;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - touchStartX;
			if (dx < -100) {
				next.run();
			} else if (dx > 100) {
				previous.run();
			}
		}
		return true;
	}
}
