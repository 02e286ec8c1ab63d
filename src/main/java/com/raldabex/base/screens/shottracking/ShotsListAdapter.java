/*
 * Lists shots in a ListView, one row per shot with distance, course name, hole number and
 * date-time. Row views are reused, with their child views cached in a ShotViewHolder kept in the
 * view's tag.
 */
package com.raldabex.base.screens.shottracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.raldabex.base.R;
import com.raldabex.base.component.ShotViewHolder;
import com.raldabex.base.model.Shot;
import com.raldabex.base.utils.DistanceUtils;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.List;

public class ShotsListAdapter extends ArrayAdapter<Shot> {

	private LayoutInflater inflater;

	/**
	 * Shared by all adapters; long date with short time, formatted for the default locale at the
	 * moment the class was loaded.
	 */
	private final static DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);

	public ShotsListAdapter(Context context,  List<Shot> shots) {
	    super(context, 0, shots);
	    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	public View getView(int position, View view, ViewGroup parent) {

		View v = view;
		ShotViewHolder viewHolder;

		// A fresh row is inflated and given a holder only when there is no view to reuse; a reused
		// view already carries its holder in its tag.
		if (v == null) {
			v = inflater.inflate(R.layout.shot_list_row, null);
			viewHolder = new ShotViewHolder(v);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ShotViewHolder) v.getTag();
		}

		Shot shot = getItem(position);
		Context context = getContext();
		
		viewHolder.getDistanceTextView().setText(DistanceUtils.displayDistance(shot.getDistanceInt(), context));
		viewHolder.getCourseNameTextView().setText(shot.getGolfCourseName());
		// The zero-based hole index is shown one-based, e.g. index 2 becomes the hole label
		// followed by 3.
		viewHolder.getHoleTextView().setText(MessageFormat.format("{0} {1}", context.getString(R.string.hole), shot.getHoleIndex() + 1) );
		viewHolder.getTimeTextView().setText(DATE_FORMAT.format(shot.getDate()));

		return v;
	}

}
