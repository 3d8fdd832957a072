// Stand-in for androidx.viewpager's PagerAdapter (not served by the registries here): the pages the
// ViewPager stand-in instantiates into itself and destroys when another page is shown.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);
}
