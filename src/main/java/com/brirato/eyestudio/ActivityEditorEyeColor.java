/*
 * Edits eye colour and size. On creation it maps the stored blend and size values onto two 0–100
 * sliders, attaches listeners and hides the slider panel. A floating button shows the sliders, and
 * a second button toggles them back. A colour button opens ActivityEyeChooser with request code
 * 301, and onActivityResult stores the chosen eye resource in eyeParams.templateResId, reporting
 * an event only when the resource actually changed.
 */
package com.brirato.eyestudio;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ActivityEditorEyeColor extends ActivityEditorBase {

    private final String logTag = "ActivityEditorEyeColor";

    /**
     * Size slider range: progress 0 maps to 0.7 and progress 100 maps to 1.7.
     */
    float sizeMin = 0.7f;
    float sizeMax = 1.7f;
    int sizeProgress = 0;

    float blendMin = 0.f;
    float blendMax = 1.f;
    int blendProgress = 0;

    @Override
    public final void setEditorLayout(){ setContentView(R.layout.activity_editoreyecolor); }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        // Set before super.onCreate so the inherited tag already holds this class's name while the
        // base setup runs.
        tag = logTag;
        super.onCreate(savedInstanceState);

        //Blend seekbar
        SeekBar seek = findViewById(R.id.seekbar_blend);
        seek.setMax(100);
        // Linear map of the stored value onto 0..100, truncated by the cast; for example, eyeBlend
        // 0.5 gives (0.5-0)/(1-0)*100 = 50.
        blendProgress = (int)((eyeParams.eyeBlend-blendMin)/(blendMax-blendMin)*100.f);
        seek.setProgress(blendProgress);
        seek.setOnSeekBarChangeListener(new EyeColorHueSeekListener(this));

        //Size seekbar
        SeekBar seek2 = findViewById(R.id.seekbar_size);
        seek2.setMax(100);
        // For example, eyeSize 1.2 gives (1.2-0.7)/(1.7-0.7)*100 = 50.
        sizeProgress = (int)((eyeParams.eyeSize-sizeMin)/(sizeMax-sizeMin)*100.f);
        seek2.setProgress(sizeProgress);
        seek2.setOnSeekBarChangeListener(new EyeColorBrightnessSeekListener(this));

        //---
        setControlsVisible(false);
    }

    /**
     * Sliders and floating button are mutually exclusive: showing one hides the other with GONE,
     * so it takes no layout space.
     */
    private void setControlsVisible (boolean visible)
    {
        int sliderVisible = (visible)?(View.VISIBLE):(View.GONE);
        int fabVisible = (visible)?(View.GONE):(View.VISIBLE);

        LinearLayout layoutSliders = findViewById(R.id.layout_seekbars);
        if (layoutSliders != null){ layoutSliders.setVisibility(sliderVisible); }
        FloatingActionButton fabButton = findViewById(R.id.buttonFloating);
        if (fabButton != null){ fabButton.setVisibility(fabVisible); }
    }

    public void ButtonColorOnClick (View view)
    {
        Intent intent = new Intent(this, ActivityEyeChooser.class);
        // 301 must match the requestCode check in onActivityResult.
        startActivityForResult(intent, 301);
    }

    public void ButtonSlidersOnClick (View view)
    {
        LinearLayout layoutSliders = findViewById(R.id.layout_seekbars);
        if (layoutSliders != null){
            if(layoutSliders.getVisibility() == View.VISIBLE){ setControlsVisible(false); }
            else{ setControlsVisible(true); }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if((requestCode==301)&&(resultCode==RESULT_OK)&&(data!=null))
        {
            // A missing extra falls back to eye_noeye; the Integer is unboxed for the comparison
            // below.
            Integer eyeResId = data.getIntExtra("eyeresid", R.raw.eye_noeye);

            // Skips the assignment and the analytics event when the same eye is picked again.
            if(eyeParams.templateResId!=eyeResId)
            {
                eyeParams.templateResId = eyeResId;
                String desc = getResources().getResourceName(eyeResId);
                EyeStudioApp.sendEvent(logTag, "EyeChosen", desc, this);
            }
        }
    }
}
