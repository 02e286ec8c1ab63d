/*
 * Callbacks for a bottom control strip: previous hole, next hole, the hole picker and the score
 * card, each given the view that was tapped.
 */
package com.raldabex.base.screens;

import android.view.View;

public interface BottomControlListener {

    
    void onPreviousHoleSwitched(View v);
    
    void onNextHoleSwitched(View v);
    
    void onHolePickerSelected(View v);
    
    void onScoreCardButtonClicked(View v);
}
