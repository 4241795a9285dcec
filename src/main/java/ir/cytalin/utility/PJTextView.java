/*
 * Applies one shared font, loaded from the asset named by Constant.FONTNAME, to every instance.
 */
package ir.cytalin.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import ir.cytalin.staticcalass.Constant;

/**
 * TextView in the app font. The font is loaded once and shared, since a list row may hold many.
 */
public class PJTextView extends AppCompatTextView {
    /**
     * Static and loaded by the first view created; later views reuse it without reading the asset
     * again.
     */
    private static Typeface typeface;

    public PJTextView(Context context) {
        super(context);
        init(context);
    }

    public PJTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), Constant.FONTNAME);
        setTypeface(typeface);
    }
}
