// Stand-in for androidx.cardview's CardView (not served by the registries here): a FrameLayout, so
// layouts can hold it; it draws no rounded corners or shadow.
package androidx.cardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
