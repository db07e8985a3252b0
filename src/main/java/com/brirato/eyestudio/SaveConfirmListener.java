package com.brirato.eyestudio;

import android.content.DialogInterface;

final class SaveConfirmListener implements DialogInterface.OnClickListener
{
	final ActivityEditor editor;
	
	SaveConfirmListener(ActivityEditor editor)
		{ this.editor = editor; }
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			case DialogInterface.BUTTON_POSITIVE:
			{
				editor.navMode = editor.modeGoHome;
				// The mode is set first. When an interstitial is shown, going home waits for it to
				// close.
				if (editor.showInterstitialIfLoaded() == false)
					{ editor.goHome(); }
			}
			case DialogInterface.BUTTON_NEGATIVE:
				{ break; }
		}
	}
}
