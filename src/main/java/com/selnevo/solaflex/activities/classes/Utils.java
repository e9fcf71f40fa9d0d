/*
 * Converts dp to pixels and rounds by adding 0.5 before the cast: 3 dp at density 1.5 gives 4.5 +
 * 0.5 = 5.
 */
package com.selnevo.solaflex.activities.classes;

import android.content.Context;
import android.util.DisplayMetrics;

public class Utils {
    public static int getPx(Context context,int dp){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int px = (int) (dp*metrics.density+0.5f);
        return px;
    }
}
