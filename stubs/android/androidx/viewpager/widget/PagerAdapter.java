// Stand-in for androidx.viewpager.widget.PagerAdapter (AndroidX ViewPager): the page count and
// the calls ViewPager makes to create and drop a page.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lacks notifyDataSetChanged, startUpdate and finishUpdate from AndroidX.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);
}
