package com.brirato.eyestudio;

import android.os.Parcel;
import android.os.Parcelable;

import com.brirato.vyslib.HsvColor;

/**
 * In parcel form this is templateResId as an int, followed by 17 floats in toFloatArray order.
 */
public class EyeParameters implements Parcelable
{
	private final String tag = "EyeParameters";
	public int templateResId;
	public int detectionMode;
	public float innerScale;
	public float outerScale;
	public float edgeThreshold;
	public int smoothingRadius;
	public HsvColor regions[] = new HsvColor[3];
	public int searchStep;
	public float minRadiusRatio;
	public float sensitivity;
	
	/**
	 * The 17 floats are 5 scalars, then 3 regions of 3 HSV values (9), then 3 more scalars. Keep
	 * this count equal to getParameterCount and the indices in both array methods.
	 */
	private final int parameterCount = 17;
	
	public EyeParameters()
	{
		super();
		initRegions();
		setDefaults();
	}
	
	public EyeParameters(Parcel in)
	{
		super();
		initRegions();
		float[] data = new float[parameterCount];
		// The read order must mirror writeToParcel: the int first, then the float array.
		templateResId = in.readInt();
		// readFloatArray throws if the parcel's array length differs from data.length.
		in.readFloatArray(data);
		fromFloatArray(data);
	}
	
	private void initRegions()
	{
		for(int x = 0; x < regions.length; x++)
		{
			regions[x] = new HsvColor();
		}
		setDefaults();
	}
	
	private void setDefaults()
	{
        detectionMode = 0;		
		innerScale = (float)1.2;
		outerScale = (float)1.3;
		edgeThreshold = (float)0.5;
		smoothingRadius = 3;
		regions[0].hue = 360;
		regions[0].saturation = (float)0.32;
		regions[0].value = (float)0.98;
		regions[1].hue = 315;
		regions[1].saturation = (float)0.99;
		regions[1].value = (float)0.50;
		regions[2].hue = 30;
		regions[2].saturation = (float)0.96;
		regions[2].value = (float)0.47;
		searchStep = 1;
		minRadiusRatio = (float)0.55;
		sensitivity = (float)1.0;
		templateResId = R.raw.eye_noeye;
	}
				
	public static int getParameterCount()
	{
		return 17;
	}
		
	public final float[] toFloatArray()
	{
		float[] data = new float[parameterCount];
		// Int fields are stored as floats. This is exact for integers up to 2^24, so a hue of 360
		// survives the round trip.
		data[0] = detectionMode;
		data[1] = innerScale;
		data[2] = outerScale;
		data[3] = edgeThreshold;
		data[4] = smoothingRadius;
		data[5] = regions[0].hue;
		data[6] = regions[0].saturation;
		data[7] = regions[0].value;
		data[8] = regions[1].hue;
		data[9] = regions[1].saturation;
		data[10] = regions[1].value;
		data[11] = regions[2].hue;
		data[12] = regions[2].saturation;
		data[13] = regions[2].value;
		data[14] = searchStep;
		data[15] = minRadiusRatio;
		data[16] = sensitivity;
		
		return data;
	}
	
	public final void fromFloatArray(float[] data)
	{
		// The int casts truncate toward zero, so 2.9 comes back as 2.
		detectionMode = (int)data[0];
		innerScale = data[1];
		outerScale = data[2];
		edgeThreshold = data[3];
		smoothingRadius = (int)data[4];
		regions[0].hue = (int)data[5];
		regions[0].saturation = data[6];
		regions[0].value = data[7];
		regions[1].hue = (int)data[8];
		regions[1].saturation = data[9];
		regions[1].value = data[10];
		regions[2].hue = (int)data[11];
		regions[2].saturation = data[12];
		regions[2].value = data[13];
		searchStep = (int)data[14];
		minRadiusRatio =  data[15];
		sensitivity = data[16];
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
		float[] data = toFloatArray();
		dest.writeInt(templateResId);
		dest.writeFloatArray(data);
	}
}
