/*
 * Supplies the sliding-tab indicator color for the eye chooser screen, reading it from the
 * activity's resources.
 */
package com.brirato.eyestudio;

import com.brirato.vyslib.slidingtabs.TabColorProvider;

final class EyeChooserTabColorProvider implements TabColorProvider
{
	final ActivityEyeChooser activity;
	
	EyeChooserTabColorProvider(final ActivityEyeChooser activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final int getIndicatorColor(final int position)
	{
		// Every tab gets the same color; position is ignored.
		return activity.getResources().getColor(R.color.tabindicator);
	}
}
