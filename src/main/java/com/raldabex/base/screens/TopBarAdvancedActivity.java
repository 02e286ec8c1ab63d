/*
 * Replaces the bar lookup to use the top_bar id as a TopBarAdvanced, then shows the selected
 * course's name in it when the data, the course and the name are all present.
 */
package com.raldabex.base.screens;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.component.TopBarAdvanced;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.RaldabexData;

public abstract class TopBarAdvancedActivity extends TopBarActivity {

	@Override
	protected void create() {
        RaldabexData data = ((RaldabexApplication)getApplication()).getRaldabexData();
		// The cast throws ClassCastException if the view under top_bar is not a TopBarAdvanced.
		topBar = (TopBarAdvanced)findViewById(R.id.top_bar);

		if (data != null) {
            GolfCourse golfCourse = data.getSelectedGolfCourse();
			if (golfCourse != null) {
				String name = golfCourse.getName();
				if (name != null) {
					getTopBar().setSelectedCourseName(name);
				}
			}
		}
	}

	/**
	 * Casts the shared topBar field, which create above fills with a TopBarAdvanced.
	 */
	protected final TopBarAdvanced getTopBar() {
		return (TopBarAdvanced)topBar;
	}
}
