package com.brirato.vyslib.slidingtabs;

// Gives the colour of the selected tab's indicator
public interface TabColorProvider {
    int getIndicatorColor(int position);
}
