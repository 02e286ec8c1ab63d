/*
 * Watches the orientation sensor and hard-keyboard configuration changes and calls the subclass's
 * onRotate. The requested orientation read in onCreate sets portrait. Sensor listening runs only
 * between onResume and onPause, and only while the score-card rotation preference is on. The allow
 * flag is raised on resume and lowered on pause, finish, dialog preparation and any activity
 * start, so no rotation fires while the screen is leaving or covered. Sensor readings call
 * onRotate only after the device has been seen in the other orientation and then comes back; ready
 * records that it left.
 */
package com.raldabex.base.screens;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.raldabex.base.R;

/**
 * Activity that calls {@link #onRotate()} when the device or keyboard orientation
 * no longer matches the requested one.
 */
public abstract class RotationActivity extends TopBarAdvancedActivity implements
        SensorEventListener {
    private SensorManager manager = null;
    private Sensor sensor = null;
    
    /**
     * True only when the requested orientation is exactly SCREEN_ORIENTATION_PORTRAIT.
     */
    private boolean portrait = false;
    private boolean auto = false;
    private boolean allow = false;
    private boolean ready = false;
    
    protected abstract void onRotate();

    protected void allowRotate() {
        allow = true;
    }
    
    /**
     * Rotates once the device returns to the current orientation after having left it.
     */
    private final void onRotate(boolean _portrait) {
        // Example for a portrait activity: a reading of false sets ready, and a later reading of
        // true calls onRotate. A first reading of true before any false does nothing.
        if (portrait == _portrait) {
            if (ready)
                onRotate();
        } else {
            ready = true;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate so a recreated activity must see the device leave the
        // orientation again.
        ready = false;
        super.onCreate(savedInstanceState);
        portrait = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Uses the deprecated TYPE_ORIENTATION sensor; sensor stays null when no SensorManager is
        // available.
        sensor = manager != null ? manager.getDefaultSensor(Sensor.TYPE_ORIENTATION) : null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // Set before super.onResume, so a configuration change during resume can already trigger a
        // rotation.
        allow = true;
        super.onResume();
        SharedPreferences pref = this.getSharedPreferences("raldabex_preferences",
                Context.MODE_PRIVATE);
        // The preference defaults to true when the user never set it.
        auto = pref.getBoolean(getString(R.string.score_card_rotation), true);
        if (manager != null && auto)
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Both flags are cleared, so after resuming the device must again leave and return before
        // the sensor path fires.
        ready = false;
        allow = false;
        super.onPause();
        // Unregisters even when the preference was off and no listener was registered.
        if (manager != null)
            manager.unregisterListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        // allow is lowered here, before any activity start and before a dialog is prepared, so no
        // rotation fires during those transitions.
        allow = false;
        super.finish();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        allow = false;
        super.onPrepareDialog(id, dialog);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#startActivity(android.content.Intent)
     */
    @Override
    public void startActivity(Intent intent) {
        allow = false;
        super.startActivity(intent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#startActivityForResult(android.content.Intent, int)
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        allow = false;
        super.startActivityForResult(intent, requestCode);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
     * )
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This keyboard path ignores ready. A hidden keyboard rotates a portrait activity, and an
        // open keyboard rotates a non-portrait one.
        if(auto && allow) {
            if (newConfig.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
                if (portrait)
                    onRotate();
            } else if (newConfig.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
                if (!portrait)
                    onRotate();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware
     * .Sensor, int)
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // nothing to do here
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware
     * .SensorEvent)
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // The same auto and allow gate as the keyboard path; events from other sensor types are
        // ignored.
        if(auto && allow && event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            final float pitch = event.values[1];
            final float roll = event.values[2];
            // Pitch is checked before roll, so a pitch between 45 and 135 degrees in either
            // direction counts as non-portrait whatever the roll. For example, pitch -90 reports
            // false.
            if (pitch < -45 && pitch > -135) {
                onRotate(false);
            } else if (pitch > 45 && pitch < 135) {
                onRotate(false);
            // see SDK documentation about roll values.
            } else if (roll > 45) {
                onRotate(true);
            } else if (roll < -45) {
                onRotate(false);
            }            
        }
    }

}
