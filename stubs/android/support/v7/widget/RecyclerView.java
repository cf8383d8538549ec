// Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7 21.0.3, which the registry here does not
// serve): com.melnykov:floatingactionbutton 1.3.0 is built against it, and the JVM verifier needs its scroll
// listener type to load the FAB class. As Jetifier would map it, it is the AndroidX RecyclerView; the listener the
// FAB sets is handed the AndroidX scroll events.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    private androidx.recyclerview.widget.RecyclerView.OnScrollListener forwarder;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(final OnScrollListener listener) {
        if (forwarder != null) {
            removeOnScrollListener(forwarder);
            forwarder = null;
        }
        if (listener == null) {
            return;
        }
        forwarder = new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(androidx.recyclerview.widget.RecyclerView view, int newState) {
                listener.onScrollStateChanged(RecyclerView.this, newState);
            }

            @Override
            public void onScrolled(androidx.recyclerview.widget.RecyclerView view, int dx, int dy) {
                listener.onScrolled(RecyclerView.this, dx, dy);
            }
        };
        addOnScrollListener(forwarder);
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
