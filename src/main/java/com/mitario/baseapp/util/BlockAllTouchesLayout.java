/*
 * Keeps input from passing through while it is visible: touches that reach the layout are
 * consumed, and since it holds focus with itself as key listener, key events are consumed too.
 * ballsList hides it once the balls appear.
 */
package com.mitario.baseapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class BlockAllTouchesLayout extends RelativeLayout implements View.OnKeyListener {

	public BlockAllTouchesLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Every constructor sets up focus and the key listener.
		init();
	}	

	public BlockAllTouchesLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();

	}

	private void init() {
	    // Make sure this guy can get events.
	    this.setFocusable( true );
	    this.setFocusableInTouchMode( true );
	    this.setOnKeyListener( this );
	    this.requestFocus();
	}
	
	@Override
	public void setVisibility(int visibility) {
	    super.setVisibility(visibility);
	    // Taking focus again on each show keeps key events routed to onKey.
	    if (visibility == View.VISIBLE) {
	        requestFocus();
	    }
	}

	public BlockAllTouchesLayout(Context context) {
		super(context);
		init();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Children still receive touches first; onTouchEvent then consumes whatever reaches the
		// layout itself.
		return false;
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Do nothing - this should eat all KeyEvents.
	    return true;
	}
	
}
