/*
 * A dialog click listener that only closes the dialog, whichever button was pressed.
 */
package com.brirato.vyslib;

import android.content.DialogInterface;

// Closes the cookie notice
public final class CookieDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
