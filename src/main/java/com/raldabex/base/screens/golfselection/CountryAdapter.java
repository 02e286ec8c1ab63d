/*
 * Lists countries in the shared golf_list_row layout. Rows whose id is -1 are styled as small,
 * left-aligned section separators with a separator background; all other rows are shown as large,
 * centred country names. Rows are recycled through a ViewHolder kept in the row tag.
 * getCountryPosition maps a country id back to its index in the array given to the constructor.
 */
package com.raldabex.base.screens.golfselection;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.raldabex.base.R;
import com.raldabex.base.component.DynamicTextView;
import com.raldabex.base.model.Country;

public class CountryAdapter extends ArrayAdapter<Country> {
    
    private LayoutInflater inflater;
    private Country[] elements;
    
    public CountryAdapter(Context context, Country[] elements) {
        super(context, R.layout.golf_list_row, R.id.golf_list_label, elements);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept so that getCountryPosition can search the same array the adapter was built from.
        this.elements = elements;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = convertView;
        Country country = getItem(position);
        ViewHolder holder = null;
        
        if (convertView == null) {
            retView = inflater.inflate(R.layout.golf_list_row, null);
            holder = new ViewHolder(retView);
            
            retView.setTag(holder);
        } else {
            holder = (ViewHolder) retView.getTag();
        }
        
        holder.getLabel().setText(country.getName());
        
        // Every styling property is set in both branches because a recycled row may last have been
        // the other kind; for example, the country branch clears the separator background with a
        // null drawable.
        if (country.getId() == -1) {
            ((LinearLayout) retView).setPadding(0, 0, 0, 0);
            
            DynamicTextView textView = holder.getLabel();
            textView.setTextSize(18);
            textView.setTypeFace(Typeface.DEFAULT);
            textView.setTextAlign(Paint.Align.LEFT);
            textView.setPadding(10, 0, 0, 0);
            
            textView.setBackgroundResource(R.drawable.alphabet_separator_bg);
        } else {
            ((LinearLayout) retView).setPadding(0, 0, 0, 0);
            
            DynamicTextView textView = holder.getLabel();
            textView.setBackgroundDrawable(null);
            textView.setTextSize(25);
            textView.setTypeFace(Typeface.DEFAULT);
            textView.setTextAlign(Paint.Align.CENTER);
            textView.setPadding(0, 0, 80, 25);
        }
        
        return retView;
    }

    /**
     * A linear scan that returns the first matching index; an unknown id yields 0, the same result
     * as a match on the first entry.
     */
    public int getCountryPosition(long countryId) {
        int position = 0;
        
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].getId() == countryId) {
                position = i; 
                break;
            }
        }
        
        return position;
    }
    
    
}
