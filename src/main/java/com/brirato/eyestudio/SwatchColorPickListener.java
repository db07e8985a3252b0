package com.brirato.eyestudio;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import com.brirato.vyslib.HsvColor;

final class SwatchColorPickListener implements AdapterView.OnItemClickListener
{
	final EyeShadowColorDialog dialog;
	
	SwatchColorPickListener(EyeShadowColorDialog dialog)
		{ this.dialog = dialog; }
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// Get the colour that was clicked, convert it to HSV, and store it with the filter parameters.
		int color = ((ColorDrawable) v.getBackground()).getColor();
		// Writes straight into the HsvColor at the slot chosen by the slot listeners, which is 0
		// to 2.
		HsvColor hsvColor = dialog.params.shadowColors[dialog.selectedSlot];
		float[] hsvColorValues = new float[3];
		Color.colorToHSV(color, hsvColorValues);
		// The hue is truncated to an int, so 210.7 becomes 210; saturation and value stay floats
		// from 0 to 1.
		hsvColor.hue = (int) hsvColorValues[0];
		hsvColor.saturation = hsvColorValues[1];
		hsvColor.value = hsvColorValues[2];
		// Update the preview and revert to the standard controls.
		dialog.setPickerControlsVisible(false);
		// Runs after the standard controls return so that swatches and gradients beyond the count
		// are hidden again.
		dialog.refreshPreview();
	}
}
