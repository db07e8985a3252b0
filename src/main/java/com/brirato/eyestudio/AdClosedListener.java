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
		// modeBack and modeHome both close the editor, and modeGoHome goes home. Any other
		// value does nothing once the ad closes.
		if (editor.navMode == editor.modeBack)
			{ editor.finish(); }
		else if (editor.navMode == editor.modeHome)
			{ editor.finish(); }
		else if (editor.navMode == editor.modeGoHome)
			{ editor.goHome(); }
	}
}
