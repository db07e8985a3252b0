/*
 * Holds eye and shadow rendering settings and moves them between objects as a 17-float array plus
 * a template resource ID. Both constructors create three HsvColor slots and fill defaults. The
 * Parcel constructor then overwrites everything with the values writeToParcel wrote: an int first,
 * then the float array. toFloatArray and fromFloatArray must use the same index layout, or
 * parceled values land in the wrong fields.
 */
package com.brirato.eyestudio;

import android.os.Parcel;
import android.os.Parcelable;

import com.brirato.vyslib.HsvColor;

public class EyeParameters implements Parcelable
{
	private final String tag = "EyeParameters";
	public int templateResId;
	public int shadowShape;
	public float eyeSize;
	public float shadowBrightness;
	public float eyeBlend;
	public int numColors;
	/**
	 * Fixed at three colours; both array methods address indices 0 to 2 directly.
	 */
	public HsvColor shadowColors[] = new HsvColor[3];
	public int gradientDirection;
	public float shadowBlend;
	public float shadowSize;
	
	/**
	 * The 17 floats are 5 scalars, then 3 shadow colours of 3 HSV values (9), then 3 more scalars. Keep
	 * this count equal to getParameterCount and the indices in both array methods.
	 */
	private final int parameterCount = 17;
	
	public EyeParameters()
	{
		super();
		initShadowColors();
	}
	
	public EyeParameters(Parcel in)
	{
		super();
		initShadowColors();
		float[] data = new float[parameterCount];
		templateResId = in.readInt();
		// readFloatArray needs an array whose length matches the written one; otherwise Parcel
		// throws, so both sides depend on parameterCount.
		in.readFloatArray(data);
		fromFloatArray(data);
	}
	
	private void initShadowColors()
	{
		for(int x = 0; x < shadowColors.length; x++)
		{
			shadowColors[x] = new HsvColor();
		}
		setDefaults();
	}
	
	private void setDefaults()
	{
        shadowShape = 0;		
		eyeSize = 1.2f;
		shadowBrightness = 1.3f;
		eyeBlend = 0.5f;
		numColors = 3;
		// These defaults apply until fromFloatArray overwrites them; the hue is an integer in
		// degrees, for example 360 for the first colour.
		shadowColors[0].hue = 360;
		shadowColors[0].saturation = 0.32f;
		shadowColors[0].value = 0.98f;
		shadowColors[1].hue = 315;
		shadowColors[1].saturation = 0.99f;
		shadowColors[1].value = 0.50f;
		shadowColors[2].hue = 30;
		shadowColors[2].saturation = 0.96f;
		shadowColors[2].value = 0.47f;
		gradientDirection = 1;
		shadowBlend = 0.55f;
		shadowSize = 1.0f;
		templateResId = R.raw.eye_noeye;
	}
				
	/**
	 * Returns the literal 17 instead of the instance field, so that callers can size arrays
	 * without an instance; keep the two equal.
	 */
	public static int getParameterCount()
	{
		return 17;
	}
		
	public final float[] toFloatArray()
	{
		float[] data = new float[parameterCount];
		data[0] = shadowShape;
		data[1] = eyeSize;
		data[2] = shadowBrightness;
		data[3] = eyeBlend;
		data[4] = numColors;
		// Colour k's hue, saturation and value sit at indices 5 + 3k, 6 + 3k and 7 + 3k; for
		// example, shadowColors[1].saturation goes to 9.
		data[5] = shadowColors[0].hue;
		data[6] = shadowColors[0].saturation;
		data[7] = shadowColors[0].value;
		data[8] = shadowColors[1].hue;
		data[9] = shadowColors[1].saturation;
		data[10] = shadowColors[1].value;
		data[11] = shadowColors[2].hue;
		data[12] = shadowColors[2].saturation;
		data[13] = shadowColors[2].value;
		data[14] = gradientDirection;
		data[15] = shadowBlend;
		data[16] = shadowSize;
		
		return data;
	}
	
	public final void fromFloatArray(float[] data)
	{
		// Integer fields are read back with an (int) cast, which truncates; 2.9f would become 2.
		// The array must hold at least 17 entries.
		shadowShape = (int)data[0];
		eyeSize = data[1];
		shadowBrightness = data[2];
		eyeBlend = data[3];
		numColors = (int)data[4];
		shadowColors[0].hue = (int)data[5];
		shadowColors[0].saturation = data[6];
		shadowColors[0].value = data[7];
		shadowColors[1].hue = (int)data[8];
		shadowColors[1].saturation = data[9];
		shadowColors[1].value = data[10];
		shadowColors[2].hue = (int)data[11];
		shadowColors[2].saturation = data[12];
		shadowColors[2].value = data[13];
		gradientDirection = (int)data[14];
		shadowBlend =  data[15];
		shadowSize = data[16];
	}
	
	public static final Parcelable.Creator CREATOR = new EyeParametersCreator();
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The int is written before the array, matching the read order in the Parcel constructor.
		float[] data = toFloatArray();
		dest.writeInt(templateResId);
		dest.writeFloatArray(data);
	}
}
