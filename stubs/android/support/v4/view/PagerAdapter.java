// Stand-in for the support library PagerAdapter: page count, page titles, and a page view added to the pager.
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract CharSequence getPageTitle(int position);

    // adds page position's view to container and returns it
    public abstract Object instantiateItem(ViewGroup container, int position);
}
