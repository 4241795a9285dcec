/*
 * A RecyclerView that accepts only a GridLayoutManager and, during layout animation, gives each
 * child its row and column so a grid layout animation can stagger items across the grid. Its
 * layout-manager setter rejects any other manager, and the animation hook computes positions from
 * the span count and the child's index.
 */
package ir.cytalin.intentChooserLib.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

public class GridRecyclerView extends RecyclerView {

    public GridRecyclerView(Context context) {
        super(context);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void attachLayoutAnimationParameters(View child, @NonNull ViewGroup.LayoutParams params, int index, int count) {
        // Without an adapter or a grid manager, the base class fills in its own animation
        // parameters instead.
        if (getAdapter() == null || !(getLayoutManager() instanceof GridLayoutManager)) {
            super.attachLayoutAnimationParameters(child, params, index, count);
            return;
        }

        // Reuses parameters already attached to the child, creating and storing them only when
        // none exist yet.
        GridLayoutAnimationController.AnimationParameters animationParameters = (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;
        if (animationParameters == null) {
            animationParameters = new GridLayoutAnimationController.AnimationParameters();
            params.layoutAnimationParameters = animationParameters;
        }

        final GridLayoutManager gridLayoutManager = (GridLayoutManager) getLayoutManager();
        final int columns = gridLayoutManager.getSpanCount();

        animationParameters.count = count;
        animationParameters.index = index;
        animationParameters.columnsCount = columns;
        // Ceiling division: 7 children in 3 columns give (7 + 2) / 3 = 3 rows.
        animationParameters.rowsCount = (count + columns - 1) / columns;

        // With 3 columns, index 4 gives column 1 of row 1.
        animationParameters.column = index % columns;
        animationParameters.row = index / columns;
    }


    @Override
    public void setLayoutManager(LayoutManager layout) {
        // A null manager fails this check too, so it also throws.
        if (!(layout instanceof GridLayoutManager))
            throw new ClassCastException("You should only use a GridLayoutManager with GridRecyclerView.");

        super.setLayoutManager(layout);
    }

}
