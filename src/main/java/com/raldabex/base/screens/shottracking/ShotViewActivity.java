/*
 * Shows a single saved shot on its hole's map. onCreate reads course, country, hole and shot ids
 * from the intent, loads the course and starts loading the map with this activity as listener.
 * When the map calls back onMapLoad, the shot is fetched and handed to SavedShotsView, which
 * computes its screen points from the shared renderer data.
 */
package com.raldabex.base.screens.shottracking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.raldabex.base.R;
import com.raldabex.base.model.CourseStatuses;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.MapStatuses;
import com.raldabex.base.model.Shot;
import com.raldabex.base.screens.TopBarAdvancedActivity;
import com.raldabex.base.screens.mapview.MapImageView;
import com.raldabex.base.screens.mapview.MapImageViewListener;
import com.raldabex.base.screens.mapview.MapViewRendererData;

import java.util.Collections;

public class ShotViewActivity extends TopBarAdvancedActivity implements MapImageViewListener {

	static {
		// Loaded once when the class is first used, before any map view in this screen runs.
		System.loadLibrary("native_map_lib");
	}
	
	private GolfCourse golfCourse;
	private int holeIndex;
	private long shotId;

	private MapViewRendererData mapRendererData;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.shot_view_layout);

	    Intent intent = getIntent();
	    long countryId = intent.getLongExtra("countryId", -1);
	    long courseId = intent.getLongExtra("courseId", -1);
	    holeIndex = intent.getIntExtra("holeIndex", -1);
	    shotId = intent.getLongExtra("shotId", -1);

	    // Any id missing from the intent reads as -1, so the screen stays with its bare layout and
	    // no map is loaded.
	    if (countryId < 0 || courseId < 0 || holeIndex < 0 || shotId < 0) return;

	    golfCourse = getService().findGolfCourseById(courseId, countryId);
	    if (golfCourse == null) return;

	    // Course details are filled in before the map is loaded for this course.
	    getService().fillCourseDetails(this, golfCourse);
	    getTopBar().setSelectedCourseName(golfCourse.getName());

	    ImageView backView = (ImageView) findViewById(R.id.map_view_button_back);
	    backView.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	    });

	    // setup map
	    mapRendererData = new MapViewRendererData(this);

	    MapImageView mapImageView = (MapImageView) findViewById(R.id.map_image_view);
	    mapImageView.setRendererData(mapRendererData);
	    mapImageView.setListener(this);

	    mapImageView.load(golfCourse, holeIndex);
    }

	@Override
	public void onBeforeMapLoad(MapStatuses mapStatus, CourseStatuses courseStatus) {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Map resources are released only when the activity is really closing, not on an ordinary
		// pause.
		if (isFinishing()) {
			MapImageView mapImageView = (MapImageView) findViewById(R.id.map_image_view);
			mapImageView.cleanup();
		}
	}
	
	@Override
	public void onMapLoad() {
	    // A shot that cannot be found leaves the map without markers.
	    Shot dbShot = getService().getShot(shotId, true, this);
	    if (dbShot == null) return;
	    
	    SavedShotsView savedShotsView = (SavedShotsView) findViewById(R.id.map_view_saved_shots_view);
	    savedShotsView.setShots(Collections.singleton(dbShot));
	    // holeIndex is zero-based; the view gets the one-based hole number, e.g. index 0 becomes
	    // hole 1.
	    savedShotsView.setHoleNumber(holeIndex + 1);
	    savedShotsView.calculatePoints(mapRendererData);
    }

	@Override
	public void onMapLoaded() {
		getTopBar().setCourseLabelSelected(true);
	}
}
