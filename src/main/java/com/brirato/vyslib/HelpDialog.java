/*
 * Builds a scrolling help dialog from resource ids and strings kept in the fragment's arguments,
 * so the pages survive when the fragment is re-created. newInstance packs the arrays into a
 * Bundle. onCreateDialog reads them back and, for each text, adds an optional image and then a
 * padded TextView to a vertical layout inside a ScrollView.
 */
package com.brirato.vyslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

// Help pages (image over text) one below the other; flags[i] != 0 hides image i
public final class HelpDialog extends DialogFragment {

    public static DialogFragment newInstance(int[] images, String[] texts, int[] flags) {
        HelpDialog dialog = new HelpDialog();
        Bundle args = new Bundle();
        args.putIntArray("images", images);
        args.putStringArray("texts", texts);
        args.putIntArray("flags", flags);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Bundle args = getArguments();
        int[] images = args.getIntArray("images");
        String[] texts = args.getStringArray("texts");
        int[] flags = args.getIntArray("flags");
        int pad = (int) DisplayUtils.dpToPx(16, activity.getResources());
        LinearLayout pages = new LinearLayout(activity);
        pages.setOrientation(LinearLayout.VERTICAL);
        // No bottom padding here, because every text view already ends with a full pad below it.
        pages.setPadding(pad, pad, pad, 0);
        // The loop runs over texts, so images and flags need at least as many entries as texts;
        // any extra entries are ignored.
        for (int i = 0; i < texts.length; i++) {
            if (flags[i] == 0) {
                ImageView image = new ImageView(activity);
                image.setImageResource(images[i]);
                image.setAdjustViewBounds(true);
                pages.addView(image);
            }
            TextView text = new TextView(activity);
            text.setText(texts[i]);
            // Half a pad above each text and a full pad below separate the pages; at density 3 the
            // pad is 48px, so that is 24px above and 48px below.
            text.setPadding(0, pad / 2, 0, pad);
            pages.addView(text);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(pages);
        // OK has no listener, and the AlertDialog closes itself when it is pressed.
        return new AlertDialog.Builder(activity).setView(scroll)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
