package com.brirato.vyslib.slidingtabs;

// Implemented by the activity that shows an ImagePagerAdapter: told which image of which tab was tapped
public interface TabItemSelectedListener {
    void onEyeSelected(int index, int tabIndex);
}
