/*
 * Shows a full-screen translucent dialog for the first shot that offers to confirm the tee shot
 * position or to save the shot. The chosen button is reported to the DialogResultListener as one
 * of the two result constants once the dialog has closed, and cancel closes it without a callback.
 */
package com.raldabex.base.screens.shottracking;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.raldabex.base.R;
import com.raldabex.base.component.DialogResultListener;

/**
 * Asks the user to confirm the tee shot marker position or to save the shot.
 */
public class ConfirmTeeShotPosDialog extends Dialog implements android.view.View.OnClickListener
{
	// Members
	private DialogResultListener	listener;
	
	// @formatter:off
	// Static
	public static int			RESULT_POSITION_CONFIRMED	= 1;
	public static int			RESULT_SAVE_SHOT			= 2;
	// @formatter:on
	
	// C'Tor
	public ConfirmTeeShotPosDialog(Context context, DialogResultListener listener)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		this.listener = listener;
		setContentView(R.layout.confirm_tee_shot_pos);
		// Set the title
		((TextView) findViewById(R.id.textViewTitle)).setText(new StringBuilder(context.getString(R.string.shot_tracking)).append(" - ")
				.append(context.getString(R.string.shot_1)).toString());
		
		// Attach listener
		findViewById(R.id.buttonConfirmPosition).setOnClickListener(this);
		findViewById(R.id.buttonSaveShot).setOnClickListener(this);
		findViewById(R.id.buttonCancel).setOnClickListener(this);
		
	}
	
	@Override
	public void show()
	{
		super.show();
		// Once the dialog is showing, the second child of the root container slides in from the
		// bottom over 250 ms.
		Animation anim = AnimationUtils.makeInChildBottomAnimation(getContext());
		anim.setDuration(250);
		View confirmView = ((ViewGroup) findViewById(R.id.confirmTeeShotPos)).getChildAt(1);
		confirmView.startAnimation(anim);
	}
	
	@Override
	public void onClick(View v)
	{
		// Every button dismisses the dialog first, so the listener runs after it has closed; the
		// cancel button passes both checks and reports nothing.
		dismiss();
		
		if (v.getId() == R.id.buttonConfirmPosition)
		{
			listener.OnDialogResult(RESULT_POSITION_CONFIRMED);
		}
		else if (v.getId() == R.id.buttonSaveShot)
		{
			listener.OnDialogResult(RESULT_SAVE_SHOT);
		}
	}
}
