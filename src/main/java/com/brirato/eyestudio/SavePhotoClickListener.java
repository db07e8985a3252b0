/*
 * Handles the save-photo confirmation dialog: the positive button writes the editor's image to the
 * given file and, on success, shows a long toast with the path.
 */
package com.brirato.eyestudio;

import android.content.DialogInterface;

import com.brirato.vyslib.DisplayUtils;

import java.io.File;

final class SavePhotoClickListener implements DialogInterface.OnClickListener
{
	final ActivityEditorBase editor;
	final File file;

	SavePhotoClickListener(final ActivityEditorBase editor, final File f)
	{
		this.editor = editor;
		this.file = f;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                // A failed save shows nothing here, and every other button does nothing.
                if (editor.saveToFile(file))
                {
                	// The file path is appended directly after the message string.
                	DisplayUtils.showMessage(editor.getString(R.string.msg_photosaved) + file.toString(),
                            android.widget.Toast.LENGTH_LONG, editor);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            default:
                break;
        }
	}
}
