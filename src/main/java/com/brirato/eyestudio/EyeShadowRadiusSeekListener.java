/*
 * Turns the shadow blend seek bar into eyeParams.shadowBlend, applying it on release; unlike the
 * size listener it keeps the stored masks.
 */
package com.brirato.eyestudio;

import android.widget.SeekBar;

final class EyeShadowRadiusSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final ActivityEditorEyeShadow activity;
	
	EyeShadowRadiusSeekListener(final ActivityEditorEyeShadow activity)
	{
		this.activity = activity;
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
		// Linear percentage map, e.g. min 0, max 2 and progress 50 give 1.
		final float newBlend = ((activity.blendMax - activity.blendMin) * (activity.blendProgress / 100f)) + activity.blendMin;
		// Releasing at the same value starts no reprocessing.
		if (activity.eyeParams.shadowBlend != newBlend)
		{
			activity.eyeParams.shadowBlend = newBlend;
			activity.startProcessing();
		}
	}
}
