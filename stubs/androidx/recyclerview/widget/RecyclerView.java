// Stand-in for androidx.recyclerview's RecyclerView (not served by the registries here): shows one
// bound row per item of its adapter, arranged by its LayoutManager (LinearLayoutManager: a vertical
// or horizontal line; GridLayoutManager: rows of spanCount equal columns). On setAdapter,
// setLayoutManager and every notify* of the adapter it removes all rows and creates and binds them
// again through onCreateViewHolder/onBindViewHolder. No recycling, scrolling or animation.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {
    private Adapter<?> adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        rebuild();
    }

    public void setItemAnimator(ItemAnimator animator) {
        // Rows are re-created without animation, so the animator is not used.
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        adapter.recyclerView = this;
        rebuild();
    }

    void rebuild() {
        removeAllViews();
        // Like the real widget, nothing is shown until both an adapter and a layout manager are set.
        if (adapter == null || layoutManager == null) {
            return;
        }
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows.add(adapter.createBoundView(this, i));
        }
        layoutManager.addRows(this, rows);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyItemRemoved(int position) {
            refresh();
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            refresh();
        }

        private void refresh() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }

        View createBoundView(ViewGroup parent, int position) {
            VH holder = onCreateViewHolder(parent, getItemViewType(position));
            onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {

        // Adds the bound item views to the emptied RecyclerView.
        abstract void addRows(RecyclerView parent, List<View> rows);
    }

    public abstract static class ItemAnimator {
    }
}
