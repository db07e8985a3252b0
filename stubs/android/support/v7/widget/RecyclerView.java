// Stand-in for the support library RecyclerView: a vertical LinearLayout holding one view per item;
// every touch event goes first to the item-touch listeners in f.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class RecyclerView extends LinearLayout {

    public interface OnItemTouchListener {
        // true takes the event away from the item views
        boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e);
    }

    // the item-touch listeners
    public final ArrayList<OnItemTouchListener> f = new ArrayList<OnItemTouchListener>();

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setHasFixedSize(boolean fixed) { }

    public void setLayoutManager(LinearLayoutManager layout) { }

    public void setItemAnimator(at animator) { }

    public void setAdapter(ci adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.a(); i++) {
            de holder = adapter.a(this);
            adapter.a(holder, i);
            addView(holder.itemView);
        }
    }

    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) return child;
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        for (OnItemTouchListener listener : f) {
            if (listener.onInterceptTouchEvent(this, e)) return true;
        }
        super.dispatchTouchEvent(e);
        return true; // like a scrolling list, keep the gesture
    }
}
