/*
 * Makes colour slot 1 the target and switches the dialog to its colour grid; the next grid click
 * writes into that slot.
 */
package com.brirato.eyestudio;

import android.view.View;

final class SecondColorSlotListener implements View.OnClickListener
{
	final EyeShadowColorDialog dialog;
	
	SecondColorSlotListener(EyeShadowColorDialog dialog)
		{ this.dialog = dialog; }
	
	@Override
	public final void onClick(View v)
	{
		dialog.selectedSlot = 1;
		dialog.setPickerControlsVisible(true);
	}
}
