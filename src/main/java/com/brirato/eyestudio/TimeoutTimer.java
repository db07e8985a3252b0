package com.brirato.eyestudio;

import android.os.CountDownTimer;

// started when the task starts; when it runs out, ActivityLocateLids shows the progress dialog
final class TimeoutTimer extends CountDownTimer {
    final LidImageTask owner;

    TimeoutTimer(LidImageTask owner) {
        // 500 ms in total with a 501 ms interval, so no tick is due before onFinish runs.
        super(500, 501);
        this.owner = owner;
    }

    @Override
    public final void onTick(long l) {
    }

    @Override
    public final void onFinish() {
        ActivityLocateLids actlid = (ActivityLocateLids) owner.activityRef.get();
        // No dialog once the activity is gone or finishing.
        if (actlid != null && !actlid.isFinishing()) ActivityLocateLids.showProgressDialog(actlid);
    }
}
