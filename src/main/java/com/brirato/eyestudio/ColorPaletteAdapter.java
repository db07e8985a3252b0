/*
 * Fills a grid with square colour swatches. The constructor builds a fixed array of packed colours
 * once, getCount reports its length, and getView paints the swatch for each position, reusing the
 * view handed back by the grid when there is one.
 */
package com.brirato.eyestudio;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brirato.vyslib.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

// colorpalette populates an adapter with this
public final class ColorPaletteAdapter extends BaseAdapter {
    private int[] colors;
    private Context context;

    // build the palette colors here
    private void buildPalette() {
        List colorList = new ArrayList();
        // first part of palette is 9 fully saturated colors
        colorList.add(Color.argb(255, 255, 0, 0));
        colorList.add(Color.argb(255, 255, 128, 0));
        colorList.add(Color.argb(255, 255, 255, 0));
        colorList.add(Color.argb(255, 0, 255, 0));
        colorList.add(Color.argb(255, 0, 255, 255));
        colorList.add(Color.argb(255, 0, 0, 255));
        colorList.add(Color.argb(255, 128, 0, 255));
        colorList.add(Color.argb(255, 255, 0, 255));
        colorList.add(Color.argb(255, 255, 0, 128));
        int step = 6;
        // next part of the palette is 7 shades of gray
        for (int i=0; i<= step; i++) {
            float[] hsv = new float[3];
            hsv[0] = 0.0f;  // not used
            hsv[1] = 0.0f;
            // Value runs 1, 5/6, ... 0 as i goes from 0 to 6, so the grays go from white to black.
            hsv[2] = 1.0f - ((float) i) / ((float) step);
            colorList.add(Color.HSVToColor(hsv));
        }
        // finally, 24 blocks of 12 colors, constant hue, varying value and saturation
        step = 24;
        int step2 = 13;
        for (int i=0; i<step; i++) {
            for (int k=1; k<step2; k++){
                float[] hsv = new float[3];
                // Hue steps by 360/24 = 15 degrees, from 0 to 345.
                hsv[0] = 360.0f * (((float) i) / ((float) step));
                // k runs from 1 to 12, so saturation climbs from 2/13 to 13/13 = 1 while value
                // falls from 1 toward 2/13 before the clamp.
                hsv[1] = ((float) (k+1)) / ((float) step2);
                hsv[2] = 1.0f - ((float) (k-1)) / ((float) step2);
                // From k = 8 on, value 1 - 7/13 is about 0.46, so the last five shades of each hue
                // all sit at 0.5.
                if (hsv[2] < 0.5f) hsv[2] = 0.5f;  // avoid blackness catastrophe
                colorList.add(Color.HSVToColor(hsv));
            }
        }
        // The total is 9 + 7 + 24 * 12 = 304 colours.
        colors = new int[colorList.size()];
        for (int i=0; i<colors.length; i++) colors[i] = ((Integer) colorList.get(i)).intValue();
    }

    public ColorPaletteAdapter(Context context){
        this.context = context;
        buildPalette();
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ImageView imageView = null;
        // 52 dp converted to pixels for this screen's density.
        int sizepx = (int) DisplayUtils.dpToPx(52.0f, context.getResources());
        // Only a new view gets layout params and the 1 px padding; a recycled one already has
        // them.
        if (view == null){
            imageView = new ImageView(context);
            AbsListView.LayoutParams glp = new AbsListView.LayoutParams(sizepx, sizepx);
            imageView.setLayoutParams(glp);
            imageView.setPadding(1, 1, 1, 1);
        } else {
            imageView = (ImageView) view;
        }
        int index = position % colors.length;
        imageView.setBackgroundColor(colors[index]);
        return imageView;
    }
}
