/*
 * Converts between packed Android color integers and separate red, green, blue and alpha
 * components, for use by the ColorJsonConverter base class and its Integer target type.
 */
package com.apptimize;

import android.graphics.Color;

/**
 * Color values, provided at runtime as Integers.
 */
public class ColorValueType extends ColorJsonConverter<Integer> {
    @Override
    protected Integer fromRgba(int red, int green, int blue, int alpha) {
        // Color.argb takes alpha first, so the components are reordered here; each is expected in
        // 0 to 255.
        return Color.argb(alpha, red, green, blue);
    }

    @Override
    protected int[] toRgba(Integer argb) {
        int red = Color.red(argb);
        int green = Color.green(argb);
        int blue = Color.blue(argb);
        int alpha = Color.alpha(argb);
        return new int[]{red, green, blue, alpha};
    }

    @Override
    public Class<Integer> getTargetType() {
        return Integer.class;
    }
}
