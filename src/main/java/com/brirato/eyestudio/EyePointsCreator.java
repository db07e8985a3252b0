/*
 * Parcelable creator that rebuilds EyePoints through its Parcel constructor and makes EyePoints
 * arrays of the requested size.
 */
package com.brirato.eyestudio;

import android.os.Parcel;
import android.os.Parcelable;

final class EyePointsCreator implements Parcelable.Creator
{
	@Override 
	public final Object createFromParcel(Parcel source)
		{ return new EyePoints(source); }

	@Override
	public final Object[] newArray(int size)
		{ return new EyePoints[size]; }
}
