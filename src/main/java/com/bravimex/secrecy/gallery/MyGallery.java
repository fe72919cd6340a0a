/*
 * Gallery that moves one item per fling instead of scrolling by fling speed.
 */
package com.bravimex.secrecy.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallery extends Gallery {
	
	private boolean isForwardFling(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}
	
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// A rightward swipe, where the end x is greater than the start x, sends DPAD_LEFT to show
		// the previous item. Any other fling sends DPAD_RIGHT.
		onKeyDown(isForwardFling(e1, e2)
				? KeyEvent.KEYCODE_DPAD_LEFT
				: KeyEvent.KEYCODE_DPAD_RIGHT, null);
		
		return true;
	}
}
