/*
 * A one-shot delay that shows the eye-locating progress dialog 500 ms after the task starts,
 * unless the task cancels it first or the activity is gone or finishing.
 */
package com.brirato.eyestudio;

import android.os.CountDownTimer;

final class EyeLocateTimer extends CountDownTimer
{
	final EyeLocateBitmapTask task;

	EyeLocateTimer(final EyeLocateBitmapTask task)
	{
		// The interval exceeds the 500 ms duration and onTick is empty, so only onFinish does any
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
		final ActivityLocateEyes activity = task.eyesRef.get();
		if (activity == null)
		{
			return;
		}
		if (activity.isFinishing())
		{
			return;
		}
		ActivityLocateEyes.showProgressDialog(activity);
	}
}
