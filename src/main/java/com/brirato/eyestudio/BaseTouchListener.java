/*
 * Shows the unedited image while a finger is held on the view and returns to the edited one when
 * it lifts. It returns false, so the view's own touch handling still runs.
 */
package com.brirato.eyestudio;

import android.view.MotionEvent;
import android.view.View;

final class BaseTouchListener implements View.OnTouchListener
{
	final ActivityEditorBase base;
	
	BaseTouchListener(ActivityEditorBase base)
		{ this.base = base; }
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) 
	{
	    switch (event.getAction())
	    {
	    	case MotionEvent.ACTION_DOWN: 
	    		{ base.showOriginal(true); break; }
	    	case  MotionEvent.ACTION_UP: 
	    		{ base.showOriginal(false); break; }
	    }
		return false;
	}
}
