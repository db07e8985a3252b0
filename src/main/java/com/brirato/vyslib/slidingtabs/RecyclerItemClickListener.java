/*
 * Each touch over a RecyclerView child is fed to a GestureDetector; when it reports a tap, the
 * child's adapter position goes to the listener and the event is consumed.
 */
package com.brirato.vyslib.slidingtabs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

// Turns a single tap on item n of a RecyclerView into onTabClicked(n)
public class RecyclerItemClickListener extends RecyclerView.SimpleOnItemTouchListener {

    private final TabClickListener listener;
    private final GestureDetector detector;

    public RecyclerItemClickListener(Context context, TabClickListener listener) {
        this.listener = listener;
        // Returning true from onSingleTapUp makes onTouchEvent return true only on the UP event
        // that ends a single tap.
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) { return true; }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // Because the child check runs first, touches that land between items never reach the
        // detector.
        if (child != null && detector.onTouchEvent(e)) {
            listener.onTabClicked(view.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }
}
