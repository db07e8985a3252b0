package com.brirato.vyslib;

import android.net.Uri;

// Implemented by a class that wants the result of a file copy
public interface CopyCallback {
    // called with the results of a file copy. Should check nonzero for error
    void onCopyResult(int result, Uri fromUri, String destPath);
}
