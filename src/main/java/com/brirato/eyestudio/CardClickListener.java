package com.brirato.eyestudio;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

/**
 * Slots 0 and 1 open the eye colour and eye shadow editors. Higher slots are app cards, which open a
 * download prompt.
 */
final class CardClickListener implements com.brirato.vyslib.slidingtabs.TabClickListener
{
	final ActivityEditor editor;
	
	CardClickListener(ActivityEditor editor)
		{ this.editor = editor; }
	
	@Override
	public final void onTabClicked(int slotNumber)
	{
		if (slotNumber == 0)
			{ editor.openEyeColorEditor(); }
		else if (slotNumber == 1)
			{ editor.openEyeShadowEditor(); }
		else
		{
			// For example, slot 4 uses index 2 in appNameIds, appUrlIds2 and adImageIds, so those
			// three arrays must stay aligned.
			int appNum = slotNumber - 2; // The first ad slot is number 2
			// Start dialog to confirm download
			String appName = editor.getString(editor.appNameIds[appNum]);
			String downloadUrl = editor.getString(editor.appUrlIds2[appNum]);
			int adDrawable = editor.adImageIds[appNum];
		    EyeStudioApp.sendEvent("ActivityEditor", "Card", appName, editor);
			DownloadConfirmListener dialogClickListener = new DownloadConfirmListener(editor, downloadUrl);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(editor);
			LayoutInflater vi = LayoutInflater.from(editor);
			View view = vi.inflate(R.layout.dialog_downloadapp, null);
			ImageView image = view.findViewById(R.id.imageView);
			image.setImageResource(adDrawable);
			alertDialogBuilder.setView(view);
			alertDialogBuilder.setTitle(appName);
			alertDialogBuilder.setNegativeButton(R.string.dialog_btn_cancel, dialogClickListener);
			alertDialogBuilder.setPositiveButton(R.string.dialog_btn_download, dialogClickListener);
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();
		}
	}
}
