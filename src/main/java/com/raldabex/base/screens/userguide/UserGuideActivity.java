/*
 * Provides a four-page user guide. It opens on the page given by the EXTRA_PAGE intent extra, or
 * page 0 when the extra is absent, and three text links jump straight to pages 1 to 3. Every
 * showPage call, including the first one from onCreate, marks the shot-tracking help as suggested
 * in preferences; the flag is written at most once per activity instance.
 */
package com.raldabex.base.screens.userguide;

import android.os.Bundle;
import android.view.View;

import com.raldabex.base.R;

public class UserGuideActivity extends BaseUserGuideActivity implements View.OnClickListener {

    public static final String EXTRA_PAGE = "page";
    /**
     * These are child indices into the user_guide ViewFlipper; page 0 is the one shown by default.
     */
    public static final int AERIAL_VIEW_PAGE = 1;
    public static final int SHOT_TRACKING_PAGE = 2;
    public static final int RANGE_FINDER_PAGE = 3;

    private boolean trackShotGuideSuggested;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.textViewAerialViewUserGuide).setOnClickListener(this);
        findViewById(R.id.textViewShotTrackingUserGuide).setOnClickListener(this);
        findViewById(R.id.textViewRangeFinderUserGuide).setOnClickListener(this);

        // Read once here so that showPage writes the preference only while it is still false.
        trackShotGuideSuggested = getPreferences().getBoolean("track_shot_help_suggested", false);

        // This goes through the overridden showPage, so opening the guide alone sets the
        // suggestion flag.
        showPage(getIntent().getIntExtra(EXTRA_PAGE, 0));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_guide;
    }

    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.textViewAerialViewUserGuide) {
            showPage(AERIAL_VIEW_PAGE);
        } else if (viewId == R.id.textViewShotTrackingUserGuide) {
            showPage(SHOT_TRACKING_PAGE);
        } else if (viewId == R.id.textViewRangeFinderUserGuide) {
            showPage(RANGE_FINDER_PAGE);
        }
    }

    @Override
    protected int getPageCount() {
        return 4;
    }

    @Override
    protected void showPage(int pageNum) {
        super.showPage(pageNum);

        if (!trackShotGuideSuggested) {
            trackShotGuideSuggested = true;
            // commit writes the preference synchronously, and it runs only the first time the
            // cached flag is false.
            getPreferences().edit().putBoolean("track_shot_help_suggested", true).commit();
        }
    }
}
