/*
 * Carries a face rectangle through a Parcel. writeToParcel and CREATOR must stay in step, because
 * the rectangle is all that is written and read back.
 */
package com.brirato.vyslib;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

// A face's rectangle, as fractions of the image
public class FacePoints implements Parcelable {
    public RectF rect = new RectF();

    public FacePoints() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        rect.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FacePoints> CREATOR = new Creator<FacePoints>() {
        @Override
        public FacePoints createFromParcel(Parcel in) {
            FacePoints fp = new FacePoints();
            // Fills the new object's rect in place from the same four floats that writeToParcel
            // wrote.
            fp.rect.readFromParcel(in);
            return fp;
        }

        @Override
        public FacePoints[] newArray(int size) {
            return new FacePoints[size];
        }
    };
}
