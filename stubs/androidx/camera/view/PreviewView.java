// Plain stand-in for androidx.camera.view.PreviewView (camera-view, which the registry here does not serve; a
// device camera view): a view that takes the camera preview's place in the layout.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PreviewView extends View {
    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
