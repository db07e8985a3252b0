/*
 * Edits the eye shadow with three 0–100 sliders for blend, size and brightness, a shape picker
 * built from the .jpg files in the shadowshapes asset folder, and a colour dialog. If no shape is
 * set yet, onCreate opens the shape picker at once. Choosing a new shape, or any shape while there
 * is no output, stores the index, drops the masks and calls startProcessing. Closing the picker
 * with no output also starts processing, and confirming colours reprocesses. Both dialogs are held
 * in fields so onPause can dismiss them.
 */
package com.brirato.eyestudio;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.brirato.vyslib.AssetUtils;
import com.brirato.vyslib.ImageChooserDialog;
import com.brirato.vyslib.ImageChooserListener;

public class ActivityEditorEyeShadow extends ActivityEditorBase implements ColorDialogListener, ImageChooserListener {

    private final String logTag = "ActivityEditorEyeShadow";
    /**
     * Passed to ImageChooserDialog and compared in onDialogDismissed and onItemChosen, so the
     * callbacks can tell the shape picker's events apart.
     */
    private final int shapeRequestCode = 2000;
    private final String shapeFolder = "shadowshapes";
    private DialogFragment colorDialog = null;
    private DialogFragment shapeDialog = null;

    /**
     * Blend slider range: progress 0 maps to 0.25 and progress 100 maps to 0.95.
     */
    float blendMin=0.25f;
    float blendMax=0.95f;
    int blendProgress = 0;

    float sizeMin=0.5f;
    float sizeMax=1.5f;
    int sizeProgress = 0;

    float brightMin=0.25f;
    float brightMax=2.f;
    int brightProgress = 0;

    @Override
    public final void setEditorLayout(){ setContentView(R.layout.activity_editoreyeshadow); }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        tag = logTag;
        super.onCreate(savedInstanceState);

        //Blend seekbar
        SeekBar seek = findViewById(R.id.seekbar_blend);
        seek.setMax(100);
        // For example, shadowBlend 0.6 gives (0.6-0.25)/(0.95-0.25)*100 = 50.
        blendProgress = (int)((eyeParams.shadowBlend-blendMin)/(blendMax-blendMin)*100.f);
        seek.setProgress(blendProgress);
        seek.setOnSeekBarChangeListener(new EyeShadowRadiusSeekListener(this));

        //Size seekbar
        SeekBar seek2 = findViewById(R.id.seekbar_size);
        seek2.setMax(100);
        // For example, shadowSize 1.0 gives (1.0-0.5)/(1.5-0.5)*100 = 50.
        sizeProgress = (int)((eyeParams.shadowSize-sizeMin)/(sizeMax-sizeMin)*100.f);
        seek2.setProgress(sizeProgress);
        seek2.setOnSeekBarChangeListener(new EyeShadowOffsetSeekListener(this));

        //Brightness seekbar
        SeekBar seek3 = findViewById(R.id.seekbar_bright);
        seek3.setMax(100);
        // For example, shadowBrightness 1.125 gives (1.125-0.25)/(2-0.25)*100 = 50.
        brightProgress = (int)((eyeParams.shadowBrightness-brightMin)/(brightMax-brightMin)*100.f);
        seek3.setProgress(brightProgress);
        seek3.setOnSeekBarChangeListener(new EyeShadowSpreadSeekListener(this));

        setControlsVisible(false);

        //no shape chosen yet: ask for one first
        if(eyeParams.shadowShape==0) {
            renderPending = false;
            openShapeChooser();
        }
    }

    @Override
    protected void onPause (){

        super.onPause();

        // Uses dismissAllowingStateLoss because instance state may already be saved by this point,
        // when a plain dismiss would throw.
        if(colorDialog!=null) { colorDialog.dismissAllowingStateLoss();  }
        if(shapeDialog!=null) { shapeDialog.dismissAllowingStateLoss();  }
    }

    private void setControlsVisible (boolean visible)
    {
        int sliderVisible = (visible)?(View.VISIBLE):(View.GONE);
        int fabVisible = (visible)?(View.GONE):(View.VISIBLE);

        LinearLayout layoutSliders = findViewById(R.id.layout_seekbars);
        if (layoutSliders != null){ layoutSliders.setVisibility(sliderVisible); }
        FloatingActionButton fabButton = findViewById(R.id.buttonFloating);
        if (fabButton != null){ fabButton.setVisibility(fabVisible); }
    }

    public void ButtonShapeOnClick (View view)
    {
        setControlsVisible(false);
        openShapeChooser();
    }

    public void ButtonColorOnClick (View view)
    {
        setControlsVisible(false);

        // The dialog reports back through onColorsConfirmed, which this activity implements.
        colorDialog = EyeShadowColorDialog.newInstance(this, eyeParams);
        FragmentTransaction fragTran = getFragmentManager().beginTransaction();
        fragTran.add(colorDialog, "fragment_shadowcolor");
        // commitAllowingStateLoss lets the dialog open even after the activity state was saved, at
        // the cost of the transaction not being restored.
        fragTran.commitAllowingStateLoss();
    }

    public void ButtonSlidersOnClick (View view)
    {
        LinearLayout layoutSliders = findViewById(R.id.layout_seekbars);
        if (layoutSliders != null){
            if(layoutSliders.getVisibility() == View.VISIBLE){ setControlsVisible(false); }
            else{ setControlsVisible(true); }
        }
    }

    private void openShapeChooser()
    {
        String[] shapeImages = AssetUtils.listFiles(shapeFolder, ".jpg", this);
        // An empty or missing list is only reported; the dialog below is created in either case.
        if((shapeImages==null)||(shapeImages.length<=0)){
            EyeStudioApp.sendError(logTag, "noshadowimages", this);
        }

        shapeDialog = ImageChooserDialog.newInstance(this, shapeImages, getString(R.string.dialog_title_shadowshape), shapeRequestCode, 1, 180, 60, ImageView.ScaleType.FIT_CENTER);
        FragmentTransaction fragTran = getFragmentManager().beginTransaction();
        fragTran.add(shapeDialog, "fragment_shadowshape");
        fragTran.commitAllowingStateLoss();
    }

    @Override
    public final void onDialogDismissed(int id)
    {
        // Closing the picker without choosing still starts processing when nothing has been
        // rendered yet, so the editor is not left blank.
        if((id==shapeRequestCode)&&(hasNoOutput())){
            startProcessing();
        }
    }

    @Override
    public final void onItemChosen(int index, int id)
    {
        // Reprocesses when the shape index differs from the stored one, or when there is no output
        // yet even if the same shape is picked.
        if((id==shapeRequestCode)&&((eyeParams.shadowShape!=index)||(hasNoOutput())))
        {
            eyeParams.shadowShape = index;
            masks=null;

            EyeStudioApp.sendEvent(logTag, "ShadowShape", Integer.toString(index), this);
            startProcessing();
        }

        // Dismissed in every case, including events carrying another id.
        if(shapeDialog !=null){ shapeDialog.dismissAllowingStateLoss(); }
    }

    @Override
    public final void onColorsConfirmed()
    {
        if(colorDialog !=null){ colorDialog.dismissAllowingStateLoss();  }

        startProcessing();
    }
}
