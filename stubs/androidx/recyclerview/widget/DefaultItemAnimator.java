// Stand-in for androidx.recyclerview's DefaultItemAnimator (not served by the registries here): the
// RecyclerView stand-in does not animate, so this only stands for the default animator.
package androidx.recyclerview.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
