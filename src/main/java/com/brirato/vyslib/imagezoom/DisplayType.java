package com.brirato.vyslib.imagezoom;

// How ImageView_ZoomPan places a new image that comes without a matrix
public enum DisplayType {
    FIT_TO_SCREEN
}
