package com.brirato.eyestudio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Lets the user choose 1 to 3 eye-shadow colours and one of four gradient directions. The controls
 * edit params in place: the colour count lives in params.numColors and the direction in
 * params.gradientDirection.
 */
public final class EyeShadowColorDialog extends DialogFragment
{
	private TextView numColorsLabel;
	private TextView colorsLabel;
	private TextView directionLabel;
	private RadioGroup numColorsGroup;
	private RadioButton oneColorButton;
	private RadioButton twoColorsButton;
	private RadioButton threeColorsButton;
	private ImageView colorSwatch1;
	private ImageView colorSwatch2;
	private ImageView colorSwatch3;
	private ImageView gradientPreview1;
	private ImageView gradientPreview2;
	private ImageView gradientPreview3;
	private ImageView gradientPreview4;
	GridView colorGrid;
	TextView colorPickerLabel;
	EyeParameters params;
	public int selectedSlot;
	/**
	 * Static, so ConfirmColorListener reads it. It is the activity the dialog is attached to, also
	 * when the dialog is recreated without newInstance, and is released at detach.
	 */
	static ColorDialogListener colorListener;

	public static EyeShadowColorDialog newInstance(Activity callerActivity, EyeParameters filterParams)
	{
		// Fails at once with ClassCastException if the caller does not implement
		// ColorDialogListener.
		EyeShadowColorDialog frag = new EyeShadowColorDialog();
		// Check that the calling activity implements the callback interface.
		try
			{ colorListener = (ColorDialogListener) callerActivity; }
		catch (ClassCastException e)
			{ throw new ClassCastException(callerActivity.toString() + " must implement DialogEyeShadowColor_Listener"); }
		// Give the dialog parameters.
		Bundle args = new Bundle();
		// The key "eyeparams" must match the key read back in onCreateDialog.
		args.putParcelable("eyeparams", filterParams); 
		frag.setArguments(args);
		return frag;
	}

	public EyeShadowColorDialog() { }

	@Override
	public final void onAttach(Activity activity)
	{
		super.onAttach(activity);
		colorListener = (ColorDialogListener) activity;
	}

