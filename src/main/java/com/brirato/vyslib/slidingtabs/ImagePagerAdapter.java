/*
 * Each page is a GridView built when the pager asks for it: instantiateItem adds the grid to the
 * container and returns that same grid as the page key, isViewFromObject matches by identity, and
 * destroyItem removes it again. Rows of rawIds are indexed by the same position as titles.
 */
package com.brirato.vyslib.slidingtabs;

import android.support.v4.app.FragmentManager;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * One page per tab: a grid of that tab's images from res/raw. A tap on image i of tab t calls
 * onEyeSelected(i, t) on the pager's context, which must be a TabItemSelectedListener.
 * The pages are plain views, so the fragment manager is not used.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final String[] titles;
    /**
     * One row per tab, indexed like titles. getCount uses titles.length, so rawIds needs at least
     * that many rows or instantiateItem throws ArrayIndexOutOfBoundsException.
     */
    private final int[][] rawIds;

    public ImagePagerAdapter(FragmentManager fm, String[] titles, int[][] rawIds) {
        this.titles = titles;
        this.rawIds = rawIds;
    }

    @Override
    public int getCount() { return titles.length; }

    @Override
    public CharSequence getPageTitle(int position) { return titles[position]; }

    @Override
    public boolean isViewFromObject(View view, Object object) { return view == object; }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Captured as a final local so the inner adapter and click listener can read this tab's
        // row.
        final int[] ids = rawIds[position];
        GridView grid = new GridView(container.getContext());
        grid.setNumColumns(4);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() { return ids.length; }

            @Override
            public Object getItem(int i) { return ids[i]; }

            @Override
            public long getItemId(int i) { return i; }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                // A recycled cell is reused. Adjusted view bounds let the cell's height follow the
                // bitmap's aspect ratio.
                ImageView image = (convertView != null) ? (ImageView) convertView : new ImageView(parent.getContext());
                image.setAdjustViewBounds(true);
                // The resource is decoded again on every getView call, with no cache, so a
                // recycled cell always gets the bitmap for its new index.
                image.setImageBitmap(BitmapFactory.decodeResource(parent.getResources(), ids[i]));
                return image;
            }
        });
        // i is the cell index and position is this page's tab, so the third image on tab 1 reports
        // (2, 1). The cast throws ClassCastException if the grid's context is not a
        // TabItemSelectedListener.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                ((TabItemSelectedListener) parent.getContext()).onEyeSelected(i, position);
            }
        });
        // The pager expects the returned view to be attached to the container already.
        container.addView(grid);
        return grid;
    }
}
