// Stand-in for the old support library's RecyclerView (com.android.support:recyclerview-v7, which no registry reachable
// here serves), written from the calls of the FAB library (com.melnykov:floatingactionbutton) that names it: its
// attachToRecyclerView sets a scroll listener whose onScrolled shows or hides the button. The app attaches its FABs to
// list views only, but the FAB class names this one and does not load without it.
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {

    /** Told when the view scrolls (the FAB library's scroll detector). */
    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    private OnScrollListener scrollListener;

    public RecyclerView(Context context) {
        super(context);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, x, y);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
