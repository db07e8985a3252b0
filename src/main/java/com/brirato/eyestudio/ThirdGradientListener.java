/*
 * Selects gradient direction 2, the top-to-bottom preview, and redraws it so that preview grows to
 * 75dp.
 */
package com.brirato.eyestudio;

import android.view.View;

final class ThirdGradientListener implements View.OnClickListener
{
	final EyeShadowColorDialog dialog;
	
	ThirdGradientListener(EyeShadowColorDialog dialog)
		{ this.dialog = dialog; }
	
	@Override
	public final void onClick(View v)
	{
		dialog.params.gradientDirection = 2;
		dialog.refreshPreview();
	}
}
