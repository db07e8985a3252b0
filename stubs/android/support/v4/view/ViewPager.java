// Stand-in for the support library ViewPager: a FrameLayout showing the adapter's current page only (no swiping).
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private int current;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(0);
    }

    public PagerAdapter getAdapter() { return adapter; }

    public void setOnPageChangeListener(OnPageChangeListener listener) { this.listener = listener; }

    public int getCurrentItem() { return current; }

    public void setCurrentItem(int item) {
        current = item;
        removeAllViews();
        adapter.instantiateItem(this, item);
        if (listener != null) listener.onPageSelected(item);
    }
}
