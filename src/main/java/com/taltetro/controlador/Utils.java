/*
 * Holds one static helper that scales dp by the system display density, which does not depend on
 * any activity's configuration.
 */
package com.taltetro.controlador;

import android.content.res.Resources;

public class Utils {
    /**
     * Converts dp to pixels with the system density, truncating, as the note listeners do.
     */
    public static int dpToPx(int dp) {
        // For example, 5 dp at density 1.5 gives 7.5, which is cut to 7.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
