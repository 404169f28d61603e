package app.pager;

import androidx.viewpager.widget.ViewPager;

/**
 * Indicator that is bound to a ViewPager.
 */
public abstract interface PageIndicator extends ViewPager.OnPageChangeListener {
    public abstract void notifyDataSetChanged();

    /**
     * Bind the indicator to a ViewPager.
     */
    public abstract void setViewPager(ViewPager view);

}
