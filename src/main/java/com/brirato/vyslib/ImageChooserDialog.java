/*
 * Shows asset images in a grid of fixed-width cells inside an AlertDialog, and passes the tapped
 * position, with the caller's id, to an ImageChooserListener. newInstance stores everything except
 * the listener in the arguments, which outlive re-creation; onCreate gets the listener back from
 * the activity when the field was lost. Thumbnails are decoded lazily in the adapter and cached
 * per position in thumbs, which onCreateDialog sizes to match the path list.
 */
package com.brirato.vyslib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

// A grid of asset images; a tap reports the cell's index, backing out reports the dismissal
public final class ImageChooserDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Kept only in memory, unlike the arguments, so it must be restored in onCreate.
     */
    private ImageChooserListener listener;
    private String[] paths;
    /**
     * Runs parallel to paths; a null entry means the image has not been decoded yet, or decoding
     * failed and will be tried again the next time the cell is bound.
     */
    private Bitmap[] thumbs;
    /**
     * Sent back unchanged with every callback, so one listener can tell several choosers apart.
     */
    private int id;

    public static DialogFragment newInstance(ImageChooserListener listener, String[] assetPaths, String title,
                                             int id, int columns, int widthDp, int heightDp, ImageView.ScaleType scaleType) {
        ImageChooserDialog dialog = new ImageChooserDialog();
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putStringArray("paths", assetPaths);
        args.putString("title", title);
        args.putInt("id", id);
        args.putInt("columns", columns);
        args.putInt("width", widthDp);
        args.putInt("height", heightDp);
        args.putSerializable("scaleType", scaleType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the field is gone; the callers' listener is their activity
        if (listener == null) listener = (ImageChooserListener) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The caller may pass null when no images were found: the grid is then empty
        paths = args.getStringArray("paths");
        if (paths == null) paths = new String[0];
        thumbs = new Bitmap[paths.length];
        id = args.getInt("id");
        // Cell size in pixels, final so the adapter can capture it; for example, 100dp at density
        // 2 gives 200px.
        final int width = (int) DisplayUtils.dpToPx(args.getInt("width"), getResources());
        final int height = (int) DisplayUtils.dpToPx(args.getInt("height"), getResources());
        final ImageView.ScaleType scaleType = (ImageView.ScaleType) args.getSerializable("scaleType");
        int spacing = (int) DisplayUtils.dpToPx(8, getResources());

        GridView grid = new GridView(getActivity());
        grid.setId(android.R.id.list);
        grid.setNumColumns(args.getInt("columns"));
        grid.setColumnWidth(width);
        // Columns keep exactly the cell width instead of stretching, and the grid is centred.
        grid.setStretchMode(GridView.NO_STRETCH);
        grid.setGravity(Gravity.CENTER_HORIZONTAL);
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        grid.setPadding(spacing, spacing, spacing, spacing);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() { return paths.length; }

            @Override
            public Object getItem(int position) { return paths[position]; }

            @Override
            public long getItemId(int position) { return position; }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view already has its layout params and scale type, so only its bitmap
                // is replaced.
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(parent.getContext());
                    image.setLayoutParams(new AbsListView.LayoutParams(width, height));
                    image.setScaleType(scaleType);
                }
                if (thumbs[position] == null) thumbs[position] = loadThumb(paths[position], width, height);
                image.setImageBitmap(thumbs[position]);
                return image;
            }
        });
        grid.setOnItemClickListener(this);
        return new AlertDialog.Builder(getActivity()).setTitle(args.getString("title")).setView(grid).create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // The dialog is not dismissed here; what happens after a pick is left to the listener.
        listener.onItemChosen(position, id);
    }

    // Back key or a touch outside; a dismiss by the caller after a pick does not report
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onDialogDismissed(id);
    }

    // Decodes an asset halved while it stays at least the cell's size; null if it can't be read
    private Bitmap loadThumb(String path, int width, int height) {
        AssetManager assets = getActivity().getAssets();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // This pass reads only the header size and allocates no pixels; if it fails, the sizes
        // stay below the cell, so the loop leaves the sample at 1.
        decode(assets, path, opts);
        opts.inSampleSize = 1;
        // Doubles the sample while the halved image still covers the cell; a 1000x800 asset in a
        // 200x150 cell stops at 4 and gives 250x200, because 8 would give a width of 125.
        while (opts.outWidth / (opts.inSampleSize * 2) >= width && opts.outHeight / (opts.inSampleSize * 2) >= height) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        // A new stream is opened for this decode, since the first pass used up its own.
        return decode(assets, path, opts);
    }

    private static Bitmap decode(AssetManager assets, String path, BitmapFactory.Options opts) {
        try (InputStream in = assets.open(path)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }
}
