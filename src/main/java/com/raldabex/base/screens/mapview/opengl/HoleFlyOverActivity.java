/*
 * Shows an OpenGL fly-over of the current hole, with a play/pause control and a seek bar. onCreate
 * builds a FlyOverRenderer from the application's current hole, shared tile bytes and intent
 * extras, then puts a GLSurfaceView under the controls; with no current hole it closes the screen.
 * The renderer calls back through execute() to ask for a frame and through the walker methods to
 * move the seek bar, swap the play icon and show or dismiss a loading dialog, each posted to the
 * UI thread. Seek bar drags and touches go the other way, into the renderer.
 */
package com.raldabex.base.screens.mapview.opengl;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.R;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.screens.TopBarAdvancedActivity;
import com.raldabex.base.screens.mapview.MapDataVO;
import com.raldabex.base.service.Command;

import java.util.ArrayList;

public class HoleFlyOverActivity extends TopBarAdvancedActivity implements Command, View.OnClickListener, FlyOverActivityWalker, SeekBar.OnSeekBarChangeListener{

	private ImageButton backButton;
	private FlyOverRenderer flyoverRenderer;
	private GLSurfaceView surfaceView;
	private ImageView playControl;
	private SeekBar seekBar;
	private FrameLayout rootLayout;
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flyover_layout);
		
		getTopBar().setCourseLabelSelected(true);
		
		playControl = (ImageView)findViewById(R.id.flyover_play_control);
		playControl.setOnClickListener(this);
		// The tag records whether the play icon is showing; onClick and setPlayButtonState read
		// and rewrite it, starting from false.
		playControl.setTag(false);
		seekBar = (SeekBar)findViewById(R.id.flyover_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		
		// The surface view goes two levels above the seek bar, into the FrameLayout that holds the
		// controls.
		rootLayout = (FrameLayout)seekBar.getParent().getParent();
		surfaceView = new GLSurfaceView(this);
		
		// Passing false asks for an EGL config without a depth buffer.
		surfaceView.setEGLConfigChooser(false);
		flyoverRenderer = initRenderer();
		
		// initRenderer returns null when no hole is selected; the screen then closes without
		// adding the surface view or wiring the back button.
		if(flyoverRenderer == null){
			finish();
		}
		else{
			surfaceView.setRenderer(flyoverRenderer);
			// In this mode a frame is drawn only when requestRender is called, which the renderer
			// triggers through execute().
			surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			// Index 0 puts the GL view first in the FrameLayout, so the controls are drawn over
			// it.
			rootLayout.addView(surfaceView, 0);

			backButton = (ImageButton)findViewById(R.id.flyover_back_btn);
			backButton.setFocusable(false);
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
	}	

	/**
	 * Combines the current hole, the shared tile bytes, and the map data and tile indexes passed
	 * as intent extras; returns null if there is no current hole.
	 */
	private FlyOverRenderer initRenderer(){
		FlyOverRenderer renderer = null;

		RaldabexData raldabexData = ((RaldabexApplication)getApplication()).getRaldabexData();
		Hole hole = raldabexData.getCurrentHole();

		if(hole == null){
			renderer = null;
		}
		else{
			MapDataVO mapVO = (MapDataVO)getIntent().getSerializableExtra("com.raldabex.base.StartFlyOver.mapVO");
			renderer = new FlyOverRenderer(mapVO);

			renderer.setHole(hole);
			renderer.setTilesByteArray(raldabexData.getTilesByteArray());
			renderer.setSurfaceViewCommand(this);		
			renderer.setWalker(this);

			ArrayList<Integer> tilesIndexes = getIntent().getIntegerArrayListExtra("com.raldabex.base.StartFlyOver.tileIndexes");
			renderer.setHoleTilesIndexes(tilesIndexes);
			Resources res = getResources();
			// Read as a dimension, so the speed value is scaled for the device's screen density.
			float speed = res.getDimension(R.dimen.fly_over_speed);
			renderer.setSpeed(speed);
		}

		return renderer;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The GL view follows the activity's lifecycle so its render thread pauses and resumes
		// with the screen.
		surfaceView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		surfaceView.onPause();
	}
	
	/**
	 * Called by the renderer, which received this activity through setSurfaceViewCommand, to ask
	 * for one new frame.
	 */
	@Override
	public void execute() {
		surfaceView.requestRender();
	}

	public void onClick(View v) {
		if(v.getId() == R.id.flyover_play_control){
			// The tag is flipped: false (pause icon) becomes true with the play icon, and the
			// reverse; the renderer's pause flag is then toggled from its own current value.
			Boolean isPause = !(Boolean)playControl.getTag();
			
			if(isPause){
				playControl.setImageResource(R.drawable.flyover_play);
				playControl.setTag(true);
			}
			else{
				playControl.setImageResource(R.drawable.flyover_pause);
				playControl.setTag(false);
			}
			
			flyoverRenderer.setPause(!flyoverRenderer.isPaused() ? true : false);
		}
	}
	
	/**
	 * Sets the icon and tag from the renderer's side; posted to the UI thread so it works when
	 * called from any thread.
	 */
	public void setPlayButtonState(final boolean isPause) {
		runOnUiThread(new Runnable() {
			public void run() {
				if(isPause){
					playControl.setImageResource(R.drawable.flyover_play);
					playControl.setTag(true);
				}
				else{
					playControl.setImageResource(R.drawable.flyover_pause);
					playControl.setTag(false);
				}
			}
		});
	}

	public void setSeekBarProgress(final int progress) {
		runOnUiThread(new Runnable() {
			public void run() {
				seekBar.setProgress(progress);
			}
		});
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags are forwarded, so progress the renderer sets through setSeekBarProgress
		// is not fed back into it.
		if(fromUser){
			flyoverRenderer.onProgressChanged(progress);
		}
	}

	/**
	 * The renderer is told while a finger holds the seek bar, until onStopTrackingTouch clears the
	 * flag.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		flyoverRenderer.setSeekBarTouched(true);
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		flyoverRenderer.setSeekBarTouched(false);
	}

	/**
	 * Dismisses the dialog created in onStartCreatingSurface, so that call must come first and set
	 * dialog.
	 */
	public void onFinishCreatingSurface() {
		runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
			}
		});
	}

	public void onStartCreatingSurface() {
		runOnUiThread(new Runnable() {
			public void run() {
				dialog = ProgressDialog.show(HoleFlyOverActivity.this, "", getString(R.string.loading_wait));
			}
		});
	}
}
