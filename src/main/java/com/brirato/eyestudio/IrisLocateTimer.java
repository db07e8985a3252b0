/*
 * A one-shot 500 ms delay that shows the iris-locating progress dialog if the task is still
 * running and the activity is alive and not finishing.
 */
package com.brirato.eyestudio;

import android.os.CountDownTimer;

final class IrisLocateTimer extends CountDownTimer
{
	final IrisLocateBitmapTask task;

	IrisLocateTimer(final IrisLocateBitmapTask task)
	{
		// The interval is longer than the duration and onTick is empty, so only onFinish does any
		// work.
		super(500, 501);
		this.task = task;
	}
	
	@Override
	public void onTick(final long millisUntilFinished)
	{
	}

	@Override
	public void onFinish()
	{
		final ActivityLocateIris activity = task.irisRef.get();
		if (activity == null)
		{
			return;
		}
		if (activity.isFinishing())
		{
			return;
		}
		ActivityLocateIris.showProgressDialog(activity);
	}
}
