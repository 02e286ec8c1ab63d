/*
 * Full-screen translucent dialog that asks whether to save a shot, with a title naming the shot
 * number. Callers set the number through the chainable setShotNumber and then show the dialog.
 * Saving dismisses it and reports RESULT_SAVE to the DialogResultListener, while cancel only
 * dismisses it.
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

import java.text.MessageFormat;

public class SaveShotDialog extends Dialog implements android.view.View.OnClickListener
{
	// Members
	private DialogResultListener	listener;
	
	// @formatter:off
	// Static
	public static int			RESULT_SAVE	= 1;
	// @formatter:on
	
	// C'Tor
	public SaveShotDialog(Context context, DialogResultListener listener)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		this.listener = listener;
		setContentView(R.layout.save_shot);
		
		// Attach listener
		findViewById(R.id.buttonSaveShot).setOnClickListener(this);
		findViewById(R.id.buttonCancel).setOnClickListener(this);
	}
	
	public SaveShotDialog setShotNumber(int number)
	{
		TextView shotTextView = (TextView) findViewById(R.id.textViewShot);
		
		String title = new StringBuilder(getContext().getString(R.string.shot_tracking)).append(" - ").toString();
		// Prepare shot title
		switch (number)
		{
		case 1:
			title = new StringBuilder(title).append(getContext().getString(R.string.shot_1)).toString();
			break;
		case 2:
			title = new StringBuilder(title).append(getContext().getString(R.string.shot_2)).toString();
			break;
		case 3:
			title = new StringBuilder(title).append(getContext().getString(R.string.shot_3)).toString();
			break;
		default:
			title = new StringBuilder(title).append(MessageFormat.format(getContext().getString(R.string.shot_n), number)).toString();
		}
		// Set the title
		shotTextView.setText(title);
		
		// Returning the dialog lets the call chain straight into show().
		return this;
	}
	
	@Override
	public void show()
	{
		super.show();
		Animation anim = AnimationUtils.makeInChildBottomAnimation(getContext());
		anim.setDuration(250);
		// After the dialog appears, the second child of the root view slides in from the bottom
		// over 250 ms.
		View confirmView = ((ViewGroup) findViewById(R.id.rootView)).getChildAt(1);
		confirmView.startAnimation(anim);
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.buttonSaveShot)
		{
			dismiss();
			listener.OnDialogResult(RESULT_SAVE);
		}
		else if (v.getId() == R.id.buttonCancel)
		{
			dismiss();
		}
	}
}
