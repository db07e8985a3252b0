/*
 * Turns the third shadow seek bar into eyeParams.shadowBrightness, caching progress while dragging
 * and applying it when the user lets go.
 */
package com.brirato.eyestudio;

import android.widget.SeekBar;

final class EyeShadowSpreadSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final ActivityEditorEyeShadow activity;
	
	EyeShadowSpreadSeekListener(final ActivityEditorEyeShadow a)
	{
		this.activity = a;
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		activity.brightProgress = progress;
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{
		// Same percentage mapping as the other sliders: min 0.2, max 1.2 and progress 30 give 0.5.
		final float newBrightness = ((activity.brightMax - activity.brightMin) * (activity.brightProgress / 100f)) + activity.brightMin;
		if (activity.eyeParams.shadowBrightness != newBrightness)
		{
			activity.eyeParams.shadowBrightness = newBrightness;
			// The masks are kept. Runs only when the brightness changed.
			activity.startProcessing();
		}
	}
}
