/*
 * Turns the bag list into an editing list: each row has a toggle for whether the club is active,
 * plus minus and plus buttons that step its distance by one and repeat while held after a long
 * press. Each change goes straight onto the Club object and the club is recorded in
 * clubsToUpdateList; nothing is saved until commitChanges sends every recorded club to the
 * service. One GestureListener and GestureDetector serve all rows, so each touch first loads the
 * touched button, club and distance label into the listener. stopLongPress cancels a running
 * repeat.
 */
package com.raldabex.base.screens.mybag;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.model.Club;
import com.raldabex.base.service.RaldabexService;
import com.raldabex.base.utils.DistanceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter of my bag club list.
 */
public class BagsOrganizingListAdapter extends BagsListAdapter{ 
   
        /**
         * Shared by every row and fed the events that the plus and minus touch listener passes on.
         */
        private GestureDetector gestureDetector;
        private GestureListener gestureListener;
	/**
	 * Clubs changed since the last commitChanges, each held once.
	 */
	private List<Club> clubsToUpdateList = new ArrayList<Club>();
	
	
	public BagsOrganizingListAdapter(MyBagActivity myBagActivity,
			int measure, String measureSystem, List<Club> myClubs) {
		
		super(myBagActivity, measure, measureSystem, myClubs);
		
		 gestureListener =  new GestureListener();
		 
         gestureDetector = new GestureDetector(gestureListener);
    }

	
	/**
	 * Get club view for row. Recycles the view if possible.
	 */
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rv = convertView;
		
		Club club = this.getItem(position);
		
		BagsOraganizeViewHolder viewHolder;
		
				
		
		// Listeners are created only for a newly inflated row; they find their club at event time
		// from the radio button's tag, which every bind below resets, so a recycled row acts on
		// the club it currently shows.
		if(convertView == null) {
			
                    rv = inflater.inflate(R.layout.my_bag_organize_row, null); 
                    viewHolder = new BagsOraganizeViewHolder(rv); 
                    rv.setTag(viewHolder);
                    
                    final ImageView radioBtn;
                    final ImageView plus;
                    final ImageView minus;
                    final TextView distanceLabel;
                    
                    radioBtn = viewHolder.getClubRadioButton();
                    plus = viewHolder.getPlusBtnImageView();
                    minus = viewHolder.getMinusBtnImageView();
                    distanceLabel = viewHolder.getDistanceTextView();
                      
                    
                    //listener for checkbox
                    final View.OnClickListener checkButtonListener = new View.OnClickListener() {
                        public void onClick(View v) {
                    // The position comes from the tag set at bind time rather than from getView's
                    // parameter, which no longer matches once the row is recycled.
                    int position = (Integer) radioBtn.getTag();
                        Club club = BagsOrganizingListAdapter.this.getItem(position);
                    club.setActive(!club.isActive());
                    	
                    if(club.isActive()) { 
                        radioBtn.setImageResource(R.drawable.choose_club_on_selector);
                    	
                    } else {
                        radioBtn.setImageResource(R.drawable.choose_club_off_selector);
                    }
                    // contains relies on Club's equals to keep each club in the list once.
                    if(!clubsToUpdateList.contains(club)) {
                        clubsToUpdateList.add(club);
                    }
                    }
                    };
                    
                    final View.OnTouchListener listener = new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent ev) {
                            // After a long press the detector does not report a tap, so on release
                            // or cancel this calls onSingleTapUp itself to restore the button
                            // image and stop the timer.
                            if((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && gestureListener.onLongPress) {
                                gestureListener.onLongPress = false;
                                gestureListener.onSingleTapUp(ev);//To clear some fields.
                            }
                            //we need this view to get plus or minus button
                            gestureListener.view = (ImageView)v;
                            int index = (Integer) radioBtn.getTag();
                            Club club = BagsOrganizingListAdapter.this.getItem(index);
                            //we need this Club object to know what club is selected
                            gestureListener.club = club;
                            //we need this view to know distance to increase/decrease 
                            gestureListener.distanceLabel = distanceLabel;
                            if(!clubsToUpdateList.contains(club)) {
                                clubsToUpdateList.add(club);
                            }
                            // The detector then calls onDown, onSingleTapUp or onLongPress on the
                            // shared listener, whose fields were just set.
                            return gestureDetector.onTouchEvent(ev);
                        };
                    };
                    
