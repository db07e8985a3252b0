/*
 * Forwards the colour dialog's OK press to the static colorListener, which is set at attach and
 * cleared at detach. The button index and the stored dialog are not read.
 */
package com.brirato.eyestudio;

import android.content.DialogInterface;

final class ConfirmColorListener implements DialogInterface.OnClickListener
{
	final EyeShadowColorDialog dialog;
	
	ConfirmColorListener(EyeShadowColorDialog dialog)
		{ this.dialog = dialog; }
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
		{ EyeShadowColorDialog.colorListener.onColorsConfirmed(); }
}
