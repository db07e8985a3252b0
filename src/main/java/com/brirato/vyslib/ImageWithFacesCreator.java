/*
 * Rebuilds ImageWithFaces objects from a Parcel through their Parcel constructor, and makes typed
 * arrays, for use as ImageWithFaces.CREATOR.
 */
package com.brirato.vyslib;

import android.os.Parcel;
import android.os.Parcelable;

// Creates ImageWithFaces objects from a parcel
final class ImageWithFacesCreator implements Parcelable.Creator {
    @Override
    public final ImageWithFaces createFromParcel(Parcel in) {
        return new ImageWithFaces(in);
    }

    @Override
    public final ImageWithFaces[] newArray(int size) {
        return new ImageWithFaces[size];
    }
}
