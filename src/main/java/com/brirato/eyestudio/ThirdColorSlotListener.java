/*
 * Makes colour slot 2 the target and switches the dialog to its colour grid; the next grid click
 * writes into that slot.
 */
package com.brirato.eyestudio;

import android.view.View;

final class ThirdColorSlotListener implements View.OnClickListener
{
	final EyeShadowColorDialog dialog;
	
	ThirdColorSlotListener(EyeShadowColorDialog dialog)
		{ this.dialog = dialog; }

	@Override
	public final void onClick(View v)
	{
		dialog.selectedSlot = 2;
		dialog.setPickerControlsVisible(true);
	}
}
