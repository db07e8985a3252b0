/*
 * Turns the shadow size seek bar into eyeParams.shadowSize: progress is cached while dragging and
 * applied on release, followed by reprocessing.
 */
package com.brirato.eyestudio;

import android.widget.SeekBar;

final class EyeShadowOffsetSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final ActivityEditorEyeShadow activity;
	
	EyeShadowOffsetSeekListener(final ActivityEditorEyeShadow a)
	{
		this.activity = a;
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		activity.sizeProgress = progress;
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{
		// Progress is read as a percentage of the sizeMin..sizeMax span, e.g. min 1, max 3 and
		// progress 75 give 2.5.
		final float newSize = ((activity.sizeMax - activity.sizeMin) * (activity.sizeProgress / 100f)) + activity.sizeMin;
		// An equal value leaves the masks and the image untouched.
		if (activity.eyeParams.shadowSize != newSize)
		{
			activity.eyeParams.shadowSize = newSize;
			// A size change drops the stored masks before reprocessing.
			activity.masks = null;
			activity.startProcessing();
		}
	}
}
