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
				editor.doSaveImage();
				// The image is saved first. When an interstitial is shown, the pick is not started
				// here.
				if (editor.showInterstitialIfLoaded() == false)
					{ editor.intentActionPick(); }
			}
			case DialogInterface.BUTTON_NEGATIVE:
				{ break; }
		}
	}
}
