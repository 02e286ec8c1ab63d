/*
 * Lists favourite games by course name in the golf_list_row layout. Rows whose id is -1 are styled
 * as left-aligned separators with a separator background; all others are shown as large, centred
 * entries. It uses the same ViewHolder recycling and styling values as the country list, and its
 * items come straight from the array given to the constructor.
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
import com.raldabex.base.model.hole.FavouriteGame;

public class FavouriteGamesAdapter extends ArrayAdapter<FavouriteGame> {

    private LayoutInflater inflater;
    
    public FavouriteGamesAdapter(Context context, FavouriteGame[] elements) {
        super(context, R.layout.golf_list_row, R.id.golf_list_label, elements);
        
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = convertView;
        FavouriteGame item = getItem(position);
        ViewHolder holder = null;
        
        // A new row gets its holder attached as a tag, and a recycled row's holder is read back
        // from it, which relies on every recycled row having been created by this method.
        if (convertView == null) {
            retView = inflater.inflate(R.layout.golf_list_row, null);
            holder = new ViewHolder(retView);
            
            retView.setTag(holder);
        } else {
            holder = (ViewHolder) retView.getTag();
        }
        
        holder.getLabel().setText(item.getCourseName());
        
        // Both branches reset text size, alignment, padding and background, because a recycled
        // view may last have shown the other kind of row: 18 and left-aligned for separators
        // versus 25, centred, with 80 right and 25 bottom padding for entries.
        if (item.getId() == -1) {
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

}
