// Stand-in for the DateSlider widget library (no registry serves the library): "a" and "a.d_2" are the names under
// which the app's BudgetFilter refers to the slider dialog and its listener. DateSlider extends a and its
// OnDateSetListener is an a.d_2's parent, so the two names meet.
package com.googlecode.android.widgets.DateSlider;

import android.app.Dialog;
import android.content.Context;

public abstract class a extends Dialog {
    /** The listener, as BudgetFilter names it. */
    public interface d_2 extends DateSlider.OnDateSetListener {
    }

    protected a(Context context) {
        super(context);
    }
}
