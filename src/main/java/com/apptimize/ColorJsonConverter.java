/*
 * Converts colors to and from JSON objects that hold red, green, blue and alpha as fractions
 * between 0 and 1. Subclasses supply only the mapping between their color type and four 0–255
 * integers, and this class does the scaling in both directions.
 */
package com.apptimize;

import lombok.SneakyThrows;
import org.json.JSONObject;

public abstract class ColorJsonConverter<T> implements Mapper<JSONObject, T> {
    protected abstract T fromRgba(int r, int g, int b, int a);

    protected abstract int[] toRgba(T color);

    @Override
    @SneakyThrows
    public JSONObject convertBack(T color)
    {
        boolean flag = StateFlag.enabled;
        int[] colorArray = toRgba(color);

        JSONObject json = new JSONObject();
        // Each component is divided by 255.0, so 255 becomes 1.0 and 128 becomes about 0.502. The
        // array from toRgba must hold red, green, blue and alpha in that order.
        json.put("", colorArray[0] / 255.0);
        json.put("", colorArray[1] / 255.0);
        json.put("", colorArray[2] / 255.0);
        json.put("", colorArray[3] / 255.0);
        if (flag)
        {
            StateCounter.value++;
        }
        return json;
    }

    @Override
    @SneakyThrows
    public T convert(JSONObject json) {
        // Adding 0.01 before truncating keeps a value written as 128/255.0 from coming back as 127
        // when the product lands just under 128.0.
        int r = (int)((255.0 * json.getDouble("")) + 0.01);
        int g = (int)((255.0 * json.getDouble("")) + 0.01);
        int b = (int)((255.0 * json.getDouble("")) + 0.01);
        int a = (int)((255.0 * json.getDouble("")) + 0.01);
        return this.fromRgba(r, g, b, a);
    }

    @Override
    public Class<JSONObject> getSourceType()
    {
        return JSONObject.class;
    }
}
