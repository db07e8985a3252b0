package com.brirato.vyslib;

// Told which entry of the more-apps dialog was tapped
public interface MoreAppsListener {
    void onMoreAppSelected(int index);
}
