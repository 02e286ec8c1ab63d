/*
 * Caches the lookups of a row's two labels: each getter searches the row view on its first call
 * and returns the stored reference afterwards, so binding a recycled row again needs no further
 * findViewById.
 */
package com.raldabex.base.screens.golfnearest;

import android.view.View;
import android.widget.TextView;

import com.raldabex.base.R;
import com.raldabex.base.component.DynamicTextView;

public class NearestGolfListViewHolder {
    
    private DynamicTextView golfTitleLabel;
    private TextView distanceLabel;
    
    private View view;
    
    /**
     * The view must be an inflated row containing both label ids, otherwise the getters return
     * null.
     */
    public NearestGolfListViewHolder(View view) {
        this.view = view;
    }

    public TextView getDistanceLabel() {
        if (null == distanceLabel) {
            distanceLabel = (TextView) this.view.
                    findViewById(R.id.nearest_golf_list_distance_label);
        }
        
        return distanceLabel;
    }

    public DynamicTextView getGolfTitleLabel() {
        if (null == golfTitleLabel) {
            golfTitleLabel = (DynamicTextView) this.view.
                    findViewById(R.id.nearest_golf_list_name_label);
        }
        
        return golfTitleLabel;
    }
}
