/*
 * A full-screen translucent menu for editing shots, offering add, remove, modify and cancel. Any
 * button click dismisses the dialog and then passes the matching result code to the listener;
 * cancel reports nothing.
 */
package com.raldabex.base.screens.shottracking;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.raldabex.base.R;
import com.raldabex.base.component.DialogResultListener;

public class ShotsEditorDialog extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Codes passed to DialogResultListener.OnDialogResult to say which action was picked.
	 */
	public static int RESULT_ADD_SHOT = 1, RESULT_REMOVE_SHOT = 2, RESULT_MODIFY_SHOT = 3;
	private DialogResultListener listener;

	public ShotsEditorDialog(Context context, DialogResultListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.listener = listener;

		setContentView(R.layout.shots_editor_dialog);

		findViewById(R.id.buttonAddShot).setOnClickListener(this);
		findViewById(R.id.buttonRemoveShot).setOnClickListener(this);
		findViewById(R.id.buttonModifyShot).setOnClickListener(this);
		findViewById(R.id.buttonCancel).setOnClickListener(this);
	}

	public void show() {
		super.show();
		// After the dialog is shown, the second child of rootView slides in from the bottom over
		// 250 ms.
		Animation animation = AnimationUtils.makeInChildBottomAnimation(getContext());
		animation.setDuration(250);
		ViewGroup rootView = (ViewGroup) findViewById(R.id.rootView);
		View viewAnimationTarget = rootView.getChildAt(1);
		viewAnimationTarget.startAnimation(animation);		
	}

	public void onClick(View v) {
		// The dialog is closed before the listener runs, so the listener may open other UI without
		// this dialog on top.
		dismiss();
		
		if (v.getId() == R.id.buttonAddShot) {
			listener.OnDialogResult(RESULT_ADD_SHOT);
		} else if (v.getId() == R.id.buttonRemoveShot) {
			listener.OnDialogResult(RESULT_REMOVE_SHOT);
		} else if (v.getId() == R.id.buttonModifyShot) {
			listener.OnDialogResult(RESULT_MODIFY_SHOT);
		}
	}

}
