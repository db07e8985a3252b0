/*
 * Maps the seek bar onto eyeParams.eyeBlend: progress is stored on each move, and the blend is
 * recomputed and reprocessing started only when the user releases.
 */
package com.brirato.eyestudio;

import android.widget.SeekBar;

final class EyeColorHueSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final ActivityEditorEyeColor activity;
	
	EyeColorHueSeekListener(final ActivityEditorEyeColor a)
	{
		this.activity = a;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		activity.blendProgress = progress;
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{
		// Linear map of the percentage into blendMin..blendMax, e.g. min 0, max 1 and progress 25
		// give 0.25.
		final float newBlend = ((activity.blendMax - activity.blendMin) * (activity.blendProgress / 100f)) + activity.blendMin;
		if (activity.eyeParams.eyeBlend != newBlend)
		{
			activity.eyeParams.eyeBlend = newBlend;
			// A blend change keeps the existing mask
			activity.startProcessing();
		}
	}
}
