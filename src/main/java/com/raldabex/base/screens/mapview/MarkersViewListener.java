/*
 * Callbacks a marker view uses to report moves, best-shot taps and target distance.
 */
package com.raldabex.base.screens.mapview;

public interface MarkersViewListener {
    void onStartPositionMoved();

    void onMarkerMoved();

    void onBestShotMarkerClick();

    void onDistanceFromStartToTarget(double startToDoglegM);
}
