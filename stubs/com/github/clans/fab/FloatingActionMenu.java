// Stand-in for com.github.clans:fab's FloatingActionMenu (not served by the registry): a
// FrameLayout whose first child is the menu button and whose other children are the menu items,
// shown while the menu is open. Only the members the lists call.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FloatingActionMenu extends FrameLayout {
    private boolean opened = false;
    private View.OnClickListener menuClickListener;
    private View.OnLongClickListener menuLongClickListener;

    public FloatingActionMenu(Context context) {
        super(context);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View button = getMenuButton();
        if (button != null) {
            button.setOnClickListener(v -> {
                if (menuClickListener != null) menuClickListener.onClick(v);
                else toggle(true);
            });
            button.setOnLongClickListener(v -> menuLongClickListener != null && menuLongClickListener.onLongClick(v));
        }
        showItems(false);
    }

    private View getMenuButton() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void showItems(boolean show) {
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animate) {
        opened = true;
        showItems(true);
    }

    public void close(boolean animate) {
        opened = false;
        showItems(false);
    }

    public void toggle(boolean animate) {
        if (opened) close(animate); else open(animate);
    }

    public void setOnMenuButtonClickListener(View.OnClickListener listener) {
        menuClickListener = listener;
    }

    public void setOnMenuButtonLongClickListener(View.OnLongClickListener listener) {
        menuLongClickListener = listener;
    }
}
