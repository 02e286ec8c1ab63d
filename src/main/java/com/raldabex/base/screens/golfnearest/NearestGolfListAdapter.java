/*
 * Renders a list of nearby golf courses, one row per course showing its name and, when known, a
 * distance formatted for the user's measurement system. The constructor drops null entries, reads
 * the distance setting once from shared preferences and keeps the context for formatting. getView
 * then reuses recycled rows through a NearestGolfListViewHolder stored as each row's tag.
 */
package com.raldabex.base.screens.golfnearest;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.raldabex.base.R;
import com.raldabex.base.component.DynamicTextView;
import com.raldabex.base.model.NearestGolfCourse;

public class NearestGolfListAdapter extends ArrayAdapter<NearestGolfCourse> {
    
    private static final String TAG = NearestGolfListAdapter.class.getName();
    
    private LayoutInflater inflater;
    private int measurementSystem;
    
    private Context context;

    /**
     * Elements are added one by one instead of being passed to super, so that null entries can be
     * skipped; a null array itself would throw in the loop.
     */
    public NearestGolfListAdapter(Context context, NearestGolfCourse[] elements) {
        super(context, R.layout.nearest_golf_screen_list_row);
        
        for (NearestGolfCourse el : elements) {
            if (null != el) {
                this.add(el);
            }
        }
        
        this.context = context;
        
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        SharedPreferences pref = context.getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
        // Read only once here, so a later change to the distances preference shows only in
        // adapters created afterwards; 1 is used when the key is absent.
        this.measurementSystem = pref.getInt(context.getString(R.string.distances), 1);
        
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = convertView;
        NearestGolfCourse nearestCourse = getItem(position);
        NearestGolfListViewHolder holder = null;
        
        // Only freshly inflated rows get the title styling, since a recycled row already carries
        // it together with its holder tag.
        if (convertView == null) {
            // inflate view and set holder 
            retView = inflater.inflate(R.layout.nearest_golf_screen_list_row, null);
            holder = new NearestGolfListViewHolder(retView);
            
            DynamicTextView label = holder.getGolfTitleLabel();
            label.setTextSize(20);
            label.setTextAlign(Paint.Align.LEFT);
            label.setPadding(6, 0, 6, 0);
            
            retView.setTag(holder);
        } else {
            holder = (NearestGolfListViewHolder) retView.getTag();
        }
        
        // fill holder with data
        holder.getGolfTitleLabel().setText(nearestCourse.getGolfCourse().getName());
        
        // A negative distance means unknown: -1 hides the label, while 0 is still formatted and
        // shown.
        if (nearestCourse.getDistance() >= 0) {
            String distanceStr = nearestCourse.getFormattedDistance(measurementSystem, context);
            
            holder.getDistanceLabel().setText(distanceStr);
            holder.getDistanceLabel().setVisibility(View.VISIBLE);
        } else { // prevents caching of previous distance
            holder.getDistanceLabel().setVisibility(View.GONE);
        }
        
        return retView;
    }
    
}
