// Stand-in for androidx.recyclerview's LinearLayoutManager (not served by the registries here): the
// RecyclerView stand-in shows its rows one after another, vertically or horizontally.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private final int orientation;

    // reverseLayout is not supported (the app passes false).
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }

    @Override
    void addRows(RecyclerView parent, List<View> rows) {
        parent.setOrientation(orientation);
        for (View row : rows) {
            parent.addView(row);
        }
    }
}
