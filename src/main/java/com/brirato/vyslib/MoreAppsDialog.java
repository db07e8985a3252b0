/*
 * Lists app images in a scrolling dialog and reports a tap by its position. Every ImageView uses
 * this fragment as its click listener, so onClick works out the index from the view's place in its
 * parent, passes it to the hosting activity and closes the dialog.
 */
package com.brirato.vyslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

// A scrolling list of app images; a tap tells the activity (a MoreAppsListener) which one
public final class MoreAppsDialog extends DialogFragment implements View.OnClickListener {

    public static DialogFragment newInstance(Activity activity, int[] drawables) {
        MoreAppsDialog dialog = new MoreAppsDialog();
        Bundle args = new Bundle();
        args.putIntArray("drawables", drawables);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // The ids are read from the arguments, so the list is rebuilt the same way after
        // re-creation.
        int[] drawables = getArguments().getIntArray("drawables");
        // Child n of this list is image n
        LinearLayout list = new LinearLayout(activity);
        list.setId(android.R.id.list);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int drawable : drawables) {
            ImageView image = new ImageView(activity);
            image.setImageResource(drawable);
            image.setAdjustViewBounds(true);
            image.setOnClickListener(this);
            list.addView(image);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        return new AlertDialog.Builder(activity).setView(scroll)
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    @Override
    public void onClick(View view) {
        // This works because the list holds only the images, added in the order of drawables; for
        // example, tapping the third image gives 2. The hosting activity must implement
        // MoreAppsListener, or the cast fails.
        int index = ((ViewGroup) view.getParent()).indexOfChild(view);
        ((MoreAppsListener) getActivity()).onMoreAppSelected(index);
        // Allowing state loss lets the dismissal still run after the activity's state has been
        // saved.
        dismissAllowingStateLoss();
    }
}
