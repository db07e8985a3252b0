/*
 * Holds hue, saturation and value; toColor packs them into an opaque Android colour int.
 */
package com.brirato.vyslib;

import android.graphics.Color;

public final class HsvColor {

    public float value, saturation;
    public int hue;

    public final int toColor(){
        float[] values = {hue, saturation, value};
        return Color.HSVToColor(values);
    }
}
