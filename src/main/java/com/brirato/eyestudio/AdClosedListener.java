package com.brirato.eyestudio;

import com.google.android.gms.ads.AdListener;

final class AdClosedListener extends AdListener
{
	final ActivityEditor editor;
	
	AdClosedListener(ActivityEditor editor)
		{ this.editor = editor; }
	
	@Override
	public final void onAdLoaded()
		{ super.onAdLoaded(); }
	
	@Override
	public final void onAdClosed()
	{
		super.onAdClosed();
		// navMode 0 and 1 both close the editor, and 2 goes home. Any other
		// value does nothing once the ad closes.
		if (editor.navMode == 0)
			{ editor.finish(); }
		else if (editor.navMode == 1)
			{ editor.finish(); }
		else if (editor.navMode == 2)
			{ editor.goHome(); }
	}
}
