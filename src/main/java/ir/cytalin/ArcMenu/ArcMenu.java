/*
 * Draws a round "+" button in the bottom-left corner and lays its menu items out on a quarter
 * circle around it. The button is always child 0 because the constructor adds it first, and every
 * item added through addItem comes after it, so toggle and onLayout treat children from index 1 on
 * as items. A tap on the button or on any item flips the shared expanded flag and shows or hides
 * all items together.
 */
package ir.cytalin.ArcMenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.cytalin.R;

/**
 * A round button in the bottom-left corner. A tap fans the items out on a quarter circle around
 * it; a second tap, or a tap on an item, folds them back in.
 */
public class ArcMenu extends ViewGroup {
    private TextView control;
    /**
     * Whether the items are shown. A new item takes this state when it is added, so adding one
     * while the menu is open makes it appear at once.
     */
    private boolean expanded = false;
    private int childSize;
    private int radius;

    public ArcMenu(Context context) {
        this(context, null);
    }

    /**
     * Sizes are converted from dp to pixels: at density 2, a child is 96 px and the arc radius is
     * 220 px.
     */
    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        childSize = (int) (48 * density);
        radius = (int) (110 * density);
        control = new TextView(context);
        control.setText("+");
        control.setTextSize(26);
        control.setTextColor(Color.WHITE);
        control.setGravity(Gravity.CENTER);
        control.setBackgroundResource(R.drawable.back_items);
        control.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(control);
    }

    public void addItem(View item, String label, final OnClickListener listener) {
        item.setContentDescription(label);
        item.setVisibility(expanded ? VISIBLE : GONE);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu folds before the item's own listener runs, so that listener sees the
                // menu already closed.
                toggle();
                if (listener != null)
                    listener.onClick(v);
            }
        });
        addView(item);
    }

    private void toggle() {
        expanded = !expanded;
        control.setText(expanded ? "\u00d7" : "+");
        for (int i = 1; i < getChildCount(); i++)
            getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(spec, spec);
        // The view needs one radius plus one child in each direction. At density 2 that is 220 +
        // 96 = 316 px square, just enough for the items at the top and right ends of the arc.
        int size = radius + childSize;
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int centerX = childSize / 2;
        // This is the button's centre, measured from the bottom-left of the view's real laid-out
        // height rather than the measured one.
        int centerY = b - t - childSize / 2;
        control.layout(0, centerY - childSize / 2, childSize, centerY + childSize / 2);
        int count = getChildCount() - 1;
        for (int i = 0; i < count; i++) {
            // Items spread evenly from straight up (angle 0) to straight right (pi/2). Three items
            // get 0, 45 and 90 degrees, and a lone item sits at 45 degrees.
            double angle = count > 1 ? Math.PI / 2 * i / (count - 1) : Math.PI / 4;
            int x = centerX + (int) (radius * Math.sin(angle));
            int y = centerY - (int) (radius * Math.cos(angle));
            getChildAt(i + 1).layout(x - childSize / 2, y - childSize / 2, x + childSize / 2, y + childSize / 2);
        }
    }
}
