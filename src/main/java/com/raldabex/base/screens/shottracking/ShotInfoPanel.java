/*
 * An overlay panel that shows one shot's distance, club, optional date and best-shot stars, and
 * hides itself when tapped or touched. Callers first fill it with setShotData, which also hides
 * the to-green line, and may then call showDistanceToGreen to show that line again. Placement is
 * done by setting the inner panel's margins: setPosition centres it on screen unless that would
 * cover the given point, and setPositionAside puts it beside the point.
 */
package com.raldabex.base.screens.shottracking;

import android.content.Context;
import android.graphics.PointF;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldabex.base.R;
import com.raldabex.base.model.Shot;
import com.raldabex.base.utils.DisplayUtils;
import com.raldabex.base.utils.DistanceUtils;
import com.raldabex.base.utils.ViewUtils;

import java.text.MessageFormat;

public class ShotInfoPanel extends FrameLayout {
	
	/**
	 * Size of the left star image, measured once in the constructor; setPosition uses it as the
	 * size of the marker drawn at the point so the panel leaves room for it.
	 */
	private int markerWidth, markerHeight;
	
	public ShotInfoPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.shot_info_panel, this);

	    // Tapping the inner panel only makes this whole view invisible; nothing else is notified.
	    findViewById(R.id.panel).setOnClickListener(new View.OnClickListener() {
    	public void onClick(View v) {
    		ShotInfoPanel.this.setVisibility(View.INVISIBLE);
    	}
		});
		
	    markerWidth = ViewUtils.measureWidth(findViewById(R.id.imageViewStarLeft));
	    markerHeight = ViewUtils.measureHeight(findViewById(R.id.imageViewStarLeft));
	}


	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches this view hides it, and the event is then handed to the root
		// view, whose onTouchEvent result is returned.
		setVisibility(View.INVISIBLE);
	    return getRootView().onTouchEvent(event);
    }


	public void setPosition(PointF p) {
	    View panel = findViewById(R.id.panel);
	    
	    int displayWidth = DisplayUtils.getDisplayWidth(getContext());
	    int displayHeight = DisplayUtils.getDisplayHeight(getContext());
	    
	    int panelWidth = ViewUtils.measureWidth(panel);
	    int panelHeight = ViewUtils.measureHeight(panel);
	    
	    // Centred position, used unless the point lies under it; e.g. a 1080x1920 display with a
	    // 600x300 panel gives left 240 and top 810.
	    int defaultLeft = (displayWidth - panelWidth) / 2;
	    int defaultTop = (displayHeight - panelHeight) / 2;
	    
	    // True when the point falls in the centred panel's box, widened by half a marker on each
	    // side and by a marker height below; with the numbers above and 40x40 markers the box is x
	    // 220..860, y 810..1150.
	    if (p.x > defaultLeft - markerWidth / 2
	    		&& p.x < defaultLeft + panelWidth + markerWidth / 2
	    		&& p.y > defaultTop
	    		&& p.y < defaultTop + panelHeight + markerHeight) {
	    	
	    	// Points in the lower half get the panel above them, ending one marker height over the
	    	// point; (500, 1000) on the display above gives top 1000 - 300 - 40 = 660, while (500,
	    	// 900) gives top 910 below it.
	    	if (p.y > displayHeight / 2) {
	    		ViewUtils.setMargins(panel, defaultLeft, (int) p.y - panelHeight - markerHeight, 0, 0);
	    	} else {
	    		ViewUtils.setMargins(panel, defaultLeft, (int) p.y + 10, 0, 0);
	    	}
	    	
	    } else {
	    	ViewUtils.setMargins(panel, defaultLeft, defaultTop, 0, 0);
	    }
	    
	}

	/**
	 * Position panel aside of given point.
	 */
	public void setPositionAside(PointF p) {
		// points on the right half get the panel on their left, and vice versa
	    View panel = findViewById(R.id.panel);
	    
	    int displayWidth = DisplayUtils.getDisplayWidth(getContext());
	    
	    if (p.x > displayWidth / 2) {
	    	// The panel's measured width is subtracted so its right edge ends 20 px left of the
	    	// point; both sides sit 30 px above the point's y.
	    	ViewUtils.setMargins(panel, (int) p.x - ViewUtils.measureWidth(panel) - 20, (int) p.y - 30, 0, 0);
	    } else {
	    	ViewUtils.setMargins(panel, (int) p.x + 20, (int) p.y - 30, 0, 0);
	    }
	}
	

	public void setShotData(Shot shot, boolean bestShot, boolean showSecondaryInfo) {
	    ((TextView) findViewById(R.id.textViewDistance)).setText(DistanceUtils.displayDistance(shot.getDistanceInt(), getContext()));
	    
	    // A shot with no club shows a dash.
	    String clubName = "-";
	    if (shot.getClub() != null) {
	    	clubName = shot.getClub().getName();
	    }
	    ((TextView) findViewById(R.id.textViewClub)).setText(clubName);
	    
	    ((TextView) findViewById(R.id.textViewBestShot)).setVisibility(showSecondaryInfo ? View.VISIBLE : View.GONE);
	    
	    TextView textViewDate = (TextView) findViewById(R.id.textViewDate);
	    // The date line and the best-shot text are both shown or hidden by showSecondaryInfo, not
	    // by bestShot.
	    textViewDate.setVisibility(showSecondaryInfo ? View.VISIBLE : View.GONE);
	    textViewDate.setText(DateFormat.getDateFormat(getContext()).format(shot.getDate()));
	    
	    findViewById(R.id.imageViewStarLeft).setVisibility(bestShot ? View.VISIBLE : View.GONE);
	    findViewById(R.id.imageViewStarRight).setVisibility(bestShot ? View.VISIBLE : View.GONE);
	    View textsLayout = findViewById(R.id.textsLayout);
	    // With the stars hidden the text block gets 10 px left and right margins instead of 0.
	    int ftpMargins = bestShot ? 0 : 10;
	    ViewUtils.setMargins(textsLayout, ftpMargins, 0, ftpMargins, 0);

	    // Hidden on every refill so a to-green distance from an earlier shot is not left showing.
	    findViewById(R.id.textViewDistanceToGreen).setVisibility(View.GONE);
    }


	public void showDistanceToGreen(int distanceInt) {
	    TextView textViewDistanceToGreen = (TextView) findViewById(R.id.textViewDistanceToGreen);
	    // The localised to_green pattern receives the formatted distance as its single argument.
	    textViewDistanceToGreen.setText(MessageFormat.format(getContext().getString(R.string.to_green), 
	    		DistanceUtils.displayDistance(distanceInt, getContext())));
	    textViewDistanceToGreen.setVisibility(View.VISIBLE);
    }
}
