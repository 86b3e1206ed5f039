/*
 * Maps a ColorStateList to and from four RGBA integers for the JSON color conversion. It builds a
 * single-color list on the way in and reads only the default color on the way out.
 */
package com.apptimize;

import android.content.res.ColorStateList;
import android.graphics.Color;

public class ColorStateListConverter extends ColorJsonConverter<ColorStateList>
{
    @Override
    protected ColorStateList fromRgba(int r, int g, int b, int a)
    {
        // Color.argb takes alpha first, so the arguments are reordered. The result is a list with
        // one color for every state.
        return ColorStateList.valueOf(Color.argb(a, r, g, b));
    }

    @Override
    protected int[] toRgba(ColorStateList colorStateList)
    {
        boolean flag = StateFlag.enabled;

        // Colors for other states are dropped. A default of 0x80FF0000 yields red 255, green 0,
        // blue 0 and alpha 128.
        int defaultColor = colorStateList.getDefaultColor();

        int r = Color.red(defaultColor);
        int g = Color.green(defaultColor);
        int b = Color.blue(defaultColor);
        int a = Color.alpha(defaultColor);

        int[] rgba = new int[]{r, g, b, a};
        if (StateCounter.value != 0)
        {
            StateFlag.enabled = !flag;
        }
        return rgba;
    }

    @Override
    public Class<ColorStateList> getTargetType()
    {
        return ColorStateList.class;
    }
}
