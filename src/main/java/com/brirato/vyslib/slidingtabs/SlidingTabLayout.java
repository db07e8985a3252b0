/*
 * setViewPager builds one TextView per adapter page, wires each to pager.setCurrentItem and
 * registers a page-change listener that calls select. select flags the current child and
 * invalidates, and onDraw then paints a strip under that child. setDistributeEvenly and
 * setTextColor are read only while tabs are built, so they must come before setViewPager, and the
 * pager must already have an adapter.
 */
package com.brirato.vyslib.slidingtabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles over a ViewPager, one per page. Tapping a title shows its page; the
 * selected title is marked selected and underlined in the colorizer's colour.
 */
public class SlidingTabLayout extends LinearLayout {

    private final Paint paint = new Paint();
    /**
     * Converts dp to pixels: 12 dp padding and a 3 dp strip; at density 2 that is 24 px and 6 px.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private boolean distributeEvenly;
    private TabColorProvider colorizer;
    private int textColor = Color.BLACK;
    private ViewPager pager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw unless this is cleared, and the indicator would never be
        // painted.
        setWillNotDraw(false);
    }

    public void setDistributeEvenly(boolean distributeEvenly) { this.distributeEvenly = distributeEvenly; }

    public void setCustomTabColorizer(TabColorProvider colorizer) {
        this.colorizer = colorizer;
        invalidate();
    }

    /**
     * Takes a colour resource id and resolves it now; tabs that already exist keep their old
     * colour.
     */
    public void setTextColor(int colorRes) { textColor = getContext().getColor(colorRes); }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Clears earlier tabs so that a second call does not add duplicates.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int pad = (int) (12 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(textColor);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) { pager.setCurrentItem(position); }
            });
            addView(tab, distributeEvenly ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // setOnPageChangeListener holds a single listener, so this replaces any one set earlier
        // through the same method.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { select(position); }
        });
        // The listener fires only on later changes, so the starting page is marked here.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        // Exactly one child ends up selected, or none if position is outside the child range.
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == position);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until both a pager and a colorizer have been set.
        if (pager == null || colorizer == null) return;
        View tab = getChildAt(pager.getCurrentItem());
        // getChildAt returns null for an index out of range, for example when the adapter has no
        // pages.
        if (tab == null) return;
        paint.setColor(colorizer.getIndicatorColor(pager.getCurrentItem()));
        // The strip spans the tab's left and right edges and fills the bottom 3 dp of this layout.
        canvas.drawRect(tab.getLeft(), getHeight() - 3 * density, tab.getRight(), getHeight(), paint);
    }
}
