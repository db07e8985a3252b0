/*
 * Selects gradient direction 3, the bottom-to-top preview, and redraws it so that preview grows to
 * 75dp.
 */
package com.brirato.eyestudio;

import android.view.View;

final class FourthGradientListener implements View.OnClickListener
{
	final EyeShadowColorDialog dialog;
	
	FourthGradientListener(EyeShadowColorDialog dialog)
		{ this.dialog = dialog; }
	
	@Override
	public final void onClick(View v)
	{
		dialog.params.gradientDirection = 3;
		dialog.refreshPreview();
	}
}
