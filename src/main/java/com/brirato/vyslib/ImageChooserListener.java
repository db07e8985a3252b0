package com.brirato.vyslib;

// Callbacks of ImageChooserDialog; id is the one given to newInstance
public interface ImageChooserListener {
    void onItemChosen(int index, int id);

    void onDialogDismissed(int id);
}
