/*
 * Implemented by the activity that opens the eye-shadow colour dialog; called when the user
 * presses OK.
 */
package com.brirato.eyestudio;

public interface ColorDialogListener
{
	public void onColorsConfirmed();
}
