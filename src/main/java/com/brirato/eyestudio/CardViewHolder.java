/*
 * Looks up the five child views of one card once, when the holder is built, so CardAdapter can
 * rebind them through fields on every scroll without searching the view tree again.
 */
package com.brirato.eyestudio;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class CardViewHolder extends RecyclerView.ViewHolder {
    protected TextView titleView;
    protected TextView textView;
    protected ImageView imageView;
    protected TextView downloadView;
    protected RelativeLayout cardLayout;

    public CardViewHolder(View v) {
        super(v);
        titleView = v.findViewById(R.id.title);
        textView = v.findViewById(R.id.text);
        imageView = v.findViewById(R.id.image);
        downloadView = v.findViewById(R.id.download);
        cardLayout = v.findViewById(R.id.card_layout);
    }
}
