/*
 * Maps the eye-size seek bar onto the activity's eye parameters: progress is cached while dragging
 * and turned into a size only on release, which then starts reprocessing.
 */
package com.brirato.eyestudio;

import android.widget.SeekBar;

final class EyeColorBrightnessSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final ActivityEditorEyeColor activity;

	EyeColorBrightnessSeekListener(final ActivityEditorEyeColor a)
	{
		this.activity = a;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		// Only cached here; nothing is recomputed until the finger lifts.
		activity.sizeProgress = progress;
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{
		// Progress is read as a 0–100 percentage between sizeMin and sizeMax, e.g. min 0.5, max
		// 1.5 and progress 50 give 1.0.
		final float newSize = ((activity.sizeMax - activity.sizeMin) * (activity.sizeProgress / 100f)) + activity.sizeMin;
		// Releasing at an unchanged value skips reprocessing.
		if (activity.eyeParams.eyeSize != newSize)
		{
			activity.eyeParams.eyeSize = newSize;
			// A size change drops the stored masks, unlike a blend change.
			activity.masks = null;
			activity.startProcessing();
		}
	}
}
