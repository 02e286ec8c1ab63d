package com.raldabex.base.screens.mapview;

import com.raldabex.base.model.CourseStatuses;
import com.raldabex.base.model.MapStatuses;

/**
 * MapImageView listener to perform specific actions at defined situations
 */
public interface MapImageViewListener {

    /**
     * Invoked during 'MapLoaderAsyncTask.onPreExecute()' (before map loading happens in view)
     *
     * @param mapStatus    the selected golf course {@link MapStatuses}
     * @param courseStatus the selected golf course {@link CourseStatuses}
     */
    void onBeforeMapLoad(MapStatuses mapStatus, CourseStatuses courseStatus);

    /**
     * Invoked during 'MapLoaderAsyncTask.doInBackground()' (during map loading in view)
     */
    void onMapLoad();

    /**
     * Invoked during 'MapLoaderAsyncTask.onPostExecute()' (after map loading happens in view)
     */
    void onMapLoaded();
}
