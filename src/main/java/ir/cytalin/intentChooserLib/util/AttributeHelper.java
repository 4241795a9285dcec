/*
 * Reads one integer theme attribute, falling back to the given default when the theme leaves it
 * unset.
 */
package ir.cytalin.intentChooserLib.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;

public final class AttributeHelper {

    private AttributeHelper() {
    }


    public static int getIntegerFromAttribute(Context context, @AttrRes int res, int defaultValue) {
        final TypedArray typedArray = context.obtainStyledAttributes(new int[]{res});
        final int value = typedArray.getInteger(0, defaultValue);
        // The value is read before recycling, and the array must not be touched afterward.
        typedArray.recycle();
        return value;
    }

}
