/*
 * Shows the shared edit-progress spinner if an EyeEditTask is still running 500 ms after it
 * starts; the task cancels this timer when it ends, so quick edits never show it.
 */
package com.brirato.eyestudio;

import android.app.ProgressDialog;
import android.os.CountDownTimer;

final class ProgressDelayTimer extends CountDownTimer
{
	final EyeEditTask editTask;
	
	ProgressDelayTimer(final EyeEditTask editTask)
	{
		super(500, 501);
		this.editTask = editTask;
	}
	
	@Override
	public void onTick(final long millisUntilFinished)
	{
	}

	@Override
	public void onFinish()
	{
		final ActivityEditorBase editor = editTask.editorRef.get();
		if (editor == null)
		{
			return;
		}
		if (editor.isFinishing())
		{
			return;
		}
		// The dialog lives in a static field on ActivityEditorBase, and a new one is made only
		// when none is showing, so repeated edits do not stack dialogs.
		if ((ActivityEditorBase.progressDialog == null) || (!ActivityEditorBase.progressDialog.isShowing()))
		{
			ActivityEditorBase.progressDialog = new ProgressDialog(editor);
			final ProgressDialog thisDialog = ActivityEditorBase.progressDialog;
			thisDialog.setTitle(editor.getString(R.string.dialog_progress_title_editimage));
			thisDialog.setMessage(editor.getString(R.string.dialog_progress_msg_editimage));
			thisDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The user can dismiss the spinner with the back button.
			thisDialog.setCancelable(true);
			thisDialog.setIndeterminate(true);
			thisDialog.show();
		}
	}
}
