/*
 * Binds a list of CardItem objects to RecyclerView rows. onCreateViewHolder inflates the card
 * layout into a CardViewHolder, and onBindViewHolder copies the title, text, image, background
 * colour and download visibility from the item at that position.
 */
package com.brirato.eyestudio;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

// Shows a list of card items in card views
public final class CardAdapter extends RecyclerView.Adapter {

    /**
     * Kept as given, not copied, so later changes to the caller's list show once the adapter is
     * notified.
     */
    private List items;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemview = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_editor, viewGroup, false);
        return new CardViewHolder(itemview);
    }
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder cvh = (CardViewHolder) holder;
        CardItem ci = (CardItem) items.get(position);
        cvh.titleView.setText(ci.title);
        cvh.textView.setText(ci.text);
        cvh.imageView.setImageResource(ci.imageResId);
        // Set on every bind, so a recycled card never keeps the previous card's colour.
        cvh.cardLayout.setBackgroundColor(ci.backgroundColor);
        // Both branches set visibility, so a recycled holder never keeps the last card's download
        // label.
        if (ci.showDownload){
            cvh.downloadView.setVisibility(View.VISIBLE);
        } else {
            cvh.downloadView.setVisibility(View.GONE);
        }
    }
    @Override
    public final int getItemCount() {
        return items.size();
    }

    public CardAdapter(List items) {
        this.items = items;
    }
}
