/*
 * Handles the download prompt. The positive button opens the stored URL through
 * DisplayUtils.openUrl, and the negative button does nothing.
 */
package com.brirato.eyestudio;

import android.content.DialogInterface;

final class DownloadConfirmListener implements DialogInterface.OnClickListener
{
	final ActivityEditor editor;
	final String downloadUrl;
	
	DownloadConfirmListener(ActivityEditor editor, String downloadUrl)
	{
		this.editor = editor;
		this.downloadUrl = downloadUrl;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The positive case falls through into the negative case's break, so it too ends after
		// opening the URL.
		switch (which)
		{
			case DialogInterface.BUTTON_POSITIVE: 
				{ com.brirato.vyslib.DisplayUtils.openUrl(editor, downloadUrl); }
			case DialogInterface.BUTTON_NEGATIVE: 
				{ break; }
		}
	}
}
