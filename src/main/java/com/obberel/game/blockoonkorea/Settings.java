/*
 * Shows the sound, vibration and follow-system settings stored on app, and writes each change back
 * to app as soon as a control is clicked. onCreate finds the controls, registers this activity as
 * their click listener and then selects the widgets matching the current values. onClick first
 * passes the click to the base class, then updates the field for whichever control was hit.
 */
package com.obberel.game.blockoonkorea;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ToggleButton;

public class Settings extends BaseFrame {

    private ToggleButton tbFollowSystem;
    private RadioButton rbSoundOff;
    private RadioButton rbSound25;
    private RadioButton rbSound50;
    private RadioButton rbSound75;
    private RadioButton rbSound100;
    private RadioButton rbVibrationOff;
    private RadioButton rbVibrationOn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tbFollowSystem = (ToggleButton) findViewById(R.id.tbFollowSystem);
        rbSoundOff = (RadioButton) findViewById(R.id.radioSoundOff);
        rbSound25 = (RadioButton) findViewById(R.id.radioSound25);
        rbSound50 = (RadioButton) findViewById(R.id.radioSound50);
        rbSound75 = (RadioButton) findViewById(R.id.radioSound75);
        rbSound100 = (RadioButton) findViewById(R.id.radioSound100);
        rbVibrationOff = (RadioButton) findViewById(R.id.radioVibrationOff);
        rbVibrationOn = (RadioButton) findViewById(R.id.radioVibrationOn);

        tbFollowSystem.setOnClickListener(this);
        rbSoundOff.setOnClickListener(this);
        rbSound25.setOnClickListener(this);
        rbSound50.setOnClickListener(this);
        rbSound75.setOnClickListener(this);
        rbSound100.setOnClickListener(this);
        rbVibrationOff.setOnClickListener(this);
        rbVibrationOn.setOnClickListener(this);

        // setChecked and toggle below change the widgets without firing the click listener, so
        // loading the state writes nothing back to app.
        tbFollowSystem.setChecked(app.followSystem);

        // These are exact float compares: any volume other than 0, 0.25, 0.5 or 0.75 selects the
        // 100 button.
        if (app.soundVolume == 0) {
            rbSoundOff.toggle();
        } else if (app.soundVolume == 0.25f) {
            rbSound25.toggle();
        } else if (app.soundVolume == 0.5f) {
            rbSound50.toggle();
        } else if (app.soundVolume == 0.75f) {
            rbSound75.toggle();
        } else {
            rbSound100.toggle();
        }

        if (app.setVibration) {
            rbVibrationOn.toggle();
        } else {
            rbVibrationOff.toggle();
        }

        buttonLeft.setText(R.string.buttonApply);
        buttonRight.setText(R.string.buttonCancel);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.tbFollowSystem) {
            // Flips the stored flag instead of reading the toggle's state, so the two stay in step
            // only because onCreate set the toggle to the same value.
            app.followSystem = !app.followSystem;
        } else if (v.getId() == R.id.radioSoundOff || v.getId() == R.id.radioSound25 ||
                v.getId() == R.id.radioSound50 || v.getId() == R.id.radioSound75 || v.getId() == R.id.radioSound100) {
            // sound radio ids are consecutive, each step is a quarter of full volume
            app.soundVolume = (v.getId() - R.id.radioSoundOff) * 0.25f;
        } else if (v.getId() == R.id.radioVibrationOff || v.getId() == R.id.radioVibrationOn) {
            // On is chosen only by radioVibrationOn; radioVibrationOff sets false.
            app.setVibration = v.getId() == R.id.radioVibrationOn;
        }
    }
}
