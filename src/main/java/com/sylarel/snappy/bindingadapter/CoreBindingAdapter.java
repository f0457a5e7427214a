/*
 * Sets the view's background, replacing the colour's alpha byte with round(alpha × 255); for
 * example, alpha 0.5 gives 128 (0x80).
 */
package com.sylarel.snappy.bindingadapter;

import android.view.View;

public class CoreBindingAdapter {

    public static void setBackgroundColor(View view, int color, float alpha) {
        view.setBackgroundColor((Math.round(alpha * 255) << 24) | (color & 0x00FFFFFF));
    }
}
