/*
 * Holds one inflated club row and hands out its title, image, distance, average-distance and
 * edit-button views, each found by id on first request and then kept. Callers build it with the
 * row's root view, and every getter searches only inside that view, so one holder per row avoids
 * repeated lookups.
 */
package com.raldabex.base.component;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldabex.base.R;

public class ClubViewHolder {
	
	/**
	 * Each cached field stays null until its getter runs; if the layout lacks that id,
	 * findViewById gives null and the search repeats on every call.
	 */
	private TextView distanceLabel;
	private TextView avgDistanceLabel;
	private ImageView clubImage;
	private TextView titleLabel;
	private View view;
	private ImageView editButton;
	
	public ClubViewHolder(View view) {
		this.view = view;
	}
	
	public TextView getTitleLabel() {
		if(titleLabel == null) {
			titleLabel = (TextView) view.findViewById(R.id.club_title);
		}
		return titleLabel;
	}
	
	public ImageView getClubImage() {
		if(clubImage == null) {
			clubImage = (ImageView) view.findViewById(R.id.club_image);
		}
		return clubImage;
	}
	
	public TextView getDistanceLabel() {
		if(distanceLabel == null) {
			distanceLabel = (TextView) view.findViewById(R.id.club_distance);
		}
		return distanceLabel;
	}
	
	/**
	 * Label for the average distance of the club.
	 */
	public TextView getAverageDistanceLabel() {
		if(avgDistanceLabel == null) {
			avgDistanceLabel = (TextView) view.findViewById(R.id.average);
		}
		return avgDistanceLabel;
	}
	
	public ImageView getEditButton(){
		if(editButton == null){
			editButton = (ImageView) view.findViewById(R.id.my_bag_list_edit_btn);
		}
		return editButton;
	}
	
}
