package com.brirato.vyslib.slidingtabs;

// Told which item of a list was tapped
public interface TabClickListener {
    void onTabClicked(int position);
}
