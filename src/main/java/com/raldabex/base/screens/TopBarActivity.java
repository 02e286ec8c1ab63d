/*
 * Activity base that looks up the TopBar view after every setContentView overload and starts or
 * pauses its services in step with onResume and onPause. topBar is set only in create, so a
 * subclass must set a content view before resume; otherwise topBarStartServices runs on a null
 * bar.
 */
package com.raldabex.base.screens;

import android.view.View;
import android.view.ViewGroup;

import com.raldabex.base.R;
import com.raldabex.base.component.TopBar;

public abstract class TopBarActivity extends BaseActivity {

    protected TopBar topBar;

    protected void create() {
        // findViewById returns null if the layout lacks this id, and the lifecycle calls below
        // would then fail.
        topBar = (TopBar)findViewById(R.id.topbar);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        create();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        create();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Services start after super.onResume and pause after super.onPause, following the
        // activity's own lifecycle steps.
        topBarStartServices();
    }

    @Override
    protected void onPause() {
        super.onPause();
        topBarPauseServices();
    }

    protected void topBarStartServices() {
        topBar.startServices();
    }

    protected void topBarPauseServices() {
        topBar.pauseServices();
    }
    
}
