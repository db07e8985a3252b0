/*
 * Copies a content uri into a file at destPath on a background thread, checks the file as an
 * image, and hands a result code to a CopyCallback on the UI thread. copyFile does all the work
 * and returns 0 or an error code; doInBackground returns that code, and onPostExecute passes it to
 * the callback with the uri and path.
 */
package com.brirato.vyslib;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

// Copies the content at a uri into a local file on a background thread
public final class FileCopyTask extends AsyncTask {

    private CopyCallback callback;
    /**
     * Weak, so the task does not keep a finished activity alive; copyFile returns -8 when the
     * activity is gone.
     */
    private WeakReference activityRef;
    private Uri sourceUri;
    private String destPath;
    private int timeout;

    @Override
    protected final Object doInBackground(Object... params) {
        return copyFile();
    }

    @Override
    protected final void onPostExecute(Object res) {
        // When the task is cancelled, AsyncTask calls onCancelled instead, so the callback does
        // not run for a cancelled copy.
        Integer result = (Integer) res;
        super.onPostExecute(result);

        callback.onCopyResult(result, sourceUri, destPath);
    }

    public FileCopyTask(CopyCallback callback, Uri sourceUri, String destPath, Activity activity) {
        this.callback = callback;
        activityRef = new WeakReference(activity);
        this.sourceUri = sourceUri;
        this.destPath = destPath;
        timeout = 6000;
    }

    @Override
    protected final void onPreExecute() {
        // called on main thread
        super.onPreExecute();
    }

    private Integer copyFile(){
        Integer result = 0;
        //    result: -1 canceling, -2 open input failed, -3 null destfileoutputstream, -4 copy exception
        //    result: -5 null infileinputstream, -7 input file is too small, -8 activity gone
        //    result: otherwise the image check's error code
        Boolean done = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        int bytesRead = 0;
        int totalBytesRead = 0;
        byte[] dataBuffer = new byte[1024];
        try {
            Activity activity = (Activity) activityRef.get();
            if (activity == null) return -8;
            try {
                inputStream = activity.getContentResolver().openInputStream(sourceUri);
            } catch (Exception cause) {
                return -2;
            }
            if (inputStream == null) return -5;
            File destFile = new File(destPath);
            try {
                outputStream = new FileOutputStream(destFile);
            } catch (Exception cause) {
                inputStream.close();
                inputStream = null;
                return -3;
            }
            // Cancellation is checked after each read and before its write, so the chunk just read
            // is dropped and the copy ends with -1.
            while ((bytesRead = inputStream.read(dataBuffer)) != -1) {
                if (isCancelled()) {
                    done = true;
                    break;
                }
                totalBytesRead += bytesRead;
                outputStream.write(dataBuffer, 0, bytesRead);
            }
            // Streams are closed and nulled before the image check, so checkImage reads the
            // complete file and finally does not close them twice.
            outputStream.close();
            outputStream = null;
            if (inputStream != null) inputStream.close();
            inputStream = null;
            if (done) {
                result = -1;
            } else if (totalBytesRead > 1) {
                // Reached only when more than one byte was copied; 0 or 1 bytes give -7.
                int tempres = BitmapUtils.checkImage(destPath);
                // BitmapUtils.OK is mapped to 0, and any other check code is passed through.
                if (tempres == BitmapUtils.OK) {
                    result = 0;
                } else {
                    result = tempres;
                }
            } else {
                result = -7;
            }
        } catch (Exception cause) {
            result = -4;
        } finally {
            // Runs after an exception and closes whatever stream is still open; close errors are
            // ignored so that the result code stands.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }
}
