/*
 * Maps the checked radio button to a colour count of 1, 2 or 3 and then redraws the preview.
 */
package com.brirato.eyestudio;

import android.widget.RadioGroup;

/**
 * Stores the chosen count (1 to 3) in numColors and redraws the preview to match.
 */
final class ColorCountListener implements RadioGroup.OnCheckedChangeListener
{
	final EyeShadowColorDialog dialog;
	
	ColorCountListener(EyeShadowColorDialog dialog)
		{ this.dialog = dialog; }
	
	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// An unknown id leaves numColors unchanged, but the preview is still redrawn.
		switch (checkedId)
		{
			case R.id.radio_onecolor: 
				{ dialog.params.numColors = 1; break; }
			case R.id.radio_twocolors: 
				{ dialog.params.numColors = 2; break; }
			case R.id.radio_threecolors: 
				{ dialog.params.numColors = 3; break; }
		}
		dialog.refreshPreview();
	}
}