                    radioBtn.setOnClickListener(checkButtonListener);
                    plus.setOnTouchListener(listener);
                    minus.setOnTouchListener(listener);
		} else {
                    viewHolder = (BagsOraganizeViewHolder)rv.getTag();
                }
		
		ImageView radio = viewHolder.getClubRadioButton();
			
		if(club.isActive()) { 
                    radio.setImageResource(R.drawable.choose_club_on_selector);
			
		} else {
                    radio.setImageResource(R.drawable.choose_club_off_selector);
		}
                // Both listeners read this tag to find the row's club.
                radio.setTag(new Integer(position));
		
			
		viewHolder.getClubTitleTextView().setText(club.getName());
			
		viewHolder.getMinusBtnImageView().setImageResource(R.drawable.blu_minus_btn);
		
		int distance = club.getDistance();
		// The club stores a raw distance; DistanceUtils.measured converts it for the chosen
		// measure before it is shown.
		viewHolder.getDistanceTextView().setText(String.valueOf(DistanceUtils.measured(distance, measure)));
		viewHolder.getDistanceTextView().setTag(new Integer(DistanceUtils.measured(distance, measure)));
		viewHolder.getMeasureSystemTextView().setText(measureUnitStr);
		viewHolder.getPlusBtnImageView().setImageResource(R.drawable.blu_plus_button);
		
		return rv;
		
		
	}

    /**
     * Save club changes for active status and measures.
     */
    public void commitChanges() {
        // Sends every recorded club to the service, then clears the list so the next commit sends
        // only new changes.
        RaldabexService raldabexService =
            ((RaldabexApplication) bagActivity.getApplicationContext()).getRaldabexService();
        for (Club club : clubsToUpdateList) {
            raldabexService.updateClub(club, bagActivity);
        }
        clubsToUpdateList.clear();
    }

    /**
     * Stops a plus or minus that is still held, as when the screen closes during the press.
     */
    public void stopLongPress() {
        // timer stays null until the first long press.
        if (gestureListener.timer != null) {
            gestureListener.timer.cancel();
        }
    }
    /**
     * Helper class for increase/decrease club distance 
     * using long click on button.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener{

        /**
         * True from onLongPress until the touch listener sees the release or cancel.
         */
        boolean onLongPress;
        /**
         * Set by the touch listener before each event: the button, club and distance label being
         * edited.
         */
        ImageView view;
        Club club;
        TextView distanceLabel;
        //Timer will change distance value.
        Timer timer;
 
        /**
         * Runs on every press, showing the pressed image and stepping the distance once right
         * away, so a short tap changes it by one.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            if (view.getId() == R.id.my_bag_minus_btn) {
                view.setImageResource(R.drawable.blu_button_minus_sel);
                decreaseDistance();
            } 
            else if (view.getId() == R.id.my_bag_plus_btn) {
                view.setImageResource(R.drawable.blu_plus_button_sel);
                increaseDistance();
            }
            return true;
        }

        /**
         * Restores the normal image and stops any repeat; runs on a tap and, through the touch
         * listener, on release after a long press.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
           if(view.getId() == R.id.my_bag_minus_btn) {                          
               view.setImageResource(R.drawable.blu_minus_btn);
           }
           else if(view.getId() == R.id.my_bag_plus_btn) {                           
               view.setImageResource(R.drawable.blu_plus_button);
           }
           if(timer !=null) {
               timer.cancel();
           }
            return true;
        }

        /**
         * Repeats the step from the moment the long press is detected, first at once and then
         * every 100 ms, on the UI thread because it changes views. Example: a press held one
         * second past detection gives 11 timer steps (0, 100, …, 1000 ms), plus the one from
         * onDown.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            //Change distance value every 100 ms in UI thread.
            onLongPress = true;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() { 
                    bagActivity.runOnUiThread(new Runnable() {      
                        @Override
                        public void run() {
                            //Increase/Decrease club distance value.
                            if(view.getId() == R.id.my_bag_minus_btn) {
                                decreaseDistance();
                            }
                            else if(view.getId() == R.id.my_bag_plus_btn) {
                                increaseDistance();                                                      
                            }
                        }
                    });
                }
            }, 0, 100);
        }

        
        
        /**
         * Each call changes the club's stored distance by one raw unit and shows the value
         * converted with measure; the change is saved only by commitChanges.
         */
        void increaseDistance() {
            int value = club.getDistance();
            club.setDistance(++value);
            distanceLabel.setText(String.valueOf(DistanceUtils.measured(value, measure)));
        }
        void decreaseDistance() {
            int value = club.getDistance();
            club.setDistance(--value);
            distanceLabel.setText(String.valueOf(DistanceUtils.measured(value, measure)));
        }
    };
}
