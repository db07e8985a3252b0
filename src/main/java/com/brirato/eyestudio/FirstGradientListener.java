/*
 * Selects gradient direction 0, the left-to-right preview, and redraws it so that preview grows to
 * 75dp.
 */
package com.brirato.eyestudio;

import android.view.View;

final class FirstGradientListener implements View.OnClickListener
{
	final EyeShadowColorDialog dialog;
	
	FirstGradientListener(EyeShadowColorDialog dialog)
		{ this.dialog = dialog; }
	
	@Override
	public final void onClick(View v)
	{
		dialog.params.gradientDirection = 0;
		dialog.refreshPreview();
	}
}