	@Override
	public final void onDetach()
	{
		super.onDetach();
		colorListener = null;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A wrap-content window lets the dialog size itself to whichever control set is showing.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Width and height are given in dp and converted to pixels on the existing layout params.
	 */
	private void setViewSize(ImageView iv, int dpWidth, int dpHeight)
	{
		iv.getLayoutParams().height =  (int) (com.brirato.vyslib.DisplayUtils.dpToPx(dpHeight, getResources()));
		iv.getLayoutParams().width = (int) (com.brirato.vyslib.DisplayUtils.dpToPx(dpWidth, getResources()));
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Get filter parameters passed to this dialog.
		params = getArguments().getParcelable("eyeparams");
		
		// Initialize layout component references.
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The root is null because setView below supplies the dialog as the parent.
		View v = inflater.inflate(R.layout.dialog_eyeshadow_color, null);
		numColorsLabel = v.findViewById(R.id.text_num_colors);
		numColorsGroup = v.findViewById(R.id.radiogroup_numcolors);
		oneColorButton = v.findViewById(R.id.radio_onecolor);
		twoColorsButton = v.findViewById(R.id.radio_twocolors);
		threeColorsButton = v.findViewById(R.id.radio_threecolors);
		colorsLabel = v.findViewById(R.id.textview_colors);
		colorSwatch1 = v.findViewById(R.id.imageview_color1);
		colorSwatch2 = v.findViewById(R.id.imageview_color2);
		colorSwatch3 = v.findViewById(R.id.imageview_color3);
		directionLabel = v.findViewById(R.id.text_direction);
		gradientPreview1 = v.findViewById(R.id.imageview_grad1);
		gradientPreview2 = v.findViewById(R.id.imageview_grad2);
		gradientPreview3 = v.findViewById(R.id.imageview_grad3);
		gradientPreview4 = v.findViewById(R.id.imageview_grad4);
		colorGrid = v.findViewById(R.id.gridviewcolours);
		colorPickerLabel = v.findViewById(R.id.text_colorpicker);

		// Hide the colour picker and show the standard controls.
		setPickerControlsVisible(false);
		// Set everything to represent the current eye parameters.
		refreshPreview();

		// Set up click listeners for the controls.
		numColorsGroup.setOnCheckedChangeListener(new ColorCountListener(this));
		colorSwatch1.setClickable(true);
		colorSwatch1.setOnClickListener(new FirstColorSlotListener(this));
		colorSwatch2.setClickable(true);
		colorSwatch2.setOnClickListener(new SecondColorSlotListener(this));
		colorSwatch3.setClickable(true);
		colorSwatch3.setOnClickListener(new ThirdColorSlotListener(this));
		// Every grid cell's background must be a ColorDrawable, because SwatchColorPickListener
		// casts it.
		colorGrid.setAdapter(new ColorPaletteAdapter(getActivity()));
		colorGrid.setOnItemClickListener(new SwatchColorPickListener(this));
		gradientPreview1.setOnClickListener(new FirstGradientListener(this));
		gradientPreview2.setOnClickListener(new SecondGradientListener(this));
		gradientPreview3.setOnClickListener(new ThirdGradientListener(this));
		gradientPreview4.setOnClickListener(new FourthGradientListener(this));
		
		// Build dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(v);
		// OK only notifies the listener; params were already changed in place as the user clicked.
		builder.setPositiveButton(R.string.dialog_btn_ok, new ConfirmColorListener(this));
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * NewApi is suppressed because setBackground is only called when the SDK check allows it.
	 */
	@SuppressLint("NewApi")
	public final void refreshPreview()
	{
		// Update the radio buttons that specify the number of colors.
		int numColors = params.numColors;
		// A count outside 1 to 3 leaves the radio buttons as they were.
		if (numColors == 1)
			{ oneColorButton.setChecked(true); }
		if (numColors == 2)
			{ twoColorsButton.setChecked(true); }
		if (numColors == 3)
			{ threeColorsButton.setChecked(true); }
		
		// Set the visibility of each swatch, and its background colour.
		colorSwatch2.setVisibility(View.GONE);
		colorSwatch3.setVisibility(View.GONE);
		// Both extra swatches are hidden first, so they disappear when the count drops.
		if (numColors > 1)
			{ colorSwatch2.setVisibility(View.VISIBLE); }
		if (numColors > 2)
			{ colorSwatch3.setVisibility(View.VISIBLE); }
		// shadowColors[0] to shadowColors[2] are read whatever the count, so shadowColors must hold
		// at least three entries.
		colorSwatch1.setBackgroundColor(params.shadowColors[0].toColor());
		colorSwatch2.setBackgroundColor(params.shadowColors[1].toColor());
		colorSwatch3.setBackgroundColor(params.shadowColors[2].toColor());
		
		// Enlarge the selected gradient icon.
		setViewSize(gradientPreview1, 40, 40);
		setViewSize(gradientPreview2, 40, 40);
		setViewSize(gradientPreview3, 40, 40);
		setViewSize(gradientPreview4, 40, 40);
		// gradientDirection 0 to 3 selects the LEFT_RIGHT, RIGHT_LEFT, TOP_BOTTOM or BOTTOM_TOP preview
		// at 75dp. Any other value leaves all four previews at 40dp.
		if (params.gradientDirection == 0)
			{ setViewSize(gradientPreview1, 75, 75); }
		if (params.gradientDirection == 1)
			{ setViewSize(gradientPreview2, 75, 75); }
		if (params.gradientDirection == 2)
			{ setViewSize(gradientPreview3, 75, 75); }
		if (params.gradientDirection == 3)
			{ setViewSize(gradientPreview4, 75, 75); }
		
		// Create the four gradient shapes. Colour them according to the current parameters set.
		if (numColors > 0)
		{
			int sdkVersion = Build.VERSION.SDK_INT;
			// Make sure all controls are visible.
			directionLabel.setVisibility(View.VISIBLE);
			gradientPreview1.setVisibility(View.VISIBLE);
			gradientPreview2.setVisibility(View.VISIBLE);
			gradientPreview3.setVisibility(View.VISIBLE);
			gradientPreview4.setVisibility(View.VISIBLE);
			// If there is only one color, we need two to create a gradient.
			int[] colors;
			if (numColors < 2)
			{
				colors = new int[2];
				colors[0] = params.shadowColors[0].toColor();
				colors[1] = colors[0]; // Same color at both ends of gradient.
			}
			else
			{
				// For example, a count of 3 gives shadow colours 0, 1 and 2, with colour 0
				// at the gradient's start.
				colors = new int[numColors];
				for (int i = 0; i < numColors; i++)
					colors[i] = params.shadowColors[i].toColor();
			}
			// Left to right
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
			gd.setShape(GradientDrawable.OVAL);
			gd.setCornerRadius(5f);
			gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			// setBackground exists only from API 16; older versions fall back to
			// setBackgroundDrawable.
			if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
				{ gradientPreview1.setBackgroundDrawable(gd); }
			else
				{ gradientPreview1.setBackground(gd); }
			// Right to left
			gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
			gd.setShape(GradientDrawable.OVAL);
			gd.setCornerRadius(5f);
			gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
			{ gradientPreview2.setBackgroundDrawable(gd); }
			else
				{ gradientPreview2.setBackground(gd); }
			// Top to bottom
			gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
			gd.setShape(GradientDrawable.OVAL);
			gd.setCornerRadius(5f);
			gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
				{ gradientPreview3.setBackgroundDrawable(gd); }
			else
				{ gradientPreview3.setBackground(gd); }
			// Bottom to top
			gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
			gd.setShape(GradientDrawable.OVAL);
			gd.setCornerRadius(5f);
			gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
				{ gradientPreview4.setBackgroundDrawable(gd); }
			else
				{ gradientPreview4.setBackground(gd); }
		}
		else
		{
			// Make sure controls are hidden if there are no colors specified.
			directionLabel.setVisibility(View.GONE);
			gradientPreview1.setVisibility(View.GONE);
			gradientPreview2.setVisibility(View.GONE);
			gradientPreview3.setVisibility(View.GONE);
			gradientPreview4.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Exactly one set is visible at a time: either the picker grid and its label, or the standard
	 * controls. Showing the standard set makes all swatches and gradients visible, so callers
	 * follow it with refreshPreview to reapply the count.
	 */
	public final void setPickerControlsVisible(boolean visible)
	{
		int visibility1 = View.GONE;
		if (visible)
			{ visibility1 = View.VISIBLE; }
		colorGrid.setVisibility(visibility1);
		colorPickerLabel.setVisibility(visibility1);
		visibility1 = View.GONE;
		if (visible == false)
			{ visibility1 = View.VISIBLE; }
		numColorsLabel.setVisibility(visibility1);
		numColorsGroup.setVisibility(visibility1);
		colorsLabel.setVisibility(visibility1);
		colorSwatch1.setVisibility(visibility1);
		colorSwatch2.setVisibility(visibility1);
		colorSwatch3.setVisibility(visibility1);
		directionLabel.setVisibility(visibility1);
		gradientPreview1.setVisibility(visibility1);
		gradientPreview2.setVisibility(visibility1);
		gradientPreview3.setVisibility(visibility1);
		gradientPreview4.setVisibility(visibility1);
	}
}
