/*
 * Converts dp to pixels by the screen density, rounding half up: 3dp at density 1.5 gives 4.5 +
 * 0.5, truncated to 5.
 */
package com.lanbero.gamesdk.common.utils;

import android.content.Context;

public class AbScreenUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
