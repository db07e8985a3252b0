/*
 * Carries an image path, label, size and up to six face records between components as a
 * Parcelable. The Parcel constructor first resets every field with initFields. readFromParcel then
 * overwrites the path, label, size, face count and the first faceCount faces, in the same order
 * that writeToParcel writes them.
 */
package com.brirato.vyslib;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageWithFaces implements Parcelable {
    private int faceCount = 0;
    private final String tag = "ImageWithFaces";
    private String imagePath;
    private String label;
    private int width, height;
    private Bitmap[] faceBitmaps;
    private Bitmap thumbnail;
    private FacePoints[] faces;

    private int selectedIndex = 0;
    private int orientation;
    private Bitmap preview;

    private void initFields(){
        faces = new FacePoints[6];

        RectF r = new RectF();  // default face rectangles, stepped diagonally
        r.left = 0.1f;
        r.right = r.left + 0.3f;
        r.top = 0.1f;
        r.bottom = r.top + 0.4f;
        // step = 0.6 / 7, about 0.086, and vstep = 0.5 / 7, about 0.071, so the sixth rect ends
        // near 0.91 right and 0.93 bottom, inside the unit square.
        float step = (1.0f - r.right) / 7.0f;
        float vstep = (1.0f - r.bottom) / 7.0f;

        for (int i=0; i< 6; i++){
            faces[i] = new FacePoints();
            // The shift comes before the copy, so even faces[0] starts one step in, at about 0.19
            // left and 0.17 top.
            r.left += step;
            r.right += step;
            r.top += vstep;
            r.bottom += vstep;
            RectF rc = faces[i].rect;
            rc.left = r.left;
            rc.right = r.right;
            rc.top = r.top;
            rc.bottom = r.bottom;
        }
        faceCount = 0;
        thumbnail = null;
        orientation = 0;  // not set since no photo loaded
        selectedIndex = 0;
        preview = null;
        faceBitmaps = new Bitmap[6];
        for (int i = 0; i < 6; i++)  faceBitmaps[i] = null;
        imagePath = null;
        label = null;
        if (imagePath != null){
            Point bbsize = BitmapUtils.getImageSize( imagePath);
            width = bbsize.x;
            height = bbsize.y;
        }
    }

    public ImageWithFaces(Parcel in) {
        initFields();
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these values and the faces are written; bitmaps, thumbnail, preview, selection and
        // orientation come back as initFields defaults.
        dest.writeString(imagePath);
        dest.writeString(label);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(faceCount);
        for (int i=0; i<faceCount; i++) dest.writeParcelable(faces[i], flags);
    }

    // transfer contents of in object into this object
    private void readFromParcel(Parcel in) {
        imagePath = in.readString();
        label = in.readString();
        width = in.readInt();
        height = in.readInt();
        faceCount = in.readInt();
        // faceCount must be at most 6, the length of the faces array; slots past faceCount keep
        // their default rects.
        for (int i=0; i<faceCount; i++)
            faces[i] = in.readParcelable(FacePoints.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new ImageWithFacesCreator();
}
