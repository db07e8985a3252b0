/*
 * Selects gradient direction 1, the right-to-left preview, and redraws it so that preview grows to
 * 75dp.
 */
package com.brirato.eyestudio;

import android.view.View;

final class SecondGradientListener implements View.OnClickListener
{
	final EyeShadowColorDialog dialog;
	
	SecondGradientListener(EyeShadowColorDialog dialog)
		{ this.dialog = dialog; }
	
	@Override
	public final void onClick(View v)
	{
		dialog.params.gradientDirection = 1;
		dialog.refreshPreview();
	}
}
