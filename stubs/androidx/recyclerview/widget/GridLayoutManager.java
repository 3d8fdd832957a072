// Stand-in for androidx.recyclerview's GridLayoutManager (not served by the registries here): the
// RecyclerView stand-in shows its items in vertical rows of spanCount equally wide columns.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        this.spanCount = spanCount;
    }

    @Override
    void addRows(RecyclerView parent, List<View> rows) {
        parent.setOrientation(LinearLayout.VERTICAL);
        LinearLayout line = null;
        for (int i = 0; i < rows.size(); i++) {
            if (i % spanCount == 0) {
                line = new LinearLayout(parent.getContext());
                line.setOrientation(LinearLayout.HORIZONTAL);
                // A short last row keeps its cells one column wide.
                line.setWeightSum(spanCount);
                parent.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            View cell = rows.get(i);
            ViewGroup.LayoutParams given = cell.getLayoutParams();
            LinearLayout.LayoutParams params = given instanceof ViewGroup.MarginLayoutParams
                    ? new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) given)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = 0;
            params.weight = 1;
            line.addView(cell, params);
        }
    }
}
