package com.raldabex.base.screens.mapview;

import android.view.View;

import com.raldabex.base.screens.BottomControlListener;

/**
 * The listener interface for map view bottom control events.
 */
public interface MapViewBottomControlListener extends BottomControlListener {

    /**
     * On fly over button clicked.
     *
     * @param view the clicked view
     */
    void onFlyOverButtonClicked(View view);

    /**
     * On track shot button clicked.
     *
     * @param view the view
     */
    void onTrackShotButtonClicked(View view);

    /**
     * On view shots button clicked.
     *
     * @param view the view
     */
    void onViewShotsButtonClicked(View view);

    /**
     * On club clicked.
     *
     * @param view the view
     */
    void onClubClicked(View view);

    /**
     * On augmented reality button clicked.
     *
     * @param view the view
     */
    void onAugmentedRealityButtonClicked(View view);
}
