/*
 * Sets the aspect ratio of a view placed by ConstraintLayout, for use by data binding; a view with
 * any other kind of parent is left as it is.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;

/**
 * Static binding adapters used by the generated bindings.
 */
public class BindingAdapters {
    /**
     * Applies an aspect ratio such as "16:9" or "H,2:1" to a view inside a ConstraintLayout. A
     * null ratio clears it.
     */
    public static void setConstraintDimensionRatio(View view, String ratio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) params).dimensionRatio = ratio;
            // Setting the params again makes the view lay out with the new ratio.
            view.setLayoutParams(params);
        }
    }
}
