/*
 * Makes colour slot 0 the target and switches the dialog to its colour grid; the next grid click
 * writes into that slot.
 */
package com.brirato.eyestudio;

import android.view.View;

final class FirstColorSlotListener implements View.OnClickListener
{
	final EyeShadowColorDialog dialog;
	
	FirstColorSlotListener(EyeShadowColorDialog dialog)
		{ this.dialog = dialog; }
	
	@Override
	public final void onClick(View v)
	{
		dialog.selectedSlot = 0;
		dialog.setPickerControlsVisible(true);
	}
}
