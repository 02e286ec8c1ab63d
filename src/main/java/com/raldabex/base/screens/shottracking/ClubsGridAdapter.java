/*
 * Lists the clubs from the application service in a grid and tracks one optional selected club by
 * its position. Each cell shows the club image, name and formatted distance. Tapping a cell
 * toggles it as the selection and redraws the grid, and callers can preset the selection by club
 * id and read it back.
 */
package com.raldabex.base.screens.shottracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.component.ClubViewHolder;
import com.raldabex.base.model.Club;
import com.raldabex.base.screens.BaseActivity;
import com.raldabex.base.utils.DistanceUtils;
import com.raldabex.base.utils.ViewUtils;

public class ClubsGridAdapter extends ArrayAdapter<Club>
{
	// Members
	private LayoutInflater	inflater;
	/**
	 * Position of the selected club, or -1 when none is selected; getSelectedClub treats any
	 * negative value as no selection.
	 */
	private int				selectedIndex	= -1;
	
	// C'Tor
	public ClubsGridAdapter(BaseActivity activity)
	{
		super(activity, R.id.club_title, ((RaldabexApplication) activity.getApplication()).getRaldabexService().getClubs(activity, true));
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Club club = getItem(position);
		
		View retView = inflater.inflate(R.layout.club_grid_cell, null);
		final ClubViewHolder viewHolder = new ClubViewHolder(retView);
		retView.setTag(viewHolder);
		if (position == selectedIndex)
		{
			viewHolder.getClubImage().setImageResource(ViewUtils.getPickClubSelectedImageId(club.getImageResId()));
			viewHolder.getClubImage().setBackgroundResource(R.drawable.picked_club_bg);
		}
		else
		{
			viewHolder.getClubImage().setImageResource(ViewUtils.getPickClubImageId(club.getImageResId()));
			viewHolder.getClubImage().setBackgroundDrawable(null);
		}
		viewHolder.getTitleLabel().setText(club.getName());
		viewHolder.getDistanceLabel().setText(DistanceUtils.displayDistance(club.getDistance(), getContext()));
		
		retView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the selected cell clears the selection and tapping any other cell moves
				// it there; with 2 selected, tapping 2 gives -1 and tapping 4 gives 4.
				if (position != selectedIndex)
				{
					selectedIndex = position;
				}
				else
				{
					selectedIndex = -1;
				}
				notifyDataSetChanged();
			}
		});
		
		return retView;
	}
	
	public Club getSelectedClub()
	{
		return selectedIndex >= 0 ? getItem(selectedIndex) : null;
	}
	
	public void setSelectedClub(long clubId)
	{
		int count = getCount();
		// Scans in order and stops at the first club with that id; if no club matches, the
		// previous selection is kept.
		for (int i = 0; i < count; i++)
		{
			if (getItem(i).getId() == clubId)
			{
				selectedIndex = i;
				break;
			}
		}
	}
}
