/*
 * Caches the child views of one organize row. Each getter looks its view up by id in the row view
 * on first request and returns the stored view after that, so a recycled row searches its view
 * tree once per child.
 */
package com.raldabex.base.screens.mybag;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldabex.base.R;

public class BagsOraganizeViewHolder{
	
private TextView clubTitleTextView;
private ImageView minusBtnImageView;	
private ImageView plusBtnImageView;	
private  ImageView radioButton;
private TextView distanceTextView; 
private TextView measureSystemTextView; 

/**
 * The row view that every lookup searches, set once in the constructor.
 */
private View view;	
	
public BagsOraganizeViewHolder(View view) {
	this.view = view; 
}

public TextView getClubTitleTextView(){
	// A null field means not looked up yet; if the layout lacks the id, findViewById returns null
	// and the lookup repeats on every call.
	if(clubTitleTextView == null) {
	clubTitleTextView = (TextView)view.findViewById(R.id.my_bag_organize_club_title);
	}	
	return clubTitleTextView;
}
public ImageView getMinusBtnImageView(){
	if(minusBtnImageView == null) {
	minusBtnImageView = (ImageView)view.findViewById(R.id.my_bag_minus_btn);
	}
	return minusBtnImageView;
	
}
public ImageView getPlusBtnImageView(){
	if(plusBtnImageView == null) {
	plusBtnImageView = (ImageView)view.findViewById(R.id.my_bag_plus_btn);
	}
	return plusBtnImageView;
	
}
public TextView getDistanceTextView(){
	if(distanceTextView == null) {
		distanceTextView = (TextView)view.findViewById(R.id.my_bag_organize_dist_label);	
		}
		return distanceTextView;
}
public TextView getMeasureSystemTextView(){
	if(measureSystemTextView == null) {
		measureSystemTextView = (TextView)view.findViewById(R.id.my_bag_organize_measure_label);	
		}
		return measureSystemTextView;
	
}

public ImageView getClubRadioButton() {
	if(radioButton == null) {
		radioButton = (ImageView)view.findViewById(R.id.club_radio_button);
	}
	return radioButton;
}

}
