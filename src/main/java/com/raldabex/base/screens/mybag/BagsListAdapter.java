/*
 * Lists the clubs in the bag, one row per Club showing name, image, distance and, when the row
 * layout has the label, an average distance. Rows are recycled: a new row is inflated only when no
 * old view is given, and a ClubViewHolder kept in the view's tag caches its child views. init
 * stores the unit settings and inflater that this class and its subclasses use when building rows.
 */
package com.raldabex.base.screens.mybag;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raldabex.base.R;
import com.raldabex.base.component.ClubViewHolder;
import com.raldabex.base.model.Club;
import com.raldabex.base.utils.DistanceUtils;
import com.raldabex.base.utils.ViewUtils;

import java.text.MessageFormat;
import java.util.List;

public class BagsListAdapter extends ArrayAdapter<Club> {

    /**
     * Measure system and its unit label; getView here does not read them, but the organizing
     * subclass uses them to show converted distances.
     */
    protected int measure;
    protected String measureUnitStr;
    protected LayoutInflater inflater;
    protected MyBagActivity bagActivity;
    
    public BagsListAdapter(MyBagActivity context, int measure,  String measureUnitStr, List<Club> objects) {
        super(context, R.id.club_title, objects);
        
        init(context, measure, measureUnitStr);
    }
    
    /**
     * Must run before getView, since getView inflates rows with the inflater set here.
     */
    protected void init(MyBagActivity context,int measure,  String measureUnitStr) {
        this.bagActivity = context;
        this.measure = measure;
        this.measureUnitStr = measureUnitStr; 
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = convertView;
        
        Club club = getItem(position);
        
        ClubViewHolder viewHolder;
        
        // convertView is null the first time a row slot is used; otherwise its holder is taken
        // back from the tag set in this branch.
        if(convertView == null) {
            retView = inflater.inflate(R.layout.my_bag_list_row, null);
            viewHolder = new ClubViewHolder(retView);
            retView.setTag(viewHolder);
        }
        else {
            viewHolder = (ClubViewHolder)retView.getTag();
        }
        
        viewHolder.getTitleLabel().setText(club.getName());
        
        // A missing image only logs the club's name, distance and id, so the rest of the row is
        // still filled in.
        try {
            viewHolder.getClubImage().setImageResource(ViewUtils.getReverseClubImageId(club.getImageResId()));
        }
        catch(Resources.NotFoundException e) {
            Log.e("BagsListAdapter", "resource not found exception for club " + club.getName() + " " + club.getDistance() + " " + club.getId());
        }
        
        viewHolder.getDistanceLabel().setText(DistanceUtils.displayDistance(club.getDistance(), getContext()));

        TextView tv = viewHolder.getAverageDistanceLabel();
        // The row layout may not contain an average label, so a null view skips this part.
        if (tv != null) {
            Float average = club.getAverageDistance();
            if(average != null) {
                 tv.setVisibility(View.VISIBLE);
                 // The average is cut to a whole number before display, e.g. 152.7 shows as 152,
                 // after the localized average label.
                 viewHolder.getAverageDistanceLabel().setText(MessageFormat.format("{0} {1}", getContext().getString(R.string.average), DistanceUtils.displayDistance(average.intValue(), getContext())));
            }
            else {
                // GONE rather than INVISIBLE, so a recycled row that once showed an average does
                // not keep empty space.
                tv.setVisibility(View.GONE);
            }
        }
        viewHolder.getEditButton().setImageResource(R.drawable.button_arrow_blue);
        
        
        return retView;
    }
    
}
