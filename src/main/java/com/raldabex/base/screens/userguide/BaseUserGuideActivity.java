/*
 * Shows a full-screen user guide whose pages sit in a ViewFlipper and are swiped left or right.
 * onCreate inflates the subclass layout, then walks the view tree twice: once to put an asset font
 * on every TextView, and once to hook each outermost ScrollView. Every hooked view sends its
 * touches to one shared GestureDetector. That detector's listener turns horizontal flings into
 * showNext or showPrevious with a slide animation. Subclasses supply the layout id and page count
 * and may jump to a page through showPage, and the close control finishes with RESULT_CANCELED.
 */
package com.raldabex.base.screens.userguide;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.raldabex.base.R;
import com.raldabex.base.screens.BaseActivity;

/**
 * Base class for any Activity which displays pages and allows swipe between pages by
 * animation. Derive this class and define the layout resource id and the number of pages
 * managed with the ViewFlipper.
 */
public abstract class BaseUserGuideActivity extends BaseActivity {

    public static final boolean HIDE_USER_GUIDE = false;

    protected int displayHeight;
    protected int displayWidth;

    /**
     * One detector is shared by the flipper and every hooked ScrollView, so a fling over any of
     * them is judged by the same thresholds.
     */
    private GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
    private Typeface typeface;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        Typeface typeface = Typeface.createFromAsset(getAssets(),"font1.ttf");
        this.typeface = typeface;
        // Runs only after the field is set on the line above, because setFont reads that field for
        // each TextView it reaches under the root.
        setFont(findViewById(R.id.root_layout));

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        findViewById(R.id.layoutClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // With a single page no swipe listener is put on the flipper, and onFling checks the count
        // again for flings that come from ScrollViews.
        if (getPageCount() > 1) {
            ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
            viewFlipper.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent me) {
                    // The result is the inverse of the detector's, so the flipper reports the
                    // touch as handled exactly when the detector did not handle it.
                    return !gestureDetector.onTouchEvent(me);
                }
            });
        }

        setScrollListener(findViewById(R.id.root_layout));
        createBackground(0);
    }

    protected abstract int getLayoutId();

    protected abstract int getPageCount();

    private void createBackground(int index) {
        View rootLayout = findViewById(R.id.root_layout);

        // An alpha of 200 out of 255 gives a mostly opaque black backdrop over the root layout.
        int col = Color.argb(200, 0, 0, 0);

        rootLayout.setBackgroundColor(col);
    }

    /**
     * Recurses depth first and changes only TextView leaves, which include subclasses such as
     * Button; ViewGroups are only descended into.
     */
    private void setFont(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = vg.getChildAt(i);
                setFont(child);
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTypeface(typeface);
        }
    }

    /**
     * Descent stops at the first ScrollView on each branch, so a ScrollView nested inside another
     * one is not hooked.
     */
    private void setScrollListener(View view) {
        if (view instanceof ScrollView) {
            final ScrollView scrollView = (ScrollView) view;
            scrollView.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    // The ScrollView gets the event first so it still scrolls vertically, and the
                    // same event then goes to the detector to catch horizontal flings.
                    scrollView.onTouchEvent(event);
                    return !gestureDetector.onTouchEvent(event);
                }
            });
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = vg.getChildAt(i);
                setScrollListener(child);
            }
        }
    }

    /**
     * pageNum is a child index counted from 0 and the change is immediate; this method sets no
     * animation.
     */
    protected void showPage(int pageNum) {
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        viewFlipper.setDisplayedChild(pageNum);
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Distances are compared against raw pixel coordinates and velocity in pixels per second,
         * so these thresholds are not scaled to screen density.
         */
        private static final int SWIPE_MIN_DISTANCE = 50;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 50;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (getPageCount() > 1) {
                // A fling that drifts more than 250 px vertically counts as a scroll and not a
                // swipe; for example, going from y=100 to y=400 is 300 px and is ignored.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                // A right-to-left move advances the page. For example, x going from 400 to 300 is
                // 100 px, more than 50, so flipScreen runs if the horizontal speed is also over
                // 50.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    flipScreen();

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    flipScreenBack();

                }
            }
            // Flipping happens as a side effect, and the value returned is the base listener's,
            // which is false for SimpleOnGestureListener.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    private void flipScreen() {
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        // The animation is attached before the child changes so that the slide plays for this
        // flip.
        viewFlipper.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left));
        viewFlipper.showNext();
        createBackground(viewFlipper.getDisplayedChild() + 1);
    }

    private void flipScreenBack() {
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        viewFlipper.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right));
        viewFlipper.showPrevious();
        createBackground(viewFlipper.getDisplayedChild() + 1);
    }
}
