/*
 * Lets the user pick an eye image from five tabs, each backed by one row of raw resource ids. A
 * pager and sliding tab strip display the rows. When an image in a tab is selected, onEyeSelected
 * returns that resource id as extra "eyeresid" with RESULT_OK and finishes. The open tab is
 * remembered two ways: onSaveInstanceState stores it for recreation, and onStop writes it to
 * shared preferences. onCreate prefers the saved bundle and falls back to the preference, default
 * 0.
 */
package com.brirato.eyestudio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.brirato.vyslib.DebugLog;
import com.brirato.vyslib.slidingtabs.ImagePagerAdapter;
import com.brirato.vyslib.slidingtabs.SlidingTabLayout;
import com.brirato.vyslib.slidingtabs.TabItemSelectedListener;

public class ActivityEyeChooser extends ActivityBase implements TabItemSelectedListener
{
    private final String logTag = "ActivityEyeChooser";

    //one row of eye resources per tab title
    private final String[] tabTitles = new String[]{"Natural", "Bright", "Cats", "Flags", "Special"};
    /**
     * Indexed as eyeResIds[tab][item]; row order must follow tabTitles. Every row starts with
     * eye_noeye, so item 0 of any tab returns that resource.
     */
    private final int[][] eyeResIds = new int[][]{
            {  //natural
                    R.raw.eye_noeye,R.raw.eye_soft2_black,R.raw.eye_soft_black,R.raw.eye_soft2_grey,R.raw.eye_soft_grey,R.raw.eye_soft2_green,R.raw.eye_soft_green,R.raw.eye_soft2_cyan,R.raw.eye_soft_cyan,R.raw.eye_soft2_blue,R.raw.eye_soft_blue,R.raw.eye_soft2_darkblue,R.raw.eye_soft_lightblue,R.raw.eye_soft2_yellow,R.raw.eye_soft_yellow,R.raw.eye_soft2_red,R.raw.eye_soft_red,R.raw.eye_soft2_brown,R.raw.eye_soft2_orange,R.raw.eye_soft2_purple,R.raw.eye_soft_pink,R.raw.eye_soft_purple,R.raw.eye_soft2_tt1,R.raw.eye_soft2_tt2,R.raw.eye_soft2_tt3,R.raw.eye_soft2_tt4,R.raw.eye_soft2_tt5,R.raw.eye_soft2_tt6,R.raw.eye_soft2_ft1,R.raw.eye_soft2_ft2
            },
            {  //bright
                    R.raw.eye_noeye,R.raw.eye_rainbow_1,R.raw.eye_rainbow_2,R.raw.eye_rainbow_3,R.raw.eye_norm_red,R.raw.eye_norm_orange,R.raw.eye_norm_yellow,R.raw.eye_norm_green,R.raw.eye_norm_lightblue,R.raw.eye_norm_blue,R.raw.eye_norm_pink,R.raw.eye_norm_purple,R.raw.eye_norm_grey,R.raw.eye_norm_white,R.raw.eye_tt1_blue,R.raw.eye_tt1_green,R.raw.eye_tt1_red,R.raw.eye_tt2_blue,R.raw.eye_tt2_green,R.raw.eye_tt2_orange,R.raw.eye_tt2_pink,R.raw.eye_tt2_red,R.raw.eye_tt2_black
            },
            {  //cats
                    R.raw.eye_noeye,R.raw.eye_cat_red,R.raw.eye_cat_orange,R.raw.eye_cat_yellow,R.raw.eye_cat_green,R.raw.eye_cat_lightblue,R.raw.eye_cat_blue,R.raw.eye_cat_pink,R.raw.eye_cat_purple,R.raw.eye_cat_grey,R.raw.eye_cat_rainbow1,R.raw.eye_cat_rainbow2
            },
            {  //flags
                    R.raw.eye_noeye,R.raw.eye_flag_gb,R.raw.eye_flag_usa,R.raw.eye_flag_australia,R.raw.eye_flag_england,R.raw.eye_flag_scotland,R.raw.eye_flag_brazil,R.raw.eye_flag_japan,R.raw.eye_flag_japan2,R.raw.eye_flag_skorea,R.raw.eye_flag_wales,R.raw.eye_flag_belgium,R.raw.eye_flag_canada,R.raw.eye_flag_china,R.raw.eye_flag_finland,R.raw.eye_flag_france,R.raw.eye_flag_german,R.raw.eye_flag_india,R.raw.eye_flag_indonesia,R.raw.eye_flag_ireland,R.raw.eye_flag_italy,R.raw.eye_flag_malaysia,R.raw.eye_flag_netherlands,R.raw.eye_flag_phil,R.raw.eye_flag_portugal,R.raw.eye_flag_russia,R.raw.eye_flag_safrica,R.raw.eye_flag_spain,R.raw.eye_flag_sweden,R.raw.eye_flag_taiwan,R.raw.eye_flag_thailand,R.raw.eye_flag_turkey
            },
            {  //special
                    R.raw.eye_noeye,R.raw.eye_special_dollar,R.raw.eye_special_love,R.raw.eye_special_smile,R.raw.eye_special_fire,R.raw.eye_special_globe
            }
    };

    ImagePagerAdapter pagerAdapter;
    ViewPager pager;
    SlidingTabLayout tabs;

    @Override
    public final void onEyeSelected(int index, int tabIndex)
    {
        Intent outcome = new Intent();
        // The key and the RESULT_OK result are what ActivityEditorEyeColor reads for request 301.
        // An index outside the row would throw ArrayIndexOutOfBoundsException here.
        outcome.putExtra("eyeresid",  eyeResIds[tabIndex][index]);
        setResult(RESULT_OK, outcome);
        finish();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eyechooser);

        // getSupportActionBar is dereferenced directly, so the layout must contain
        // toolbar_eyechooser.
        setSupportActionBar(findViewById(R.id.toolbar_eyechooser));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DebugLog.setEnabled(logTag, true);

        //init tabs
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), tabTitles, eyeResIds);
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        tabs = findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabColorizer(new EyeChooserTabColorProvider(this));
        tabs.setTextColor(R.color.tabtext);
        // Must run after the pager has its adapter, since the tab strip is built from the pager.
        tabs.setViewPager(pager);

        //find correct tab
        if(savedInstanceState!=null){
            selectTab(savedInstanceState.getInt("tabid"));
        }
        else{
            SharedPreferences settings = getSharedPreferences(EyeStudioApp.getPrefsName(this), MODE_PRIVATE);
            int tabId = settings.getInt("tabid", 0);
            selectTab(tabId);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onPause (){ super.onPause(); }

    @Override
    protected void onStop()
    {
        SharedPreferences settings = getSharedPreferences(EyeStudioApp.getPrefsName(this), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Written before super.onStop; apply() saves asynchronously, so stopping is not blocked on
        // disk.
        editor.putInt("tabid", getCurrentTab());
        editor.apply();

        super.onStop();
    }

    @Override
    protected void onDestroy() { super.onDestroy(); }

    /**
     * Falls back to 0 (the first tab) if the pager was never found.
     */
    private int getCurrentTab(){ return (pager!=null)?(pager.getCurrentItem()):(0); }

    private void selectTab(int index)
    {
        // Ignores out-of-range values, such as a stale stored 7 when only 5 tabs exist, leaving
        // the pager on its current page.
        if((index>=0)&&(index<tabTitles.length)&&(pager!=null)){
            pager.setCurrentItem(index);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("tabid",getCurrentTab());
    }
}
