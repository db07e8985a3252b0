/*
 * Shows a rating prompt. The OK button, handled by this fragment's onClick, builds a store link
 * from the running app's package name and opens it through DisplayUtils.openUrl, which does
 * nothing when no app can handle it. Cancel has no listener and simply closes the dialog.
 */
package com.brirato.vyslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

// Asks for a rating; OK opens the app's store page
public final class LoveAppDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static DialogFragment newInstance(Activity activity) {
        return new LoveAppDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(R.string.loveapp_message)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = getActivity();
        DisplayUtils.openUrl(activity, "market://details?id=" + activity.getPackageName());
    }
}
