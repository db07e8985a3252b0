/*
 * Parcelable creator that rebuilds EyeParameters through its Parcel constructor and makes
 * EyeParameters arrays of the requested size.
 */
package com.brirato.eyestudio;

import android.os.Parcel;
import android.os.Parcelable;

final class EyeParametersCreator implements Parcelable.Creator
{
	@Override 
	public final Object createFromParcel(Parcel source)
		{ return new EyeParameters(source); }

	@Override
	public final Object[] newArray(int size)
		{ return new EyeParameters[size]; }
}
