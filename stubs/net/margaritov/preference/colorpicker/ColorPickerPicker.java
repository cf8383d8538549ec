// Stand-in for the colour-picker view of the ColorPickerPreference library (net.margaritov.preference.colorpicker;
// not served by any registry), written from the app's calls in AccountWidgetConfigure: field b is the chosen colour
// (ARGB), setPreviewColor() shows it. Touching the view opens a dialog with alpha, red, green and blue sliders.
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerPicker extends View {
    /** The chosen colour (ARGB). */
    public int b = Color.BLACK;

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint check = new Paint();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int shown = Color.BLACK;

    public ColorPickerPicker(Context context) {
        this(context, null);
    }

    public ColorPickerPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        check.setColor(Color.LTGRAY);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.GRAY);
        border.setStrokeWidth(getResources().getDisplayMetrics().density);
        setClickable(true);
        setOnClickListener(v -> showDialog());
        setMinimumWidth(dp(48));
        setMinimumHeight(dp(32));
    }

    /** Shows the colour in b. */
    public void setPreviewColor() {
        shown = b;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // a checkerboard under the colour makes its transparency visible
        int cell = Math.max(1, dp(6));
        for (int y = 0; y < h; y += cell) {
            for (int x = (y / cell) % 2 * cell; x < w; x += 2 * cell) {
                canvas.drawRect(x, y, Math.min(x + cell, w), Math.min(y + cell, h), check);
            }
        }
        fill.setColor(shown);
        canvas.drawRect(0, 0, w, h, fill);
        canvas.drawRect(0, 0, w, h, border);
    }

    private void showDialog() {
        Context context = getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        content.setPadding(pad, pad, pad, pad);
        View preview = new View(context);
        preview.setBackgroundColor(b);
        content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(40)));
        final int[] argb = {Color.alpha(b), Color.red(b), Color.green(b), Color.blue(b)};
        for (int k = 0; k < argb.length; k++) {
            final int channel = k;
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.setProgress(argb[k]);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    argb[channel] = progress;
                    preview.setBackgroundColor(Color.argb(argb[0], argb[1], argb[2], argb[3]));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(12);
            content.addView(bar, params);
        }
        new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    b = Color.argb(argb[0], argb[1], argb[2], argb[3]);
                    setPreviewColor();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
