// Stand-in for androidx.viewpager's ViewPager (not served by the registries here): a FrameLayout
// that shows only its adapter's current page. setAdapter instantiates page 0 into itself;
// setCurrentItem destroys the shown page, instantiates the new one and tells the
// OnPageChangeListeners through onPageSelected. No dragging, scrolling or offscreen pages.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PagerAdapter adapter;
    private int current;
    private Object page;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (page != null) {
            this.adapter.destroyItem(this, current, page);
            page = null;
        }
        this.adapter = adapter;
        current = 0;
        if (adapter.getCount() > 0) {
            page = adapter.instantiateItem(this, current);
        }
    }

    public int getCurrentItem() {
        return current;
    }

    // Both the smooth and the direct change show the new page at once.
    public void setCurrentItem(int item, boolean smoothScroll) {
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current) {
            return;
        }
        adapter.destroyItem(this, current, page);
        current = item;
        page = adapter.instantiateItem(this, current);
        for (OnPageChangeListener listener : listeners) {
            listener.onPageSelected(current);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
