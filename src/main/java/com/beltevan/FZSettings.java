/*
 * Shows a settings screen with three two-way choices (background white or black, sound on or off,
 * rotation on or off) and a slider for slide time, all stored in the "MyPref" shared preferences.
 * onCreate sizes the rows from the screen height, reads each stored value and marks the matching
 * icon as selected. onClick then handles taps on the six option rows: it swaps the icons and
 * commits the new boolean. The seek bar listener shows the chosen seconds while dragging and saves
 * them only when the touch ends.
 */
package com.beltevan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

public class FZSettings extends Activity implements View.OnClickListener {
    /**
     * Display size in pixels, read once in onCreate; only the height feeds the layout sizes set
     * here.
     */
    int deviceHeight;
    int deviceWidth;
    RelativeLayout actionBar;
    MyTextView actionBarHeading;
    /**
     * Each setting has a pair of icons, and exactly one of each pair shows cc_selected; onCreate
     * and onClick keep that pair in step with the stored boolean.
     */
    ImageView bg_white, bg_black, sound_on, sound_off, rotation_on,
            rotation_off;
    LinearLayout mainll1, mainll2, mainll3, mainll4;
    /**
     * Tappable rows, paired as onClick shows: ll1/ll2 set the background, ll3/ll4 the sound and
     * ll5/ll6 the rotation.
     */
    LinearLayout ll1, ll2, ll3, ll4, ll5, ll6;
    SeekBar slide_time_seekbar;
    MyTextView slide_time_text;
    /**
     * Shared by onCreate, onClick and the seek bar listener; the single editor is reused, and
     * every change is committed at once.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fzsetting);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        deviceWidth = size.x;
        deviceHeight = size.y;
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        bg_white = (ImageView) findViewById(R.id.bg_white);
        bg_black = (ImageView) findViewById(R.id.bg_black);
        sound_on = (ImageView) findViewById(R.id.sound_on);
        sound_off = (ImageView) findViewById(R.id.sound_off);
        rotation_on = (ImageView) findViewById(R.id.rotation_on);
        rotation_off = (ImageView) findViewById(R.id.rotation_off);

        mainll1 = (LinearLayout) findViewById(R.id.mainll1);
        mainll2 = (LinearLayout) findViewById(R.id.mainll2);
        mainll3 = (LinearLayout) findViewById(R.id.mainll3);
        mainll4 = (LinearLayout) findViewById(R.id.mainll4);

        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        ll3 = (LinearLayout) findViewById(R.id.ll3);
        ll4 = (LinearLayout) findViewById(R.id.ll4);
        ll5 = (LinearLayout) findViewById(R.id.ll5);
        ll6 = (LinearLayout) findViewById(R.id.ll6);

        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);
        ll4.setOnClickListener(this);
        ll5.setOnClickListener(this);
        ll6.setOnClickListener(this);

        // Each row gets 1/13 of the screen height through integer division, e.g. 1920 / 13 = 147
        // px. requestLayout is needed because changing the params object in place does not
        // remeasure the view.
        mainll1.getLayoutParams().height = deviceHeight / 13;
        mainll1.requestLayout();
        mainll2.getLayoutParams().height = deviceHeight / 13;
        mainll2.requestLayout();
        mainll3.getLayoutParams().height = deviceHeight / 13;
        mainll3.requestLayout();
        mainll4.getLayoutParams().height = deviceHeight / 13;
        mainll4.requestLayout();

        // Each of the three keys defaults to true, so on first launch white background, sound on
        // and rotation on show as selected.
        if (pref.getBoolean("whitebgfz", true)) {
            bg_black.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_unselected));
            bg_white.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_selected));
        } else {
            bg_white.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_unselected));
            bg_black.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_selected));
        }
        if (pref.getBoolean("soundonfz", true)) {
            sound_off.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_unselected));
            sound_on.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_selected));
        } else {
            sound_on.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_unselected));
            sound_off.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_selected));
        }
        if (pref.getBoolean("fzrotation", true)) {
            rotation_off.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_unselected));
            rotation_on.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_selected));
        } else {
            rotation_on.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_unselected));
            rotation_off.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_selected));
        }

        actionBar = (RelativeLayout) findViewById(R.id.actionBar);
        // The action bar gets 1/15 of the height, e.g. 1920 / 15 = 128 px.
        actionBar.getLayoutParams().height = deviceHeight / 15;
        actionBar.requestLayout();
        actionBarHeading = (MyTextView) findViewById(R.id.actionBarHeading);
        actionBarHeading.setTypeface(null, Typeface.BOLD);
        slide_time_text = (MyTextView) findViewById(R.id.slide_time_text);

        slide_time_seekbar = (SeekBar) findViewById(R.id.slide_time_seekbar);
        // The seek bar stores seconds minus 3, so the default of 4 seconds gives progress 1. The
        // label comes from a separate string key rather than being rebuilt from the int, so both
        // keys must be written together, as onStopTrackingTouch does.
        slide_time_seekbar.setProgress((pref.getInt("playtimefz", 4)) - 3);
        slide_time_text.setText((pref.getString("playtimetextfz", "4 seconds")));
        slide_time_seekbar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Initialised when the listener is built, after setProgress above, so it
                    // starts at the stored seconds. If the user lifts without moving the bar, that
                    // same value is saved again.
                    int progress = slide_time_seekbar.getProgress() + 3;

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progresValue, boolean fromUser) {
                        // Adds the offset back: progress 0 means 3 seconds and progress 5 means 8
                        // seconds. Only the label changes here; nothing is stored until the touch
                        // ends.
                        progress = progresValue + 3;
                        slide_time_text.setText(progress + " seconds");
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        slide_time_text.setText(progress + " seconds");
                        // Both the text and the int are written and then committed together;
                        // commit writes synchronously before it returns.
                        editor.putString("playtimetextfz", progress
                                + " seconds");
                        editor.putInt("playtimefz", progress);
                        editor.commit();
                    }

                });
    }


    @Override
    public void onBackPressed() {
        // Runs the default back handling and then ends this activity.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Separate ifs, each matching one row id. The icons of that pair are swapped and the
        // boolean is committed immediately, so the screen has no separate save step.
        if (v.getId() == R.id.ll1) {
            bg_black.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_unselected));
            bg_white.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_selected));
            editor.putBoolean("whitebgfz", true);
            editor.commit();
        }
        if (v.getId() == R.id.ll2) {
            bg_white.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_unselected));
            bg_black.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_selected));
            editor.putBoolean("whitebgfz", false);
            editor.commit();
        }
        if (v.getId() == R.id.ll3) {
            sound_off.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_unselected));
            sound_on.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_selected));
            editor.putBoolean("soundonfz", true);
            editor.commit();
        }
        if (v.getId() == R.id.ll4) {
            sound_on.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_unselected));
            sound_off.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_selected));
            editor.putBoolean("soundonfz", false);
            editor.commit();
        }
        if (v.getId() == R.id.ll5) {
            rotation_off.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_unselected));
            rotation_on.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_selected));
            editor.putBoolean("fzrotation", true);
            editor.commit();
        }
        if (v.getId() == R.id.ll6) {
            rotation_on.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_unselected));
            rotation_off.setImageDrawable(getResources().getDrawable(
                    R.drawable.cc_selected));
            editor.putBoolean("fzrotation", false);
            editor.commit();
        }

    }

}
